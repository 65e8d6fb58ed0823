/*
 * Helpers for tests that drive the account screens as a user would. fromMenu signs a client in,
 * taps a main-grid entry and waits for the screen it starts. rows, tap and row read the rows and
 * act on them. Rows arrive from background threads, so every reader first runs the main looper
 * through waitFor until the adapter has data. hold parks the thread that logs a chosen line, which
 * lets a test control the order in which replies arrive.
 */
package com.Talritro.Bahu;


import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Helpers of the account screens' tests: open a screen from the main menu, read and tap its rows. */
public abstract class AccountTest extends AppTest {

	/** Signs the client in, taps the main menu's entry and returns the screen it opens. */
	protected Activity fromMenu(String client, String entry) {
		// Any client id other than A1001 signs in with the second password.
		signIn(client, client.equals("A1001") ? "alpha123" : "beta456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Every grid entry whose "text" equals entry is clicked, and next returns the first screen
		// started.
		for (int i = 0; i < grid.getCount(); i++)
			if (entry.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("text")))
				grid.performItemClick(null, i, i);
		return next(main);
	}

	/** Clicks the view as the user does and returns the screen that opens. */
	protected static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a);
	}

	/** The list's rows, each row's texts joined by "|", once the rows have arrived. */
	protected static List<String> rows(Activity a, int listId) {
		final ListView list = (ListView) a.findViewById(listId);
		// Waits until at least one row exists, because the adapter is filled after a background
		// reply.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list), new ArrayList<String>())));
		return rows;
	}

	/** Taps the first row whose texts start with the given text. */
	protected static void tap(Activity a, int listId, String start) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> rows = rows(a, listId);
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).startsWith(start)) {
				list.performItemClick(null, i, i);
				return;
			}
		// The error lists the rows that were seen, so a failing test shows what the screen held.
		throw new AssertionError("no row " + start + " in " + rows);
	}

	/** The view of the given row, as the list shows it. */
	protected static View row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for the app's alert dialog and returns it. */
	protected static Dialog alert() {
		// Only a dialog holding txtAlert counts, so the most recent dialog of some other kind is
		// not returned.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.txtAlert) != null);
		return ShadowDialog.getLatestDialog();
	}

	protected static String alertText() {
		return ((TextView) alert().findViewById(R.id.txtAlert)).getText().toString();
	}

	/** The background colour of the row's cell. */
	protected static int color(View row, int id) {
		// The cell's background must be a ColorDrawable, or the cast fails.
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Makes the first thread that logs a line matching the pattern wait there until the gate opens. */
	protected static AtomicReference<Thread> hold(String pattern, CountDownLatch gate) {
		AtomicReference<Thread> held = new AtomicReference<Thread>();
		// Every ShadowLog line passes through println, and lines that do not match are thrown
		// away. compareAndSet lets only the first matching thread wait, for at most 15 seconds.
		// The stream is then set to null, so later lines are no longer checked.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.matches(pattern) && held.compareAndSet(null, Thread.currentThread()))
					try {
						gate.await(15, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					} finally {
						ShadowLog.stream = null;
					}
			}
		};
		// The test polls this reference to learn when the thread is parked, and joins it after
		// opening the gate.
		return held;
	}

	private static List<String> texts(View view, List<String> out) {
		// Any non-VISIBLE view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return out;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		return out;
	}
}
