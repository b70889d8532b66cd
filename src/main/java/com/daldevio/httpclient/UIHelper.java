package com.daldevio.httpclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldevio.activity.LoginActivity;

public class UIHelper {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the login screen; a context that is not an activity, such as the application, starts
	 * it in a new task.
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
