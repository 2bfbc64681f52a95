/*
 * Shows the call sign and IMO number of each record returned for one vessel name. onCreateView
 * reads the vessel name and title from the fragment arguments and binds the views.
 * onActivityCreated then starts GetCallSignTask, which fetches and parses JSON off the main thread
 * into a list of CallSignResult. Back on the main thread the task either shows the no-data panel
 * or stacks one detail row per record under the title row, chaining rows through underID and
 * startViewID.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CallSignResultFragment extends BaseFragment {
	public static final String TAG = "CallSignResultFragment";
	String vesselName;
	RelativeLayout container;
	TextView vessel;
	/**
	 * Id of the view the next detail row is placed below. It starts as the title row's id and
	 * moves to each row as it is added.
	 */
	int underID;
	/**
	 * Ids given to the inflated detail rows in order: the first row gets 100, the next 101, and so
	 * on.
	 */
	int startViewID = 100;
	RelativeLayout titleLayout;
	RelativeLayout nodataLayout;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with an arguments Bundle. "vessel_name" feeds both the
		// header text and the query.
		this.vesselName = getArguments().getString("vessel_name");

		View view = inflater.inflate(R.layout.fragment_callsign_result, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		this.container = (RelativeLayout) view.findViewById(R.id.container);
		this.vessel = (TextView) view.findViewById(R.id.vessel_input);
		this.titleLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
		this.nodataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
		topView.setTitle(getArguments().getString("title_name"));
		
		vessel.setText(vesselName);
		underID = titleLayout.getId();
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		footView.changeLanguage(getActivity());
		new GetCallSignTask().execute();
	}

	/**
	 * results is replaced in doInBackground and only read in onPostExecute, which AsyncTask runs
	 * on the main thread after the background work has finished.
	 */
	class GetCallSignTask extends AsyncTask<String, Void, String> {
		HttpResponse response;
		LinkedList<CallSignResult> results = new LinkedList<CallSignResult>();
		ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected void onPostExecute(String result) {
			// Skip all view work once the fragment is no longer attached to an activity.
			if (getActivity() == null)
				return;
			// An empty list covers a failed request, an unparsable reply and an empty "datas"
			// array alike.
			if(results.size() == 0){
				showNoData();
			}else{
				updateResult(results);
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			String iURL = server() + "/callSign/api.jsp?format=json&api=call_sign&q_vsl=";
			// Uri.encode escapes the vessel name before it is appended as the q_vsl value.
			iURL += Uri.encode(vesselName);
			Log.e("devlog",iURL+"");
			iURL = iURL.replace(" ", "%20");
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(iURL);
			try {
				// If execute throws, response stays null, so results stays empty and onPostExecute
				// shows the no-data panel.
				response = httpclient.execute(httpget);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			results = new LinkedList<CallSignResult>();
			if (response != null) {
				try {
					String result = EntityUtils.toString(response.getEntity());
					// The reply must be an object holding a "datas" array. Every element needs all
					// fourteen keys, because getString throws JSONException on a missing one; that
					// ends the loop but keeps the rows already added.
					JSONObject json = new JSONObject(result);
					JSONArray datas = json.getJSONArray("datas");
					for (int i = 0; i < datas.length(); i++) {
						JSONObject container = datas.getJSONObject(i);
						CallSignResult callSignResult = new CallSignResult();

						callSignResult.custom = container.getString("custom");
						callSignResult.call_sign = container
								.getString("call_sign");
						callSignResult.import_export = container
								.getString("import_export");
						callSignResult.vsl_reg_no = container
								.getString("vsl_reg_no");
						callSignResult.cnt = container.getString("cnt");
						callSignResult.port = container.getString("port");
						callSignResult.place = container.getString("place");
						callSignResult.e_close_date = container
								.getString("e_close_date");
						callSignResult.imo_no = container.getString("imo_no");
						callSignResult.eta = container.getString("eta");
						callSignResult.i_voyage = container
								.getString("i_voyage");
						callSignResult.vsl_name_e = container
								.getString("vsl_name_e");
						callSignResult.prev_port = container
								.getString("prev_port");
						callSignResult.ex_rate = container.getString("ex_rate");

						results.add(callSignResult);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The return value is ignored; results reaches onPostExecute through the field.
			return null;
		}
	}

	/**
	 * Example: with two results and the title row as anchor, row one gets id 100 and sits below
	 * the title row, then row two gets id 101 and sits below row one.
	 */
	private void updateResult(LinkedList<CallSignResult> results) {
		for(CallSignResult result : results){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_callsign_result_detail, null);
			view.setId(startViewID);
			TextView call_sign = (TextView)view.findViewById(R.id.callsign_input);
			TextView imo = (TextView)view.findViewById(R.id.imo_input);
			call_sign.setText(result.call_sign);
			imo.setText(result.imo_no);
			// Each entry is placed below the previous one
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.BELOW, underID);
			// Aligning both edges to the title row makes each detail row exactly as wide as it.
			layout.addRule(RelativeLayout.ALIGN_LEFT, titleLayout.getId());
			layout.addRule(RelativeLayout.ALIGN_RIGHT, titleLayout.getId());
			layout.setMargins(0, 0, 0, 10);
			view.setLayoutParams(layout);
			container.addView(view);
			// The row just added becomes the anchor for the next one, so ids must stay unique
			// within the container.
			underID = startViewID;
			startViewID ++;
		}
	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

	/**
	 * One parsed record. Only call_sign and imo_no are displayed by updateResult.
	 */
	class CallSignResult {
		String custom;
		String call_sign;
		String import_export;
		String vsl_reg_no;
		String cnt;
		String port;
		String place;
		String e_close_date;
		String imo_no;
		String eta;
		String i_voyage;
		String vsl_name_e;
		String prev_port;
		String ex_rate;
	}
	
	/**
	 * Reveals the no-data layout. Its message is English when the stored language is LAN_EN and
	 * the other-language text otherwise.
	 */
	private void showNoData(){
		nodataLayout.setVisibility(View.VISIBLE);
		TextView textView = (TextView) nodataLayout.findViewById(R.id.textView1);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)){
			textView.setText("No Data");
		}else{
			textView.setText("查無資料");
		}
	}
}
