/*
 * Shows exchange-rate results for one country, port and direction. onCreateView reads the request
 * URL and the header values from the fragment arguments and caches the inflated views.
 * onActivityCreated sets a localized title and starts GetRateResultTask, which fetches JSON over
 * HTTP on a background thread and collects one ExchangeRateResult per entry. Back on the UI
 * thread, the task either shows the no-data panel or passes the list to updateResult, which adds
 * one inflated row per result. The bound value set in onCreateView later decides whether each row
 * shows the arrival date or the departure date.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.LinkedList;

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

public class ExchangeRateResultFragment extends BaseFragment {
	public static final String TAG = "ExchangeRateResultFragment";
	/**
	 * Filled from the fragment arguments in onCreateView. bound is always exactly "Inbound" or
	 * "Outbound", and updateResult compares it against the "Inbound" literal, so the two spellings
	 * must stay in step.
	 */
	String country, port, bound, url;
	TextView countryText, portText, boundText, localCurrencyText;
	RelativeLayout nodataLayout;
	LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {

		Bundle params = getArguments();

		url = params.getString("url");
		country = params.getString("nation_name");
		port = params.getString("port_name");
		// getBoolean returns false for an absent key, so missing arguments display as Outbound.
		boolean isInbound = params.getBoolean("isInbound");
		if (isInbound) {
			bound = "Inbound";
		} else {
			bound = "Outbound";
		}

		View view = inflater
				.inflate(R.layout.fragment_exchange_rate_result, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);

		nodataLayout = (RelativeLayout) view
				.findViewById(R.id.no_data_layout);
		countryText = (TextView) view.findViewById(R.id.country_input);
		portText = (TextView) view.findViewById(R.id.port_input);
		boundText = (TextView) view.findViewById(R.id.bound_input);
		localCurrencyText = (TextView) view
				.findViewById(R.id.localCurrency_input);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());

		String lang = LocalStorageManager.getLanguge(getActivity());
		if (lang.equals(LocalStorageManager.LAN_EN)) {
			topView.setTitle("Exchange Rate");
		} else {
			topView.setTitle("匯率查詢");
		}

		// The task's callbacks write into views cached by onCreateView, which has already run by
		// the time this method is called.
		new GetRateResultTask().execute();
	}

	private void updateResult(LinkedList<ExchangeRateResult> results) {
		for (ExchangeRateResult result : results) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_exchange_rate_result, null);

			TextView vesselText = (TextView) view
					.findViewById(R.id.vessel_input);
			TextView voyageText = (TextView) view
					.findViewById(R.id.voyage_input);
			TextView usdRateText = (TextView) view
					.findViewById(R.id.usdRate_input);
			TextView edtTitleText = (TextView) view.findViewById(R.id.edt);
			TextView edtText = (TextView) view.findViewById(R.id.edt_input);

			vesselText.setText(result.vessel_name);
			voyageText.setText(result.tfc_code);
			usdRateText.setText(result.ex_rate);
			// Inbound rows show eta under an "ETA" label; any other bound shows obdate under
			// "ETD".
			if (bound.equals("Inbound")) {
				edtTitleText.setText("ETA");
				edtText.setText(result.eta);
			} else {
				edtTitleText.setText("ETD");
				edtText.setText(result.obdate);
			}
			// This is a single header field shared by all rows, so after the loop it holds the
			// currency of the last result.
			localCurrencyText.setText(result.curr);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixel values, not density-independent units.
			params.topMargin = 20;
			params.bottomMargin = 20;
			view.setLayoutParams(params);

			linearLayout.addView(view);
		}

		// The header texts are set only here, so they stay blank when showNoData runs instead.
		countryText.setText(country);
		portText.setText(port);
		boundText.setText(bound);

	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

	/**
	 * Holds one JSON entry, with each field copied as the string the server sent.
	 */
	class ExchangeRateResult {
		String vessel_name, eta, ex_rate, curr, tfc_code, obdate;
	}

	private void showNoData() {
		nodataLayout.setVisibility(View.VISIBLE);
		TextView noData = (TextView) nodataLayout.findViewById(R.id.textView1);

		String lang = LocalStorageManager.getLanguge(getActivity());
		if (lang.equals(LocalStorageManager.LAN_EN)) {
			noData.setText("No Data");
		} else {
			noData.setText("查無資料");
		}
	}
	class GetRateResultTask extends AsyncTask<String, Void, String> {
		HttpResponse response;
		ProgressDialog progress;

		LinkedList<ExchangeRateResult> results = new LinkedList<ExchangeRateResult>();

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		protected String doInBackground(String... params) {
			// Only spaces are escaped: "a b" becomes "a%20b".
			String URL = url.replace(" ", "%20");

			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);

			try {
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// response stays null when execute threw, which leaves results empty so that
			// onPostExecute shows the no-data panel.
			if (response != null) {

				try {

					// parse the response body as JSON
					JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

					// The loop bound comes from "count", not from the array length. If count
					// exceeds the "datas" length, getJSONObject throws, the catch below ends
					// parsing, and the entries added so far are kept.
					int count = obj.getInt("count");
					for (int i = 0; i < count; i++) {

						JSONObject container = obj.getJSONArray("datas")
								.getJSONObject(i);
						ExchangeRateResult result = new ExchangeRateResult();
						// copy the JSON fields into the result
						result.vessel_name = container.getString("vessel_name");
						result.eta = container.getString("eta");
						result.ex_rate = container.getString("ex_rate");
						result.curr = container.getString("curr");
						result.tfc_code = container.getString("tfc_code");
						result.obdate = container.getString("obdate");

						results.add(result);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The return value goes unused; the results field is what carries data to
			// onPostExecute.
			return null;

		}

		@Override
		public void onPostExecute(String result) {
			// Skips all UI work once the fragment no longer has an activity.
			if (getActivity() == null)
				return;
			if (results.size() == 0) {
				showNoData();
			} else {
				updateResult(results);
			}

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

		}

	}

}
