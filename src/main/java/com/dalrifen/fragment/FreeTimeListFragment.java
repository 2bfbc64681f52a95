/*
 * Lists free-time tariff entries for a route given in the fragment arguments and opens a rate
 * breakdown dialog for any entry. onCreateView shows the route fields, and onActivityCreated sets
 * a localized title and starts GetFreeTimeListTask. The task fetches JSON and builds two things: a
 * deduplicated, sorted TimeDetail list, and a map from start day and rate to tariff description,
 * size, height and free days. onPostExecute hands both to updateTimeDetail, which inflates one row
 * per entry. Each row's arrow opens showDetailtimeDialog, which picks out the map pairs matching
 * that entry.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.FragmentFooterView;
import view.FragmentTopView;

public class FreeTimeListFragment extends BaseFragment {
	public static final String TAG = "FreeTimeListFragment";
	RelativeLayout nodataLayout;
	String url, currentFmNation, currentFmPort, currentToNation,
			currentToPort, currentType;
	TextView fmCountry, fmPort, toCountry, toPort;
	List<TimeDetail> details = new LinkedList<TimeDetail>();
	AlertDialog dialog;
	LinearLayout containerLayout;
	/**
	 * Array keys use identity equals and hashCode, so lookups only succeed with the same array
	 * instance taken from keySet, which is how showDetailtimeDialog reads them.
	 */
	Map<String[], String[]> chargeAndRate = new HashMap<String[], String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {

		url = getArguments().getString("url");

		// Spaces are escaped once here, and the task then uses url unchanged.
		url = url.replace(" ", "%20");

		currentFmNation = getArguments().getString("fm_nation");
		currentFmPort = getArguments().getString("pol");
		currentToNation = getArguments().getString("to_nation");
		currentToPort = getArguments().getString("pod");
		// An empty destination port is displayed as "ALL".
		if (currentToPort.isEmpty()) {
			currentToPort = "ALL";
		}
		currentType = getArguments().getString("ctnr_type");
		View view = inflater.inflate(R.layout.fragment_freetime_list, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);

		fmCountry = (TextView) view.findViewById(R.id.lcountry_input);
		fmPort = (TextView) view.findViewById(R.id.lport_input);

		toCountry = (TextView) view.findViewById(R.id.dcountry_input);
		toPort = (TextView) view.findViewById(R.id.dport_input);

		containerLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);
		nodataLayout = (RelativeLayout) view
				.findViewById(R.id.no_data_layout);
		fmCountry.setText(currentFmNation);
		fmPort.setText(currentFmPort);
		toCountry.setText(currentToNation);
		toPort.setText(currentToPort);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		String lang = LocalStorageManager.getLanguge(getActivity());
		
		if (lang.equals(LocalStorageManager.LAN_EN)) {
			topView.setTitle("Free Time Tariff");
		} else {
			topView.setTitle("基本費用查詢");
		}
		new GetFreeTimeListTask().execute();
	}

	private void updateTimeDetail(List<TimeDetail> details,
			Map<String[], String[]> chargeAndRate) {
		// The click listeners below capture the parameter values directly rather than reading
		// these fields.
		this.details = details;
		this.chargeAndRate = chargeAndRate;
		for (final TimeDetail detail : details) {

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_free_time, null);

			TextView ctnr = (TextView) view.findViewById(R.id.ctnr);
			TextView tarill = (TextView) view.findViewById(R.id.tarill);
			TextView free = (TextView) view.findViewById(R.id.free);
			ImageView go = (ImageView) view.findViewById(R.id.imageView1);

			// Example: type "DRY", size "20", high "86" gives "DRY 20 86", so originLength is 9.
			// The first 9 characters keep the full text size, and the special mark that follows
			// the newline at index 9 starts at index 10 at half size.
			String ctnrString = detail.ctnr_type_desc + " " + detail.ctnr_size
					+ " " + detail.ctnr_high;
			int originLength = ctnrString.length();
			ctnrString += "\n";
			ctnrString += detail.special_mark_desc;
			Spannable wordtoSpan = new SpannableString(ctnrString);
			wordtoSpan.setSpan(new AbsoluteSizeSpan((int) ctnr.getTextSize()),
					0, originLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// This is always true, because a newline was appended; the half-size span begins one
			// character past that newline.
			if (originLength < ctnrString.length()) {
				wordtoSpan
						.setSpan(new AbsoluteSizeSpan(
								(int) (ctnr.getTextSize() / 2)), originLength
								+ 1, ctnrString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ctnr.setText(wordtoSpan);
			// dem_code must parse as an integer or this throws. Codes 1, 2 and any other code
			// except 3 show the server's description unchanged.
			switch (Integer.parseInt(detail.dem_code)) {
			case 1:
				tarill.setText(detail.dem_code_desc);
				break;
			case 2:
				tarill.setText(detail.dem_code_desc);
				break;
			case 3:
				// This overwrites the entry's own description, which showDetailtimeDialog later
				// tests with contains. "DEM & DET" is 9 characters, so full size covers 0 to 9 and
				// half size covers 10 to the end.
				detail.dem_code_desc = "DEM & DET\nCombined Tariff";
				wordtoSpan = new SpannableString(detail.dem_code_desc);
				wordtoSpan.setSpan(
						new AbsoluteSizeSpan((int) tarill.getTextSize()), 0,
						"DEM & DET".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordtoSpan.setSpan(
						new AbsoluteSizeSpan((int) (tarill.getTextSize() / 2)),
						"DEM & DET".length() + 1, detail.dem_code_desc.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tarill.setText(wordtoSpan);
				break;
			default:
				tarill.setText(detail.dem_code_desc);
				break;
			}
			free.setText(detail.free_day);

			// detail is final per iteration, so each listener opens the dialog for its own row.
			go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDetailtimeDialog(detail, chargeAndRate);

				}
			});

			containerLayout.addView(view);

		}
	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

	public void showDetailtimeDialog(TimeDetail detail,
			Map<String[], String[]> chargeAndRate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_free_time, null);
		builder.setView(view);

		TextView type = (TextView) view.findViewById(R.id.type);
		TextView ctype = (TextView) view.findViewById(R.id.ctype_input);
		TextView ftype = (TextView) view.findViewById(R.id.ftype_input);
		TextView fday = (TextView) view.findViewById(R.id.fFirstDayIncluded_input);
		LinearLayout cday = (LinearLayout) view.findViewById(R.id.linearLayout1);
		LinearLayout rate = (LinearLayout) view.findViewById(R.id.linearLayout2);
		TextView ok = (TextView) view.findViewById(R.id.ok);

		type.setText(detail.ctnr_type_desc + " " + detail.ctnr_high);
		ctype.setText(detail.start_qty);
		ftype.setText(detail.free_type);
		fday.setText(detail.from_date_yn);

		// The task builds a LinkedHashMap, so pairs come out in server order. Each key holds start
		// day and rate; each value holds description, size, height and free days.
		Set<String[]> keys = chargeAndRate.keySet();
		for (String[] key : keys) {
			String start_day = key[0];
			String rateString = key[1];
			String dem_code_desc = chargeAndRate.get(key)[0];
			String ctnr_size = chargeAndRate.get(key)[1];
			String ctnr_high = chargeAndRate.get(key)[2];
			String free_day = chargeAndRate.get(key)[3];
			
			// Size, height and free days must match ignoring case, and the chosen entry's
			// description must contain the pair's description. For code 3 entries the description
			// was replaced in updateTimeDetail, so matching is tested against that new text.
			if (ctnr_size.equalsIgnoreCase(detail.ctnr_size)
					&& ctnr_high.equalsIgnoreCase(detail.ctnr_high)
					&& free_day.equalsIgnoreCase(detail.free_day)) {
				if (detail.dem_code_desc.contains(dem_code_desc)) {
					// Both text views in a column share this params object. The 150-pixel width
					// plus weight 1 splits the row among the columns.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							150, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.weight = 1f;
					TextView sdayText = new TextView(getActivity());
					sdayText.setGravity(Gravity.CENTER);
					sdayText.setText(start_day);
					sdayText.setLayoutParams(params);
					cday.addView(sdayText);

					TextView rateText = new TextView(getActivity());
					// Shows the currency on the first line and the rate on the second.
					rateText.setText(detail.currency + "\n" + rateString);
					rateText.setSingleLine(false);
					rateText.setGravity(Gravity.CENTER);
					rateText.setLayoutParams(params);
					rate.addView(rateText);

				}
			}
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog field is assigned below before show, so OK dismisses this dialog;
				// opening another dialog replaces the field.
				dialog.dismiss();

			}
		});

		dialog = builder.create();
		dialog.show();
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

	/**
	 * Holds one JSON entry, with every field kept as a string.
	 */
	class TimeDetail {
		String currency, special_mark, load_place_name, free_type,
				load_nation_name, dem_code, ctnr_type, ctnr_size, rate,
				free_day, scope_type_l, scope_type_d, scope_code_l,
				scope_code_d, dem_code_desc, special_mark_desc, ctnr_high,
				disc_nation_name, disc_place_name, ctnr_type_desc,
				special_mark_38, ctnr_size_38, ctnr_high_38, ctnr_type_38,
				from_date_yn, start_day, start_qty, in_out;
	}

	class GetFreeTimeListTask extends AsyncTask<String, Void, String> {
		HttpResponse response;
		ProgressDialog progress;
		/**
		 * Starts empty so that onPostExecute sees size zero after a failed request. chargeAndRate
		 * then stays null, but it is only read in the non-empty branch.
		 */
		List<TimeDetail> details = new LinkedList<TimeDetail>();
		Map<String[], String[]> chargeAndRate;

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		public void onPostExecute(String result) {
			if (getActivity() == null)
				return;
			if (details.size() == 0) {
				showNoData();
			} else {
				updateTimeDetail(details, chargeAndRate);
			}

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

		}

		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			try {

				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			if (response != null) {
				// Both collections are recreated only once a response exists.
				details = new LinkedList<TimeDetail>();
				chargeAndRate = new LinkedHashMap<String[], String[]>();
				try {

					// parse the response body as JSON
					JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

					JSONArray array = obj.getJSONArray("datas");
					for (int i = 0; i < array.length(); i++) {
						JSONObject detail = array.getJSONObject(i);
						TimeDetail timeDetail = new TimeDetail();
						// copy the JSON fields into the detail
						timeDetail.from_date_yn = detail
								.getString("from_date_yn");
						timeDetail.special_mark = detail
								.getString("special_mark");
						timeDetail.scope_type_d = detail
								.getString("scope_type_d");
						timeDetail.disc_place_name = detail
								.getString("disc_place_name");
						timeDetail.free_day = detail.getString("free_day");
						timeDetail.ctnr_size = detail.getString("ctnr_size");
						timeDetail.currency = detail.getString("currency");
						timeDetail.load_nation_name = detail
								.getString("load_nation_name");
						timeDetail.disc_nation_name = detail
								.getString("disc_nation_name");
						timeDetail.dem_code_desc = detail
								.getString("dem_code_desc");
						timeDetail.special_mark_desc = detail
								.getString("special_mark_desc");
						timeDetail.special_mark_38 = detail
								.getString("special_mark_38");
						timeDetail.ctnr_size_38 = detail
								.getString("ctnr_size_38");
						timeDetail.start_qty = detail.getString("start_qty");
						timeDetail.load_place_name = detail
								.getString("load_place_name");
						timeDetail.ctnr_type_desc = detail
								.getString("ctnr_type_desc");
						timeDetail.free_type = detail.getString("free_type");
						timeDetail.in_out = detail.getString("in_out");
						timeDetail.ctnr_type = detail.getString("ctnr_type");
						timeDetail.scope_code_l = detail
								.getString("scope_code_l");
						timeDetail.ctnr_type_38 = detail
								.getString("ctnr_type_38");
						timeDetail.scope_type_l = detail
								.getString("scope_type_l");
						timeDetail.ctnr_high_38 = detail
								.getString("ctnr_high_38");
						timeDetail.start_day = detail.getString("start_day");
						timeDetail.dem_code = detail.getString("dem_code"); 
						timeDetail.scope_code_d = detail
								.getString("scope_code_d");
						timeDetail.rate = detail.getString("rate");
						timeDetail.ctnr_high = detail.getString("ctnr_high");
						
						// A pair is added for every entry, including ones dropped as duplicates
						// below, so the dialog can list every rate tier. Each key is a fresh
						// array, so equal start day and rate never overwrite an earlier pair.
						chargeAndRate.put(new String[] { timeDetail.start_day,
								timeDetail.rate }, new String[] {
								timeDetail.dem_code_desc, timeDetail.ctnr_size,
								timeDetail.ctnr_high, timeDetail.free_day});
						// An entry is a duplicate when type description, size, height,
						// description, code and free days all equal those of an entry already
						// kept; the first one seen stays.
						boolean isDuplicated = false;
						for (TimeDetail checkDetail : details) {
							if (timeDetail.ctnr_type_desc
									.equals(checkDetail.ctnr_type_desc)
									&& timeDetail.ctnr_size
											.equals(checkDetail.ctnr_size)
									&& timeDetail.ctnr_high
											.equals(checkDetail.ctnr_high)
									&& timeDetail.dem_code_desc
											.equals(checkDetail.dem_code_desc)
									&& timeDetail.dem_code
											.equals(checkDetail.dem_code)
									&& timeDetail.free_day
											.equals(checkDetail.free_day)) {

								isDuplicated = true;
								break;
							}

						}

						if (!isDuplicated) {
							details.add(timeDetail);
						}
					}

					// Sorts by size, then height, then description, then free days, each compared
					// as text, so "100" sorts before "20".
					Collections.sort(details, new Comparator<TimeDetail>() {

						@Override
						public int compare(TimeDetail o1, TimeDetail o2) {	
							// The default of 1 covers any field where o1 compares greater. For
							// example, equal size, height and description with o1.free_day "7" and
							// o2.free_day "14" leave result at 1.
							int result = 1;
							
							if (o1.ctnr_size.compareTo(o2.ctnr_size) <= 0) {
								if (o1.ctnr_size.compareTo(o2.ctnr_size) == 0) {
									if (o1.ctnr_high.compareTo(o2.ctnr_high) <= 0) {
										if (o1.ctnr_high.compareTo(o2.ctnr_high) == 0) {
											if (o1.dem_code_desc.compareTo(o2.dem_code_desc) <= 0) {
												if (o1.dem_code_desc.compareTo(o2.dem_code_desc) == 0) {
													if (o1.free_day.compareTo(o2.free_day) <= 0) {
														if (o1.free_day.compareTo(o2.free_day) == 0) {
															result = 0;
														}else{
															result = -1;
														}
													}
												}else{
													result = -1;
												}
											}
										}else{
											result = -1;
										}
									}
								}else{
									result = -1;
								}
							}else{
								result = 1;
							}
						
							return result;
						}
					});

				} catch (JSONException e) {
					// A parse failure keeps the entries gathered so far, but they stay unsorted
					// because the sort is skipped.
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The return value goes unused; the fields details and chargeAndRate carry the data to
			// onPostExecute.
			return null;

		}
	}
}
