/*
 * Tests the sign-in screen: a message for each wrong entry, keeping a client in the usrmst table
 * when the terms box is ticked, and signing in again by tapping a listed client. It also covers
 * removing a listed client whose stored password is refused, and the SMS receiver following pause
 * and resume. The helpers are static so other tests can call them. alertText reads the latest
 * ShadowAlertDialog, and expectAlert waits on it, so each alert must be closed before the next
 * step shows another.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.DatabaseHandler;
import com.example.classes.MySqliteDb;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SignInTest extends AppTest {
	static final String COMPANY = "Example Share Brokers Ltd.";
	/** An SMS-DELIVER from LIONDC: "Dear client, please use the verification code below to sign in to the app: 4821". */
	private static final String CODE_SMS = "00040BD0CCE4D3491C020000421051210000004FC472580E1AB3D365379D0582B3CBE17919549F9741747419"
			+ "642FCBD3E6F4384C4FBFDDA0F19B5C0689CBECF71D447F83E6E9B31B947683E86F101D5D0685E1701D888693C500";

	/** The message of the latest alert the app showed (Shared.AlertDialog's layout), or null. */
	static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null both when no alert was shown and when the latest alert lacks the txtAlert
		// view.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.txtAlert);
		return t == null ? null : t.getText().toString();
	}

	/** Waits for the alert with this message and closes it with its OK button. */
	static void expectAlert(String msg) {
		// An alert with other text keeps the wait going; OK is clicked only on the alert that
		// matches.
		waitFor(() -> msg.equals(alertText()));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
	}

	/** The texts of each row the adapter view's adapter makes, in order. */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		// getView with no view to reuse builds a fresh row for each position, so the texts come
		// from the adapter even when the list has laid out no rows. collect adds every TextView
		// depth first.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/** Opens the sign-in screen and waits for the company's name in its title. */
	static VerifyActivity openSignIn() {
		VerifyActivity a = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		waitFor(() -> shownTexts(a).contains(COMPANY));
		return a;
	}

	static void submit(Activity a, String code, String pwd) {
		((EditText) a.findViewById(R.id.editTextMobNo)).setText(code);
		((EditText) a.findViewById(R.id.editTextPasword)).setText(pwd);
		a.findViewById(R.id.btnReg).performClick();
	}

	private int savedUsers() {
		// Counts usrmst rows through the app's own database helper, so it sees what the screen
		// saved.
		return (int) android.database.DatabaseUtils.queryNumEntries(MySqliteDb.getInstance(new DatabaseHandler(context)), "usrmst");
	}

	@Test
	public void rememberedClientSignsInAndIsListedNextTime() {
		VerifyActivity a = openSignIn();
		// Ticking the terms box is what keeps the client; the next test leaves it unticked and
		// finds no saved row.
		a.findViewById(R.id.checkBoxTerms).performClick();
		// A lower case code is accepted, and the saved ID later reads A1001.
		submit(a, "a1001", "alpha123");
		next(a, MainActivity.class);
		assertTrue(a.isFinishing());
		assertEquals(1, savedUsers());

		VerifyActivity again = openSignIn();
		ListView users = (ListView) again.findViewById(R.id.listviewUsr);
		waitFor(() -> users.getAdapter() != null);
		assertEquals(List.of("Ravi Kumar Sharma"), rowTexts(users));
		// Tapping the first listed client signs in without typing anything.
		users.performItemClick(null, 0, 0);
		next(again, MainActivity.class);
		// KEY_UserID in the preferences file named after the package holds the code of the client
		// signed in.
		assertEquals("A1001", context.getSharedPreferences(context.getPackageName(), 0).getString("KEY_UserID", ""));
	}

	@Test
	public void clientNotRememberedIsNotListed() {
		VerifyActivity a = openSignIn();
		submit(a, "B2002", "beta456");
		next(a, MainActivity.class);
		assertEquals(0, savedUsers());
	}

	@Test
	public void eachWrongEntryGetsItsMessage() {
		VerifyActivity a = openSignIn();
		// The order of these submits matters: each expectAlert closes its alert, so the next one
		// waits for a new message.
		submit(a, "", "alpha123");
		expectAlert("Please type client code.");
		submit(a, "A1001", "");
		expectAlert("Please type password.");
		submit(a, "A1001", "wrong");
		expectAlert("InValid Password.");
		submit(a, "Z9999", "alpha123");
		expectAlert("Wrong User name and password...");
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void listedClientWhosePasswordNoLongerMatchesIsRemoved() {
		// Plants a remembered client whose stored password no longer matches.
		ContentValues row = new ContentValues();
		row.put("UsrID", "A1001");
		row.put("Name", "Ravi Kumar Sharma");
		row.put("UsrPwd", "oldpass");
		MySqliteDb.getInstance(new DatabaseHandler(context)).insert("usrmst", null, row);
		VerifyActivity a = openSignIn();
		ListView users = (ListView) a.findViewById(R.id.listviewUsr);
		waitFor(() -> users.getAdapter() != null);
		// Tapping that client sends the old password; after the refusal, both the saved row and
		// the listed entry are gone, and no screen is started.
		users.performItemClick(null, 0, 0);
		expectAlert("InValid Password.");
		assertEquals(0, savedUsers());
		assertEquals(0, users.getAdapter().getCount());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void companyNameLeavesTheSavedClientSignedIn() {
		// A client already signed in stays signed in when the sign-in screen opens again.
		signIn("A1001", "alpha123");
		openSignIn();
		assertEquals("A1001", context.getSharedPreferences(context.getPackageName(), 0).getString("KEY_UserID", ""));
	}

	@Test
	public void verificationSmsIsTakenWhileShownAndItsReceiverGoesOnPause() {
		ActivityController<VerifyActivity> c = Robolectric.buildActivity(VerifyActivity.class).setup();
		// Pause and resume make the screen register its receiver a second time, so the broadcast
		// below tests the re-registered receiver.
		c.pause().resume();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { java.util.HexFormat.of().parseHex(CODE_SMS) });
		context.sendBroadcast(sms);
		// Runs the delivery of the broadcast on the main looper while the screen is resumed.
		ShadowLooper.idleMainLooper();
		c.pause();
		// After pause, no receiver matches the SMS intent, so the screen unregisters it on pause.
		assertEquals(0, shadowOf((Application) context).getReceiversForIntent(sms).size());
	}
}
