package com.daldevio;

import android.widget.ListView;

import com.daldevio.activity.MainTabActivity;
import com.daldevio.util.Tools;

import org.junit.Test;

/**
 * The README's start command: opens the launcher on the stand-ins and prints what Today shows.
 * Not part of the test run (surefire takes *Test classes only).
 */
public class StartApp extends StandInTest {

	@Test
	public void start() {
		MainTabActivity main = startApp();
		ListView list = list(main.getCurrentActivity());
		System.out.println("== " + main.getTabHost().getCurrentTabTag() + ": " + rows(list) + " rows ==");
		for (int i = 0; i < rows(list); i++) {
			System.out.println("[" + text(row(list, i), R.id.qs_tag) + "] " + text(row(list, i), R.id.qs_author) + ": "
					+ text(row(list, i), R.id.qs_content) + "  " + text(row(list, i), R.id.qs_comment));
		}
		System.out.println("stored in qsbk for " + Tools.getToday() + ": "
				+ db().getCount(new String[] { Tools.getToday(), Tools.getToday() }, "qsbk") + " rows; rules in qsbk_rule_content: "
				+ db().getQBRuleDesc().getToday_list());
	}
}
