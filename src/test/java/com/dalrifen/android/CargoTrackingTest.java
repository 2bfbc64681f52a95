package com.dalrifen.android;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;

/** Cargo tracking, from the home grid, against the stand-in server. */
public class CargoTrackingTest extends AppTest {

	@Before
	public void open() throws Exception {
		serve("cargo.json");
		startHome();
		click(R.id.imageRight2);
	}

	private void search(String number) {
		((EditText) view(R.id.editText1)).setText(number);
		click(R.id.imageView2);
	}

	@Test
	public void containerNumberShowsItsHistoryNewestFirst() throws Exception {
		search(" dlfu1234567");
		LinearLayout rows = view(R.id.linearLayout1);
		waitUntil(() -> rows.getChildCount() == 2);
		assertEquals("DLFU1234567", text(R.id.ctnr_no_input));
		assertShows(rows.getChildAt(0), "Loaded on vessel", "KEELUNG", "DALRIFEN STAR", "0012E");
		assertShows(rows.getChildAt(1), "Empty out", "TAIPEI DEPOT");
	}

	@Test
	public void unknownContainerNumberShowsNoData() throws Exception {
		search("XYZU0000000");
		waitUntil(() -> view(R.id.no_data_layout).getVisibility() == View.VISIBLE);
		assertEquals("No Data", text(R.id.textView1));
	}
}
