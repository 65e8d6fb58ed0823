/*
 * Drives the report request screen through Robolectric as a signed-in client. Each test opens the
 * screen, waits for the report spinner to fill, chooses a report, sets a year, dates or segments,
 * and reads the message the Submit dialog shows. openFor must run first, because every other
 * helper reads the screen it stores. Which reports are offered depends on the client signed in, so
 * the expected lists differ between A1001 and B2002.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.clickInDialog;
import static com.Talritro.Bahu.ScreenHelpers.clickText;
import static com.Talritro.Bahu.ScreenHelpers.dialogText;
import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ReportRequestTest extends AppTest {
	private Activity_RequestForReport screen;

	private void openFor(String client, String password) {
		signIn(client, password);
		screen = open(Activity_RequestForReport.class);
		// The report spinner fills only after the screen has started, so items and choose would
		// see an empty list without this wait.
		waitFor(() -> spinner(R.id.spnreport).getCount() > 0);
	}

	private Spinner spinner(int id) {
		return (Spinner) screen.findViewById(id);
	}

	/**
	 * Reads every spinner entry as text in adapter order, so tests can compare whole lists and
	 * choose can find a report's position.
	 */
	private List<String> items(int id) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner(id).getCount(); i++)
			items.add(spinner(id).getItemAtPosition(i).toString());
		return items;
	}

	private void choose(String report) {
		// Selection goes by the report's position in the entry list; the wait then holds until the
		// spinner reports that very name as selected.
		spinner(R.id.spnreport).setSelection(items(R.id.spnreport).indexOf(report));
		waitFor(() -> report.equals(spinner(R.id.spnreport).getSelectedItem()));
	}

	/** Picks a date with the field's date picker. */
	private void pick(int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker counts months from 0, while these helpers take 1 to 12, so June (6) is passed
		// as 5.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks the OK click posted, so the chosen date is in the field before the caller
		// reads it or submits.
		ShadowLooper.idleMainLooper();
	}

	private String submit() {
		// Forgetting earlier dialogs makes dialogText return null until this submit shows its own
		// message; otherwise the wait would end at once on the previous dialog's text.
		ShadowDialog.reset();
		clickText(screen, "Submit");
		waitFor(() -> dialogText() != null);
		return dialogText();
	}

	@Test
	public void ledgerForAFinancialYearGetsAReferenceNumber() {
		openFor("A1001", "alpha123");
		assertEquals(Arrays.asList("STT Certificate", "Ledger", "Transaction", "Profit & Loss", "DP Holding"),
				items(R.id.spnreport));
		choose("Ledger");
		assertEquals(2, spinner(R.id.spyear).getCount());
		// After tapping Year the year spinner must be enabled, so the request goes by financial
		// year rather than by dates.
		clickText(screen, "Year");
		assertTrue(spinner(R.id.spyear).isEnabled());
		assertEquals("Your request has been registered with refrence No.[5001] \nReport will be forwarded by your register Email-id.",
				submit());
		clickInDialog(R.id.btnOk);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dpHoldingIsSentAfterYearWasChosen() {
		openFor("A1001", "alpha123");
		clickText(screen, "Year");
		choose("DP Holding");
		assertTrue(submit().startsWith("Your request has been registered"));
	}

	@Test
	public void periodDatesArePickedAndChecked() {
		openFor("A1001", "alpha123");
		choose("Ledger");
		// The newest year offered, "A-B", ends the window the period must fall in.
		String[] newest = spinner(R.id.spyear).getItemAtPosition(0).toString().split("-");
		// For a newest year of "2026-27", a is 2026; the checks below build their expected dates
		// from it.
		int a = Integer.parseInt(newest[0]);
		assertEquals("Please Select From Date.", submit());
		// With only a From date set, the screen asks for the To date next.
		pick(R.id.etxt_fromdate, a, 6, 1);
		assertEquals("01/06/" + a, ((EditText) screen.findViewById(R.id.etxt_fromdate)).getText().toString());
		assertEquals("Please Select To Date.", submit());
		// A To date of 01/05/a lies before the From date of 01/06/a, so the order check fires
		// before any window check.
		pick(R.id.etxt_todate, a, 5, 1);
		assertEquals("Fromdate should not be less than To date", submit());
		// A From date of 01/05/(a-5) falls before 1 April of a-1, which is where the allowed
		// window opens (01/04/2025 when a is 2026).
		pick(R.id.etxt_fromdate, a - 5, 5, 1);
		assertEquals("Fromdate should not be less than 01/04/" + (a - 1), submit());
		// With From at 01/04/a, the To date of 01/05/(a+2) passes 31 March of a+1, where the
		// window closes (31/03/2027 when a is 2026).
		pick(R.id.etxt_todate, a + 2, 5, 1);
		pick(R.id.etxt_fromdate, a, 4, 1);
		assertEquals("Todate should not be greater than 31/03/" + (a + 1), submit());
		// A To date of exactly 31/03/(a+1) is the last day still accepted.
		pick(R.id.etxt_todate, a + 1, 3, 31);
		assertTrue(submit().startsWith("Your request has been registered with refrence No.[5001]"));
	}

	@Test
	public void profitAndLossNeedsASegment() {
		openFor("A1001", "alpha123");
		choose("Profit & Loss");
		clickText(screen, "Year");
		// All three segment boxes are cleared so that no segment is chosen; ticking F&O alone then
		// satisfies the check.
		for (int id : new int[] { R.id.chkcash, R.id.chkcurrency, R.id.chkfo })
			((CheckBox) screen.findViewById(id)).setChecked(false);
		assertEquals("Select atleast one segment.", submit());
		((CheckBox) screen.findViewById(R.id.chkfo)).setChecked(true);
		assertTrue(submit().startsWith("Your request has been registered"));
	}

	@Test
	public void reportsFollowTheClientsParametersAndCancelCloses() {
		// B2002 is offered only three of the five reports, so the list follows the client's
		// parameters.
		openFor("B2002", "beta456");
		assertEquals(Arrays.asList("Ledger", "Transaction", "DP Holding"), items(R.id.spnreport));
		choose("DP Holding");
		// For DP Holding, the spyyyy spinner offers a single entry.
		assertEquals(1, spinner(R.id.spyyyy).getCount());
		assertTrue(submit().startsWith("Your request has been registered"));
		clickInDialog(R.id.btnOk);
		// The OK tap closed the message first, so Cancel is a visible button here, and it closes
		// the screen.
		clickText(screen, "Cancel");
		assertTrue(screen.isFinishing());
	}
}
