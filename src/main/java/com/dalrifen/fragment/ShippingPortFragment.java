/*
 * Shows the shipping schedules between an origin port and a destination port that come in the
 * fragment arguments. onCreateView reads the codes and names, inflates the layout and fills the
 * from and to labels. onActivityCreated then starts GetResult, which fetches and parses the
 * schedule on a background thread into the shared results field. Back on the UI thread,
 * onPostExecute either adds one card per result to linearLayout or reveals the no-data layout. The
 * lifecycle runs onCreateView before onActivityCreated, so every view the task draws into already
 * exists when it starts.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.FragmentFooterView;
import view.FragmentTopView;

public class ShippingPortFragment extends BaseFragment {
	public static final String TAG="ShippingPortFragment";
	/**
	 * Only the first character of week is sent as the duration, so it must be non-empty when the
	 * task runs.
	 */
	String week;
	String oCountry;
	String oCountry_code;
	String oPort;
	String oPort_code;
	
	String dCountry;
	String dCountry_code;
	String dPort;
	String dPort_code;
	TextView from;
	TextView to;
	/**
	 * Assigned in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
	 * the UI thread sees the finished list.
	 */
	LinkedList<PortResult> results;
	LinearLayout linearLayout;
	RelativeLayout nodataLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// A key missing from the arguments yields null, which appears as "null" in the labels and
		// in the query string.
		oCountry_code = getArguments().getString("origin_1_s_code");
		oPort_code = getArguments().getString("from_1_s_code");
		dCountry_code = getArguments().getString("destination_1_s_code");
		dPort_code = getArguments().getString("to_1_s_code");
		week=getArguments().getString("week_1_s");
		oCountry = getArguments().getString("origin_1_s");
		oPort = getArguments().getString("from_1_s");
		dCountry = getArguments().getString("destination_1_s");
		dPort = getArguments().getString("to_1_s");
	    View view =inflater.inflate(R.layout.fragment_shipping_port, null);
	    topView = (FragmentTopView) view.findViewById(R.id. topView);
	    footView = (FragmentFooterView) view.findViewById(R.id. footer);
	    from=(TextView)view.findViewById(R.id.from_input);
	    from.setText(oPort+", "+oCountry);
	    to=(TextView)view.findViewById(R.id.to_input);
	    to.setText(dPort+", "+dCountry);
	    linearLayout=(LinearLayout)view.findViewById(R.id.linearLayout1);
	    nodataLayout=(RelativeLayout)view.findViewById(R.id.no_data_layout);
	    return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		topView.setTitle("By Port");
		// Runs once per onActivityCreated, after onCreateView has set linearLayout and
		// nodataLayout.
		new GetResult().execute();
	}
	class GetResult extends AsyncTask<String, Void, String>{
		ProgressDialog progress;
		HttpResponse response;
		@Override
		public void onPreExecute() {
			// The "Loading..." dialog stays up until onPostExecute dismisses it.
			progress=ProgressDialog.show(getActivity(), "", "Loading...");
		}
		@Override
		public void onPostExecute(String result) {
			// Once the fragment is detached getActivity returns null, and the fetched rows are
			// dropped without drawing.
			if (getActivity() == null)
				return;
			// An empty list covers both a failed request and an empty "datas" array, and both lead
			// to the no-data view.
			if(results.size()==0){
				showNoData();
			}else{
				updateUI(results);
			}
			if(progress!=null&&progress.isShowing()) progress.dismiss();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String temp=server() + "/skd/api.jsp?format=json&api=qry_by_port";
			temp+="&fm_nation_code="+oCountry_code;
			temp+="&fm_place_code="+oPort_code;
			temp+="&to_nation_code="+dCountry_code;
			temp+="&to_place_code="+dPort_code;
			// Sends just the first character of week, so a week value beginning with 4 sends
			// duration=4; an empty week throws StringIndexOutOfBoundsException.
			temp+="&duration="+week.substring(0, 1);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(temp);
			// A failed request is only logged; response stays null and the empty list created
			// below leads to the no-data view.
			try {
				response = httpclient.execute(httpGet); 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Created before any parsing, so onPostExecute never reads null even when the network
			// call failed.
			results=new LinkedList<PortResult>();
			if(response!=null){
				try {
					// Expects a JSON object with a "datas" array. A missing key makes getString
					// throw, which ends the loop, and results keeps only the rows parsed before
					// it.
					JSONArray datas = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
					for(int i=0;i<datas.length();i++){
						JSONObject child=datas.getJSONObject(i);
						PortResult result=new PortResult();
						result.arr_voyage=child.getString("arr_voyage");
						result.transit_time=child.getString("transit_time");
						result.dept_voyage=child.getString("dept_voyage");
						result.ts_port_name=child.getString("ts_port_name");
						result.arr_date=child.getString("arr_date");
						result.dept_date=child.getString("dept_date");
						result.dept_port_name=child.getString("dept_port_name");
						result.arr_vessel=child.getString("arr_vessel");
						result.arr_port_name=child.getString("arr_port_name");
						result.dept_vessel=child.getString("dept_vessel");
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
	 * Appends one item_shipping_port_result card per result in list order, full width with a
	 * 20-pixel bottom margin. Existing children are not removed first.
	 */
	private void updateUI(LinkedList<PortResult> results){
		for(PortResult result:results){
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_shipping_port_result, null);
			TextView departure_date=(TextView)view.findViewById(R.id.departure_input);
			TextView arrival_date=(TextView)view.findViewById(R.id.arrival_input);
			TextView transit_time=(TextView)view.findViewById(R.id.transit_input);
			TextView text1=(TextView)view.findViewById(R.id.text1);
			TextView text2=(TextView)view.findViewById(R.id.text2);
			TextView text3=(TextView)view.findViewById(R.id.text3);
			TextView text4=(TextView)view.findViewById(R.id.text4);
			TextView text5=(TextView)view.findViewById(R.id.text5);
			TextView text6=(TextView)view.findViewById(R.id.text6);
			
			departure_date.setText(result.dept_date);
			arrival_date.setText(result.arr_date);
			transit_time.setText(result.transit_time);
			text1.setText(result.dept_port_name);
			text2.setText(result.dept_vessel);
			text3.setText(result.dept_voyage);
			text4.setText(result.arr_port_name);
			text5.setText(result.arr_vessel);
			text6.setText(result.arr_voyage);
			
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin=20;
			view.setLayoutParams(params);
			linearLayout.addView(view);
		}
	}
	/**
	 * Holds one row of the by-port reply; each field is copied from the JSON key of the same name.
	 */
	class PortResult{
		String arr_voyage;
		String transit_time;
		String dept_voyage;
		String ts_port_name;
		String arr_date;
		String dept_date;
		String dept_port_name;
		String arr_vessel;
		String arr_port_name;
		String dept_vessel;
	}

    @Override
    protected void show() {
    	
    }
	
    @Override
    protected void hide() {
    }
    /**
     * Reveals the no-data layout, showing English text when the stored language equals LAN_EN and
     * the other message for every other language.
     */
    private void showNoData(){
    	nodataLayout.setVisibility(View.VISIBLE);
    	TextView textView=(TextView)nodataLayout.findViewById(R.id. textView1);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)){
			textView.setText("No Data");
		}else{
			textView.setText("查無資料");
		}
    }
}
