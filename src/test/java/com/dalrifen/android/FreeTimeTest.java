/*
 * Each test serves freetime.json and opens free time from the home grid. The countries helper sets
 * the local country (textView1) and then the other country (textView3), waiting each time until
 * the matching port field (textView2 or textView4) is enabled. dischargeOfDry picks radio2 and the
 * first type. imageView2 searches, and rows waits until linearLayout2 holds the expected count.
 * Search refuses until a local country and then a type are chosen.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Free time tariff, from the home grid, against the stand-in server. */
public class FreeTimeTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("freetime.json");
		startHome();
		click(R.id.imageLeft4);
	}

	/**
	 * Each port field becomes usable only after its country is chosen, so choosing a port sooner
	 * would find no list.
	 */
	private void countries() throws Exception {
		click(R.id.textView1);
		choose(0);
		waitUntil(() -> view(R.id.textView2).isEnabled());
		click(R.id.textView3);
		choose(0);
		waitUntil(() -> view(R.id.textView4).isEnabled());
	}

	private void dischargeOfDry() throws Exception {
		click(R.id.radio2);
		click(R.id.textView5);
		choose(0);
	}

	private LinearLayout rows(int count) throws Exception {
		waitUntil(() -> ((LinearLayout) view(R.id.linearLayout2)).getChildCount() == count);
		return view(R.id.linearLayout2);
	}

	@Test
	public void dischargeTariffRowsMergeTiersIntoTheDialog() throws Exception {
		countries();
		// Port 1 is KAOHSIUNG and port 0 on the other side is ALL, as the header assertion below
		// shows.
		click(R.id.textView2);
		choose(1);
		click(R.id.textView4);
		choose(0);
		dischargeOfDry();
		click(R.id.imageView2);
		LinearLayout rows = rows(2);
		assertShows(home.findViewById(R.id.content_frame), "TAIWAN", "KAOHSIUNG", "JAPAN", "ALL");
		// The trailing newline in "DRY 20 8'6\n" leaves the second line empty, which the high cube
		// row fills with "HIGH CUBE".
		assertShows(rows.getChildAt(0), "DRY 20 8'6\n", "DEMURRAGE", "7");
		assertShows(rows.getChildAt(1), "DRY 40 9'6\nHIGH CUBE", "DEM & DET\nCombined Tariff", "10");
		// The first row's arrow opens an AlertDialog with the tier table, read through its decor
		// view.
		rows.getChildAt(0).findViewById(R.id.imageView1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertShows(dialog.getWindow().getDecorView(), "DRY 8'6", "1", "C", "N", "8", "15", "USD\n20", "USD\n40");
	}

	@Test
	public void anotherCountryClearsThePortChosenBefore() throws Exception {
		countries();
		// Ports are chosen first and the countries changed afterwards, so both port fields must
		// fall back to their "From Port" and "To Port" prompts.
		pick(R.id.textView2, 1);
		pick(R.id.textView4, 1);
		pick(R.id.textView1, 1);
		pick(R.id.textView3, 1);
		// The port lists of the new countries load before the texts are read.
		waitForLoad();
		assertEquals("CHINA" + "From Port" + "KOREA" + "To Port",
				text(R.id.textView1) + text(R.id.textView2) + text(R.id.textView3) + text(R.id.textView4));
		dischargeOfDry();
		click(R.id.imageView2);
		rows(1);
		// With no port chosen, the search runs for ALL ports on both sides.
		assertShows(home.findViewById(R.id.content_frame), "CHINA", "ALL", "KOREA", "ALL");
	}

	@Test
	public void searchRunsWhenThePortsOfTheCountryFailedToLoad() throws Exception {
		// The local country's port list fails, yet search still runs and returns the same two rows
		// as with ALL.
		failCalls("fm_nation_port_list", true);
		click(R.id.textView1);
		choose(0);
		waitForLoad();
		click(R.id.textView3);
		choose(0);
		waitUntil(() -> view(R.id.textView4).isEnabled());
		dischargeOfDry();
		click(R.id.imageView2);
		rows(2);
	}

	@Test
	public void turningWhileLoadingKeepsTheScreens() throws Exception {
		// Each list is opened and turned while loading, then reopened and chosen while turning,
		// before the full form is filled and searched during a turn.
		tapAndRotate(R.id.textView1);
		tapAndRotate(R.id.textView3);
		click(R.id.textView1);
		chooseAndRotate(0);
		click(R.id.textView3);
		chooseAndRotate(0);
		countries();
		dischargeOfDry();
		tapAndRotate(R.id.imageView2);
		rows(2);
	}

	@Test
	public void searchAsksForLocalCountryThenType() throws Exception {
		click(R.id.imageView2);
		assertEquals("Please choose local country", ShadowToast.getTextOfLatestToast());
		countries();
		click(R.id.imageView2);
		assertEquals("Please choose type", ShadowToast.getTextOfLatestToast());
	}
}
