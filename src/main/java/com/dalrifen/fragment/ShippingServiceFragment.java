/*
 * Shows a service's schedule as one card per vessel voyage, each listing the places called at with
 * their two times. GetResult runs two requests in turn on a background thread. The first fills
 * orderResult with the service's place codes in server order. The second fetches the voyages, and
 * each voyage's per-place times are lined up against that order. Both lists belong to the task, so
 * each run starts empty. onPostExecute then draws the cards through updateUI or shows the no-data
 * layout.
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

public class ShippingServiceFragment extends BaseFragment {
	public static final String TAG="ShippingServiceFragment";
	String area;
	String srv_name;
	String srv_code;
	String bound;
	String week_2_s;
	
	TextView serviceName;
	LinearLayout linearLayout;
	RelativeLayout nodataLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// Each getString returns null when its key is missing, and null values show as "null" in
		// the header and the query.
		area = getArguments().getString("zone_2_s");
		srv_name = getArguments().getString("srv_name");
		srv_code = getArguments().getString("srv_code");
		bound= getArguments().getString("bound");
		// Only its first character is used as the duration in both requests, so it must be
		// non-empty.
		week_2_s=getArguments().getString("week_2_s");
	    View view =inflater.inflate(R.layout.fragment_shipping_service, null);
	    
	    serviceName=(TextView)view.findViewById(R.id. service_name);
	    topView = (FragmentTopView) view.findViewById(R.id. topView);
	    footView = (FragmentFooterView) view.findViewById(R.id. footer);
	    linearLayout=(LinearLayout)view.findViewById(R.id.linearLayout1);
	    nodataLayout=(RelativeLayout)view.findViewById(R.id.no_data_layout);
	    // Header combines name and bound, e.g. srv_name "X" and bound "E" give "X (E)".
	    serviceName.setText(srv_name+" ("+bound+")");
	    
	    return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		topView.setTitle("By Service");
		new GetResult().execute();
	}
	class GetResult extends AsyncTask<String, Void, String>{
		ProgressDialog progress;
		HttpResponse response;
		/**
		 * One ServerResult per voyage in the second reply, in reply order.
		 */
		LinkedList<ServerResult> results=new LinkedList<ShippingServiceFragment.ServerResult>();
		/**
		 * Place codes from the first reply; the index of each code sets the row order of every
		 * voyage's table.
		 */
		LinkedList<String> orderResult=new LinkedList<String>();
		@Override
		public void onPreExecute() {
		}
		@Override
		public void onPostExecute(String result) {
			// A detached fragment has no activity, so the results are dropped without drawing.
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
			String temp=server() + "/skd/api.jsp?format=json&api=list_service_place";
			temp+="&bound="+bound;
			temp+="&srv_code="+srv_code;
			temp+="&duration="+week_2_s.substring(0, 1);
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(temp);
			try {
				response = httpclient.execute(httpGet); 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// If this request fails, orderResult stays empty, every voyage gets an empty map, and
			// its card shows only vessel and voyage.
			if(response!=null){
				try {
					JSONObject jsonRoot = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray datas=jsonRoot.getJSONArray("datas");
					for(int i=0;i<datas.length();i++){
						JSONObject child=datas.getJSONObject(i);
						String place_code=child.getString("place_code");
						// The value is discarded, but a missing place_name still throws and stops
						// the loop.
						child.getString("place_name");
						orderResult.add(place_code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			temp=server() + "/skd/api.jsp?format=json&api=qry_by_service";
			temp+="&bound="+bound;
			temp+="&srv_code="+srv_code;
			temp+="&duration="+week_2_s.substring(0, 1);
			httpclient = new DefaultHttpClient();
			httpGet = new HttpGet(temp);
			// The first reply is already read; a failed second request must not parse it again.
			response = null;
			try {
				response = httpclient.execute(httpGet); 
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(response!=null){
				try {
					JSONObject jsonRoot = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray datas=jsonRoot.getJSONArray("datas");
					for(int i=0;i<datas.length();i++){
						JSONObject child=datas.getJSONObject(i);
						ServerResult result=new ServerResult();
						result.vsl_name=child.getString("vsl_name");
						result.voyage=child.getString("voyage");
						result.map=new LinkedHashMap<String, String[]>();
						// One {etd, eta} slot per known place, prefilled with empty strings so
						// places the voyage does not call at can be dropped below.
						ArrayList<String[]> times=new ArrayList<String[]>(orderResult.size());
						for(int k=0;k<orderResult.size();k++){
							times.add(new String[]{"",""});
						}
						// Every key other than vsl_name and voyage is taken as a place code whose
						// value must be a JSON object. A non-object value throws and ends parsing
						// of all later voyages. Keys not in orderResult are ignored.
						Iterator<String> it=child.keys();
						while(it.hasNext()){
							String key=it.next();
							if(!key.equalsIgnoreCase("vsl_name")&&!key.equalsIgnoreCase("voyage")){
								JSONObject jsonObject = child.getJSONObject(key);
								// optString gives an empty string when etd or eta is absent.
								String etd=jsonObject.optString("etd");
								String eta=jsonObject.optString("eta");
								for(int j=0;j<orderResult.size();j++){
									// Place codes match case-sensitively, while vsl_name and
									// voyage above are skipped without regard to case.
									if(key.equals(orderResult.get(j))){
										times.set(j, new String[]{etd,eta});
										break;
									}
								}
							}
						}
						//清楚空data
						for(int j=0;j<times.size();j++){
							// A slot is dropped when its etd is empty, even if eta is set.
							// Example: orderResult [A, B, C], reply has B {etd "d1", eta "a1"} and
							// C {etd "", eta "a2"}; times becomes [{"",""}, {"d1","a1"},
							// {"","a2"}], so map holds only B.
							if(!times.get(j)[0].isEmpty()){
								result.map.put(orderResult.get(j), times.get(j));
							}
						}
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
	 * Inflates one card per voyage and one table row per map entry. The rows follow the map's
	 * insertion order, which is the orderResult order. Each card gets 20-pixel top and bottom
	 * margins.
	 */
	private void updateUI(LinkedList<ServerResult> results){
		for(ServerResult result:results){
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.item_shipping_service_result, null);
			TextView vessel_input=(TextView)view.findViewById(R.id.vessel_input);
			TextView voyage_input=(TextView)view.findViewById(R.id.voyage_input);
			TableLayout tableLayout=(TableLayout)view.findViewById(R.id.tableLayout1);
			
			vessel_input.setText(result.vsl_name);
			voyage_input.setText(result.voyage);
			
			Iterator<String> it=result.map.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				View tableRow=LayoutInflater.from(getActivity()).inflate(R.layout.tablerow_shipping_service, null);
				TextView text1=(TextView)tableRow.findViewById(R.id.text1);
				TextView text2=(TextView)tableRow.findViewById(R.id.text2);
				TextView text3=(TextView)tableRow.findViewById(R.id.text3);
				
				// The row shows date[1] (eta) in text2 before date[0] (etd) in text3, the reverse
				// of the order they are stored in.
				String[] date=result.map.get(key);
				text1.setText(key);
				text2.setText(date[1]);
				text3.setText(date[0]);
				
				tableLayout.addView(tableRow);
			}
			
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=20;
			params.bottomMargin=20;
			view.setLayoutParams(params);
			linearLayout.addView(view);
		}
	}

	/**
	 * map links a place code to {etd, eta}; as a LinkedHashMap it keeps the order in which
	 * doInBackground inserted the codes.
	 */
	class ServerResult{
		String vsl_name;
		String voyage;
		LinkedHashMap<String, String[]> map;
	}
	
    @Override
    protected void show() {
    	
    }
	
    @Override
    protected void hide() {
    }
	
    /**
     * English text is shown only when the stored language equals LAN_EN; any other language gets
     * the other message.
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
