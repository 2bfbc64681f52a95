/*
 * Lists the containers found for the number passed in the fragment's arguments under "no".
 * onActivityCreated starts GetCargoTrackingBookNo, which requests cargoTrack_list from server()
 * and turns each entry of the reply's "datas" array into a CargoTrackingBookNoResult.
 * onPostExecute then either shows the no-data panel or adds one row per result to linearLayout.
 * Each row's arrow passes its container number to CallbackListener.showCargoTrackingCntrNoResult
 * on the hosting activity, which must implement that interface.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import view.FragmentTopView;

public class CargoTrackingBookNoResultFragment extends BaseFragment{
	public final static String TAG="CargoTrackingBookNoResultFragment";
	String bookNo;
	TextView bookNoInput;
	LinearLayout linearLayout;
	RelativeLayout nodataLayout;
	private CallbackListener listener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must be set before the view is created, since getArguments() returning
		// null would throw here.
		bookNo=getArguments().getString("no");
		View v=inflater.inflate(R.layout.fragment_cargo_tracking_bookno, null);
		topView = (FragmentTopView) v.findViewById(R.id.topView);
		bookNoInput=(TextView) v.findViewById(R.id.book_no_input);
		linearLayout=(LinearLayout) v.findViewById(R.id.linearLayout1);
		nodataLayout=(RelativeLayout) v.findViewById(R.id.no_data_layout);
		bookNoInput.setText(bookNo);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the hosting activity does not implement CallbackListener.
		listener=(CallbackListener) getActivity();
		if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
			topView.setTitle("Cargo Tracking");
		}else {
			topView.setTitle("貨櫃動態");
		}
		// A new request is started every time the activity is created, and its rows are appended
		// to linearLayout.
		new GetCargoTrackingBookNo().execute();
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
	
	class GetCargoTrackingBookNo extends AsyncTask<String, Void, String>{
		ProgressDialog progress;
		HttpResponse response;
		/**
		 * Starts empty, so any failed request or parse leaves it empty and leads to the no-data
		 * panel.
		 */
		LinkedList<CargoTrackingBookNoResult> results=new LinkedList<CargoTrackingBookNoResult>();
		int count;
		public void onPreExecute() {
			progress=ProgressDialog.show(getActivity(), "", "Loading...");
		}
		public void onPostExecute(String string) {
			if (getActivity() == null)
				return;
			// Zero results covers a network failure, a reply that cannot be parsed, and a reply
			// with no entries alike.
			if (results.size()==0) {
				showNoData();
			}else {
				update(results);
			}
			if (progress!=null&&progress.isShowing()) {
				progress.dismiss();
			}
		}
		protected String doInBackground(String... params) {
			String URL = server() + "/cargoTrack/api.jsp?"
					+ "format=json&api=cargoTrack_list&bl_no="+Uri.encode(bookNo);
					URL=URL.replace(" ", "%20");
					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(URL);
					try {
						response = client.execute(httpGet);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(response!=null){
						try {
							// A missing "datas" or "count" throws before the loop, so no entry is
							// added.
							JSONObject jObj=new	JSONObject(EntityUtils.toString(response.getEntity()));
							JSONArray jarray=jObj.getJSONArray("datas");
							count=jObj.getInt("count");
							for(int i=0;i<jarray.length();i++){
								JSONObject object=jarray.getJSONObject(i);
								// Each of the twelve keys is required: getString throws
								// JSONException on a missing one, which ends the loop but keeps
								// the entries already added, so those are still shown.
								CargoTrackingBookNoResult temp=new CargoTrackingBookNoResult();
								temp.vsl_code=object.getString("vsl_code");
								temp.pay_at=object.getString("pay_at");
								temp.seal_no=object.getString("seal_no");
								temp.vessel_name=object.getString("vessel_name");
								temp.voy_no=object.getString("voy_no");
								temp.ctnr_no=object.getString("ctnr_no");
								temp.ctnr_date=object.getString("ctnr_date");
								temp.vslExist=object.getString("vslExist");
								temp.bl_no=object.getString("bl_no");
								temp.status_name_e=object.getString("status_name_e");
								temp.ctnr_status=object.getString("ctnr_status");
								temp.ctnr_depot_name=object.getString("ctnr_depot_name");
								results.add(temp);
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
	 * Runs on the UI thread from onPostExecute and adds one inflated row per result, with 10-pixel
	 * margins above and below.
	 */
	private void update(LinkedList<CargoTrackingBookNoResult> results){
		for (final CargoTrackingBookNoResult result : results) {
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin=10;
			layoutParams.topMargin=10;
			View v=LayoutInflater.from(getActivity()).inflate(R.layout.item_bookno_result, null);
			TextView cntrNo=(TextView) v.findViewById(R.id.cntr_no);
			ImageView go=(ImageView) v.findViewById(R.id.imageView1);
			cntrNo.setText(result.ctnr_no);
			// The loop variable is final so each row's click listener keeps its own result.
			go.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.showCargoTrackingCntrNoResult(result.ctnr_no);
				}
			});
			v.setLayoutParams(layoutParams);
			linearLayout.addView(v);
		}
	}
	
	/**
	 * Filled field by field from one "datas" entry; of its fields, update reads only ctnr_no.
	 */
	private class CargoTrackingBookNoResult{
		String vsl_code;
		String pay_at;
		String seal_no;
		String vessel_name;
		String voy_no;
		String ctnr_no;
		String ctnr_date;
		String vslExist;
		String bl_no;
		String status_name_e;
		String ctnr_status;
		String ctnr_depot_name;
	}
	
	private void showNoData() {
		// The panel is only made visible here; the empty container list stays as it is.
		nodataLayout.setVisibility(RelativeLayout.VISIBLE);
		TextView noData=(TextView) nodataLayout.findViewById(R.id.textView1);
		if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
			noData.setText("No Data");
		}else {
			noData.setText("查無資料");
		}
	}
	/**
	 * Implemented by the hosting activity to open the result view for one container number.
	 */
	public interface CallbackListener{
		public void showCargoTrackingCntrNoResult(String s);
	}

}
