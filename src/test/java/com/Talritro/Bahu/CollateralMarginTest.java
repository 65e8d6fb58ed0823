/*
 * Checks the Collateral list and its total row, the no-record path for a client without
 * collateral, and the Margin Shortfall rows for two clients.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

public class CollateralMarginTest extends AccountTest {

	@Test
	public void collateralListsScripsLessHaircutAndTotal() {
		Activity collateral = fromMenu("A1001", "Collateral");
		// Each scrip's value less its haircut. For example, 20 × 1800.00 = 36000, and less 12.5%
		// that is 31500. The total row adds 36000+6100+100000 = 142100 and 31500+5185+90000 =
		// 126685.
		assertEquals(Arrays.asList("500180\nHDFC BANK LTD|20\n@1800.00|36000\n-12.5%|31500",
				"500325\nRELIANCE INDUSTRIES LTD|2\n@3050.00|6100\n-15%|5185",
				"590096\nNIPPON INDIA ETF LIQUID BEES|100\n@1000.00|100000\n-10%|90000", "Total|142100|126685"),
				rows(collateral, R.id.listViewcollatral));
		// Only the total row uses rowtotalbgcolor.
		assertEquals(context.getColor(R.color.rowtotalbgcolor), color(row(collateral, R.id.listViewcollatral, 3), R.id.colQty));
	}

	@Test
	public void clientWithoutCollateralGetsNoRecordAndOkClosesTheScreen() {
		Activity collateral = fromMenu("B2002", "Collateral");
		assertEquals("No record found!", alertText());
		alert().findViewById(R.id.btnOk).performClick();
		assertTrue(collateral.isFinishing());
	}

	@Test
	public void marginShortfallListsEachSegmentsMarginsAndShortfall() {
		// In every row the fourth value is the first plus the second, and the eighth is the fourth
		// plus the third and fifth. The last is the eighth less the sixth, or 0.00 when that is
		// negative. For MCX: 50000+0+5000 = 55000, and 55000−40000 = 15000.
		assertEquals(Arrays.asList(
				"NSE F&O|125000.00|38000.00|27375.00|163000.00|0.00|210000.00|190375.00|0.00",
				"MCX|42000.00|8000.00|0.00|50000.00|5000.00|40000.00|55000.00|15000.00"),
				rows(fromMenu("A1001", "Margin Shortfall"), R.id.listViewLedger));
		assertEquals(Arrays.asList("NSE F&O|98000.00|32000.00|0.00|130000.00|0.00|120000.00|130000.00|10000.00"),
				rows(fromMenu("B2002", "Margin Shortfall"), R.id.listViewLedger));
	}
}
