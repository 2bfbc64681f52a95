/*
 * Each test serves telex.json and opens telex release from the home grid. It fills some of the B/L
 * fields and taps search, and cards appear in linearLayout1. Search refuses with a toast when no
 * number is given or when a filled number is not 10 characters long.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Telex release, from the home grid, against the stand-in server. */
public class TelexReleaseTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("telex.json");
		startHome();
		click(R.id.imageLeft2);
	}

	@Test
	public void twoBlNumbersShowTheirReleaseCards() throws Exception {
		((EditText) view(R.id.editText2)).setText("DLFTPE0003");
		((EditText) view(R.id.editText4)).setText("DLFTPE0001");
		click(R.id.search);
		LinearLayout cards = view(R.id.linearLayout1);
		waitUntil(() -> cards.getChildCount() == 2);
		assertShows(cards, "DLFTPE0001", "DALRIFEN STAR", "0012E", "TLX-501", "SO1001", "TOKYO",
				"DLFTPE0003", "DALRIFEN SUN", "0014E", "TLX-503", "SO1003", "BUSAN");
	}

	@Test
	public void turningWhileLoadingShowsTheCardsAgain() throws Exception {
		((EditText) view(R.id.editText1)).setText("DLFTPE0002");
		tapAndRotate(R.id.search);
		results(1);
		assertShows(view(R.id.linearLayout1), "DLFTPE0002", "DALRIFEN MOON", "0013E");
	}

	@Test
	public void numberOfAnotherLengthIsRefused() {
		((EditText) view(R.id.editText1)).setText("DLFTPE0001");
		((EditText) view(R.id.editText2)).setText("DLFTPE01");
		click(R.id.search);
		assertEquals("BL number must be a string of length 10", ShadowToast.getTextOfLatestToast());
		assertNotNull(view(R.id.editText1));
	}

	@Test
	public void noNumberIsRefused() {
		click(R.id.search);
		assertEquals("Please input at least one BL number", ShadowToast.getTextOfLatestToast());
	}
}
