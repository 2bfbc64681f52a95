/*
 * Covers the app's start and main navigation. The splash test advances the main looper clock in
 * two steps to pin the delay before HomeActivity starts. The other tests build the home screen
 * with startHome. They check the menu's 14 rows, and then that grid tiles, menu rows and back
 * presses move between screens, read through the title.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start: the splash opens HomeActivity, which joins the grid, the menu and the screens. */
public class StartTest extends AppTest {

	@Test
	public void splashOpensHomeAfterOneSecond() {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// Not finishing at 900 ms but finishing at 1100 ms puts the splash delay between those two
		// times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertFalse(landing.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(landing).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(landing.isFinishing());
	}

	@Test
	public void homeShowsGridAndMenuOfFourteenRows() {
		startHome();
		assertNotNull(view(R.id.mainView));
		ListView menu = (ListView) home.findViewById(R.id.listView);
		assertEquals(14, menu.getAdapter().getCount());
		// Index 13 is the last of the 14 rows.
		TextView last = (TextView) menu.getAdapter().getView(13, null, menu).findViewById(R.id.textView1);
		assertEquals("Settings", last.getText().toString());
	}

	@Test
	public void gridMenuAndBackJoinTheScreens() {
		startHome();
		click(R.id.imageLeft1);
		assertEquals("Shipping Schedule", title());

		ViewGroup topView = view(R.id.topView);
		// The third child of topView opens the sliding menu.
		topView.getChildAt(2).performClick();
		assertTrue(home.slidingMenu.isMenuShowing());
		ListView menu = (ListView) home.findViewById(R.id.listView);
		// Menu row 2 is cargo tracking; the row view built by the adapter is passed with position
		// and id 2, and selecting it also closes the menu.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		idle();
		assertFalse(home.slidingMenu.isMenuShowing());
		assertEquals("Cargo Tracking", title());

		// Each back press leaves one screen: first cargo tracking, back to shipping, then
		// shipping, back to the home grid.
		back();
		assertEquals("Shipping Schedule", title());
		back();
		assertNotNull(view(R.id.mainView));
	}
}
