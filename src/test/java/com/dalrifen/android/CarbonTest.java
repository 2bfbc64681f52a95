/*
 * Checks the carbon calculator reached from the home grid, with world.json served for the port
 * lists and the geocoding. Setup picks origin and destination countries from a list dialog and a
 * port for each, waiting until each port picker is enabled. The tests cover a result in TEU with
 * distance, emission and two map markers, a very small emission written as a plain decimal,
 * refused cargo volumes, the port being cleared when the country changes, and rotations during
 * loads.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Carbon calculator, from the home grid, against the stand-in server and its geocoding. */
public class CarbonTest extends AppTest {

	/**
	 * Country rows are found by their position in this map's key order, which the tests take as
	 * the order of the app's country dialog.
	 */
	private final List<String> countries = new ArrayList<>(WHResource.COUNTRY_CODE_FOR_PAGE_L.keySet());

	@Before
	public void fill() throws Exception {
		serve("world.json");
		startHome();
		click(R.id.imageRight6);
		click(R.id.textView2);
		choose(countries.indexOf("TAIWAN"));
		pick(R.id.textView3, 1); // row 0 is "ALL"
		click(R.id.textView5);
		choose(countries.indexOf("JAPAN"));
		pick(R.id.textView6, 1);
	}

	@Test
	public void resultShowsDistanceEmissionAndMarkers() throws Exception {
		click(R.id.textView8);
		((EditText) view(R.id.editText1)).setText("2");
		click(R.id.imageView1);
		waitUntil(() -> !text(R.id.office_input).isEmpty());
		assertEquals("KEELUNG, TAIWAN", text(R.id.origin_input));
		assertEquals("TOKYO, JAPAN", text(R.id.destination_input));
		assertEquals("2 TEU", text(R.id.cargo_input));
		// The distance shows as whole kilometres, cut rather than rounded: 2080.77 km displays as
		// 2080.
		assertEquals("2080", text(R.id.office_input));
		assertEquals("0.2496", text(R.id.emission_input)); // 2 TEU x 2080.77 km x 60 g
		GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(2, map.markers.size());
		// Marker 0 is the origin and marker 1 the destination, placed at the served coordinates.
		assertEquals(25.1283, map.markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(139.7790, map.markers.get(1).getPosition().longitude, 1e-9);
	}

	@Test
	public void emissionBelowOneThousandthShowsAsPlainDecimal() throws Exception {
		click(R.id.textView5);
		choose(countries.indexOf("TAIWAN"));
		// Row 2 of the Taiwan ports is a second port near the first, giving a 35.8 km trip.
		pick(R.id.textView6, 2);
		((EditText) view(R.id.editText1)).setText("1");
		click(R.id.imageView1);
		waitUntil(() -> !text(R.id.office_input).isEmpty());
		assertEquals("1 TON", text(R.id.cargo_input));
		// 214.8 g is 0.0002148 t, below the 0.001 where Java's default double text switches to E
		// notation, so the screen must show four plain decimals.
		assertEquals("0.0002", text(R.id.emission_input)); // 1 TON x 35.8 km x 6 g
	}

	@Test
	public void emptyOrTooLargeVolumeIsRefused() {
		click(R.id.imageView1);
		assertEquals("Please input cargo volume", ShadowToast.getTextOfLatestToast());
		((EditText) view(R.id.editText1)).setText("12345678901");
		click(R.id.imageView1);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Please input cargo volume", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherCountryClearsThePortChosenBefore() throws Exception {
		click(R.id.textView2);
		choose(countries.indexOf("JAPAN"));
		// A new country starts a new port list request, so the test waits for it. The port label
		// returns to its prompt, and the search then asks for an origin port again.
		waitForLoad();
		assertEquals("JAPAN" + "From Port", text(R.id.textView2) + text(R.id.textView3));
		((EditText) view(R.id.editText1)).setText("1");
		click(R.id.imageView1);
		assertEquals("Please choose origin port", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void turningWhileLoadingKeepsTheScreens() throws Exception {
		((EditText) view(R.id.editText1)).setText("1");
		tapAndRotate(R.id.imageView1);
		waitUntil(() -> !text(R.id.office_input).isEmpty());
		assertEquals("KEELUNG, TAIWAN", text(R.id.origin_input));
		back();
		click(R.id.textView2);
		// Rotating mid-choice; the country is then chosen again in the new activity, and its port
		// list must still load and accept a pick.
		chooseAndRotate(countries.indexOf("TAIWAN"));
		click(R.id.textView2);
		choose(countries.indexOf("TAIWAN"));
		pick(R.id.textView3, 1);
		assertEquals("KEELUNG", text(R.id.textView3));
	}
}
