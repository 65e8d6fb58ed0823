/*
 * Checks the holding summary and its drill-downs using the AccountTest helpers. Each expected
 * string joins a row's visible fields with |. A demat row opens Holding_Detail_Activity, the
 * broker row opens lying_detail_activity, and rows whose count is zero open nothing. Colours of
 * flagged rows and of the total row are read from single row views.
 */
package com.Talritro.Bahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;

public class HoldingTest extends AccountTest {

	@Test
	public void dematRowOpensDpHoldingWithFlaggedRowsAndTotal() {
		Activity summary = fromMenu("A1001", "Holding");
		// The last field is the number of holdings. For example, the CDSL row's 3 matches the
		// three detail rows before the total.
		assertEquals(Arrays.asList("CDSL - Ravi Kumar Sharma|1203320000012345|3",
				"NSDL - Ravi Kumar Sharma|IN30021412345678|2", "Lying with broker|4"), rows(summary, R.id.listViewLedger));
		tap(summary, R.id.listViewLedger, "CDSL");
		Activity detail = next(summary);
		assertEquals(Holding_Detail_Activity.class, detail.getClass());
		// Each row's value is quantity times rate, for example 5 × 1530.00 = 7650.00. The total is
		// 7650.00 + 45750.00 + 16500.00 = 69900.00.
		assertEquals(Arrays.asList("INFOSYS LTD\nINE009A01021|5\n@1530.00|7650.00",
				"RELIANCE INDUSTRIES LTD\nINE002A01018|15\n@3050.00|45750.00",
				"TATA CONSULTANCY SERVICES LTD\nINE467B01029[Pledged]|5\n@3300.00|16500.00", "Total |69900.00"),
				rows(detail, R.id.listViewholding));
		assertEquals(context.getColor(R.color.white), color(row(detail, R.id.listViewholding, 0), R.id.txtISIN));
		// The [Pledged] row shows its ISIN in red, while an ordinary row shows it in white.
		assertEquals(context.getColor(R.color.red), color(row(detail, R.id.listViewholding, 2), R.id.txtISIN));
		// The total row's value uses rowtotalbgcolor.
		assertEquals(context.getColor(R.color.rowtotalbgcolor), color(row(detail, R.id.listViewholding, 3), R.id.txtvalue));
	}

	@Test
	public void rowWithoutDematAccountOpensHoldingLyingWithBrokerAndItsTotal() {
		Activity summary = fromMenu("A1001", "Holding");
		tap(summary, R.id.listViewLedger, "Lying with broker");
		Activity lying = next(summary);
		assertEquals(lying_detail_activity.class, lying.getClass());
		// Here the last line is the total on its own: 36000.00 + 24400.00 + 6100.00 + 9900.00 =
		// 76400.00.
		assertEquals(Arrays.asList("HDFC BANK LTD  [500180]\nINE040A01034|2026240|20\n@1800.00|36000.00",
				"RELIANCE INDUSTRIES LTD  [500325]\nINE002A01018|2026072|8\n@3050.00|24400.00",
				"RELIANCE INDUSTRIES LTD [500325] \nINE002A01018[Margin Pledge]|2026230|2\n@3050.00|6100.00",
				"TATA CONSULTANCY SERVICES LTD [532540] \nINE467B01029[Unpaid Security]|2026210|3\n@3300.00|9900.00",
				"76400.00"), rows(lying, R.id.listViewholding));
		// The [Margin Pledge] row shows its settlement number in red.
		assertEquals(context.getColor(R.color.red), color(row(lying, R.id.listViewholding, 2), R.id.txtStlmnt));
	}

	@Test
	public void rowsWithoutRecordsOpenNothingAndLongCompanyNamesAreCut() {
		Activity summary = fromMenu("B2002", "Holding");
		assertEquals(Arrays.asList("CDSL - Meena Joshi|1203320000067890|3", "CDSL - Meena Joshi (joint)|1203320000067891|0",
				"Lying with broker|0"), rows(summary, R.id.listViewLedger));
		tap(summary, R.id.listViewLedger, "CDSL - Meena Joshi (joint)");
		tap(summary, R.id.listViewLedger, "Lying with broker");
		// One null after both taps proves that neither zero-count row started a screen.
		assertNull(shadowOf(summary).getNextStartedActivity());
		// The trailing | keeps the match off the joint-account row, whose label begins with the
		// same text.
		tap(summary, R.id.listViewLedger, "CDSL - Meena Joshi|");
		Activity detail = next(summary);
		// The company name is cut to 45 characters. The value still follows quantity times rate:
		// 120 × 15.25 = 1830.00.
		assertEquals("AXIS MUTUAL FUND NIFTY 50 INDEX FUND DIRECT P\nINF846K01EW2|120\n@15.25|1830.00",
				rows(detail, R.id.listViewholding).get(0));
	}
}
