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
		assertShows(cards.getChildAt(0), "0012W", "KAOHSIUNG", day(3), day(1) + " 10:00", "MS CHEN",
				"R-001", "DSTR1", "9312345", "PIER 70", "31.25");
	}

	@Test
	public void searchWithoutVesselIsRefused() {
		click(R.id.search);
		assertEquals("Please choose a vessel", ShadowToast.getTextOfLatestToast());
		click(R.id.tab2);
		click(R.id.search);
		assertEquals("Please Choose Vessel", ShadowToast.getTextOfLatestToast());
	}
}
