// Stand-in for the Umeng feedback service, which no registry serves and which can't be reached
// here: opening it tells the user so.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "反馈服务（替身）：此处没有反馈服务", Toast.LENGTH_SHORT).show();
	}
}
