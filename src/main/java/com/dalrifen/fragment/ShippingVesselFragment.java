/*
 * Shows the port calls of one vessel over a chosen duration. onCreateView reads the vessel name,
 * code and week from the arguments and labels the screen. onActivityCreated starts GetResult,
 * which queries the schedule by vessel code on a background thread and parses each entry of
 * "datas" into a VesselResult. onPostExecute then draws one card per port call with its place, two
 * voyage numbers and the arrival and departure date-times, or shows the no-data layout when
 * nothing was parsed.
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

public class ShippingVesselFragment extends BaseFragment {
	public static final String TAG="ShippingVesselFragment";
	String vessel_name;
	String vessel_code;
	/**
	 * Only the first character becomes the duration parameter, so an empty week throws
	 * StringIndexOutOfBoundsException in doInBackground.
	 */
	String week;
	TextView vessel;
	LinearLayout linearLayout;
	RelativeLayout nodataLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		vessel_name=getArguments().getString("vessel_3_name");
		vessel_code=getArguments().getString("vessel_3_s");
		week=getArguments().getString("week_3_s");
	    View view =inflater.inflate(R.layout.fragment_shipping_vessel, null);
	    topView = (FragmentTopView) view.findViewById(R.id. topView);
	    footView = (FragmentFooterView) view.findViewById(R.id. footer);
	    vessel=(TextView)view.findViewById(R.id.vessel_name);
	    linearLayout=(LinearLayout)view.findViewById(R.id.linearLayout1);
	    nodataLayout=(RelativeLayout)view.findViewById(R.id.no_data_layout);
	    
	    // vessel_name comes straight from the arguments; when the key is missing the label reads
	    // "null".
	    vessel.setText(vessel_name);
	    return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		topView.setTitle("By Vessel");
		new GetResult().execute();
	}
	class GetResult extends AsyncTask<String, Void, String>{
		ProgressDialog progress;
		HttpResponse response;
		/**
		 * Created with the task, so it is never null in onPostExecute even if the request fails.
		 */
		LinkedList<VesselResult> results=new LinkedList<VesselResult>();
		@Override
		public void onPreExecute() {
			progress=ProgressDialog.show(getActivity(), "", "Loading...");
		}
		@Override
		public void onPostExecute(String result) {
			// After detachment getActivity is null and the parsed rows are not drawn.
			if (getActivity() == null)
				return;
			if(results.size()==0){
				showNoData();
			}else{
				updateUI(results);
			}
			if(progress!=null&&progress.isShowing()) progress.dismiss();
		}
		@Override
		protected String doInBackground(String... arg0) {
			String temp=server() + "/skd/api.jsp?format=json&api=qry_by_vsl";
			temp+="&vsl_code="+vessel_code;
			// For example, a week value starting with 2 sends duration=2.
			temp+="&duration="+week.substring(0, 1);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(temp);
			// Failures here are dropped without logging; response stays null, the list stays empty
			// and the no-data view appears.
			try {
				response = httpclient.execute(httpGet); 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			if(response!=null){
				try {
					// Every field is read with getString, so one entry missing any key throws and
					// ends the loop, keeping only the entries before it.
					JSONObject jsonObject = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray datas = jsonObject.getJSONArray("datas");
					for(int i=0;i<datas.length();i++){
						JSONObject child=datas.getJSONObject(i);
						VesselResult result=new VesselResult();
						result.place_name_e=child.getString("place_name_e");
						result.i_voy_no=child.getString("i_voy_no");
						result.status=child.getString("status");
						result.s_dep_time=child.getString("s_dep_time");
						result.s_dep_date=child.getString("s_dep_date");
						result.s_bth_time=child.getString("s_bth_time");
						result.s_bth_date=child.getString("s_bth_date");
						result.s_arr_time=child.getString("s_arr_time");
						result.s_arr_date=child.getString("s_arr_date");
						result.rtrip_code=child.getString("rtrip_code");
						result.place_code=child.getString("place_code");
						result.e_voy_no=child.getString("e_voy_no");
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
	 * Each card joins date and time with a space, e.g. s_arr_date "D" and s_arr_time "T" give "D
	 * T". Cards are full width with 20-pixel top and bottom margins, appended after any existing
	 * children.
	 */
	private void updateUI(LinkedList<VesselResult> results){
		for(VesselResult result:results){
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_shipping_vessel_result, null);
			TextView places=(TextView)view.findViewById(R.id.place_name);
			TextView origin=(TextView)view.findViewById(R.id.text2);
			TextView origin_date=(TextView)view.findViewById(R.id.text3);
			TextView goal_voyage=(TextView)view.findViewById(R.id.text5);
			TextView goal_date=(TextView)view.findViewById(R.id.text6);
			
			places.setText(result.place_name_e);
			origin.setText(result.i_voy_no);
			origin_date.setText(result.s_arr_date+" "+result.s_arr_time);
			goal_voyage.setText(result.e_voy_no);
			goal_date.setText(result.s_dep_date+" "+result.s_dep_time);
			
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=20;
			params.bottomMargin=20;
			view.setLayoutParams(params);
			linearLayout.addView(view);
		}
	}
	
	/**
	 * One port call from the reply; each field is copied from the JSON key of the same name.
	 */
	class VesselResult{
		String place_name_e;
		String i_voy_no;
		String status;
		String s_dep_time;
		String s_dep_date;
		String s_bth_time;
		String s_bth_date;
		String s_arr_time;
		String s_arr_date;
		String rtrip_code;
		String place_code;
		String e_voy_no;
	}
	
    @Override
    protected void show() {
    	
    }
	
    @Override
    protected void hide() {
    }
    /**
     * Makes the no-data layout visible and picks English text only for LAN_EN, the other message
     * otherwise.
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
