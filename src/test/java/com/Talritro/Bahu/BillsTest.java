/*
 * Checks the Bills screens against the back office's data: the bill lists for each segment, the
 * lines of a bill, the no-record path, and a year chosen while an earlier load is still running.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class BillsTest extends AccountTest {

	@Test
	public void cashBillsOfLatestYearOpenTheSettlementsLines() {
		Activity bills = click(fromMenu("A1001", "Bills"), R.id.txtCashSegment);
		assertEquals("Settlement\nDate", text(bills, R.id.txtbilldate));
		assertEquals("Select Year", ((Spinner) bills.findViewById(R.id.spineerYr)).getSelectedItem());
		// Each row is the bill number and settlement date, then the exchange, then the amount with
		// its Dr or Cr side.
		assertEquals(Arrays.asList("2026072\n13/04/2026|NSE|39792.51 Dr", "2026240\n14/12/2026|NSE|20867.13 Dr"),
				rows(bills, R.id.listViewbill));
		tap(bills, R.id.listViewbill, "2026240");
		Activity lines = next(bills);
		assertEquals("NSE Cash Bill For  2026240[14/12/2026]", text(lines, R.id.textView1));
		assertEquals(Arrays.asList("RELIANCE INDUSTRIES LTD|-5\n@3050.00|15250.00 Cr", "HDFC BANK LTD|20\n@1800.00|36000.00 Dr",
				"Brokerage|\n|51.25 Dr", "Securities transaction tax|\n|51.25 Dr", "GST on brokerage|\n|9.23 Dr",
				"Stamp duty|\n|5.40 Dr", "Net Amount|\n|20867.13 Dr"), rows(lines, R.id.listviewbill));
		// Row 2 (Brokerage) keeps a white cell, while row 6 (Net Amount) is blue.
		assertEquals(context.getColor(R.color.white), color(row(lines, R.id.listviewbill, 2), R.id.txtdrcr));
		assertEquals(context.getColor(R.color.blue), color(row(lines, R.id.listviewbill, 6), R.id.txtdrcr));
	}

	@Test
	public void chosenYearShowsItsBillsMarksM2mAndOpensLinesWithClosingRates() {
		Activity bills = click(fromMenu("A1001", "Bills"), R.id.txtequityDerivities);
		assertEquals(Arrays.asList("20/07/2026|NSE|1864.10 Dr", "21/07/2026\nOnly M2M|NSE|5452.50 Cr"),
				rows(bills, R.id.listViewbill));
		Spinner years = (Spinner) bills.findViewById(R.id.spineerYr);
		// The year list's position 2 is the earlier year. Its bills load in the background, so the
		// test waits for the single row.
		years.setSelection(2);
		assertEquals("2025-26", years.getSelectedItem());
		waitFor(() -> rows(bills, R.id.listViewbill).size() == 1);
		assertEquals(Arrays.asList("15/09/2025|NSE|4377.11 Cr"), rows(bills, R.id.listViewbill));
		tap(bills, R.id.listViewbill, "15/09/2025");
		Activity lines = next(bills);
		assertEquals("NSE Equity Bill For  15/09/2025", text(lines, R.id.textView1));
		assertEquals("NIFTY 25SEP2025 FUT|75\n@24700.00|24743.35|3251.25 Cr", rows(lines, R.id.listviewbill).get(0));
	}

	@Test
	public void segmentWithoutBillsGetsNoRecordAndOkClosesTheScreen() {
		Activity bills = click(fromMenu("A1001", "Bills"), R.id.txtcurrencyDerivities);
		assertEquals("No record found!", alertText());
		alert().findViewById(R.id.btnOk).performClick();
		assertTrue(bills.isFinishing());
	}

	@Test
	public void yearChosenWhileLatestYearLoadsKeepsChosenYearsBills() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// Parks the thread that logs the latest year's reply until the gate opens. The chosen
		// year's reply therefore arrives first.
		AtomicReference<Thread> latest = hold("I/response.*20/07/2026.*", gate);
		Activity bills = click(fromMenu("A1001", "Bills"), R.id.txtequityDerivities);
		waitFor(() -> latest.get() != null);
		((Spinner) bills.findViewById(R.id.spineerYr)).setSelection(2);
		waitFor(() -> rows(bills, R.id.listViewbill).size() == 1);
		// Lets the late reply go, waits for its thread to end and runs whatever it posted. The
		// assertion then checks that the late reply did not replace the chosen year's rows.
		gate.countDown();
		latest.get().join();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("15/09/2025|NSE|4377.11 Cr"), rows(bills, R.id.listViewbill));
	}
}
