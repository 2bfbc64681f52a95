/*
 * Builds LandingActivity and advances the main looper's clock one second so that the landing
 * screen starts its next activity. It then builds HomeActivity from that intent and shows the
 * screen given by the screen property, if there is one. It lets background work finish over about
 * two seconds of real time, then prints the visible view tree from the window's decor view.
 */
package com.dalrifen.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start, not a test: starts the app in Robolectric from LandingActivity as the launcher does,
 * opens screen -Dscreen=N if given, and prints what the screen shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
		// StartTest shows that the landing screen starts home after 900 ms and before 1100 ms, so
		// one second is enough for getNextStartedActivity to find the intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent intent = shadowOf(landing).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		String screen = System.getProperty("screen");
		// A value that is not a number makes Integer.parseInt throw NumberFormatException, which
		// ends the run.
		if (screen != null)
			home.showFragment(Integer.parseInt(screen), false);
		// Each round sleeps 20 ms of real time and then runs whatever has reached the main looper:
		// 100 rounds give about two seconds.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		String line = view.getClass().getSimpleName();
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			// Only a positive id is named, so a drawable not made from a resource prints without a
			// name.
			int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			if (id > 0)
				line += " [" + view.getResources().getResourceEntryName(id) + "]";
		}
		System.out.println(indent + line);
		// Children are printed two spaces deeper than their parent, so the indent shows nesting.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
