/*
 * Checks the launcher and its Today tab: the five tabs, the first fetch of Today's jokes from the
 * server into the qsbk table, paging by footer tap or long press, the rule fetch and file pruning
 * done at start, the night and day layouts and the cleanup on the first back press. Tab activities
 * come from the real TabHost, so the current activity is the one the LocalActivityManager holds.
 * Background work is awaited with waitFor, which keeps running the main looper until its condition
 * holds.
 */
package com.daldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.daldevio.activity.MainTabActivity;
import com.daldevio.activity.TodayQiuShiActivity;
import com.daldevio.entity.Content;
import com.daldevio.gather.QBRuleDesc;
import com.daldevio.util.Tools;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

public class TodayTest extends StandInTest {

	/**
	 * Today's stored rows in insertion order, read through a new DatabaseService on each call.
	 */
	private static List<Content> stored() {
		return db().getQueryContentList("select * from qsbk where date = ? order by _id",
				new String[] { Tools.getToday() });
	}

	@Test
	public void startOpensTheTabsWithTodayFirst() {
		MainTabActivity main = startApp();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof TodayQiuShiActivity);
		// The Today screen is registered in the activity manager under the tag 今日, and it is the
		// same object the tab shows.
		assertSame(main.getCurrentActivity(), main.getLocalActivityManager().getActivity("今日"));
	}

	@Test
	public void firstOpenFetchesAndStoresTodayThenALaterOpenShowsTheStoredRows() {
		ListView list = list(startApp().getCurrentActivity());
		assertEquals(10, rows(list));
		assertEquals("今天楼下大爷用计算器算一加一，第25糗", text(row(list, 0), R.id.qs_content));
		assertEquals("user25", text(row(list, 0), R.id.qs_author));
		assertEquals("评论(1)", text(row(list, 0), R.id.qs_comment));
		assertEquals("恋爱", text(row(list, 1), R.id.qs_tag));
		List<Content> stored = stored();
		assertEquals(10, stored.size());
		// Each stored row keeps the link to its comment page.
		assertEquals("http://www.qiushibaike.com/article/25", stored.get(0).getPinglunurl());

		// A second Today screen built directly finds the stored rows and still shows 10, not a
		// second copy.
		TodayQiuShiActivity again = Robolectric.buildActivity(TodayQiuShiActivity.class).setup().get();
		assertEquals(10, rows(list(again)));
	}

	@Test
	public void startPrunesFilesOlderThanTheArchivePeriod() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "qiushibaike/zip");
		dir.mkdirs();
		final File old = new File(dir, "qb_old.zip");
		File recent = new File(dir, "qb_recent.zip");
		old.createNewFile();
		recent.createNewFile();
		// 30L keeps the product in long: 30 × 24 × 3600 × 1000 is 2,592,000,000, past the int
		// maximum of 2,147,483,647. Only the old file is backdated; the recent one keeps its
		// creation time.
		old.setLastModified(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		startApp();
		// Pruning finishes after start, so the test waits for the old file to vanish.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !old.exists();
			}
		});
		assertTrue(recent.exists());
	}

	@Test
	public void rulesAreFetchedAtStartAndStored() {
		startApp();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// A non-null comment-list rule marks the moment the fetched rules are stored.
				return db().getQBRuleDesc().getC_list() != null;
			}
		});
		QBRuleDesc stored = db().getQBRuleDesc();
		// The stored Today list rule equals the default in a new QBRuleDesc.
		assertEquals(new QBRuleDesc().getToday_list(), stored.getToday_list());
		assertEquals("floor-(.*?)\">", stored.getC_floor());
	}

	@Test
	public void footerTapLoadsTheNextPage() {
		ListView list = list(startApp().getCurrentActivity());
		footer(list).performClick();
		// A footer tap loads the next page of 10, giving 20 rows both on screen and in the table.
		waitForRows(list, 20);
		assertEquals(20, stored().size());
	}

	@Test
	public void footerLongPressRunsTheOneKeyUpdate() {
		ListView list = list(startApp().getCurrentActivity());
		footer(list).performLongClick();
		assertEquals("开启一键更新，阁下的网速要给力哇，不然很慢的哦", ShadowToast.getTextOfLatestToast());
		// The one-key update keeps loading until 25 rows are shown and stored.
		waitForRows(list, 25);
		assertEquals(25, stored().size());
	}

	@Test
	public void menuSwitchesNightAndDayLayouts() {
		TodayQiuShiActivity today = (TodayQiuShiActivity) startApp().getCurrentActivity();
		int night = today.getResources().getColor(R.color.night_bg);
		int day = today.getResources().getColor(R.color.day_bg);
		try {
			// Constans.isNight is a static flag, so the day layout is restored in finally to keep
			// night mode from leaking into other tests.
			today.onOptionsItemSelected(new RoboMenuItem(TodayQiuShiActivity.YEJIAN_ID));
			assertTrue(Constans.isNight);
			// The night colour is read from the row's ColorDrawable background; the list keeps its
			// 10 rows through the switch.
			assertEquals(night, ((ColorDrawable) row(list(today), 0).getBackground()).getColor());
			assertEquals(10, rows(list(today)));
		} finally {
			today.onOptionsItemSelected(new RoboMenuItem(TodayQiuShiActivity.RIJIAN_ID));
		}
		assertFalse(Constans.isNight);
		assertEquals(day, ((ColorDrawable) row(list(today), 0).getBackground()).getColor());
	}

	@Test
	public void firstBackPressPrunesOldRowsAndToasts() {
		TodayQiuShiActivity today = (TodayQiuShiActivity) startApp().getCurrentActivity();
		ContentValues old = new ContentValues();
		// A row dated 30 days back, older than the 22-day bound queried below.
		old.put("date", Tools.getLastDay(-30));
		old.put("md5key", "old");
		db().insert(old, "qsbk");
		today.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出糗百神器", ShadowToast.getTextOfLatestToast());
		// Counting from 0000 up to 22 days back finds nothing: the back press removed the old row,
		// while today's 10 stay.
		assertEquals(0, db().getCount(new String[] { "0000", Tools.getLastDay(-22) }, "qsbk"));
		assertEquals(10, stored().size());
	}
}
