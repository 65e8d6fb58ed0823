/*
 * Tests the transaction screens reached from the menu. Date-wise, tapping a month in the calendar
 * list offers that month's dates in an alert, and tapping a date opens the day's screen.
 * Security-wise, the segment opens a scrip list, and tapping a scrip opens its trades. Expected
 * rows are the texts of each row joined by "|". Trades, receipts and deliveries open different
 * screens and layouts.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TransactionTest extends AccountTest {

	/** Taps the calendar's month (1-12) once its trade dates have arrived; returns the dates offered. */
	private AlertDialog month(Activity calendar, int month) {
		ListView months = (ListView) calendar.findViewById(R.id.listViewLedger);
		rows(calendar, R.id.listViewLedger);
		// The tap is repeated inside the wait, because the month's dates may not have arrived yet.
		// Only an alert with items ends the wait, so a message alert without items keeps it going.
		waitFor(() -> {
			// Positions count from 0, so month 12 taps position 11.
			months.performItemClick(null, month - 1, month - 1);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && shadowOf(d).getItems() != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the month's first trade date and returns the day's screen. */
	private Activity day(Activity calendar, int month, String... dates) {
		AlertDialog offered = month(calendar, month);
		// The dates offered must match exactly and in order, and the first one is opened.
		assertArrayEquals(dates, shadowOf(offered).getItems());
		shadowOf(offered).clickOnItem(0);
		return next(calendar);
	}

	@Test
	public void dateWiseCashOffersTradeDatesOfTappedMonthAndShowsThatDaysTrades() {
		Activity calendar = click(fromMenu("A1001", "Transaction"), R.id.txtCashSegment);
		assertEquals("Cash Segment", text(calendar, R.id.textView1));
		Activity day = day(calendar, 12, "14/12/2026");
		assertEquals(segmentactivity.class, day.getClass());
		// The day's screen gets the tapped date as yyyyMMdd, so 14/12/2026 arrives as 20261214.
		assertEquals("20261214", day.getIntent().getStringExtra("iDateToNumeric"));
		assertEquals("14/12/2026", text(day, R.id.textView1));
		// Net quantity is buy minus sell quantity, and the last field is net amount over net
		// quantity: 36000.00 / 20 gives 1800.00, and -15250.00 / -5 gives 3050.00.
		assertEquals(Arrays.asList("2026240|HDFC BANK LTD|20|36000.00|0|0.00|20|36000.00|1800.00",
				"2026240|RELIANCE INDUSTRIES LTD|0|0.00|5|15250.00|-5|-15250.00|3050.00"), rows(day, R.id.listViewLedger));
	}

	@Test
	public void dateWiseReceiptsOpenAccountingAndAMonthWithoutDatesShowsNoRecord() {
		Activity calendar = click(fromMenu("A1001", "Transaction"), R.id.txtReceipts);
		Activity day = day(calendar, 5, "08/05/2025");
		assertEquals(activity_accounting.class, day.getClass());
		assertEquals(Arrays.asList("RC-102345|Cheque received, HDFC Bank|46000.00"), rows(day, R.id.listViewLedger));
		((ListView) calendar.findViewById(R.id.listViewLedger)).performItemClick(null, 0, 0);
		// The click above taps the first month, which has no receipts, so the app shows a message
		// and starts no screen.
		assertEquals("No Record Found...", alertText());
		assertNull(shadowOf(calendar).getNextStartedActivity());
	}

	@Test
	public void securityWiseSwitchesPanelAndOpensScripTrades() {
		Activity filter = fromMenu("A1001", "Transaction");
		filter.findViewById(R.id.radio_security).performClick();
		// Choosing security-wise removes the date panel from the view tree and adds the security
		// panel.
		assertNull(filter.findViewById(R.id.hiddenLayout_date));
		assertNotNull(filter.findViewById(R.id.hiddenLayout_security));
		Activity scrips = click(filter, R.id.txtCashSegment);
		assertEquals(activity_sec_data.class, scrips.getClass());
		assertEquals(Arrays.asList("HDFC BANK LTD|500180", "INFOSYS LTD|500209", "RELIANCE INDUSTRIES LTD|500325",
				"TATA CONSULTANCY SERVICES LTD|532540"), rows(scrips, R.id.listViewLedger));
		tap(scrips, R.id.listViewLedger, "RELIANCE");
		Activity trades = next(scrips);
		assertEquals(Arrays.asList("06/05/2025|2025086|10|28500.00|0|0.00|10|28500.00|2850.00",
				"13/04/2026|2026072|8|23200.00|0|0.00|8|23200.00|2900.00",
				"14/12/2026|2026240|0|0.00|5|15250.00|-5|-15250.00|3050.00"), rows(trades, R.id.listViewLedger));
	}

	@Test
	public void deliveriesUseInwardOutwardLayouts() {
		Activity filter = fromMenu("A1001", "Transaction");
		filter.findViewById(R.id.radio_security).performClick();
		Activity scrips = click(filter, R.id.txtDeliveries);
		tap(scrips, R.id.listViewLedger, "RELIANCE");
		Activity trades = next(scrips);
		// Deliveries use a layout whose first column is headed Date when listing one scrip's
		// entries and Security when listing one day's entries.
		assertEquals("Date", text(trades, R.id.SecurityDescription));
		assertEquals(Arrays.asList("08/05/2025|Pay-out stlmnt 2025086|10|0", "15/04/2026|Pay-out stlmnt 2026072|8|0",
				"15/12/2026|Pay-in stlmnt 2026240|0|5"), rows(trades, R.id.listViewLedger));
		filter.findViewById(R.id.radio_date).performClick();
		Activity day = day(click(filter, R.id.txtDeliveries), 12, "15/12/2026");
		assertEquals("Security", text(day, R.id.SecurityDescription));
		assertEquals(Arrays.asList("RELIANCE INDUSTRIES LTD|Pay-in stlmnt 2026240|0|5"), rows(day, R.id.listViewLedger));
	}

	@Test
	public void returningAfterSecurityWiseShowsTheDateWiseListOnce() {
		// Built without signing in, the filter must still show its date-wise list after the
		// security choice and a pause and resume.
		ActivityController<Transaction_Filter> filter = Robolectric.buildActivity(Transaction_Filter.class).setup();
		filter.get().findViewById(R.id.radio_security).performClick();
		filter.pause().resume();
		List<String> shown = shownTexts(filter.get());
		// Cash Segment appearing exactly once shows the date-wise list is not added twice on
		// resume.
		assertEquals(1, Collections.frequency(shown, "Cash Segment"));
		assertTrue(shown.contains("Bills"));
	}

	@Test
	public void noTradesReplyShowsNoRecordFound() {
		// B2002 has no commodity trades, so the segment ends in a message instead of a list.
		Activity filter = fromMenu("B2002", "Transaction");
		filter.findViewById(R.id.radio_security).performClick();
		click(filter, R.id.txtCommodities);
		assertEquals("No Record Found...", alertText());
	}
}
