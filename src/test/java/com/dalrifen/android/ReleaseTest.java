/*
 * Each test serves release.json and opens the B/L and D/O issue date screen from the home grid.
 * The B/L tab, shown first, uses textView1 for the vessel, textView2 and textView3 for places and
 * editText1 for the voyage. tab2 switches to D/O, which uses textView4 for the vessel and
 * textView5 for the place. Both tabs share the search button and show their cards in
 * linearLayout1. Expected dates are built with day offsets, so they hold on any run day.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** B/L and D/O issue dates, from the home grid, against the stand-in server. */
public class ReleaseTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("release.json");
		startHome();
		click(R.id.imageRight3);
	}

	@Test
	public void blListsTheVesselsIssuesOfTheLastFiveDays() throws Exception {
		assertEquals("B/L & D/O ISSUE DATE", title());
		click(R.id.textView1);
		choose(0);
		click(R.id.textView2);
		choose(1); // Taipei
		click(R.id.textView3);
		choose(2); // Keelung
		((EditText) view(R.id.editText1)).setText("0012E");
		click(R.id.search);
		LinearLayout cards = view(R.id.linearLayout1);
		waitUntil(() -> cards.getChildCount() == 1);
		assertEquals("DALRIFEN STAR", text(R.id.vessel_input));
		// day(-3) and day(-2) both fall in the five days before today that the B/L search covers.
		assertShows(cards.getChildAt(0), "0012E", "TAIPEI", day(-3), "31.25", day(-2), "MS LIN");
	}

	@Test
	public void doListsTheVesselsRecordsOfTheNextTenDays() throws Exception {
		click(R.id.tab2);
		click(R.id.textView4);
		choose(0);
		click(R.id.textView5);
		choose(4); // Kaohsiung
		click(R.id.search);
		LinearLayout cards = view(R.id.linearLayout1);
		waitUntil(() -> cards.getChildCount() == 1);
		// day(3) and day(1) lie in the next ten days, and day(1) carries a time of 10:00.
		assertShows(cards.getChildAt(0), "0012W", "KAOHSIUNG", day(3), day(1) + " 10:00", "MS CHEN",
				"R-001", "DSTR1", "9312345", "PIER 70", "31.25");
	}

	@Test
	public void searchTappedTwiceKeepsThePlaces() throws Exception {
		click(R.id.textView1);
		choose(0);
		click(R.id.textView2);
		choose(1); // Taipei
		assertShows(searchTwice(), "TAIPEI");
		back();
		back();
		click(R.id.tab2);
		click(R.id.textView4);
		choose(0);
		click(R.id.textView5);
		choose(4); // Kaohsiung
		assertShows(searchTwice(), "KAOHSIUNG");
	}

	/** Taps search twice at once, waits for the second search's cards and asserts that it found one. */
	private LinearLayout searchTwice() throws InterruptedException {
		// The first tap uses performClick and the second uses click, so both taps happen before
		// any wait for the first search's results.
		view(R.id.search).performClick();
		click(R.id.search);
		LinearLayout cards = view(R.id.linearLayout1);
		waitUntil(() -> cards.getChildCount() > 0);
		// One card rather than two shows that the second search replaced the first search's cards.
		assertEquals(1, cards.getChildCount());
		return cards;
	}

	@Test
	public void vesselWithAnAmpersandFindsItsRecords() throws Exception {
		click(R.id.tab2);
		click(R.id.textView4);
		choose(1);
		click(R.id.search);
		results(1);
		assertShows(view(R.id.linearLayout1), "0031W", "KEELUNG", "R-004");
	}

	@Test
	public void vesselListThatDoesNotParseIsFetchedAgain() throws Exception {
		// The B/L vessel list fails to parse on the first tap; after failing is cleared, a second
		// tap must fetch it again.
		failCalls("bl_vessel_list", false);
		click(R.id.textView1);
		waitForLoad();
		failing = null;
		click(R.id.textView1);
		choose(0);
		assertEquals("DALRIFEN STAR", text(R.id.textView1));
		// The same is checked for the D/O vessel list, which loads only after switching to tab2.
		failing = "do_vessel_list";
		click(R.id.tab2);
		click(R.id.textView4);
		waitForLoad();
		failing = null;
		click(R.id.textView4);
		choose(1);
		assertEquals("SUN & SEA", text(R.id.textView4));
	}

	@Test
	public void turningWhileLoadingKeepsTheScreens() throws Exception {
		// The vessel list and the search each turn while loading; the second tapAndRotate on
		// textView4 is followed by choosing tab2 again before the list is used.
		tapAndRotate(R.id.textView1);
		click(R.id.textView1);
		choose(0);
		tapAndRotate(R.id.search);
		results(2);
		back();
		click(R.id.tab2);
		tapAndRotate(R.id.textView4);
		click(R.id.tab2);
		click(R.id.textView4);
		choose(0);
		tapAndRotate(R.id.search);
		results(2);
		assertEquals("DALRIFEN STAR", text(R.id.vessel_input));
	}

	@Test
	public void searchWithoutVesselIsRefused() {
		// The two tabs word their refusal differently, and both strings are checked exactly.
		click(R.id.search);
		assertEquals("Please choose a vessel", ShadowToast.getTextOfLatestToast());
		click(R.id.tab2);
		click(R.id.search);
		assertEquals("Please Choose Vessel", ShadowToast.getTextOfLatestToast());
	}
}
