package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Global agency, from the home grid: continent, nation, city, offices, against the stand-in server. */
public class GlobalAgencyTest extends AppTest {

	private ViewGroup rows(int count) throws Exception {
		waitUntil(() -> ((ViewGroup) view(R.id.tableView)).getChildCount() == count);
		return view(R.id.tableView);
	}

	@Test
	public void continentNationCityShowsOfficesWithMaps() throws Exception {
		serve("world.json");
		startHome();
		click(R.id.imageLeft6);
		click(R.id.image5);
		assertEquals("Asia", title());
		assertShows(rows(2), "TAIWAN", "JAPAN");
		rows(2).getChildAt(0).performClick();
		idle();
		assertEquals("TAIWAN", title());
		assertShows(rows(2), "KAOHSIUNG", "TAIPEI");
		rows(2).getChildAt(1).performClick();
		idle();
		LinearLayout offices = view(R.id.layout);
		waitUntil(() -> offices.getChildCount() == 1);
		assertShows(offices, "TAIWAN/TAIPEI", "DALRIFEN TAIPEI", "88 Harbor Rd", "02-5550100", "02-5550101");
		ImageView map = offices.findViewById(R.id.map);
		waitUntil(() -> { // Picasso hands its results over 200 ms later, by the looper clock
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			return map.getDrawable() != null;
		});

		// Turning the device while the offices load shows them again.
		back();
		rows(2).getChildAt(1).performClick();
		rotate();
		waitUntil(() -> ((LinearLayout) view(R.id.layout)).getChildCount() == 1);
		assertEquals("TAIPEI", title());
	}
}
