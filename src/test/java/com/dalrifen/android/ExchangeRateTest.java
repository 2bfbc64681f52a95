/*
 * Each test serves rates.json and opens exchange rates from the home grid. The search helper
 * chooses the first country in textView1, then the first entry of textView2, taps imageView1 and
 * returns linearLayout1 once it holds a row. The by-vessel test picks a vessel in textView7 first.
 * The by-date test switches to outbound and date mode first and sets the date in a
 * DatePickerDialog. The failure test uses failCalls and the failing field to make named list calls
 * fail, and then expects a later tap to load the list.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Exchange rates by vessel and by date, from the home grid, against the stand-in server. */
public class ExchangeRateTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("rates.json");
		startHome();
		click(R.id.imageRight5);
	}

	/**
	 * The country is chosen before textView2. The wait ends at the first row, so callers check the
	 * exact count themselves.
	 */
	private LinearLayout search() throws Exception {
		click(R.id.textView1);
		choose(0);
		pick(R.id.textView2, 0);
		click(R.id.imageView1);
		LinearLayout rows = view(R.id.linearLayout1);
		waitUntil(() -> rows.getChildCount() > 0);
		return rows;
	}

	@Test
	public void inboundRatesOfAnotherCarriersVesselInTheWeekAround() throws Exception {
		click(R.id.textView7);
		choose(1);
		LinearLayout rows = search();
		assertEquals(1, rows.getChildCount());
		assertShows(home.findViewById(R.id.content_frame), "TAIWAN", "KAOHSIUNG", "Inbound", "TWD");
		// day(1), a day ahead of today, is the ETA that falls in the week around today.
		assertShows(rows.getChildAt(0), "NORTH CAPE", "N01", "32.15", "ETA", day(1));
	}

	@Test
	public void outboundRatesOfEveryVesselAroundTheChosenDate() throws Exception {
		// textView4 and textView6 switch to outbound and to search by date; in that mode textView7
		// opens a DatePickerDialog instead of a vessel list.
		click(R.id.textView4);
		click(R.id.textView6);
		click(R.id.textView7);
		LocalDate day = LocalDate.now().plusDays(30);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so March, whose getMonthValue is 3, is passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		LinearLayout rows = search();
		assertEquals(2, rows.getChildCount());
		assertEquals("Outbound", text(R.id.bound_input));
		// LocalDate prints its parts with dashes while the screen uses slashes, so the dashes are
		// replaced before the ETD two days before the chosen date is compared.
		assertShows(rows.getChildAt(0), "DALRIFEN STAR", "D02", "31.90", "ETD", day.minusDays(2).toString().replace('-', '/'));
		assertShows(rows.getChildAt(1), "NORTH CAPE", "N03", "31.80", "ETD");
	}

	@Test
	public void listsThatFailToLoadAreFetchedAgain() throws Exception {
		// The nation list fails on the first tap; the second tap must request it again before
		// choose can find TAIWAN.
		failCalls("nation_list_by_vessel", false);
		click(R.id.textView1);
		waitForLoad();
		// Next the list that loads after a country is chosen fails; textView2 must still become
		// enabled.
		failing = "others_vessel_list";
		click(R.id.textView1);
		choose(0);
		waitUntil(() -> view(R.id.textView2).isEnabled());
		assertEquals("TAIWAN", text(R.id.textView1));
		click(R.id.textView7);
		waitForLoad();
		// The vessel list fails next, and after failing is cleared the third tap must load it so
		// that choose(1) finds NORTH CAPE.
		failCalls("whl_vessel_list", true);
		click(R.id.textView7);
		waitForLoad();
		failing = null;
		click(R.id.textView7);
		choose(1);
		assertEquals("NORTH CAPE", text(R.id.textView7));
	}

	@Test
	public void turningWhileLoadingKeepsTheScreens() throws Exception {
		// Each list is opened and the device turned while it loads, then the list is opened again
		// and used, so every list must still work after the activity is recreated.
		tapAndRotate(R.id.textView1);
		tapAndRotate(R.id.textView7);
		click(R.id.textView1);
		chooseAndRotate(0);
		click(R.id.textView7);
		choose(1);
		click(R.id.textView1);
		choose(0);
		pick(R.id.textView2, 0);
		tapAndRotate(R.id.imageView1);
		results(1);
		assertShows(view(R.id.linearLayout1), "NORTH CAPE", "N01", "32.15");
	}

	@Test
	public void dateSearchAsksForCountry() {
		click(R.id.textView6);
		click(R.id.imageView1);
		// Date mode alone is not enough; without a country the search is refused.
		assertEquals("Please Choose Country", ShadowToast.getTextOfLatestToast());
	}
}
