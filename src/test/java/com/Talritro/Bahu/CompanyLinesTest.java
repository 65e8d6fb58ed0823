/*
 * Checks that the pay-in and contact-us screens show the company's lines from the server, each
 * with its own text, size, colour and alignment. Both tests call lines, which signs in, opens the
 * screen, waits for the list's adapter and then forces a layout so that row views exist.
 * assertLine then reads one row's txtValue view and compares it with the expected values.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class CompanyLinesTest extends AppTest {

	/** The screen's rows once the stand-in's lines arrived. */
	private ListView lines(Class<? extends Activity> screenClass) {
		signIn("B2002", "beta456");
		Activity screen = open(screenClass);
		final ListView list = (ListView) screen.findViewById(R.id.listViewpayin);
		waitFor(() -> list.getAdapter() != null);
		// getChildAt returns null until the list has laid out its children, so the list is
		// measured and laid out by hand. The 2000-pixel height leaves room for all five rows, so
		// row 4 exists.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static void assertLine(ListView list, int row, String text, float size, String colour, int gravity) {
		TextView line = (TextView) list.getChildAt(row).findViewById(R.id.txtValue);
		assertEquals(text, line.getText().toString());
		// getTextSize is in pixels, so dividing by scaledDensity gives back sp. For example, 18sp
		// at a scaledDensity of 1.5 is 27px, and 27 / 1.5 = 18, within 0.01.
		assertEquals(size, line.getTextSize() / line.getResources().getDisplayMetrics().scaledDensity, 0.01);
		assertEquals(Color.parseColor(colour), line.getCurrentTextColor());
		// The mask keeps only the horizontal part of the gravity, so a vertical flag on the view
		// does not break the comparison.
		assertEquals(gravity, line.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void payInShowsTheCompanysPayInLines() {
		ListView list = lines(Activity_Payin.class);
		assertEquals(5, list.getCount());
		assertLine(list, 0, "Pay-in to our client bank account", 18, "#B71C1C", Gravity.CENTER_HORIZONTAL);
		assertLine(list, 1, "Bank: Example Bank, Fort Branch", 14, "#333333", Gravity.LEFT);
		assertLine(list, 4, "Quote your client code in the remarks", 12, "#555555", Gravity.RIGHT);
	}

	@Test
	public void contactUsShowsTheCompanysContactLines() {
		ListView list = lines(Activity_contactUs.class);
		assertEquals(5, list.getCount());
		assertLine(list, 0, "Example Share Brokers Ltd.", 20, "#1A237E", Gravity.CENTER_HORIZONTAL);
		assertLine(list, 3, "Phone: 022-40001234", 16, "#1B5E20", Gravity.LEFT);
	}
}
