/*
 * Exercises the settings tabs: the per-day archive of stored jokes with its resume point, day
 * packages downloaded as zip files with bookmarks into them, and the about and feedback pages.
 * Each test reaches a tab through settings, which launches a fresh app and opens the settings
 * screen from its header, so calling it twice starts two launchers. The archive and package
 * readers show twenty rows on a first page, and a footer tap replaces the page rather than
 * appending to it.
 */
package com.daldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.activity.AboutMeActivity;
import com.daldevio.activity.BookmarkListActivity;
import com.daldevio.activity.GuiDangActivity;
import com.daldevio.activity.HistoryQSActivity;
import com.daldevio.activity.SettingTabActivity;
import com.daldevio.activity.UMFeedbackActivity;
import com.daldevio.activity.ZipListActivity;
import com.daldevio.activity.ZipReadActivity;
import com.daldevio.util.Tools;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StandInTest {

	/** Today's 设置, on the given tab. */
	private static Activity settings(int tab) {
		// startApp waits for Today's first page before the header is used, so today's rows are
		// already stored when a tab opens.
		startApp().getCurrentActivity().findViewById(R.id.app_header_back).performClick();
		SettingTabActivity settings = opened(SettingTabActivity.class);
		// The tests use index 0 for the archive, 1 for packages, 2 for posting, 3 for feedback and
		// 4 for about.
		assertEquals(5, settings.getTabHost().getTabWidget().getTabCount());
		settings.getTabHost().setCurrentTab(tab);
		return settings.getCurrentActivity();
	}

	@Test
	public void archiveListsStoredDaysOpensADayAndResumesTheLastRead() {
		String day = Tools.getLastDay(-2);
		// Twenty-five rows dated two days back, each with its own md5key.
		for (int i = 0; i < 25; i++) {
			ContentValues row = new ContentValues();
			row.put("date", day);
			row.put("contents", "archived " + i);
			row.put("md5key", "archived" + i);
			db().insert(row, "qsbk");
		}
		GuiDangActivity archive = (GuiDangActivity) settings(0);
		archive.findViewById(R.id.app_header_menu).performClick();
		// Before any day has been read, the resume button only toasts.
		assertEquals("亲，上次没有阅读归档哦", ShadowToast.getTextOfLatestToast());

		ListView days = list(archive);
		// Two days: the inserted one first, then today with the 10 rows that startApp's first
		// fetch stored.
		assertEquals(2, rows(days));
		assertEquals(day, text(row(days, 0), R.id.date_g));
		assertEquals("25条糗事  >>", text(row(days, 0), R.id.count_g));
		assertEquals("10条糗事  >>", text(row(days, 1), R.id.count_g));

		row(days, 0).performClick();
		HistoryQSActivity history = opened(HistoryQSActivity.class);
		// Day pages hold 20 rows, so 25 rows give a full first page and 5 on the second.
		assertEquals(20, rows(list(history)));
		assertEquals("archived 0", text(row(list(history), 0), R.id.qs_content));
		footer(list(history)).performClick();
		assertEquals(5, rows(list(history)));

		archive.findViewById(R.id.app_header_menu).performClick();
		// The resume point records the day and page 2; opening it shows row 20, the first row of
		// that page.
		assertEquals("亲，上次阅读到" + day + "第2页", ShadowToast.getTextOfLatestToast());
		assertEquals("archived 20", text(row(list(opened(HistoryQSActivity.class)), 0), R.id.qs_content));
	}

	@Test
	public void dayPackagesDownloadReadAndBookmark() {
		// Opening the packages tab toasts a download hint and lists nothing yet.
		ZipListActivity packages = (ZipListActivity) settings(1);
		assertEquals("亲，点击“下载糗事”按钮，可以下载糗事压缩包哦，超省流量和时间！", ShadowToast.getTextOfLatestToast());
		ListView list = list(packages);
		assertEquals(0, rows(list));

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -5);
		packages.findViewById(R.id.app_header_menu).performClick();
		// Calendar months count from 0, hence the + 1; the day five back yields no package file,
		// as checked below.
		pickDay(packages, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		String day = Tools.getLastDay(-3);
		// Two days later is three days back, matching day from Tools.getLastDay(-3).
		c.add(Calendar.DAY_OF_MONTH, 2);
		packages.findViewById(R.id.app_header_menu).performClick();
		pickDay(packages, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		waitForRows(list, 1);
		ShadowLooper.idleMainLooper();
		assertEquals(day, text(row(list, 0), R.id.date_g));
		assertEquals("25条糗事  >>", text(row(list, 0), R.id.count_g));
		// Packages are saved under the external storage directory as qb_, the day and .zip.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "qiushibaike/zip/qb_" + day + ".zip").isFile());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "qiushibaike/zip/qb_" + Tools.getLastDay(-5) + ".zip").exists());

		row(list, 0).performClick();
		ZipReadActivity reader = opened(ZipReadActivity.class);
		ListView read = list(reader);
		assertEquals(20, rows(read));
		assertEquals("user45", text(row(read, 0), R.id.qs_author));
		footer(read).performClick();
		waitForRows(read, 5);
		// Bookmarks the page being read, which is page 2 after the footer tap.
		reader.findViewById(R.id.app_header_menu).performClick();
		assertEquals("已添加到我的书签", ShadowToast.getTextOfLatestToast());

		// The packages screen's second header button opens the bookmark list.
		packages.findViewById(R.id.app_header_menu_1).performClick();
		BookmarkListActivity bookmarks = opened(BookmarkListActivity.class);
		ListView marks = list(bookmarks);
		assertEquals(1, rows(marks));
		assertTrue(text(row(marks, 0), R.id.count_g).startsWith("第2页("));
		// A bookmark reopens the reader on its page: 5 rows starting at user50.
		row(marks, 0).performClick();
		ZipReadActivity again = opened(ZipReadActivity.class);
		assertEquals(5, rows(list(again)));
		assertEquals("user50", text(row(list(again), 0), R.id.qs_author));

		View mark = row(marks, 0);
		// Gives the row a parent before the long press; the long-click listener must report it
		// handled and delete the bookmark from the database and from the list.
		new FrameLayout(bookmarks).addView(mark);
		assertTrue("a long press is not also a click", mark.performLongClick());
		assertEquals("书签已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db().getBookMarkList().size());
		assertEquals(0, rows(marks));
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackOpensTheStandIn() {
		AboutMeActivity about = (AboutMeActivity) settings(4);
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.setting_about_version)).getText().toString());

		// Counted before settings(3), so the check spans the whole second launch: starting the
		// app, opening the feedback tab, then a pause and resume must add exactly one toast.
		int shown = ShadowToast.shownToastCount();
		Activity feedback = settings(3);
		assertTrue(feedback instanceof UMFeedbackActivity);
		assertEquals("反馈服务（替身）：此处没有反馈服务", ShadowToast.getTextOfLatestToast());
		getInstrumentation().callActivityOnPause(feedback);
		getInstrumentation().callActivityOnResume(feedback);
		assertEquals("the feedback page opens once", shown + 1, ShadowToast.shownToastCount());
	}
}
