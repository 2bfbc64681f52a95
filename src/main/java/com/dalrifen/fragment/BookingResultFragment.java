/*
 * Shows the bookings for one company account over a date range: the fragment's arguments give the
 * dates, company ID and account sequence, and onActivityCreated starts GetInfoTask. The task
 * requests the booking list from the server off the main thread and parses it into Info objects.
 * In onPostExecute it either shows the no-data panel or passes the list to updateInfoList.
 * updateInfoList stacks one card per booking below the date header, with one row per container
 * entry inside each card. Tapping a row's image opens a dialog with that entry's out and in depot
 * text.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.FragmentFooterView;
import view.FragmentTopView;

public class BookingResultFragment extends BaseFragment {

	public static final String TAG = "BookingResultFragment";
	/**
	 * Next view ID for a booking card: the first card gets 100, then 101 and so on, and each card
	 * is placed below the card with the previous ID.
	 */
	int addLayoutID = 100;

	RelativeLayout mainLayout;
	RelativeLayout dayLayout;
	RelativeLayout nodataLayout;

	/**
	 * ID of the view the next card goes below; it starts as the date header's ID and then follows
	 * the last card added.
	 */
	int underLayoutID;

	String from;
	String to;
	String companyID;
	String accountSeq;

	LinkedList<Info> infos;

	TextView dayText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment must be created with arguments holding these four keys; from and to are
		// used below without a null check.
		from = getArguments().getString("date_from");
		to = getArguments().getString("date_to");
		companyID = getArguments().getString("company_id");
		accountSeq = getArguments().getString("user_account_seq");

		View v = inflater.inflate(R.layout.fragment_booking_result, null);

		topView = (FragmentTopView) v.findViewById(R.id.topView);
		footView = (FragmentFooterView) v.findViewById(R.id.footer);
		dayText = (TextView)v.findViewById(R.id.day_input);
		dayText.setText(from+"-"+to);
		
		
		mainLayout = (RelativeLayout) v.findViewById(R.id.container);
		dayLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		nodataLayout = (RelativeLayout) v.findViewById(R.id.no_data_layout);
		
		underLayoutID = dayLayout.getId();

		// Slashes are stripped only after the header text is set, so the header shows the dates as
		// given while the query gets them without slashes.
		from = from.replace("/", "");
		to = to.replace("/", "");

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			topView.setTitle("Booking");
		} else {
			topView.setTitle("訂艙查詢");
		}

		// The result comes back in onPostExecute on the main thread, which either fills the list
		// or shows the no-data panel.
		new GetInfoTask().execute();
		
	}

	/**
	 * Builds one card per Info and stacks them in mainLayout with RelativeLayout BELOW rules. The
	 * chain of IDs lives in addLayoutID and underLayoutID, so a second call would stack its cards
	 * below the first set.
	 */
	private void updateInfoList(LinkedList<Info> list) {
		
		infos = list;

		for (final Info info : infos) {

			View detailLayout = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_booking_result_detail, null);

			detailLayout.setId(addLayoutID);

			TextView vessel = (TextView) detailLayout
					.findViewById(R.id.vessel_input);
			TextView voyage = (TextView) detailLayout
					.findViewById(R.id.voyage_input);
			TextView bookNo = (TextView) detailLayout
					.findViewById(R.id.bookNo_input);
			TextView placeOfR = (TextView) detailLayout
					.findViewById(R.id.placeR_input);
			TextView placeOfD = (TextView) detailLayout
					.findViewById(R.id.placeD_input);
			TextView so = (TextView) detailLayout.findViewById(R.id.so_input);
			TextView etd = (TextView) detailLayout.findViewById(R.id.etd_input);
			TextView eta = (TextView) detailLayout.findViewById(R.id.eta_input);
			TextView status = (TextView) detailLayout
					.findViewById(R.id.status_input);
			TextView remark = (TextView) detailLayout
					.findViewById(R.id.smark_input);

			RelativeLayout typeLayout = (RelativeLayout) detailLayout
					.findViewById(R.id.relativeLayout3);

			LinearLayout marginLayout = (LinearLayout) detailLayout
					.findViewById(R.id.linearLayout1);

			int underTypeID = marginLayout.getId();
			// Row IDs restart at 200 for every card, but all rows of a card are added to that
			// card's typeLayout, and BELOW rules refer to siblings in the same parent.
			int viewID = 200;

			vessel.setText(info.vessel);
			voyage.setText(info.voyage);
			bookNo.setText(info.bookNo);
			placeOfR.setText(info.placeOfR);
			placeOfD.setText(info.placeOfD);
			so.setText(info.so);
			etd.setText(info.etd);
			eta.setText(info.eta);
			status.setText(info.status);
			remark.setText(info.remark);

			// One row per container entry; an empty entry list gives a card with no rows.
			for (int i = 0; i < info.types.size(); i++) {

				String[] type = info.types.get(i);

				View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_type, null);

				view.setId(viewID);

				TextView ctnr = (TextView) view.findViewById(R.id.ctnr);
				TextView qty = (TextView) view.findViewById(R.id.qty);
				TextView clas = (TextView) view.findViewById(R.id.clas);
				TextView un = (TextView) view.findViewById(R.id.un_code);
				ImageView go = (ImageView) view.findViewById(R.id.imageView1);

				// Slots 0 to 3 fill the row's four text fields in order, while slots 4 and 5 are
				// kept for the depot dialog.
				ctnr.setText(type[0]);
				qty.setText(type[1]);
				clas.setText(type[2]);
				un.setText(type[3]);
				
				// The final copy of the index lets the listener look up this row's entry at click
				// time.
				final int position = i;
				
				go.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDepotDialog(info.types.get(position));
					}
				});

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);

				// The first row goes under marginLayout, and each later row goes under the row
				// before it through underTypeID.
				lp.addRule(RelativeLayout.BELOW, underTypeID);
				lp.addRule(RelativeLayout.ALIGN_LEFT, marginLayout.getId());
				lp.addRule(RelativeLayout.ALIGN_RIGHT, marginLayout.getId());
				lp.setMargins(10, 20, 10, 20);

				view.setLayoutParams(lp);
				view.setMinimumHeight(40);

				typeLayout.addView(view);

				underTypeID = viewID;

				viewID++;
			}

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 20, 20, 20);
			// The first card goes under the date header, and each later card goes under the
			// previous card.
			lp.addRule(RelativeLayout.BELOW, underLayoutID);

			detailLayout.setLayoutParams(lp);

			mainLayout.addView(detailLayout);

			underLayoutID = addLayoutID;

			addLayoutID++;
		}
	}
	
	/**
	 * Adds the out-depot text (slot 4) and the in-depot text (slot 5) as plain left-aligned
	 * TextViews into the dialog layout's two containers. Each text is a depot name and address
	 * joined by one space.
	 */
	private void showDepotDialog(String[] type){
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity(),AlertDialog.THEME_HOLO_LIGHT);

		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_booking_depot, null);

		LinearLayout outDepot = (LinearLayout) dialogView
				.findViewById(R.id.linearLayout1);
		LinearLayout inDepot = (LinearLayout) dialogView
				.findViewById(R.id.linearLayout2);

		TextView outText = new TextView(getActivity());
		outText.setText(type[4]);
		outText.setGravity(Gravity.LEFT);
		outDepot.addView(outText);

		TextView inText = new TextView(getActivity());
		inText.setText(type[5]);
		inText.setGravity(Gravity.LEFT);
		inDepot.addView(inText);

		dialogBuilder.setView(dialogView);
		
		AlertDialog dialog = dialogBuilder.create();
		// The window background is cleared after create() so that only the inflated layout's own
		// background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		
	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

	/**
	 * Called when the fetch yielded no bookings; the message text follows the stored language
	 * setting.
	 */
	private void showNoData(){
		
		nodataLayout.setVisibility(View.VISIBLE);
		
		TextView text = (TextView)nodataLayout.findViewById(R.id.textView1);
		
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			text.setText("No Data");
		} else {
			text.setText("查無資料");
		}
		
	}
	
	/**
	 * Fills its own list, which is separate from the fragment's infos field, and hands it over in
	 * onPostExecute. The String result is always null and is not read.
	 */
	class GetInfoTask extends AsyncTask<String, Void, String> {

		HttpResponse response;
		LinkedList<Info> infos = new LinkedList<BookingResultFragment.Info>();

		ProgressDialog progress;

		@Override
		public void onPreExecute() {

			progress = ProgressDialog
					.show(getActivity(), "", "Loading...");

		}

		@Override
		public void onPostExecute(String string) {
			// Skips all UI work if the fragment was detached while the request ran.
			if (getActivity() == null)
				return;

			// An empty list covers a failed request, a parse error before the first booking, and a
			// reply with no bookings alike.
			if (infos.size() == 0){
				showNoData();
			}else{
				updateInfoList(infos);
			}
			
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			String url_select = server() + "/booking/api.jsp?api=qry_booking&format=json&company_id="
					+ companyID
					+ "&user_account_seq="
					+ accountSeq
					+ "&date_from=" + from + "&date_to=" + to;

			Log.e("momo", "hello:" + url_select);
			// Only spaces are escaped; the argument values are appended to the query as they are.
			url_select = url_select.replace(" ", "%20");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url_select);

			try {
				response = httpClient.execute(httpGet);

			} catch (ClientProtocolException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

			// response stays null if execute threw, so nothing is parsed and the list stays empty.
			if (null != response) {
				try {
					// A booking is added only after all its fields parse. A JSONException ends the
					// whole loop, but bookings already added are kept and shown.
					JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray array = obj.getJSONArray("datas");
					for (int i = 0; i < array.length(); i++) {
						JSONObject container = array.getJSONObject(i);
						Info info = new Info();
						info.vessel = container.getString("vsl_name");
						info.voyage = container.getString("voy");
						info.bookNo = container.getString("book_no");

						info.placeOfR = container.getString("plr");
						info.placeOfD = container.getString("pld");
						info.so = container.getString("so_no");
						info.etd = container.getString("etd");
						info.eta = container.getString("eta");

						info.types = new LinkedList<String[]>();

						JSONArray typeArray = container.getJSONArray("ctnrList");

						for (int j = 0; j < typeArray.length(); j++) {

							// Slots 4 and 5 each join a depot name and address with a space, for
							// example "A" and "B" become "A B".
							String[] type = new String[6];

							type[0] = typeArray.getJSONObject(j).getString(
									"ctnr_qty");
							type[1] = typeArray.getJSONObject(j).getString(
									"book_vans");
							type[2] = typeArray.getJSONObject(j).getString(
									"imdg_code");
							type[3] = typeArray.getJSONObject(j).getString(
									"un_code");
							type[4] = typeArray.getJSONObject(j).getString(
									"out_depot_name")+" "+typeArray.getJSONObject(j).getString(
											"out_depot_address");
							type[5] = typeArray.getJSONObject(j).getString(
									"in_depot_name")+" "+typeArray.getJSONObject(j).getString(
											"in_depot_address");

							info.types.add(type);
						}

						info.status = container.getString("status_code");
						info.remark = container.getString("status_value");

						infos.add(info);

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

	/**
	 * Holds one booking's display strings read from the JSON in doInBackground; types holds one
	 * six-slot array per container entry.
	 */
	class Info {

		String vessel;
		String voyage;
		String bookNo;
		String placeOfR;
		String placeOfD;
		String so;
		String etd;
		String eta;

		LinkedList<String[]> types;

		String status;
		String remark;
	}

}
