/*
 * Checks start-up routing and the user-table upgrade. launch finds the launcher activity through
 * the package manager, the way a home screen would, starts it with that intent and returns the
 * activity it routes to. With no saved user that is the sign-in screen, and with one it is the
 * main menu. The splash test checks that pressing back routes only once. The last test runs
 * DatabaseHandler.onUpgrade on an in-memory database.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.classes.DatabaseHandler;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppTest {

	/** Starts the launcher activity the way a launcher does and returns the screen it routes to. */
	private Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The first matching launcher activity is used, so the test relies on the manifest
		// declaring one.
		ActivityInfo found = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
		// setClassName makes the intent explicit, as a launcher delivers it.
		launcher.setClassName(found.packageName, found.name);
		return next(Robolectric.buildActivity(Class.forName(found.name).asSubclass(Activity.class), launcher).setup().get());
	}

	@Test
	public void launcherOpensSignInWithoutSavedUser() throws Exception {
		final Activity screen = launch();
		assertEquals(VerifyActivity.class, screen.getClass());
		// The company name arrives from the server in the background. The screen's texts are
		// printed afterwards for inspection only.
		waitFor(() -> shownTexts(screen).contains("Example Share Brokers Ltd."));
		List<String> texts = shownTexts(screen);
		System.out.println("Screen " + screen.getClass().getSimpleName() + " shows:");
		for (String text : texts)
			System.out.println("  " + text);
	}

	@Test
	public void backDuringTheSplashRoutesOnlyOnce() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		// Back routes to the sign-in screen at once.
		assertEquals(VerifyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Sleeping 2500 ms and idling the main looper lets any delayed routing posted by the
		// splash run. A null then proves it did not route a second time.
		Thread.sleep(2500);
		ShadowLooper.idleMainLooper();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void launcherOpensMainMenuForSavedUser() throws Exception {
		signIn("A1001", "alpha123");
		assertEquals(MainActivity.class, launch().getClass());
	}

	@Test
	public void tableUpgradeKeepsRowsAndAddsMissingColumn() {
		// Passing null to create gives an in-memory database.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// This table has no UsrPwd column, so the query below works only if the upgrade added it.
		db.execSQL("CREATE TABLE usrmst(_id INTEGER PRIMARY KEY, UsrID TEXT)");
		ContentValues row = new ContentValues();
		row.put("UsrID", "C001");
		db.insert("usrmst", null, row);
		new DatabaseHandler(context).onUpgrade(db, 1, 2);
		Cursor c = db.rawQuery("SELECT UsrID, UsrPwd FROM usrmst", null);
		assertTrue(c.moveToFirst());
		assertEquals("C001", c.getString(0));
		// The added column is null on the existing row, and the row count shows nothing was
		// dropped or duplicated.
		assertTrue(c.isNull(1));
		assertEquals(1, c.getCount());
		c.close();
	}
}
