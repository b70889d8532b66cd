/*
 * Robolectric tests that start the launcher, switch to each browsing tab and check what it shows:
 * browsing by day, pictures, jokes with their comment screen, and comics. Helpers from the base
 * class start the app and wait for loads or row counts, and waitFor polls a condition, because
 * loading runs on background threads. The comic tests reset the static BaoZouGather.idstart first,
 * since it keeps its value across tests in one process.
 */
package com.daldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowInstrumentation.getInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.activity.BaoZouActivity;
import com.daldevio.activity.ChuanYueActivity;
import com.daldevio.activity.DuanZiActivity;
import com.daldevio.activity.DuanZiCommentActivity;
import com.daldevio.activity.MainTabActivity;
import com.daldevio.activity.ZhenXiangActivity;
import com.daldevio.gather.BaoZouGather;
import com.daldevio.util.PreferencesUtils;
import com.daldevio.util.Tools;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BrowseTest extends StandInTest {

	/** Opens the launcher's tab and waits for its first load. */
	private static Activity tab(MainTabActivity main, int index) {
		// Indices follow MainTabActivity's order: 1 by day, 2 pictures, 3 jokes, 4 comics.
		main.getTabHost().setCurrentTab(index);
		waitForLoaded();
		return main.getCurrentActivity();
	}

	/** {year, month, day} of the day n days from today. */
	private static int[] day(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		// Calendar months count from 0, so the +1 matches the month DateWidget returns.
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	@Test
	public void browsingByDayShowsAPickedDayRefusesTheFutureAndAppendsPages() {
		Activity byDay = tab(startApp(), 1);
		assertTrue(byDay instanceof ChuanYueActivity);
		TextView riqi = (TextView) byDay.findViewById(R.id.riqi);
		assertEquals(View.VISIBLE, riqi.getVisibility());
		assertTrue(Tools.getRandomDay().matches("\\d{4}/\\d{1,2}/\\d{1,2}"));

		ListView list = list(byDay);
		byDay.findViewById(R.id.app_header_menu).performClick();
		// Three days back is allowed; the label then shows it as year/month/day, unpadded.
		int[] d = day(-3);
		pickDay(byDay, d[0], d[1], d[2]);
		waitForRows(list, 10);
		assertEquals(d[0] + "/" + d[1] + "/" + d[2], riqi.getText().toString());
		assertEquals("user35", text(row(list, 9), R.id.qs_author));

		// The footer appends the next page, taking the list from 10 rows to 20.
		footer(list).performClick();
		waitForRows(list, 20);

		byDay.findViewById(R.id.app_header_menu).performClick();
		// Tomorrow is refused with a toast, and the rows stay at 20.
		d = day(1);
		pickDay(byDay, d[0], d[1], d[2]);
		assertEquals("亲，不能看大于今天的糗百哦", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows(list));
	}

	@Test
	public void picturesShowPicturePostsWithTheirPicturesAndAppendPages() {
		Activity pictures = tab(startApp(), 2);
		assertTrue(pictures instanceof ZhenXiangActivity);
		ListView list = list(pictures);
		assertEquals(10, rows(list));
		final ImageView picture = (ImageView) row(list, 0).findViewById(R.id.qs_pic);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return picture.getDrawable() != null;
			}
		});
		// The footer tap starts a load that hides the footer; pausing and resuming during that
		// load must not show it again.
		footer(list).performClick();
		getInstrumentation().callActivityOnPause(pictures);
		getInstrumentation().callActivityOnResume(pictures);
		assertEquals("a load still running keeps its spinner", View.GONE, footer(list).getVisibility());
		// 10 rows plus 3 from the next page.
		waitForRows(list, 13);
	}

	@Test
	public void jokesPageOnAndAJokesCommentsShareAndFavourite() {
		Activity jokes = tab(startApp(), 3);
		assertTrue(jokes instanceof DuanZiActivity);
		ListView list = list(jokes);
		assertEquals(10, rows(list));
		assertEquals("joker1", text(row(list, 0), R.id.qs_author));

		// The joke list's comment control opens DuanZiCommentActivity rather than CommentActivity.
		row(list, 0).findViewById(R.id.qs_comment).performClick();
		DuanZiCommentActivity comments = opened(DuanZiCommentActivity.class);
		waitForLoaded();
		ListView commentList = list(comments);
		assertEquals(3, commentList.getAdapter().getCount());
		assertEquals("段友1", text(row(commentList, 0), R.id.name_1));
		assertEquals("不好笑", text(row(commentList, 1), R.id.comment_1));
		assertEquals("没留名字的评论", text(row(commentList, 2), R.id.comment_1));

		comments.findViewById(R.id.news_detail_footbar_share).performClick();
		// Share starts a chooser intent.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		comments.findViewById(R.id.news_detail_footbar_favorite).performClick();
		// Favourite adds exactly one row to qsbk_sc.
		assertEquals(1, db().getQueryContentList("select * from qsbk_sc", null).size());
		// The screen's executorService field is read by reflection; destroying the screen must let
		// it terminate.
		final ExecutorService pool = ReflectionHelpers.getField(comments, "executorService");
		getInstrumentation().callActivityOnDestroy(comments);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return pool.isTerminated();
			}
		});

		// The joke footer replaces the list: 5 rows whose first is the 11th author.
		footer(list).performClick();
		waitForRows(list, 5);
		assertEquals("joker11", text(row(list, 0), R.id.qs_author));
	}

	@Test
	public void comicsPageByOffsetRememberTheOffsetAndRefuseFutureAndEarlyDays() {
		BaoZouGather.idstart = 0;
		MainTabActivity main = startApp();
		Activity comics = tab(main, 4);
		assertTrue(comics instanceof BaoZouActivity);
		ListView list = list(comics);
		// 18 rows show, yet the stored offset below is 20, because idstart grows by the length of
		// each returned array.
		assertEquals(18, rows(list));
		String first = text(row(list, 0), R.id.qs_author);
		assertEquals("成功读到了" + Tools.getToday(), ShadowToast.getTextOfLatestToast());
		// The offset is stored as "<day>#<offset>" under SHARE_IDSTART.
		waitFor(idstartStored(Tools.getToday() + "#20"));

		// The next page adds 5 rows and moves the stored offset from 20 to 25.
		footer(list).performClick();
		waitForRows(list, 5);
		waitFor(idstartStored(Tools.getToday() + "#25"));

		// With idstart zeroed, starting the app again restores 25 from the value stored for today.
		BaoZouGather.idstart = 0;
		startApp();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return BaoZouGather.idstart == 25;
			}
		});

		// The day three back gives 3 rows; tomorrow and any day before 2014-02-13 are refused with
		// toasts, and the rows stay at 3.
		comics.findViewById(R.id.app_header_menu).performClick();
		int[] d = day(-3);
		pickDay(comics, d[0], d[1], d[2]);
		waitForRows(list, 3);
		comics.findViewById(R.id.app_header_menu).performClick();
		d = day(1);
		pickDay(comics, d[0], d[1], d[2]);
		assertEquals("亲，不能看大于今天的暴漫哦", ShadowToast.getTextOfLatestToast());
		comics.findViewById(R.id.app_header_menu).performClick();
		pickDay(comics, 2014, 2, 12);
		assertEquals("亲，小于2014-02-13的暴漫暂时不能看哦", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows(list));

		// The picked day's offset is stored as day#3, yet a new BaoZouActivity still starts today
		// from its first comic.
		waitFor(idstartStored(Tools.getLastDay(-3) + "#3"));
		BaoZouActivity reopened = Robolectric.buildActivity(BaoZouActivity.class).setup().get();
		waitForRows(list(reopened), 18);
		assertEquals("today starts from its first comic", first, text(row(list(reopened), 0), R.id.qs_author));
	}

	@Test
	public void comicsKeepTheirPageAndOffsetWhenTheServerFails() {
		BaoZouGather.idstart = 0;
		final Activity comics = tab(startApp(), 4);
		// With the server stopped, the footer tap hides the footer, and after the failure it shows
		// again with 18 rows and idstart still 20.
		server.stop();
		footer(list(comics)).performClick();
		assertEquals(View.GONE, footer(list(comics)).getVisibility());
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return footer(list(comics)).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(18, rows(list(comics)));
		// A failed fetch sets objList to null without adding to idstart.
		assertEquals(20, BaoZouGather.idstart);
	}

	/**
	 * Polled, because the offset is stored only after a background load ends.
	 */
	private static BooleanSupplier idstartStored(final String value) {
		return new BooleanSupplier() {
			public boolean getAsBoolean() {
				return value.equals(PreferencesUtils.getStringPreference(RuntimeEnvironment.getApplication(),
						BaseApp.SHARE_IDSTART, ""));
			}
		};
	}
}
