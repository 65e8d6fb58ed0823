/*
 * Checks the outstanding-positions summary, whose rows read type, exchange and count. A Futures
 * row opens Outstanding_Detail_Actvity and an Options row opens outstanding_option_activity. Each
 * detail screen is titled with the exchange, the type and the count in brackets.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

public class OutstandingTest extends AccountTest {

	@Test
	public void futuresRowOpensFuturesDetailAndOptionsRowTheOptionsScreen() {
		Activity summary = fromMenu("A1001", "Outstanding");
		assertEquals(Arrays.asList("Futures|MCX|1", "Futures|NSE F&O|2", "Options|NSE F&O|2"),
				rows(summary, R.id.listViewLedger));
		tap(summary, R.id.listViewLedger, "Futures|NSE F&O");
		Activity futures = next(summary);
		assertEquals(Outstanding_Detail_Actvity.class, futures.getClass());
		assertEquals("NSE F&O Futures [2]", text(futures, R.id.textView1));
		// The first three numbers are buy, sell and net quantity, where net = buy − sell. For
		// example, 0 − 30 = −30 and 75 − 0 = 75.
		assertEquals(Arrays.asList("BANKNIFTY 30DEC2026 FUT|0|30|-30|57210.00|57105.55",
				"NIFTY 30DEC2026 FUT|75|0|75|25850.00|25912.40"), rows(futures, R.id.listViewLedger));
		tap(summary, R.id.listViewLedger, "Options");
		Activity options = next(summary);
		assertEquals(outstanding_option_activity.class, options.getClass());
		assertEquals("NSE F&O Options [2]", text(options, R.id.textView1));
		assertEquals(Arrays.asList("NIFTY 30DEC2026 CE 26000|150|0|150|182.50", "NIFTY 30DEC2026 PE 25500|0|75|-75|95.00"),
				rows(options, R.id.listViewLedger));
	}
}
