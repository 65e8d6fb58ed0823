/*
 * Checks the profile screen and the password change. openProfile signs in and follows the main
 * menu's txtAdv link, and openChangePassword follows the profile's txtpwd link. change fills the
 * old and new password fields and presses the button. A successful change returns to sign-in,
 * where only the new password works. Empty or wrong entries each show their own alert and start no
 * screen.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.SignInTest.expectAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

	/** Signs the client in and opens the profile from the main menu's link. */
	private Activity_Profile openProfile() {
		signIn("A1001", "alpha123");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.txtAdv).performClick();
		return next(m, Activity_Profile.class);
	}

	private ChangePassword_Activity openChangePassword() {
		Activity_Profile p = openProfile();
		p.findViewById(R.id.txtpwd).performClick();
		return next(p, ChangePassword_Activity.class);
	}

	private static void change(Activity a, String oldPwd, String newPwd) {
		((EditText) a.findViewById(R.id.editTextMobNo_1)).setText(oldPwd);
		((EditText) a.findViewById(R.id.editTextPasword)).setText(newPwd);
		a.findViewById(R.id.btnReg).performClick();
	}

	@Test
	public void profileShowsTheSignedInClientsDetails() {
		Activity_Profile p = openProfile();
		TextView name = (TextView) p.findViewById(R.id.reg_name);
		// The details load in the background, so the test waits for the name before reading the
		// texts.
		waitFor(() -> name.getText().length() > 0);
		List<String> texts = shownTexts(p);
		for (String s : new String[] { "Ravi Kumar Sharma", "Flat 12, Shanti Apartments", "MG Road", "Andheri East",
				"Mumbai 400069", "Maharashtra", "India", "ravi.sharma@mail.example",
				"022-26831234,022-26835678,9820012345", "ABCPS1234K" })
			assertTrue(s, texts.contains(s));
	}

	@Test
	public void changedPasswordReturnsToSignInAndThenSignsIn() {
		ChangePassword_Activity c = openChangePassword();
		// The change screen shows the signed-in client's code.
		assertTrue(shownTexts(c).contains("A1001"));
		change(c, "alpha123", "gamma789");
		// The toast confirms the server accepted the change before the screen moves on.
		waitFor(() -> "Password Changed".equals(ShadowToast.getTextOfLatestToast()));
		VerifyActivity v = next(c, VerifyActivity.class);
		assertTrue(c.isFinishing());
		waitFor(() -> shownTexts(v).contains(SignInTest.COMPANY));
		SignInTest.submit(v, "A1001", "alpha123");
		// The old password is rejected after the change.
		expectAlert("InValid Password.");
		SignInTest.submit(v, "A1001", "gamma789");
		next(v, MainActivity.class);
	}

	@Test
	public void wrongOrMissingPasswordsGetTheirMessages() {
		ChangePassword_Activity c = openChangePassword();
		// The same screen is reused for all three cases because none of them finishes it.
		change(c, "", "gamma789");
		expectAlert("Please type old password.");
		change(c, "alpha123", "");
		expectAlert("Please type new password.");
		change(c, "wrong", "gamma789");
		// The old password is compared only once both fields are filled.
		expectAlert("InValid Old Password");
		// A single null after all three cases proves that none of them started a screen.
		assertEquals(null, shadowOf(c).getNextStartedActivity());
	}
}
