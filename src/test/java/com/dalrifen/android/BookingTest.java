/*
 * Checks the Booking sign-in and the booking list through HomeActivity with booking.json served.
 * Every test taps the Booking tile while signed out, so the login dialog is what opens. The tests
 * cover a good sign-in reaching the list and a card's depot dialog, a rotation while the list
 * loads, a wrong password, and an empty field refused before any request.
 */
package com.dalrifen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrifen.fragment.BookingFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Booking, from the home grid: sign in, then the account's bookings of the default date range. */
public class BookingTest extends AppTest {

	@Before
	public void open() throws Exception {
		// The sign-in flag is static, so it is cleared first; otherwise the tile would skip the
		// dialog these tests fill in.
		BookingFragment.hasBookingLogin = false;
		serve("booking.json");
		startHome();
		click(R.id.imageRight4);
	}

	private AlertDialog signIn(String account, String password, String company) {
		// The latest alert dialog is the login dialog opened by the tile in open().
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.account)).setText(account);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		((EditText) dialog.findViewById(R.id.company)).setText(company);
		dialog.findViewById(R.id.ok).performClick();
		idle();
		return dialog;
	}

	@Test
	public void signedInAccountSeesItsBookingsAndDepots() throws Exception {
		signIn("demo", "demo123", "DLF");
		// Sign-in runs on a background task, so the test polls until the booking form's search
		// button exists.
		waitUntil(() -> view(R.id.imageView2) != null);
		assertEquals("Booking", title());
		click(R.id.imageView2);
		ViewGroup cards = view(R.id.container);
		waitUntil(() -> cards.getChildCount() == 4);
		assertShows(cards.getChildAt(2), "DALRIFEN HARMONY", "0101N", "DLFKHH0001", "KAOHSIUNG", "TOKYO",
				"S24000101", day(2), day(6), "C", "CONFIRMED",
				"2", "20GP", "1", "40RF", "3", "1263");
		assertShows(cards.getChildAt(3), "DALRIFEN SPIRIT", "DLFKHH0002", day(-12), "SHIPPED", "3", "40HQ");
		assertFalse(texts(cards).contains("DLFKHH0004"));

		// Opens the depot details of the first booking card shown, the card at index 2.
		cards.getChildAt(2).findViewById(201).findViewById(R.id.imageView1).performClick();
		idle();
		assertShows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
				"Out Depot", "KHH SOUTH DEPOT 8 DOCK RD", "In Depot", "KHH TERMINAL 6 6 PIER ST");

		// The sliding menu lies outside content_frame, so it is found through home rather than
		// view().
		ListView menu = (ListView) home.findViewById(R.id.listView);
		menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
		idle();
		assertNotNull(view(R.id.imageView2));
	}

	@Test
	public void turningWhileLoadingListsTheBookingsAgain() throws Exception {
		signIn("demo", "demo123", "DLF");
		waitUntil(() -> view(R.id.imageView2) != null);
		tapAndRotate(R.id.imageView2);
		waitUntil(() -> ((ViewGroup) view(R.id.container)).getChildCount() == 4);
	}

	@Test
	public void wrongPasswordOpensNothing() throws Exception {
		signIn("demo", "demo124", "DLF");
		// A refused sign-in gives only a toast: the flag stays false and the home grid is still
		// the content.
		waitUntil(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(BookingFragment.hasBookingLogin);
		assertNotNull(view(R.id.mainView));
	}

	@Test
	public void emptyFieldIsRefusedBeforeAnyRequest() {
		// The refusal happens on the tap itself, so nothing is awaited. The same dialog still
		// being the latest shows no progress dialog or other dialog opened.
		AlertDialog dialog = signIn("demo", "demo123", "");
		assertEquals("Please input account, password and company", ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(view(R.id.mainView));
	}
}
