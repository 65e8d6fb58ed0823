/*
 * Checks the placeholder screen and its slide menu. It checks the title and detail taken from HTML
 * extras, a stored set of menu rights that decides which entries appear and where each one leads,
 * and back first closing the open menu and then the screen. It also checks that a menu code with
 * no screen of its own opens this placeholder. Menu rights are static, so they are cleared after
 * every test.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.clickText;
import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.classes.Shared;
import com.example.classes.SlideListAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ComingSoonTest extends AppTest {

	@After
	public void forgetMenuRights() {
		// Clears the static rights so they do not carry into later tests.
		Shared.SetMenulist(null);
	}

	private static String nextScreen(ComingSoonActivity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void titleSlideMenuAndBack() {
		signIn("A1001", "alpha123");
		Shared.SetMenulist("FUNDS,Request,SHARES,Payindetail,ContactUs");
		ComingSoonActivity screen = open(ComingSoonActivity.class,
				new Intent().putExtra("title", "<b>Research</b>").putExtra("detail", "Opens <i>soon</i>"));
		assertEquals("Research", ((TextView) screen.findViewById(R.id.textTitle)).getText().toString());
		assertEquals("Opens soon", ((TextView) screen.findViewById(R.id.textDetail)).getText().toString());

		ListView menu = (ListView) screen.findViewById(R.id.listViewSlideLeft);
		List<String> screens = Arrays.asList(".MainActivity", ".LedgerListActivity", ".Transaction_Filter",
				".Holding_Activity", ".Outstanding_Actvity", ".Collateral_Activity", ".MarginShortfall_Activity",
				".Activity_Bills", ".Request_Activity", ".Activity_RequestForReport", ".Activity_sharepayoutreq",
				".Activity_Payin", ".Activity_contactUs");
		// The stored rights give thirteen entries.
		assertEquals(screens.size(), menu.getCount());
		for (int i = 0; i < screens.size(); i++) {
			// nextScreen consumes the started intent, so each check sees only the screen started
			// by this click.
			menu.performItemClick(null, i, i);
			assertEquals(screens.get(i), nextScreen(screen));
		}

		// Tapping the "Menu" text opens the slide menu.
		clickText(screen, "Menu");
		assertTrue(menu.isShown());
		screen.onBackPressed();
		assertFalse("back closes the open menu", menu.isShown());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMenuCodeWithoutAScreenOpensComingSoon() {
		signIn("A1001", "alpha123");
		ComingSoonActivity screen = open(ComingSoonActivity.class);
		ListView menu = new ListView(screen);
		// The list is built from the "UpdateVersion" code alone, and its click handler is
		// slideListListnerDynamic.
		menu.setAdapter(new SlideListAdapter(screen, Shared.getSlidingList(screen, "UpdateVersion", ""),
				R.layout.row_slide_menu));
		menu.setOnItemClickListener(new Shared(screen).slideListListnerDynamic);
		// The last entry has no screen of its own, so the click starts ComingSoonActivity.
		menu.performItemClick(null, menu.getCount() - 1, 0);
		assertEquals(".ComingSoonActivity", nextScreen(screen));
	}
}
