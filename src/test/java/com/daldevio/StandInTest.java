package com.daldevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevio.activity.MainTabActivity;
import com.daldevio.calendar.DateWidget;
import com.daldevio.sql.DatabaseService;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/data.txt), reached as the
 * JVM's HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected static StandInServer server;

	/** A fresh stand-in for each test, so that what one test posts is not seen by the next. */
	@Before
	public void useStandIn() throws IOException {
		server = new StandInServer(Paths.get("stubs/data.txt"), 0);
		server.useAsProxy();
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	/** The launcher, with Today's first page loaded. */
	protected static MainTabActivity startApp() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		final ListView list = list(main.getCurrentActivity());
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows(list) > 0;
			}
		});
		return main;
	}

	/** Runs the main looper until cond holds, while the app's threads work. */
	protected static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", cond.getAsBoolean());
	}

	protected static void waitForRows(final ListView list, final int n) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return rows(list) == n;
			}
		});
	}

	/** Waits until the loading dialog the screen showed last is dismissed. */
	protected static void waitForLoaded() {
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !loading.isShowing();
			}
		});
	}

	protected static void waitForToast(final String text) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lstHistoryAccount);
	}

	/** Rows of the list, its footer left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	protected static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_msg);
	}

	/** The next activity the app started, created from its intent. */
	protected static <T extends Activity> T opened(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("opened " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks a day on the DateWidget the activity opened, and hands the result back to it. */
	protected static void pickDay(Activity requester, int year, int month, int day) {
		DateWidget widget = opened(DateWidget.class);
		widget.onSelected(year, month, day);
		ReflectionHelpers.callInstanceMethod(Activity.class, requester, "onActivityResult",
				ClassParameter.from(int.class, 3), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, shadowOf(widget).getResultIntent()));
	}

	protected static DatabaseService db() {
		return new DatabaseService(RuntimeEnvironment.getApplication());
	}
}
