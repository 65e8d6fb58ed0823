/*
 * Checks the helpline screen's call, website, email and register-again actions after a real
 * sign-in through VerifyActivity. The sign-in saves the mobile number that later appears in the
 * registration reply. Each click is checked through the Intent the screen starts. The
 * register-again path is checked through its toast, and then by running a second Task directly.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.clickText;
import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HelplineTest extends AppTest {

	@Test
	public void callSiteMailAndReRegister() throws Exception {
		VerifyActivity verify = SignInTest.openSignIn();
		verify.findViewById(R.id.checkBoxTerms).performClick();
		SignInTest.submit(verify, "A1001", "alpha123");
		// Waiting until the sign-in screen has started its next screen ensures the user is saved
		// before the helpline opens.
		waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		HelplineActivity screen = open(HelplineActivity.class);
		clickText(screen, "1800000000");
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1800000000", dial.getDataString());

		clickText(screen, "Website");
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		clickText(screen, "Email");
		// Email goes through a chooser, so the SENDTO intent is carried inside EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		clickText(screen, "Register again");
		// No toast appears straight after the click because the registration runs in the
		// background.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// The reply of the registration, which names the mobile number saved at sign-in.
		waitFor(() -> "Device registered for 9820012345".equals(ShadowToast.getTextOfLatestToast()));
		// A second registration, run after the first, finds the device the first one posted.
		String reply = screen.new Task().execute("GetUserDet").get(15, TimeUnit.SECONDS);
		// get blocks for up to 15 seconds, and a slower reply fails the test with a
		// TimeoutException.
		assertTrue(reply, reply.startsWith("Registration updated for"));
		// The registration id is stored on the device after posting.
		assertTrue(GCMRegistrar.getRegistrationId(screen).startsWith("reg-"));
	}
}
