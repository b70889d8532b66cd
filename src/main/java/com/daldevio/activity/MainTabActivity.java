/*
 * Builds the launcher's five tabs on R.layout.tabs, each hosting one activity; their order gives
 * the tab indices 0 to 4.
 */
package com.daldevio.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.daldevio.R;

/**
 * The launcher: Today first (it sets Constans.mDatabaseService), then browse by day, pictures,
 * jokes and comics.
 */
public class MainTabActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
		addTab(this, "今日", TodayQiuShiActivity.class);
		addTab(this, "穿越", ChuanYueActivity.class);
		addTab(this, "真相", ZhenXiangActivity.class);
		addTab(this, "段子", DuanZiActivity.class);
		addTab(this, "暴漫", BaoZouActivity.class);
	}

	/**
	 * Shared with the settings tabs; the label serves as both the tab's tag and its indicator
	 * text.
	 */
	static void addTab(TabActivity parent, String label, Class<?> activity) {
		TabHost host = parent.getTabHost();
		host.addTab(host.newTabSpec(label).setIndicator(label).setContent(new Intent(parent, activity)));
	}
}
