/*
 * No screen in the app leads to the by-date Register No. result, so the helper serves
 * callsign.json and builds the RegisterNo range itself. It then puts the result fragment into
 * content_frame. The commit takes effect on a later looper pass, so the first test idles before
 * reading rows, while the second test turns the device at once to catch the load in progress.
 */
package com.dalrifen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.dalrifen.android.AppTest;
import com.dalrifen.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Register No. by date range: no screen opens it, so it is shown as HomeActivity shows the by-vessel result. */
public class RegisterNoDateTest extends AppTest {

	private void showRegisterNoDateResult() throws Exception {
		serve("callsign.json");
		startHome();
		CallsignFragment.RegisterNo no = new CallsignFragment.RegisterNo();
		// The range runs from five days before today to four days after, so vessels closing on
		// day(-3) fall inside it.
		no.fromDate = day(-5);
		no.toDate = day(4);
		RegisterNoDateResultFragment fragment = new RegisterNoDateResultFragment();
		fragment.setRegisterNo(no);
		// The commit is not run at once, so nothing is on screen until the looper idles.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Test
	public void listsVesselsClosingInTheRangeAndArrowOpensDetail() throws Exception {
		showRegisterNoDateResult();
		idle();
		LinearLayout rows = view(R.id.linearLayout1);
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("Import", text(R.id.type_input));
		assertShows(rows, "DALRIFEN STAR", "DALRIFEN MOON");
		// The second row's arrow opens the detail dialog for DALRIFEN MOON.
		rows.getChildAt(1).findViewById(R.id.imageView1).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		// getRootView from a view inside the dialog gives the whole dialog, so every field is
		// searched.
		assertShows(detail.findViewById(R.id.type).getRootView(), "DALRIFEN MOON", "0101W", "TAIPEI CUSTOMS",
				"R-104", "DMON2", "9400001", "TAIPEI", "TAOYUAN", day(-3));
		detail.findViewById(R.id.okgo).performClick();
		assertFalse(detail.isShowing());
	}

	@Test
	public void turningWhileLoadingListsTheVesselsAgain() throws Exception {
		showRegisterNoDateResult();
		// The turn comes right after the commit, before any idle, so the fragment must load its
		// list again after being recreated.
		rotate();
		results(2);
		assertEquals("Import", text(R.id.type_input));
	}
}
