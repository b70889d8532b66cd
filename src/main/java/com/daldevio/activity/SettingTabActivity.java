package com.daldevio.activity;

import android.app.TabActivity;
import android.os.Bundle;

import com.daldevio.R;

/**
 * Settings tabs opened by Today's 设置: archive, day packages, posting, feedback and about.
 */
public class SettingTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		MainTabActivity.addTab(this, "归档", GuiDangActivity.class);
		MainTabActivity.addTab(this, "下载", ZipListActivity.class);
		MainTabActivity.addTab(this, "发表", FaBiaoActivity.class);
		MainTabActivity.addTab(this, "反馈", UMFeedbackActivity.class);
		MainTabActivity.addTab(this, "关于", AboutMeActivity.class);
	}
}
