/*
 * Each test serves cargo.json, opens cargo tracking from the home grid and searches through the
 * search helper, which fills editText1 and taps imageView2. Result rows land in linearLayout1 some
 * time after the tap, so the tests poll their count with waitUntil before reading them. A
 * container number leads straight to its history, while a booking number leads to a list of
 * containers, each with an arrow that opens that container's history.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Cargo tracking, from the home grid, against the stand-in server. */
public class CargoTrackingTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("cargo.json");
		startHome();
		click(R.id.imageRight2);
	}

	private void search(String number) {
		((EditText) view(R.id.editText1)).setText(number);
		click(R.id.imageView2);
	}

	@Test
	public void containerNumberShowsItsHistoryNewestFirst() throws Exception {
		// The leading space and lower case must come back as "DLFU1234567" in ctnr_no_input, so
		// the entry is trimmed and upper-cased before it is shown.
		search(" dlfu1234567");
		LinearLayout rows = view(R.id.linearLayout1);
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("DLFU1234567", text(R.id.ctnr_no_input));
		// The loading event is expected in row 0 and the empty-out event in row 1, which fixes
		// newest-first order.
		assertShows(rows.getChildAt(0), "Loaded on vessel", "KEELUNG", "DALRIFEN STAR", "0012E");
		assertShows(rows.getChildAt(1), "Empty out", "TAIPEI DEPOT");
	}

	@Test
	public void unknownContainerNumberShowsNoData() throws Exception {
		search("XYZU0000000");
		waitUntil(() -> view(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals("No Data", text(R.id.textView1));
	}

	@Test
	public void bookingNumberListsItsContainersAndOpensAHistory() throws Exception {
		search("DLFTPE0001");
		LinearLayout rows = view(R.id.linearLayout1);
		waitUntil(() -> rows.getChildCount() == 2);
		assertShows(rows, "DLFU1234567", "DLFU7654321");
		// The second row's arrow opens DLFU7654321's history; linearLayout1 is looked up again
		// below because the history screen has its own view under that id.
		rows.getChildAt(1).findViewById(R.id.imageView1).performClick();
		idle();
		assertEquals("DLFU7654321", text(R.id.ctnr_no_input));
		LinearLayout history = view(R.id.linearLayout1);
		waitUntil(() -> history.getChildCount() == 1);
		assertShows(history, "Empty out", "TAIPEI DEPOT");
	}

	@Test
	public void turningWhileLoadingKeepsTheResults() throws Exception {
		((EditText) view(R.id.editText1)).setText("DLFTPE0001");
		// The search starts and the device turns while it loads; two rows are still expected, as
		// for the same booking search without turning.
		tapAndRotate(R.id.imageView2);
		results(2);
		// Going back to the form lets a container search be tried under the same turn.
		back();
		((EditText) view(R.id.editText1)).setText("DLFU1234567");
		tapAndRotate(R.id.imageView2);
		results(2);
		assertEquals("DLFU1234567", text(R.id.ctnr_no_input));
	}

	@Test
	public void unknownBookingNumberShowsNoData() throws Exception {
		search("DLFXXX0000");
		waitUntil(() -> view(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals("No Data", text(R.id.textView1));
	}

	@Test
	public void emptyEntryIsRefused() {
		// An entry of only spaces counts as empty: the toast appears and editText1 is still found,
		// so the form was not replaced.
		search("  ");
		assertEquals("Please Input Book No/Cntr No", ShadowToast.getTextOfLatestToast());
		assertNotNull(view(R.id.editText1));
	}
}
