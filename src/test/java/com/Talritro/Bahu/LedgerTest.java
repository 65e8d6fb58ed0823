/*
 * Checks the ledger summary, choosing a year, and the per-segment detail. In each summary row the
 * fields are opening, debit, credit and closing, where closing = opening + debit − credit. The
 * Total row sums each column. The detail rows carry a running balance built the same way. The last
 * test holds the latest-year load back until a gate opens, to check which year's rows survive.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LedgerTest extends AccountTest {

	@Test
	public void ledgerShowsLatestYearBalancesAndOpensExchangeLines() {
		Activity ledger = fromMenu("A1001", "Ledger");
		// For example, NSE's closing is −10035.63 + 62523.74 − 45452.50 = 7035.61. The total
		// opening is 354.00 + 0.00 − 10035.63 = −9681.63.
		assertEquals(Arrays.asList("DP|354.00|369.93|0.00|723.93", "MCX|0.00|0.00|51162.74|-51162.74",
				"NSE|-10035.63|62523.74|45452.50|7035.61", "Total|-9681.63|62893.67|96615.24|-43403.20"),
				rows(ledger, R.id.listViewLedger));
		tap(ledger, R.id.listViewLedger, "NSE");
		Activity detail = next(ledger);
		assertEquals("NSE", text(detail, R.id.textView1));
		// Each running balance is the previous balance plus debit minus credit. For example,
		// −10035.63 + 39792.51 = 29756.88, then 29756.88 − 40000.00 = −10243.12.
		assertEquals(Arrays.asList("01/04/2026|Opening Balance|0.00|10035.63|-10035.63",
				"13/04/2026|Bill NSE Cash stlmnt 2026072|39792.51|0.00|29756.88",
				"17/04/2026|NEFT received RC-2026-0412|0.00|40000.00|-10243.12",
				"20/07/2026|Bill NSE F&O 20/07/2026|1864.10|0.00|-8379.02",
				"21/07/2026|M2M bill NSE F&O 21/07/2026|0.00|5452.50|-13831.52",
				"14/12/2026|Bill NSE Cash stlmnt 2026240|20867.13|0.00|7035.61"), rows(detail, R.id.listViewLedger));
	}

	@Test
	public void chosenYearReloadsBalancesAndDatesTheDetailWhileTotalOpensNothing() {
		Activity ledger = fromMenu("A1001", "Ledger");
		// The rows are loaded first so that the Total row exists to tap.
		rows(ledger, R.id.listViewLedger);
		tap(ledger, R.id.listViewLedger, "Total");
		// Tapping Total opens no detail.
		assertNull(shadowOf(ledger).getNextStartedActivity());
		Spinner years = (Spinner) ledger.findViewById(R.id.spineerYr);
		// The spinner starts on its placeholder entry, and index 2 is the 2025-26 year.
		assertEquals("Select Year", years.getSelectedItem());
		years.setSelection(2);
		assertEquals("2025-26", years.getSelectedItem());
		waitFor(() -> rows(ledger, R.id.listViewLedger).size() == 3);
		assertEquals(Arrays.asList("DP|0.00|354.00|0.00|354.00", "NSE|0.00|40341.48|50377.11|-10035.63",
				"Total|0.00|40695.48|50377.11|-9681.63"), rows(ledger, R.id.listViewLedger));
		tap(ledger, R.id.listViewLedger, "NSE");
		Activity detail = next(ledger);
		// The detail receives the chosen year's first and last days as yyyyMMdd extras.
		assertEquals("20250401", detail.getIntent().getStringExtra("ifromdate"));
		assertEquals("20260331", detail.getIntent().getStringExtra("itodate"));
	}

	@Test
	public void yearChosenWhileLatestYearLoadsKeepsChosenYearsBalances() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// This holds the latest year's load, recognised by its logged MCX response, until gate is
		// counted down.
		AtomicReference<Thread> latest = hold("I/response.*MCX.*", gate);
		Activity ledger = fromMenu("A1001", "Ledger");
		waitFor(() -> latest.get() != null);
		((Spinner) ledger.findViewById(R.id.spineerYr)).setSelection(2);
		waitFor(() -> rows(ledger, R.id.listViewLedger).size() == 3);
		// Releasing the held load only after the chosen year's three rows are shown makes its late
		// reply arrive last.
		gate.countDown();
		latest.get().join();
		// Idling the main looper delivers whatever the late reply posted. The chosen year's Total
		// must still be in place afterwards.
		ShadowLooper.idleMainLooper();
		assertEquals("Total|0.00|40695.48|50377.11|-9681.63", rows(ledger, R.id.listViewLedger).get(2));
	}
}
