/*
 * Exercises the call sign and Register No. by vessel screens reached from the home grid, with
 * callsign.json served. The first tab picks a vessel from a list dialog and searches its call sign
 * and IMO number. The second sets a date range by quick-range buttons or a date picker, then a
 * vessel and a voyage, and lists register records. Further tests cover a vessel name holding an
 * ampersand, a vessel list answered with an error page and then fetched again, rotations during
 * each load, and searches without a vessel.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Call sign / IMO number and Register No. by vessel, from the home grid, against the stand-in server. */
public class CallSignTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("callsign.json");
		startHome();
		click(R.id.imageLeft3);
	}

	@Test
	public void callSignListsCallSignAndImoOfTheVessel() throws Exception {
		click(R.id.textView4);
		choose(1);
		click(R.id.imageView2_1);
		ViewGroup rows = view(R.id.container);
		waitUntil(() -> rows.getChildCount() == 3); // the vessel row, the no-data panel, one record
		assertEquals("DALRIFEN MOON", text(R.id.vessel_input));
		assertShows(rows.getChildAt(2), "Call Sign", "DMON2", "IMO No", "9400001");
	}

	@Test
	public void registerNoByVesselListsImportRecordsClosingInTheRange() throws Exception {
		click(R.id.tab2);
		click(R.id.textView6);
		// The two quick-range buttons set the from and to dates relative to today, read here as
		// one joined string.
		assertEquals(day(-2) + day(14), text(R.id.textView1) + text(R.id.textView2));
		click(R.id.textView5);
		assertEquals(day(-7) + day(7), text(R.id.textView1) + text(R.id.textView2));
		click(R.id.textView2);
		LocalDate to = LocalDate.now().plusDays(3);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, hence getMonthValue() - 1.
		picker.updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(R.id.textView3);
		choose(0);
		((EditText) view(R.id.editText1)).setText("0012E");
		click(R.id.imageView2);
		LinearLayout cards = view(R.id.linearLayout1);
		waitUntil(() -> cards.getChildCount() == 1);
		assertEquals("DALRIFEN STAR" + "Import", text(R.id.vessel_input) + text(R.id.type_input));
		View card = cards.getChildAt(0);
		assertShows(card, "KEELUNG CUSTOMS", "0012E", "R-001", "DSTR1", "9312345", "KEELUNG", "TAIPEI", day(1));
		assertEquals(View.GONE, card.findViewById(R.id.plr_input).getVisibility());
	}

	@Test
	public void vesselWithAnAmpersandFindsItsCallSign() throws Exception {
		click(R.id.textView4);
		// Row 2 is the vessel whose name holds an ampersand; its call sign is found only if the
		// name reaches the server as one parameter value.
		choose(2);
		click(R.id.imageView2_1);
		ViewGroup rows = view(R.id.container);
		waitUntil(() -> rows.getChildCount() == 3);
		assertShows(rows.getChildAt(2), "Call Sign", "SNSE1", "IMO No", "9400031");
	}

	@Test
	public void vesselListThatDoesNotParseIsFetchedAgainOnBothTabs() throws Exception {
		// The vessel_list calls are answered with an HTML 500 page the app cannot parse;
		// waitForLoad lets each tab's failed load finish. Clearing failing lets later calls
		// through, and choosing row 0 on the third tap shows the list was fetched again rather
		// than kept empty.
		failCalls("vessel_list", false);
		click(R.id.textView4);
		waitForLoad();
		click(R.id.tab2);
		click(R.id.textView3);
		waitForLoad();
		failing = null;
		click(R.id.textView3);
		choose(0);
		assertEquals("DALRIFEN STAR", text(R.id.textView3));
	}

	@Test
	public void turningWhileLoadingKeepsTheScreens() throws Exception {
		// Each tapAndRotate lands mid-request; the steps after it check that the recreated
		// activity still opens the list and, for searches, shows the result screen with its
		// values.
		tapAndRotate(R.id.textView4);
		click(R.id.textView4);
		choose(1);
		tapAndRotate(R.id.imageView2_1);
		waitUntil(() -> ((ViewGroup) view(R.id.container)).getChildCount() == 3);
		assertEquals("DALRIFEN MOON", text(R.id.vessel_input));
		back();
		click(R.id.tab2);
		tapAndRotate(R.id.textView3);
		click(R.id.tab2);
		click(R.id.textView3);
		choose(0);
		tapAndRotate(R.id.imageView2);
		// Without a voyage, two records match here where the voyage search elsewhere finds one.
		results(2);
		assertEquals("DALRIFEN STAR" + "Import", text(R.id.vessel_input) + text(R.id.type_input));
	}

	@Test
	public void searchWithoutVesselIsRefusedOnBothTabs() {
		click(R.id.imageView2_1);
		assertEquals("Please choose vessel", ShadowToast.getTextOfLatestToast());
		click(R.id.tab2);
		click(R.id.imageView2);
		// Two toasts show that each tab refused its own search.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please choose vessel", ShadowToast.getTextOfLatestToast());
	}
}
