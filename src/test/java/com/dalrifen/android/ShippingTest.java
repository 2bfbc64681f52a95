/*
 * Each test serves shipping.json and opens the shipping schedule from the home grid. The form has
 * three modes: by port (shown first), by service after imageView1, and by vessel after imageView3.
 * byPort and byService fill their mode's fields with pick. The search button runs the search, and
 * results(n) waits for n cards and returns them. searchAsks taps search on an unfilled form and
 * checks the toast that refuses it.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** Shipping schedule by port, by service and by vessel, from the home grid, against the stand-in server. */
public class ShippingTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("shipping.json");
		startHome();
		click(R.id.imageLeft1);
	}

	private void searchAsks(String toast) {
		click(R.id.search);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taiwan, all its ports, to Japan, Tokyo, within two weeks. */
	private void byPort() throws Exception {
		pick(R.id.textView1, 0);
		pick(R.id.textView2, 0);
		pick(R.id.textView3, 1);
		pick(R.id.textView4, 1);
		pick(R.id.textView6, 1);
	}

	/** The first zone's first service, within three weeks. */
	private void byService() throws Exception {
		click(R.id.imageView1);
		pick(R.id.textView6_1, 0);
		pick(R.id.textView7, 0);
		pick(R.id.textView9, 2);
	}

	@Test
	public void byPortFromAllPortsOfTheNationWithinTheWeeks() throws Exception {
		searchAsks("Please choose origin country");
		byPort();
		click(R.id.search);
		LinearLayout cards = results(2);
		// from_input joins the port and the country with a comma, and ALL stands for every port of
		// the nation.
		assertEquals("ALL, TAIWAN", text(R.id.from_input));
		assertEquals("TOKYO, JAPAN", text(R.id.to_input));
		// The last figure matches the gap between the two dates: 7 - 2 = 5 here and 7 - 4 = 3 for
		// the Keelung card.
		assertShows(cards.getChildAt(0), "KAOHSIUNG", "DALRIFEN HARMONY", "0101N", day(2),
				"TOKYO", "DALRIFEN HARMONY", "0101N", day(7), "5");
		assertShows(cards.getChildAt(1), "KEELUNG", day(4), "TOKYO", day(7), "3");
	}

	@Test
	public void byServiceShowsEachVesselAtEachPlaceOfTheRoute() throws Exception {
		click(R.id.imageView1);
		searchAsks("Please choose service zone");
		byService();
		click(R.id.search);
		LinearLayout cards = results(3);
		assertEquals("Taiwan Japan (N)", text(R.id.service_name));
		// Each place of the route carries two days, such as day(1) and day(2) at TWKHH.
		assertShows(cards.getChildAt(0), "DALRIFEN HARMONY", "0101N", "TWKHH", day(1), day(2),
				"TWKEL", day(3), day(4), "JPTYO", day(7), day(8));
		assertShows(cards.getChildAt(1), "DALRIFEN SPIRIT", "0201N", "TWKHH", day(15), day(16),
				"TWKEL", day(17), day(17), "JPTYO", day(19), day(20));
		// DALRIFEN TIDE skips TWKEL and its row names JPTYO before TWKHH: each time stays under
		// its own place, and TWKEL has no row.
		assertShows(cards.getChildAt(2), "DALRIFEN TIDE", "0301N", "TWKHH", day(17), day(18), "JPTYO", day(20), day(21));
		// The whole card's texts are searched, so any TWKEL anywhere in the card would fail this
		// check.
		assertFalse(texts(cards.getChildAt(2)).contains("TWKEL"));
	}

	@Test
	public void turningWhileLoadingKeepsTheResults() throws Exception {
		// The first two lists turn while loading, then a country is chosen while turning, before
		// byPort fills the form normally.
		tapAndRotate(R.id.textView1);
		tapAndRotate(R.id.textView3);
		click(R.id.textView1);
		chooseAndRotate(0);
		byPort();
		tapAndRotate(R.id.search);
		results(2);
		back();
		click(R.id.imageView1);
		tapAndRotate(R.id.textView6_1);
		byService();
		tapAndRotate(R.id.search);
		results(3);
		back();
		// By vessel is chosen again after the turn before the vessel is picked.
		click(R.id.imageView3);
		tapAndRotate(R.id.textView10);
		click(R.id.imageView3);
		pick(R.id.textView10, 1);
		tapAndRotate(R.id.search);
		results(3);
		assertEquals("DALRIFEN SPIRIT", text(R.id.vessel_name));
	}

	@Test
	public void byVesselShowsItsPortCalls() throws Exception {
		click(R.id.imageView3);
		searchAsks("Please choose vessel");
		pick(R.id.textView10, 1);
		click(R.id.search);
		LinearLayout cards = results(3);
		assertEquals("DALRIFEN SPIRIT", text(R.id.vessel_name));
		// Each port call row shows the arriving voyage and time and then the departing voyage and
		// time, such as 0200S in and 0201N out at Kaohsiung.
		assertShows(cards.getChildAt(0), "KAOHSIUNG", "0200S", day(15) + " 06:00", "0201N", day(16) + " 18:00");
		assertShows(cards.getChildAt(2), "TOKYO", "0201N", day(19) + " 05:00", "0201S", day(20) + " 20:00");
	}
}
