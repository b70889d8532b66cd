/*
 * Drives the comment screen, login, favourites and joke posting end to end under Robolectric. Each
 * test starts from a freshly launched app whose Today list was filled from the per-test server
 * that StandInTest sets up. Every screen the app opens is rebuilt from its recorded intent by
 * opened, so each click that starts an activity must be followed by opened for that class before
 * the next one, or the assertion in opened fails. Results are checked through views, toasts, the
 * local database and, for posts, the server's own pages.
 */
package com.daldevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.daldevio.activity.CommentActivity;
import com.daldevio.activity.FaBiaoActivity;
import com.daldevio.activity.LoginActivity;
import com.daldevio.activity.MainTabActivity;
import com.daldevio.activity.SettingTabActivity;
import com.daldevio.activity.ShouCangActivity;
import com.daldevio.entity.Content;
import com.daldevio.gather.Qiushibaike;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends StandInTest {

	/** Opens the comments of Today's row at position. */
	private static CommentActivity openComments(MainTabActivity main, int position) {
		// Clicks the comment link on a fresh row view from the adapter; the screen under test is
		// then built from the recorded intent. waitForLoaded must follow opened because it watches
		// whichever dialog was shown last, which is the new screen's loading dialog.
		row(list(main.getCurrentActivity()), position).findViewById(R.id.qs_comment).performClick();
		CommentActivity comments = opened(CommentActivity.class);
		waitForLoaded();
		return comments;
	}

	/**
	 * Needs the app to have just started the login screen, as a comment post while logged out
	 * does; fills both fields, waits for the success toast, then checks the application's own
	 * login flag.
	 */
	private static void logIn() {
		LoginActivity login = opened(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("tester");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_submit).performClick();
		waitForToast("登录成功");
		assertTrue(((AppContext) RuntimeEnvironment.getApplication()).isLogin());
	}

	@Test
	public void commentsShowTheSitesAndTheAppServersComments() {
		CommentActivity comments = openComments(startApp(), 0);
		ListView list = list(comments);
		// Row 0's item has a single comment, so the adapter holds exactly one entry, whose name
		// field carries the number and the name.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1 路人甲", text(row(list, 0), R.id.name_1));
		assertEquals("真的假的", text(row(list, 0), R.id.comment_1));

		// Of several comment blocks the page's last is dropped (Qiushibaike.getQiuBaiComment).
		assertEquals(2, list(openComments(startApp(), 1)).getAdapter().getCount());
	}

	@Test
	public void shareOffersTheTextAndFavouriteStoresTheRow() {
		CommentActivity comments = openComments(startApp(), 0);
		comments.findViewById(R.id.news_detail_footbar_share).performClick();
		// Sharing starts a chooser that wraps the real send intent, so the text is read from
		// EXTRA_INTENT; it equals row 0's content as Today shows it.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("今天楼下大爷用计算器算一加一，第25糗", send.getStringExtra(Intent.EXTRA_TEXT));

		comments.findViewById(R.id.news_detail_footbar_favorite).performClick();
		assertEquals("糗事已收藏", ShadowToast.getTextOfLatestToast());
		// Favouriting writes to the qsbk_sc table, which holds exactly one row after this single
		// favourite.
		assertEquals(1, db().getQueryContentList("select * from qsbk_sc", null).size());
	}

	@Test
	public void postingACommentNeedsTextAndALoginThenReachesTheAppServer() {
		MainTabActivity main = startApp();
		CommentActivity comments = openComments(main, 2);
		// Taken before posting, so the check after reopening does not depend on how many comments
		// row 2 already has.
		int before = list(comments).getAdapter().getCount();
		EditText editor = (EditText) comments.findViewById(R.id.news_detail_foot_editer);
		// With the editor empty the post is refused before any login check.
		comments.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		editor.setText("好糗");
		// Text present but no login: the click starts the login screen, which logIn then picks up.
		comments.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		logIn();

		comments.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		waitForToast("评论成功！");
		// After a successful post the editor is cleared and the footer switcher is back on its
		// first child.
		assertEquals("", editor.getText().toString());
		assertEquals(0, ((ViewSwitcher) comments.findViewById(R.id.news_detail_foot_viewswitcher)).getDisplayedChild());
		assertEquals(1, db().getQueryContentList("select * from qsbk_pl", null).size());

		// Reopening fetches the comments from the server again; the posted one comes last, at
		// index before.
		ListView again = list(openComments(main, 2));
		assertEquals(before + 1, again.getAdapter().getCount());
		assertEquals("好糗", text(row(again, before), R.id.comment_1));
	}

	@Test
	public void favouritesListNewestFirstAndALongPressRemovesOne() {
		MainTabActivity main = startApp();
		for (int position = 0; position < 2; position++) {
			// Favourites row 0 and then row 1, each from its own comment screen opened from the
			// same launcher.
			openComments(main, position).findViewById(R.id.news_detail_footbar_favorite).performClick();
		}
		main.getCurrentActivity().findViewById(R.id.app_header_menu).performClick();
		ShouCangActivity favourites = opened(ShouCangActivity.class);
		ListView list = list(favourites);
		assertEquals(2, rows(list));
		// Newest first: row 1's item by user24 was favourited last and heads the list, ahead of
		// row 0's user25.
		assertEquals("user24", text(row(list, 0), R.id.qs_author));

		// Calls the long-press listener directly at position 0, removing the newest favourite from
		// both the list and qsbk_sc.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertEquals(1, rows(list));
		assertEquals("user25", ((Content) list.getAdapter().getItem(0)).getAuthor());
		assertEquals(1, db().getQueryContentList("select * from qsbk_sc", null).size());
	}

	@Test
	public void postingAJokeNeedsSixCharactersAndALogin() throws Exception {
		MainTabActivity main = startApp();
		// The header's back button opens the settings tabs; tab 2 holds the posting screen.
		main.getCurrentActivity().findViewById(R.id.app_header_back).performClick();
		SettingTabActivity settings = opened(SettingTabActivity.class);
		settings.getTabHost().setCurrentTab(2);
		Activity post = settings.getCurrentActivity();
		assertTrue(post instanceof FaBiaoActivity);
		EditText text = (EditText) post.findViewById(R.id.fb_neilong);

		// Text this short is refused with a toast.
		text.setText("太短了");
		post.findViewById(R.id.fb_sumbit).performClick();
		assertEquals("客官，多写几个字吧~", ShadowToast.getTextOfLatestToast());

		text.setText("今天我把自己锁在了门外");
		post.findViewById(R.id.fb_sumbit).performClick();
		// Long enough but not logged in: the submit ends in a different toast instead of a post.
		waitForToast("火星出差中...稍后再来。。。");

		((AppContext) RuntimeEnvironment.getApplication()).login("tester", "secret");
		// Logging in through the application object skips the login screen; this submit reaches
		// the server.
		post.findViewById(R.id.fb_sumbit).performClick();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowToast.getTextOfLatestToast().startsWith("糗事发表成功");
			}
		});
		// Reads the server's hot page 1 through the app's own page parser; the new joke must come
		// first, with the logged-in account as its author.
		Qiushibaike hot = new Qiushibaike();
		hot.execute("http://www.qiushibaike.com/hot/page/1");
		assertEquals("今天我把自己锁在了门外", hot.getContents().get(0).getContents());
		assertEquals("tester", hot.getContents().get(0).getAuthor());
		assertFalse(text.getText().length() > 0);
	}

	@Test
	public void aRefusedLoginAndAFailedPostLeaveTheCommentUnsent() throws Exception {
		CommentActivity comments = openComments(startApp(), 0);
		EditText editor = (EditText) comments.findViewById(R.id.news_detail_foot_editer);
		editor.setText("好糗");
		comments.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		LoginActivity login = opened(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_account)).setText("tester");
		// Only the account is filled and the password stays empty, so the login is refused and the
		// app stays logged out.
		login.findViewById(R.id.login_submit).performClick();
		waitForToast("登录失败，请检查账号和密码");
		assertFalse(((AppContext) RuntimeEnvironment.getApplication()).isLogin());

		((AppContext) RuntimeEnvironment.getApplication()).login("tester", "secret");
		// With the server stopped, the post after a direct login fails: the text stays in the
		// editor and nothing is written to qsbk_pl.
		server.stop();
		comments.findViewById(R.id.news_detail_foot_pubcomment).performClick();
		waitForLoaded();
		assertEquals("好糗", editor.getText().toString());
		assertEquals(0, db().getQueryContentList("select * from qsbk_pl", null).size());
	}
}
