/*
 * Drives the fund payout request screen through registering a request, cancelling it and keeping
 * it. @Before signs in A1001. openAsked opens the screen and waits for the verify progress bar to
 * hide, after which any question about a pending request is already showing as a dialog. register
 * presses the button and waits for the confirmation dialog. The server keeps a registered request
 * between openings, so the order of steps within a test matters: each registration or deletion
 * changes what the next opening asks.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.answerYes;
import static com.Talritro.Bahu.ScreenHelpers.clickInDialog;
import static com.Talritro.Bahu.ScreenHelpers.dialogText;
import static com.Talritro.Bahu.ScreenHelpers.online;
import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FundRequestTest extends AppTest {

	@Before
	public void signInClient() {
		signIn("A1001", "alpha123");
	}

	/** Opens the screen and waits for the stand-in's answer to the opening question (flag V). */
	private Request_Activity openAsked() {
		final Request_Activity screen = open(Request_Activity.class);
		// The progress bar going GONE marks the end of the opening check. Reading dialogText
		// before then could miss the question.
		waitFor(() -> screen.findViewById(R.id.progressBarVerify).getVisibility() == View.GONE);
		return screen;
	}

	private void register(Request_Activity screen) {
		screen.findViewById(R.id.btnReg).performClick();
		waitFor(() -> "Your request has been registered".equals(dialogText()));
	}

	@Test
	public void amountIsRegisteredThenOfferedForCancelling() {
		Request_Activity screen = openAsked();
		// No dialog here means nothing is pending at the start.
		assertNull(dialogText());
		((EditText) screen.findViewById(R.id.editTextrs)).setText("5000");
		register(screen);
		clickInDialog(R.id.btnOk);
		// Pressing OK on the confirmation finishes the screen.
		assertTrue(screen.isFinishing());

		screen = openAsked();
		assertEquals("A payout request for an amount of Rs.5000 is already registered. \n  wish to cancel this request ?",
				dialogText());
		// While a request is pending, the register button is hidden, so only cancelling is
		// offered.
		assertEquals(View.GONE, screen.findViewById(R.id.btnReg).getVisibility());
		// With the network off, the delete fails with its own message. The network is restored
		// before OK so that the next opening can reach the server and still finds the request.
		online(false);
		assertEquals("Error on delete request", answerYes(screen));
		online(true);
		clickInDialog(R.id.btnOk);
		screen = openAsked();
		assertTrue("still pending", dialogText().contains("Rs.5000"));
		assertEquals("Your request has been deleted.", answerYes(screen));
		clickInDialog(R.id.btnOk);
		assertTrue(screen.isFinishing());
		openAsked();
		// Once the request is deleted, a fresh opening asks nothing.
		assertNull("deleted with flag D: nothing pending", dialogText());
	}

	@Test
	public void maximumPossibleIsRegisteredAndNoKeepsIt() {
		Request_Activity screen = openAsked();
		screen.findViewById(R.id.btnReg).performClick();
		// With neither an amount nor the maximum option chosen, pressing register only shows this
		// message.
		assertEquals("Please Enter Fund Amount.", dialogText());
		clickInDialog(R.id.btnOk);
		assertTrue("that message keeps the screen", !screen.isFinishing());

		screen.findViewById(R.id.radio_max).performClick();
		// Choosing the maximum disables the amount field, so registering goes ahead without an
		// amount.
		assertTrue(!screen.findViewById(R.id.editTextrs).isEnabled());
		register(screen);

		screen = openAsked();
		assertEquals("A payout request for  maximum possible amount is already registered. \n  wish to cancel this request ?",
				dialogText());
		// Answering No finishes the screen without deleting anything, as the next opening shows.
		clickInDialog(R.id.btnNo);
		assertTrue(screen.isFinishing());
		openAsked();
		assertTrue("No keeps the request pending", dialogText().contains("maximum possible"));
	}

	@Test
	public void maximumPossibleStaysChosenWhenTheScreenReturns() {
		// The screen is built directly, without waiting for the opening check, to test only how it
		// keeps its state.
		ActivityController<Request_Activity> c = Robolectric.buildActivity(Request_Activity.class).setup();
		c.get().findViewById(R.id.radio_max).performClick();
		// A full pause, stop, restart and resume round trip must keep the radio choice and the
		// disabled amount field.
		c.pause().stop().restart().start().resume();
		assertTrue(((RadioButton) c.get().findViewById(R.id.radio_max)).isChecked());
		assertTrue(!c.get().findViewById(R.id.editTextrs).isEnabled());
	}
}
