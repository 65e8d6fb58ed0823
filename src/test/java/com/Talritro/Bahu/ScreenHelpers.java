/*
 * Static helpers shared by the screen tests. They start activities with Robolectric, read and
 * click the latest dialog, click views by their visible text, and switch the simulated network.
 * dialogText, clickInDialog and answerYes all work on ShadowDialog's latest dialog, so the dialog
 * a test expects must be the newest one shown.
 */
package com.Talritro.Bahu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the tests of the request and information screens. */
final class ScreenHelpers {
	private ScreenHelpers() {
	}

	/** Starts the screen with the intent the app sends for it. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start, resume and visible, so its views and any
		// startup work exist before the test reads them.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	/** The message of the dialog on screen (the app's alert or question layouts), or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none, so a wait on dialogText ends only while a message is
		// on screen.
		if (d == null || !d.isShowing())
			return null;
		// The alert layout's id is tried before the question layout's, and the first one present
		// gives the text.
		for (int id : new int[] { R.id.txtAlert, R.id.txtMessage }) {
			TextView t = (TextView) d.findViewById(id);
			if (t != null)
				return t.getText().toString();
		}
		return null;
	}

	/** Clicks the shown view with this text in the screen, as the user taps a button. */
	static void clickText(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no button " + text);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Only shown views match, so a hidden view with the same label is skipped. The search is
		// depth first, and the first match in child order wins.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Holds the active network saved when online(false) takes it down, so online(true) can put it
	 * back. Calling online(true) before any online(false) sets no network.
	 */
	private static NetworkInfo network;

	/** Takes the device's network down or brings it back, as Shared.isNetConnected sees it. */
	static void online(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!up)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(up ? network : null);
	}

	/** Clicks a button of the dialog on screen. */
	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Answers Yes to the question on screen and gives the message shown once the reply is in. */
	static String answerYes(Activity screen) {
		clickInDialog(R.id.btnYes);
		View pb = screen.findViewById(R.id.progressBarVerify);
		// The progress bar goes away once the reply is in, so the message is read only after that.
		AppTest.waitFor(() -> pb.getVisibility() == View.GONE);
		return dialogText();
	}
}
