/*
 * Shared helpers for the app's Robolectric tests. Each test starts with StubServer reset and no
 * stored user. The helpers then read the server through the app's own request code, store a login
 * the way the app does, and read views, toasts and started activities. Any check that depends on a
 * request coming back goes through waitFor, which moves the main looper's clock forward in 20 ms
 * steps until the condition holds.
 */
package com.torvitro.weiyingxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torvitro.weiyingxiang.activity.StartActivity;
import com.torvitro.weiyingxiang.data.UserData;
import com.torvitro.weiyingxiang.model.PiazzaModel;
import com.torvitro.weiyingxiang.model.ResultModel;
import com.torvitro.widget.ActionWorksPullListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stand-in server state and no logged-in user before each test,
 * and waits that run the main looper while the app's requests come back.
 */
public abstract class AppTestSupport {

	@Before
	public void resetServerAndUser() {
		StubServer.reset();
		UserData.getInstance(RuntimeEnvironment.getApplication()).cleanData();
	}

	/** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. The condition is checked before each step, so a
		// condition that already holds returns without running the looper at all.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idleFor runs the tasks that fall due in the next 20 ms of looper time. The real
			// sleep lets work on other threads move forward before the next check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The Data of the server's answer to Interface/ + pathAndQuery, to see what it holds. */
	public static String serverData(String pathAndQuery) {
		// An instance is created with new rather than through Robolectric, so only its request
		// method is used. The answer is a JSON envelope whose Data string is returned.
		String answer = new StartActivity().requestGet("http://api.example:8081/Interface/" + pathAndQuery);
		return JSON.parseObject(answer, ResultModel.class).Data;
	}

	/** The piazza data, fetched and parsed as StartActivity does before any screen needs it. */
	public static void loadPiazza() {
		// Sets the application-wide mPiazza field directly, so screens that read it find it filled
		// without StartActivity having run.
		MyApplication.getInstance().mPiazza = JSON.parseObject(serverData("Piazza.ashx"),
				PiazzaModel.class);
	}

	/** Stores a member as LoginActivity does after a login. */
	public static void login(String id, String loginName, String nickname, String password) {
		// Keys and values are parallel arrays: the i-th key gets the i-th value.
		UserData.getInstance(RuntimeEnvironment.getApplication()).save(
				new String[] { "ID", "LOGIN_NAME", "NICK_NAME", "PASSWORD" },
				new String[] { id, loginName, nickname, password });
	}

	/** The text of the latest toast, plain or MyToast's. */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// Null when no toast has been shown in this test.
		if (toast == null) {
			return null;
		}
		View view = toast.getView();
		// A toast with a custom view is read from its tv_msg, the way MyToast fills it; a toast
		// without a view falls back to the text Robolectric recorded.
		return view == null ? ShadowToast.getTextOfLatestToast()
				: ((TextView) view.findViewById(R.id.tv_msg)).getText().toString();
	}

	/** The activity that the given one started last, by class name; null when none. */
	public static String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so a second call returns the
		// one after it, or null.
		return intent == null || intent.getComponent() == null ? null
				: intent.getComponent().getShortClassName();
	}

	/** The text of the TextView id of the activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the TextView id in each data row of the list, as its adapter builds them. */
	public static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Headers and footers are skipped, so index 0 is the first data row. For example, with one
		// header, one footer and a count of 5, positions 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Each row is built fresh from the adapter with no convertView, so rows that are not
			// laid out on screen are read as well.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Starts the list's refresh as a pull does, and asserts that the list was told of the rows it dropped. */
	public static void assertRefreshNotifies(ListView list) {
		((ActionWorksPullListView) list).startRefresh();
		// list.getCount() is the count ListView last took from the adapter. It matches the
		// adapter's live count only if the refresh notified the list of its change.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/** Taps load-more while endpoint gives no answer, waits for that failure, then taps it again with the endpoint answering. */
	public static void loadMoreAfterAFailure(Activity activity, String endpoint) throws Exception {
		// While the endpoint is silent, the first click's request fails. The progress bar going
		// GONE marks that this failure was handled before answers resume.
		StubServer.stopAnswering(endpoint);
		activity.findViewById(R.id.rl_loadmore).performClick();
		waitFor(() -> activity.findViewById(R.id.pb_loadmore).getVisibility() == View.GONE);
		StubServer.answerAgain(endpoint);
		// This second click has to request the page that failed; callers confirm it by waiting for
		// the extra rows.
		activity.findViewById(R.id.rl_loadmore).performClick();
	}
}
