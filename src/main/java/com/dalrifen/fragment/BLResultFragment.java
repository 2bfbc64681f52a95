/*
 * Looks up B/L and D/O issue records for one vessel and lists them on screen. onCreateView reads
 * the query values from the fragment arguments and binds the views. onActivityCreated then sets
 * the localized title and starts GetResult. Its background step sends one HTTP GET covering the
 * last five days and parses the JSON reply into BLResult objects. Back on the UI thread, the
 * parsed list either fills linearLayout with one inflated row per record through updateResult or,
 * when empty, reveals the no-data panel.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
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
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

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

public class BLResultFragment extends BaseFragment{
	public static final String TAG = "BLResultFragment";
	/**
	 * Each of these four values becomes one query parameter in doInBackground: vesselName goes to
	 * q_vessel, placeRName to q_plr, placeLName to q_place_code and voyageValue to q_voy.
	 */
	String vesselName, placeRName = "", placeLName = "", voyageValue = "";
	TextView vessel;
	LinearLayout linearLayout;
	RelativeLayout nodataLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// "vessel_name" is read without a containsKey check, so the arguments must carry it. The
		// other three keys are optional, and their fields stay empty (any value) when absent.
		vesselName = getArguments().getString("vessel_name");
		if(getArguments().containsKey("placeR_name"))
			placeRName = getArguments().getString("placeR_name");
		if(getArguments().containsKey("placeL_name"))
			placeLName = getArguments().getString("placeL_name");
		if(getArguments().containsKey("voyage"))
			voyageValue = getArguments().getString("voyage");
		View rootView = inflater.inflate(R.layout.fragment_bl_bl, null);
		topView = (FragmentTopView) rootView.findViewById(R.id.topView);
		footView = (FragmentFooterView) rootView.findViewById(R.id.footer);
		vessel = (TextView) rootView.findViewById(R.id.vessel_input);
		linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		nodataLayout = (RelativeLayout) rootView.findViewById(R.id.no_data_layout);
		vessel.setText(vesselName);
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			topView.setTitle("B/L & D/O ISSUE DATE");
		else 
			topView.setTitle("進出口發單領單");
		// This runs after onCreateView, so linearLayout and nodataLayout, where GetResult's
		// outcome ends up, are already bound.
		new GetResult().execute();
	}

	/**
	 * onPreExecute shows a blocking dialog and doInBackground fills results off the UI thread.
	 * onPostExecute then reads that field rather than its String argument, which is always null.
	 */
	class GetResult extends AsyncTask<String, Void, String>{
		ProgressDialog progress;
		HttpResponse response;
		LinkedList<BLResult> results = new LinkedList<BLResult>();
		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}
		@Override  
		public void onPostExecute(String result) {
			// A fragment detached while the request ran has no activity, so returning here keeps
			// the inflater and language lookup from running without one.
			if (getActivity() == null)
				return;
			if(results.size() == 0){
				showNoData();
			}else{
				updateResult(results);
			}
			if (progress != null) {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}
		}
		/**
		 * Builds a yyyyMMdd date offset by whole days from today. Calendar is lenient, so the day
		 * overflows into the neighbouring month. For example, on the 2nd of a month an offset of
		 * -5 sets the day to -3, which rolls back to the previous month's fourth-to-last day.
		 */
		public String getDate(int offset){
			 Calendar cal=Calendar.getInstance();
			 TimeZone tz = TimeZone.getDefault();
			 cal.setTimeZone(tz);
			 cal.set(Calendar.DATE, cal.get(Calendar.DATE) + offset);
			 int resultYear = cal.get(Calendar.YEAR);
			 int resultMonth = cal.get(Calendar.MONTH);
			 int resultDay = cal.get(Calendar.DATE);
			 // MONTH is zero-based, hence the +1, and %02d pads to two digits, so month index 2
			 // and day 7 give the year followed by "0307".
			 return String.valueOf(resultYear) + String.format("%02d", resultMonth + 1) + String.format("%02d", resultDay);
		}
		@Override
		protected String doInBackground(String... params){
			String path = server() + "/release/api.jsp?format=json&api=bl_release";
			path += "&q_vessel="+Uri.encode(vesselName);
			path +=	"&q_plr="+Uri.encode(placeRName);
			path +=	"&q_place_code="+Uri.encode(placeLName);
			path += "&q_voy="+Uri.encode(voyageValue);
			// The range spans six calendar days, from five days before today through today, in the
			// device's default time zone.
			path += "&q_date_s="+getDate(-5);
			path += "&q_date_e="+getDate(0);
			// Uri.encode already escapes spaces in the parameter values, so this replace only
			// affects spaces in the server() prefix.
			path = path.replace(" ", "%20");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(path);
			try {
				// On a protocol or I/O failure the exception is only logged and response stays
				// null. No records are parsed, and the user sees the no-data panel.
				response = httpClient.execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(response != null){
				try {
					JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity()));
					// The loop trusts count rather than the array length. If datas holds fewer
					// entries, or any entry lacks one of the thirteen keys, a JSONException ends
					// parsing in the catch below, and the rows added so far are still shown.
					int count = object.getInt("count");
					for(int i = 0; i < count; i++){
						JSONArray array = object.getJSONArray("datas");
						JSONObject container = array.getJSONObject(i);
						BLResult result = new BLResult();
						result.port_order_num = container.getString("port_order_num");
						result.actual_voyage = container.getString("actual_voyage");
						result.port = container.getString("port");
						result.ob_date = container.getString("ob_date");
						result.remark = container.getString("remark");
						result.pic = container.getString("pic");
						result.issue_date = container.getString("issue_date");
						result.port_local_name = container.getString("port_local_name");
						result.plr_local_name = container.getString("plr_local_name");
						result.plr = container.getString("plr");
						result.voyage = container.getString("voyage");
						result.ex_rate = container.getString("ex_rate");
						result.vessel_name_e = container.getString("vessel_name_e");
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
			return null;
		}
	}
	/**
	 * Holder for one record, each field named after the JSON key it is read from; updateResult
	 * displays six of the thirteen.
	 */
	class BLResult{
		String port_order_num;
		String actual_voyage;
		String port;
		String ob_date;
		String remark;
		String pic;
		String issue_date;
		String port_local_name;
		String plr_local_name;
		String plr;
		String voyage;
		String ex_rate;
		String vessel_name_e;
	}
	
	/**
	 * Appends one item_bl_issue_result row per record in list order. Existing children of
	 * linearLayout are kept, so each call adds to what is already there.
	 */
	private void updateResult(LinkedList<BLResult> results){
		
		for(BLResult result : results){
			View child = LayoutInflater.from(getActivity()).inflate(R.layout.item_bl_issue_result, null);
			TextView voyage = (TextView) child.findViewById(R.id.voyage_input);
			TextView plr = (TextView) child.findViewById(R.id.plr_input);
			TextView board = (TextView) child.findViewById(R.id.board_input);
			TextView rate = (TextView) child.findViewById(R.id.rate_input);
			TextView issue = (TextView) child.findViewById(R.id.issue_input);
			TextView doc = (TextView) child.findViewById(R.id.doc_input);
			
			voyage.setText(result.voyage);
			plr.setText(result.plr_local_name);
			board.setText(result.ob_date);
			rate.setText(result.ex_rate);
			issue.setText(result.issue_date);
			doc.setText(result.pic);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, so the gap between rows is 20 px regardless of
			// screen density.
			lp.bottomMargin = 20;
			child.setLayoutParams(lp);
			linearLayout.addView(child);
		}
	}
	
	@Override
	protected void show() {
	}
	@Override
	protected void hide() {
	}
	
	/**
	 * Only reveals the panel and sets its localized text. onPostExecute calls this solely when no
	 * records were parsed, so linearLayout has no rows to hide.
	 */
	private void showNoData(){
		nodataLayout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) nodataLayout.findViewById(R.id.textView1);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			textView.setText("No Data");
		else 
			textView.setText("查無資料");
	}
}
