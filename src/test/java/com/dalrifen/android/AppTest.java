package com.dalrifen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import server.LineServer;
import view.FragmentTopView;

/** Drives HomeActivity as a user does, against the stand-in of the line's server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected HomeActivity home;
	private ActivityController<HomeActivity> controller;
	private LineServer server;
	private HttpServer front;
	/** The api whose calls the front of failCalls breaks; null lets every call through. */
	protected String failing;
	private boolean dropping;

	@Before
	public void english() {
		System.setProperty("dalrifen.server", "http://127.0.0.1:9");
		System.setProperty("dalrifen.maps", "http://127.0.0.1:9");
		LocalStorageManager.setLanguge(RuntimeEnvironment.getApplication(), LocalStorageManager.LAN_EN);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
		if (front != null)
			front.stop(0);
	}

	/** Serves the records of a test data file on 127.0.0.1 and points the app's addresses at it. */
	protected void serve(String data) throws Exception {
		server = LineServer.start(0, new File("src/test/resources/" + data));
		System.setProperty("dalrifen.server", server.url());
		System.setProperty("dalrifen.maps", server.url());
	}

	/**
	 * Puts a front before the served data that breaks the calls of the api named in failing: it
	 * answers them with a server's error page, or drops them unanswered.
	 */
	protected void failCalls(String api, boolean drop) throws Exception {
		failing = api;
		dropping = drop;
		if (front != null)
			return;
		String target = System.getProperty("dalrifen.server");
		front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		front.createContext("/", exchange -> {
			byte[] body;
			if (("&" + exchange.getRequestURI().getRawQuery() + "&").contains("&api=" + failing + "&")) {
				if (dropping) {
					exchange.close();
					return;
				}
				body = "<html><body>500 Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, body.length);
			} else {
				body = new URL(target + exchange.getRequestURI()).openStream().readAllBytes();
				exchange.sendResponseHeaders(200, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		front.start();
		System.setProperty("dalrifen.server", "http://127.0.0.1:" + front.getAddress().getPort());
	}

	protected HomeActivity startHome() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		idle();
		return home;
	}

	/** Turns the device: HomeActivity is made anew and the screens come back from its saved state. */
	protected void rotate() {
		home.getSupportFragmentManager().executePendingTransactions();
		home = controller.recreate().get();
	}

	/** Taps a view and turns the device before the request that the tap starts comes back. */
	protected void tapAndRotate(int id) {
		view(id).performClick();
		rotate();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the background requests run until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A view of the screen now shown (the menu behind it holds ids of its own). */
	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) home.findViewById(R.id.content_frame).findViewById(id);
	}

	protected void click(int id) {
		view(id).performClick();
		idle();
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The top bar's back button. */
	protected void back() {
		((ViewGroup) view(R.id.topView)).getChildAt(3).performClick();
		idle();
	}

	/** The date n days from today, as the line writes it. */
	protected static String day(int n) {
		return LocalDate.now().plusDays(n).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	protected String title() {
		return ((FragmentTopView) view(R.id.topView)).getTitle();
	}

	/** Waits until the result screen now shown lists count cards in linearLayout1. */
	protected LinearLayout results(int count) throws InterruptedException {
		waitUntil(() -> view(R.id.linearLayout1) != null && ((ViewGroup) view(R.id.linearLayout1)).getChildCount() == count);
		return view(R.id.linearLayout1);
	}

	/** Waits until the progress dialog of the last request is gone. */
	protected static void waitForLoad() throws InterruptedException {
		waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps row index of the list dialog that the last tap opened, once its data has come. */
	protected static void choose(int index) throws InterruptedException {
		tapItem(index);
		idle();
	}

	/** Chooses row index as choose does, and turns the device before the request it starts comes back. */
	protected void chooseAndRotate(int index) throws InterruptedException {
		tapItem(index);
		rotate();
	}

	private static void tapItem(int index) throws InterruptedException {
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** Taps a picker once its list has come (it is enabled then) and chooses a row. */
	protected void pick(int id, int row) throws InterruptedException {
		waitUntil(() -> view(id).isEnabled());
		click(id);
		choose(row);
	}

	/** All the texts in a view, one after another, for reading a result card. */
	protected static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	/** Asserts that the view shows each value, as a whole text and in this order. */
	protected static void assertShows(View view, String... values) {
		String all = "|" + texts(view);
		int at = 0;
		for (String value : values) {
			at = all.indexOf("|" + value + "|", at);
			assertTrue(value + " in " + all, at >= 0);
		}
	}
}
