/*
 * Estimates transport distance and an emission figure between two ports given in the fragment's
 * arguments, together with cargo volume and unit. onActivityCreated sets the texts and starts
 * GetLocation with "port, country" strings. The task geocodes the origin and then the destination,
 * storing the coordinates in the fragment's fields. On success, updateUI computes the great-circle
 * distance, shows the distance and the emission value, places markers on the nested map and fits
 * the camera to both ports. onDestroyView removes the nested map fragment when this screen is
 * left.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import view.FragmentFooterView;
import view.FragmentTopView;

public class CalculatorResultFragement extends BaseFragment {

	public static final String TAG = "GlobalAgencyFragment3";

	private static View view;

	TextView command;
	TextView o_input;
	TextView d_input;
	TextView distance_input;
	TextView co2_input;
	TextView vol_input;

	String oC;
	String oP;
	String dC;
	String dP;
	int vol;
	String unit;
	double oLat, oLon;
	double dLat, dLon;
	/**
	 * Set by updateUI, where it holds kilometers at first and meters after the conversion there.
	 */
	double distance = 1.0;

	/**
	 * Multiplier in the emission formula: 6.0 when the unit is "TON", 60.0 otherwise.
	 */
	double factor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		unit = getArguments().getString("currentUnit");
		oC = getArguments().getString("oCountry");
		oP = getArguments().getString("oPort");
		dC = getArguments().getString("dCountry");
		dP = getArguments().getString("dPort");
		vol = getArguments().getInt("cargoVol");

		// unit must be non-null; the match is exact and case-sensitive, so any other value gets
		// 60.0.
		if (unit.equals("TON")) {
			factor = 6.0;
		} else {
			factor = 60.0;
		}

		View v = inflater.inflate(R.layout.fragment_calculator_result, null);

		topView = (FragmentTopView) v.findViewById(R.id.topView);
		footView = (FragmentFooterView) v.findViewById(R.id.footer);

		o_input = (TextView) v.findViewById(R.id.origin_input);
		o_input.setText(oP + ", " + oC);
		d_input = (TextView) v.findViewById(R.id.destination_input);
		d_input.setText(dP + ", " + dC);
		vol_input = (TextView) v.findViewById(R.id.cargo_input);
		vol_input.setText(vol + " " + unit);
		distance_input = (TextView) v.findViewById(R.id.office_input);
		co2_input = (TextView) v.findViewById(R.id.emission_input);

		command = (TextView) v.findViewById(R.id.command);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			topView.setTitle("Carbon Calculator");
		} else {
			topView.setTitle("碳排放計算器");
		}

		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			command.setText("From Google Map distance calculation, data for reference only");
		} else {
			command.setText("以GoogleMap距離計算,數據僅供參考");
		}

		// The two strings become params[0] (origin) and params[1] (destination) in doInBackground.
		new GetLocation().execute(oP + ", " + oC, dP + ", " + dC);
	}

	/**
	 * Runs only after both geocode lookups returned OK, so the four coordinate fields hold the
	 * looked-up values.
	 */
	private void updateUI() {

		distance = distFrom(oLat, oLon, dLat, dLon);

		// Whole kilometers, truncated: 636.96 shows as "636".
		distance_input.setText(String
				.valueOf(Double.valueOf(distance).intValue()));

		distance = distance * 1000.0;

		Log.e("momo", "distance : " + distance);
		Log.e("momo", "factor : " + factor);
		Log.e("momo", "vol : " + vol);

		// distance is in meters here, so dividing by 1000 gives kilometers back. For example, 10
		// units over 1000 km with factor 6 gives 10*1000*6/1,000,000 = 0.06.
		double emission = (vol * (distance / 1000.0) * factor) / 1000000;

		// toPlainString avoids scientific notation for very small values, and the text is then cut
		// to its first 6 characters, so 0.0123456 shows as 0.0123.
		String co2 = BigDecimal.valueOf(emission).toPlainString();
		if (co2.length() > 6) {
			co2_input.setText(co2.subSequence(0, 6));
		} else {
			co2_input.setText(co2);
		}

		// The map comes from the nested map fragment in this layout, and both markers use the same
		// boat icon.
		GoogleMap mMap = ((SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.map)).getMap();

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		MarkerOptions oMark = new MarkerOptions()
				.position(new LatLng(oLat, oLon)).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.l_boat));
		oMark.title(oC);
		oMark.snippet(oP);

		MarkerOptions dMark = new MarkerOptions()
				.position(new LatLng(dLat, dLon)).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.l_boat));
		dMark.title(dC);
		dMark.snippet(dP);

		mMap.addMarker(oMark);
		mMap.addMarker(dMark);

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		builder.include(oMark.getPosition());
		builder.include(dMark.getPosition());
		LatLngBounds bounds = builder.build();

		// newLatLngBounds fits the box around both markers, keeping 10 pixels of padding at the
		// edges.
		int padding = 10;
		CameraUpdate cu = CameraUpdateFactory
				.newLatLngBounds(bounds, padding);

		mMap.animateCamera(cu);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Looks up the nested map fragment by its layout ID so that it can be removed.
		SupportMapFragment f = (SupportMapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// Only when this screen is left: when the activity itself goes (the device turns), its
		// state is already saved and the map fragment goes with it.
		if (f != null && isRemoving())
			getFragmentManager().beginTransaction().remove(f).commit();
	}

	// Great-circle distance in kilometers
	private float distFrom(double oLat, double oLon, double dLat, double dLon) {
		// Haversine: a is the squared half-chord and c the central angle in radians. With c = 0.1,
		// dist is 395.875 miles; times 1609 that is 636,962.875 m, and dividing by 1000 gives
		// about 636.96 km.
		double earthRadius = 3958.75; // miles (or 6371.0 kilometers)
		double dLat2 = Math.toRadians(dLat - oLat);
		double dLng = Math.toRadians(dLon - oLon);
		double a = Math.sin(dLat2 / 2) * Math.sin(dLat2 / 2)
				+ Math.cos(Math.toRadians(oLat)) * Math.cos(Math.toRadians(dLat))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;

		int meterConversion = 1609;

		return (float) (dist * meterConversion) / 1000;
	}

	/**
	 * Geocodes the origin and then the destination in sequence. success becomes true only when
	 * both replies have status OK, and each location comes from the first result.
	 */
	class GetLocation extends AsyncTask<String, Void, String> {

		HttpResponse response;
		boolean success = false;

		ProgressDialog progress;

		@Override
		public void onPreExecute() {

			progress = ProgressDialog
					.show(getActivity(), "", "Loading...");

		}

		@Override
		public void onPostExecute(String string) {
			if (getActivity() == null)
				return;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// A failure in either lookup, whether network or parsing, shows the same toast.
			if (success) {
				updateUI();
			} else {
				Toast.makeText(getActivity(), "No find location by Google map",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			// Only spaces in the place string are escaped below.
			String url_select = maps("http://maps.googleapis.com") + "/maps/api/geocode/json?address="
					+ params[0] + "&sensor=true";

			url_select = url_select.replace(" ", "%20");

			Log.e("momo", "hello " + url_select);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url_select);

			try {
				response = httpClient.execute(httpGet);

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			if (null != response) {
				try {
					JSONObject obj = new JSONObject(EntityUtils.toString(response
							.getEntity()));

					// The destination is requested only if the origin lookup returned OK;
					// otherwise success stays false.
					if (obj.getString("status").equalsIgnoreCase("OK")) {

						JSONObject results = obj.getJSONArray("results")
								.getJSONObject(0);

						// The coordinates are written to the fragment's fields on the background
						// thread and read by updateUI after onPostExecute.
						oLat = results.getJSONObject("geometry").getJSONObject(
								"location").getDouble("lat");
						oLon = results.getJSONObject("geometry").getJSONObject(
								"location").getDouble("lng");

						url_select = maps("http://maps.googleapis.com") + "/maps/api/geocode/json?address="
								+ params[1] + "&sensor=true";

						url_select = url_select.replace(" ", "%20");

						httpClient = new DefaultHttpClient();
						httpGet = new HttpGet(url_select);

						// An IOException here is caught by the outer handler, which leaves success
						// false even though the origin coordinates are already set.
						response = httpClient.execute(httpGet);

						if (null != response) {

							obj = new JSONObject(EntityUtils.toString(response
									.getEntity()));

							if (obj.getString("status")
									.equalsIgnoreCase("OK")) {

								results = obj.getJSONArray("results")
										.getJSONObject(0);

								dLat = results.getJSONObject("geometry")
										.getJSONObject("location")
										.getDouble("lat");
								dLon = results.getJSONObject("geometry")
										.getJSONObject("location")
										.getDouble("lng");

								success = true;
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}
	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

}
