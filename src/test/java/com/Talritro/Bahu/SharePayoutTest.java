/*
 * Tests the share payout request screen with the client's free holdings. One quantity is
 * registered; reopening the screen then asks whether to cancel the pending request, which fails
 * while offline and succeeds once back online. Because the pending request outlives each screen,
 * every opening within a test sees what the earlier steps left behind. Rows are reached by laying
 * out the list by hand.
 */
package com.Talritro.Bahu;

import static com.Talritro.Bahu.ScreenHelpers.answerYes;
import static com.Talritro.Bahu.ScreenHelpers.clickInDialog;
import static com.Talritro.Bahu.ScreenHelpers.dialogText;
import static com.Talritro.Bahu.ScreenHelpers.online;
import static com.Talritro.Bahu.ScreenHelpers.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SharePayoutTest extends AppTest {

	/** Opens the screen and waits until the holdings list or a message shows. */
	private Activity_sharepayoutreq openAsked() {
		final Activity_sharepayoutreq screen = open(Activity_sharepayoutreq.class);
		// The && binds first: the wait ends on a message while the screen stays open, or as soon
		// as the list has rows.
		waitFor(() -> dialogText() != null && !screen.isFinishing() || list(screen).getChildCount() > 0);
		return screen;
	}

	private static ListView list(Activity_sharepayoutreq screen) {
		ListView list = (ListView) screen.findViewById(R.id.listViewsharereq);
		// Robolectric does not lay out views by itself, and a ListView makes row views only when
		// laid out, so this fixed 480 by 2000 layout lets getChildAt return rows.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** Types a request quantity in the row and leaves the field, as the user does. */
	private static EditText request(View row, String qty) {
		EditText edt = (EditText) row.findViewById(R.id.edtreq);
		edt.setText(qty);
		// Calling the focus listener with false stands in for leaving the field, which is when the
		// screen checks the quantity.
		edt.getOnFocusChangeListener().onFocusChange(edt, false);
		return edt;
	}

	@Test
	public void quantitiesAreRegisteredThenOfferedForCancelling() {
		signIn("A1001", "alpha123");
		Activity_sharepayoutreq screen = openAsked();
		ListView list = list(screen);
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("RELIANCE INDUSTRIES LTD", ((TextView) row.findViewById(R.id.txtscriname)).getText().toString());
		// The scrip code and ISIN share one view, on two lines.
		assertEquals("500325\nINE002A01018", ((TextView) row.findViewById(R.id.txtscripcd)).getText().toString());
		assertEquals("8", ((TextView) row.findViewById(R.id.txtqty)).getText().toString());
		request(row, "5");
		screen.findViewById(R.id.btnReg).performClick();
		waitFor(() -> "Your request has been registered".equals(dialogText()));
		clickInDialog(R.id.btnOk);

		screen = openAsked();
		assertEquals("Share Payout Request  are already pending wish to cancel this request ?", dialogText());
		// The network goes down before Yes is answered, so the delete request fails. online(true)
		// then brings back the network saved here.
		online(false);
		assertEquals("Error on delete request", answerYes(screen));
		online(true);
		clickInDialog(R.id.btnOk);
		screen = openAsked();
		assertTrue("still pending", dialogText().contains("pending"));
		// Once online again, the same question is answered, and this time the pending request is
		// removed.
		assertEquals("Your request has been deleted.", answerYes(screen));
		clickInDialog(R.id.btnOk);
		assertTrue(screen.isFinishing());

		// With nothing pending, a fresh opening goes straight to the list, and both holdings are
		// offered again.
		assertEquals("nothing pending after D", 2, list(openAsked()).getChildCount());
	}

	@Test
	public void quantityAboveHoldingIsRefusedAndReset() {
		signIn("A1001", "alpha123");
		Activity_sharepayoutreq screen = openAsked();
		// 25 is more than the first row's holding of 20.
		EditText edt = request(list(screen).getChildAt(0), "25");
		assertEquals("Request quantity  should not be greater than holding quantity", dialogText());
		// The refused entry is set back to the holding quantity rather than cleared.
		assertEquals("20", edt.getText().toString());
		clickInDialog(R.id.btnOk);
		assertTrue(!screen.isFinishing());
		// Leaving an empty field keeps it empty.
		assertEquals("cleared field asks for none", "", request(list(screen).getChildAt(0), "").getText().toString());
	}

	@Test
	public void clientWithoutHoldingsIsTold() {
		signIn("B2002", "beta456");
		Activity_sharepayoutreq screen = openAsked();
		// B2002 has no free holdings, so the screen shows a message and closes after OK.
		assertEquals("Holding Not Found", dialogText());
		clickInDialog(R.id.btnOk);
		assertTrue(screen.isFinishing());
	}
}
