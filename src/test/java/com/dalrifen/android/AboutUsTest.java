/*
 * Opens About us from the home grid with world.json served and waits for its list of site rows.
 * The tests check that tapping a row's icon starts a VIEW intent for that site's address, that a
 * rotation during loading still fills the list, and that the Chinese language setting gives
 * Chinese site names and title.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** About us, from the home grid: the line's websites from the stand-in server. */
public class AboutUsTest extends AppTest {

	@Before
	public void start() throws Exception {
		serve("world.json");
	}

	private ViewGroup sites() throws Exception {
		startHome();
		click(R.id.imageRight7);
		ViewGroup row = view(R.id.tab1);
		// The rows arrive from a background request, so the count is polled; two rows means the
		// served list has loaded.
		waitUntil(() -> row.getChildCount() == 2);
		return row;
	}

	@Test
	public void iconOpensItsWebsite() throws Exception {
		ViewGroup row = sites();
		assertShows(row, "Dalrifen Line", "Port Authority");
		// Row 1 is the second site, so its icon must open that site's address and not the first
		// one's.
		row.getChildAt(1).findViewById(R.id.imageView1).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://port.example", intent.getDataString());
	}

	@Test
	public void turningWhileLoadingShowsTheSitesAgain() throws Exception {
		startHome();
		tapAndRotate(R.id.imageRight7);
		waitUntil(() -> ((ViewGroup) view(R.id.tab1)).getChildCount() == 2);
	}

	@Test
	public void chineseNamesInChinese() throws Exception {
		// Set before sites() starts the activity, so the screen is built in Chinese from the
		// start.
		LocalStorageManager.setLanguge(RuntimeEnvironment.getApplication(), LocalStorageManager.LAN_ZH);
		assertShows(sites(), "達利芬航運", "港務局");
		assertEquals("相關網站", title());
	}
}
