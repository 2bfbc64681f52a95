/*
 * The open step picks the first container type, and each test then decides whether to pick a
 * detail. Tapping imageView1 on the form opens the detail screen only once a detail is chosen.
 * That screen has a picture pager tied to a circle indicator and two tabs that hide each other's
 * panel. Changing the type clears the chosen detail, so a later search only gets a toast.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Container spec, from the home grid; it needs no server. */
public class ContainerSpecTest extends AppTest {

	@Before
	public void open() throws Exception {
		startHome();
		click(R.id.imageLeft5);
		click(R.id.textView1);
		choose(0);
	}

	@Test
	public void detailShowsFiguresPicturesAndTabs() throws Exception {
		click(R.id.textView2);
		choose(0);
		click(R.id.imageView1);
		assertEquals("20ft DRY STEEL", text(R.id.detail));
		ViewPager pager = view(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		((CirclePageIndicator) view(R.id.indicator)).setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		// On the detail screen, imageView1 is the first tab rather than search: it shows the
		// dimensions panel and hides relativeLayout2.
		click(R.id.imageView1);
		assertEquals(View.GONE, view(R.id.relativeLayout2).getVisibility());
		assertShows(view(R.id.relativeLayout1), "5.898", "2.352", "2.394", "33.20");
		click(R.id.imageView2);
		assertEquals(View.GONE, view(R.id.relativeLayout1).getVisibility());
		assertShows(view(R.id.relativeLayout2), "24,000 / 30,480", "2,370", "21,630 / 28,110");
	}

	@Test
	public void searchWithoutDetailAsksForContainer() {
		click(R.id.imageView1);
		assertEquals("Please choose a container first", ShadowToast.getTextOfLatestToast());
		// A null pager means no detail screen was opened.
		assertNull(view(R.id.pager));
	}

	@Test
	public void anotherTypeClearsTheChosenDetail() throws Exception {
		click(R.id.textView2);
		choose(0);
		click(R.id.textView1);
		// A different type resets textView2 to its "Detail" prompt, and the earlier detail no
		// longer counts as chosen.
		choose(1);
		assertEquals("Detail", text(R.id.textView2));
		click(R.id.imageView1);
		assertEquals("Please choose a container first", ShadowToast.getTextOfLatestToast());
		assertNull(view(R.id.pager));
	}
}
