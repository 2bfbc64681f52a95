/*
 * Common base for the app's screen fragments. It holds the header and footer views that each
 * subclass binds in onCreateView, the tag and screen-index constants, and the base addresses for
 * network and map requests. Subclasses must implement show and hide.
 */
package com.dalrifen.fragment;

import android.support.v4.app.Fragment;

import view.FragmentFooterView;
import view.FragmentTopView;

public abstract class BaseFragment extends Fragment {
	/**
	 * Fragment tag names; the last fourteen entries are the decimal strings of the screen
	 * constants below, 0 through 13.
	 */
	public static final String[] TAGS = { "GlobalAgencyFragment1",
			"GlobalAgencyFragment2", "GlobalAgencyFragment3",
			"GlobalAgencyFragment3", "ContainerDetailFragment",
			"ExchangeRateResultFragment", "FreeTimeListFragment","BookingResultFragment", 
			"CallSignResultFragment", "RegisterNoDateResultFragment",
			"RegisterNoVesselResultFragment","TelexReleaseResultFragment", "CargoTrackingBookNoResultFragment",
			"CargoTrackingCntrNoResultFragment", "BLResultFragment",
			"BLDoResultFragment", "ShippingPortFragment", "ShippingServiceFragment",
			"ShippingVesselFragment", String.valueOf(0),
			String.valueOf(1),
			String.valueOf(2), String.valueOf(3), String.valueOf(4),
			String.valueOf(5), String.valueOf(6), String.valueOf(7),
			String.valueOf(8), String.valueOf(9), String.valueOf(10),
			String.valueOf(11), String.valueOf(12), String.valueOf(13)};
	public static final int HOME = 0;
	public static final int SHIPPING = 1;
	public static final int CARGO = 2;
	public static final int TELEX = 3;
	public static final int BL = 4;
	public static final int CALLSIGN = 5;
	public static final int BOOKING = 6;
	public static final int FREE = 7;
	public static final int EXCHANGE = 8;
	public static final int CONTAINER = 9;
	public static final int CARBON = 10;
	public static final int GLOBAL = 11;
	public static final int ABOUT = 12;
	public static final int SETTING = 13;

	/**
	 * These stay null until a subclass assigns them from its layout in onCreateView. Later
	 * lifecycle methods such as onActivityCreated call them directly, so that assignment must come
	 * first.
	 */
	protected FragmentTopView topView;
	protected FragmentFooterView footView;

	public BaseFragment() {
		super();
	}

	public BaseFragment(String tag) {
	}

	/** The line's server; the system property dalrifen.server points the app elsewhere. */
	public static String server() {
		return System.getProperty("dalrifen.server", "http://203.0.113.10");
	}

	/** A Google map server; the system property dalrifen.maps points the app elsewhere. */
	public static String maps(String address) {
		// When the property is unset, the address argument is returned unchanged.
		return System.getProperty("dalrifen.maps", address);
	}

	protected abstract void show();

	protected abstract void hide();
}
