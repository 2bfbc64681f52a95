/*
 * Shows the event history of one container. The number arrives as the "no" argument and is shown
 * at the top. An AsyncTask then fetches the history as JSON, parses it into CargoTrackingCntrNo
 * rows and, back on the UI thread, either appends one inflated row per event to linearLayout or
 * reveals the no-data layout. The task starts from onActivityCreated, after onCreateView has bound
 * the views that onPostExecute writes to.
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
import java.util.Iterator;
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

import view.FragmentTopView;

public class CargoTrackingCntrNoResultFragment extends BaseFragment {

	
	public static final String TAG = CargoTrackingCntrNoResultFragment.class.getSimpleName();
	
	TextView cntr;
	
	LinearLayout linearLayout;
	
	RelativeLayout nodataLayout;
	
	LinkedList<CargoTrackingCntrNo> results;
	
	String cntrNo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		cntrNo = getArguments().getString("no");
		View view = inflater.inflate(R.layout.fragment_cargo_tracking_ctnr, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		cntr = (TextView) view.findViewById(R.id.ctnr_no_input);
		cntr.setText(cntrNo);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		nodataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			topView.setTitle("Cargo Tracking");
		else
			topView.setTitle("貨櫃動態");
		// Started here so that topView and both layouts are already bound when onPostExecute runs;
		// every call of onActivityCreated starts a new request.
		new CargoTrackingCntrNoResult().execute();
	}
	
	private void updateResults(LinkedList<CargoTrackingCntrNo> results)
	{
		this.results = results;
		Iterator<CargoTrackingCntrNo> it = this.results.iterator();
		while(it.hasNext())
		{
			CargoTrackingCntrNo result = it.next();
			// Each event gets its own row with 10-pixel top and bottom margins, appended below any
			// rows already in linearLayout, so a second call would list the events again.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 10;
			params.topMargin = 10;
			// Inflating with a null parent drops the root's layout attributes, which is why
			// explicit LayoutParams are set on the row before it is added.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cargo_tracking_cntr, null);
			TextView dateTime = (TextView) view.findViewById(R.id.date_time_input);
			dateTime.setText(result.ctnr_date);
			TextView event = (TextView) view.findViewById(R.id.event_input);
			event.setText(result.status_name_e);
			TextView location = (TextView) view.findViewById(R.id.location_input);
			location.setText(result.ctnr_depot_name);
			TextView vessel = (TextView) view.findViewById(R.id.vessel_input);
			vessel.setText(result.vessel_name);
			TextView voyage = (TextView) view.findViewById(R.id.voyage_input);
			voyage.setText(result.voy_no);
			view.setLayoutParams(params);
			linearLayout.addView(view);
		}
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
	
	private void showNoData()
	{
		nodataLayout.setVisibility(View.VISIBLE);
		TextView text = (TextView) nodataLayout.findViewById(R.id.textView1);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
			text.setText("No Data");
		else
			text.setText("查無資料");
			
	}
	
	class CargoTrackingCntrNo
	{
		String ctnr_date;
		String status_name_e;
		String ctnr_depot_name;
		String vessel_name;
		String voy_no;
	}
	
	/**
	 * doInBackground fills the results field and onPostExecute decides from that field, not from
	 * its String argument, which doInBackground returns as null.
	 */
	class CargoTrackingCntrNoResult extends AsyncTask<String, Void, String>
	{
		ProgressDialog progress;
		HttpResponse response;
		LinkedList<CargoTrackingCntrNo> results;
        @Override
        public void onPreExecute() {
			progress = ProgressDialog.show(
					CargoTrackingCntrNoResultFragment.this.getActivity(), "",
					"Loading...");
        }

        @Override
        public void onPostExecute(String result) {
        	// If the fragment was detached while the request ran, getActivity() is null and
        	// nothing is drawn, because inflating rows needs the activity.
        	if (getActivity() == null)
        		return;
        	// An empty list covers a failed request, a body that is not JSON, a missing "datas"
        	// key and an empty "datas" array alike.
        	if(results == null || results.size() == 0)
        	{
        		CargoTrackingCntrNoResultFragment.this.showNoData();
        	}
        	else
        	{
        		CargoTrackingCntrNoResultFragment.this.updateResults(results);        		
        	}
        	if(progress != null && progress.isShowing())
        		progress.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {
            // The number is upper-cased and URI-encoded before it becomes the ctnr_no value, so
            // "abc 12" is sent as "ABC%2012".
            String url = server() + "/cargoTrack/api.jsp?format=json&api=cargoTrack_moreHistory&ctnr_no=" + Uri.encode(CargoTrackingCntrNoResultFragment.this.cntrNo.toUpperCase());
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            // A failed request only prints the stack trace; response stays null, parsing is
            // skipped and the empty list leads to the no-data view.
            try {
                response = client.execute(get);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Created before parsing so that onPostExecute gets a non-null list even when the
            // request failed.
            results =  new LinkedList<CargoTrackingCntrNo>();
            String strResult = null;
            if(response != null)
            {
	            try {
		            strResult = EntityUtils.toString(response.getEntity());
		            JSONObject root = new JSONObject(strResult);
		            JSONArray ja = root.getJSONArray("datas");
		            for(int i = 0;i < ja.length(); ++i)
		            {
		            	JSONObject jo = ja.getJSONObject(i);
		            	CargoTrackingCntrNo result = new CargoTrackingCntrNo();
		            	// getString throws JSONException if any of the five keys is absent, which
		            	// ends the loop; events added before that one stay in results and are
		            	// still shown.
		            	result.ctnr_date = jo.getString("ctnr_date");
		            	result.status_name_e = jo.getString("status_name_e");
		            	result.ctnr_depot_name = jo.getString("ctnr_depot_name");
		            	result.vessel_name = jo.getString("vessel_name");
		            	result.voy_no = jo.getString("voy_no");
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
}
