package com.daldevio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.daldevio.activity.MainTabActivity;
import com.daldevio.activity.TodayQiuShiActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void start() throws Exception {
		StandInServer s = new StandInServer(Paths.get("stubs/data.txt"), 0);
		s.useAsProxy();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		System.out.println("TAB " + main.getTabHost().getCurrentTab() + " " + main.getTabHost().getTabWidget().getTabCount() + " act=" + main.getLocalActivityManager().getActivity("今日") + " view=" + main.getTabHost().getCurrentView());
		TodayQiuShiActivity today = (TodayQiuShiActivity) main.getCurrentActivity();
		ListView list = today.findViewById(R.id.lstHistoryAccount);
		for (int i = 0; i < 200 && list.getAdapter().getCount() < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("COUNT " + list.getAdapter().getCount());
	}
}
