/*
 * Checks the main menu's grid and slide list. Both show the seven base entries followed by the
 * rights granted by jSONChkMenu, and the slide list also starts with Home. openMenu clears the
 * cached menu list so the rights are fetched again, then waits until they arrive. The other tests
 * cover the profile link, logout, where the database copy is written, and the back-button flow
 * with its once-per-day feedback prompt.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.SignInTest.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.example.classes.Shared;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainMenuTest extends AppTest {
	private static final List<String> BASE = List.of("Ledger", "Transaction", "Holding", "Outstanding", "Collateral",
			"Margin Shortfall", "Bills");

	/** Opens the main menu for a signed-in client and waits until jSONChkMenu's rights reach the slide list. */
	private MainActivity openMenu(String code, String pwd) {
		signIn(code, pwd);
		// Clearing the cached menu list stops rights fetched earlier for another client from being
		// reused.
		Shared.SetMenulist(null);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView slide = (ListView) m.findViewById(R.id.listViewSlideLeft);
		// Home plus the seven base entries makes 8 rows, so more than 8 means at least one granted
		// right has arrived.
		waitFor(() -> slide.getAdapter().getCount() > BASE.size() + 1);
		return m;
	}

	/**
	 * Builds the expected list: an optional first entry, then the base entries, then the granted
	 * ones.
	 */
	private static List<String> with(String first, List<String> mid, String... granted) {
		List<String> all = new java.util.ArrayList<String>();
		if (first != null)
			all.add(first);
		all.addAll(mid);
		all.addAll(List.of(granted));
		return all;
	}

	@Test
	public void gridAndSlideMenuListTheClientsRightsAndOpenTheirScreens() {
		MainActivity m = openMenu("A1001", "alpha123");
		GridView grid = (GridView) m.findViewById(R.id.gridView);
		ListView slide = (ListView) m.findViewById(R.id.listViewSlideLeft);
		String[] granted = { "Fund Payout", "Request For Reoprt", "Share Payout", "Pay-In Details", "Contact Us" };
		assertEquals(with(null, BASE, granted), rowTexts(grid));
		assertEquals(with("Home", BASE, granted), rowTexts(slide));
		// Grid position 0 is Ledger.
		grid.performItemClick(null, 0, 0);
		next(m, LedgerListActivity.class);
		// In the slide list, Home is position 0 and the base entries are 1 to 7, so 8 is Fund
		// Payout, which opens Request_Activity.
		slide.performItemClick(null, 8, 0);
		assertEquals(Request_Activity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// Home reopens the main menu.
		slide.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clientWithFewerRightsGetsOnlyThose() {
		MainActivity m = openMenu("B2002", "beta456");
		GridView grid = (GridView) m.findViewById(R.id.gridView);
		assertEquals(with(null, BASE, "Pay-In Details", "Contact Us"), rowTexts(grid));
		// In B2002's grid, the base entries fill positions 0 to 6 and Pay-In Details is 7, so 8 is
		// Contact Us.
		grid.performItemClick(null, 8, 0);
		assertEquals(Activity_contactUs.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertEquals(with("Home", BASE, "Pay-In Details", "Contact Us"),
				rowTexts((ListView) m.findViewById(R.id.listViewSlideLeft)));
	}

	@Test
	public void profileLinkLogoutAndDatabaseCopy() {
		MainActivity m = openMenu("A1001", "alpha123");
		// The database copy is written to the app's files directory, not to external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "trademob.db").exists());
		assertTrue(new File(context.getFilesDir(), "trademob.db").length() > 0);
		m.findViewById(R.id.txtAdv).performClick();
		next(m, Activity_Profile.class);
		// Logging out opens the sign-in screen and finishes the menu.
		m.onFinish(null);
		next(m, VerifyActivity.class);
		assertTrue(m.isFinishing());
	}

	@Test
	public void backClosesTheOpenMenuThenPromptsForFeedbackOncePerDay() {
		MainActivity m = openMenu("A1001", "alpha123");
		// onSlide opens the slide list, and the first back press only closes it without finishing.
		m.onSlide(null);
		assertTrue(m.findViewById(R.id.listViewSlideLeft).isShown());
		m.onBackPressed();
		assertFalse(m.findViewById(R.id.listViewSlideLeft).isShown());
		assertFalse(m.isFinishing());

		// With the list closed, back shows the feedback prompt instead of finishing.
		m.onBackPressed();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertFalse(m.isFinishing());
		assertFalse(Shared.isFeedback(context));
		prompt.findViewById(R.id.fdlayout_btnFeedback).performClick();
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("feedback", web.getStringExtra("frm"));
		assertTrue(web.getStringExtra("Url").contains("feedback"));
		// Rate opens the store link for this package and finishes the menu.
		prompt.findViewById(R.id.fdlayout_btnRate).performClick();
		Intent store = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("?id=com.Talritro.Bahu"));
		assertTrue(m.isFinishing());

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The reset makes sure getLatestAlertDialog can only see a dialog raised by this press.
		ShadowAlertDialog.reset();
		// Once the prompt has appeared, a new menu's back press finishes straight away with no
		// dialog.
		again.onBackPressed();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(again.isFinishing());
	}
}
