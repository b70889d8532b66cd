/*
 * Opens the Umeng feedback screen as soon as the activity is created, after turning on
 * developer-reply alerts shown as dialogs. Resume and pause are passed on to Umeng analytics so it
 * can track the session.
 */
package com.daldevio.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldevio.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

/** 用友盟SDK实现客户端用户反馈信息的采集 */
public class UMFeedbackActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explain_dialog);
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);// 启用开发者回复提醒
		UMFeedbackService.openUmengFeedbackSDK(this);// 进入反馈页面
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
