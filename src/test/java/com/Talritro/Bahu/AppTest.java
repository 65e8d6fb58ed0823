/*
 * Prepares each test and tears it down afterwards. A test first clears MySqliteDb's cached db and
 * starts BackOffice on the port of the app's server address. It can then sign a client in by
 * writing the same user row and preferences the screens read. waitFor, next and shownTexts run the
 * main looper until work posted by background threads has happened, then read the screen that
 * follows.
 */
package com.Talritro.Bahu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backoffice.BackOffice;

import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the app's tests: a fresh database and the back-office stand-in started on the address
 * that R.string.trtadeservername names, with helpers to sign a client in and to let background
 * work post back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context context;
	protected BackOffice backOffice;

	@Before
	public void startApp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The field is cleared with a null target, which works because it is static. Any handle
		// cached by an earlier test is then not reused.
		Field db = MySqliteDb.class.getDeclaredField("db");
		db.setAccessible(true);
		db.set(null, null);
		// The port is taken from the app's own server name, so the screens' requests reach this
		// back office.
		int port = Uri.parse(context.getString(R.string.trtadeservername)).getPort();
		// Tries again every 200 ms for up to 300000 ms (five minutes) while the port is taken. Any
		// other exception fails the test at once.
		for (long end = System.currentTimeMillis() + 300000; backOffice == null; Thread.sleep(200)) {
			try {
				backOffice = BackOffice.start(port);
			} catch (BindException e) { // another test run on this machine holds the port
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}

	@After
	public void stopApp() {
		backOffice.stop();
	}

	/** Saves a signed-in client the way VerifyActivity does: a usrmst row and the preferences. */
	protected void signIn(String userId, String password) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHandler.UM_UsrID, userId);
		values.put(DatabaseHandler.UM_Pwd, password);
		MySqliteDb.getInstance(new DatabaseHandler(context)).insert(DatabaseHandler.TABLE_USER, null, values);
		// commit writes synchronously, so the screens built next see KEY_UserID.
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("KEY_UserID", userId).putString("KEY_UserPwd", password).commit();
	}

	/** Runs the main looper until the condition holds; background threads post back to it. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Runs the runnables that worker threads have posted. The sleep gives those threads
			// time to post more.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that the activity starts and builds it from the intent it sent. */
	protected static Activity next(Activity from) {
		// peek does not consume the intent, and the following get does. A second next therefore
		// waits for a newer start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The started intent is passed to the built activity, so its extras reach the new
			// screen. setup takes the activity through create, start and resume.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen the activity starts, which must be of the expected class. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Throws ClassCastException when some other screen was started.
		return expected.cast(next(from));
	}

	/** The texts (or [hints]) of the shown text views under the activity's window, in layout order. */
	protected static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// isShown is also false when any ancestor is hidden, so whole hidden branches are skipped.
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				texts.add(text.getText().toString());
			else if (text.getHint() != null)
				texts.add("[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
