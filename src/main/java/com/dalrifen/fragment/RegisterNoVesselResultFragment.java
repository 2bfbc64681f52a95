/*
 * Fetches register-number records for one vessel and voyage within an import or export close-date
 * range. Each record is shown as a full card of details, or a no-data message appears when nothing
 * comes back. The query object arrives through setRegisterNo and survives recreation in the
 * saved-state bundle. onActivityCreated localises the footer and title, then starts
 * GetRegisterNoVesselTask. That task runs the GET and parse on a worker thread into its own list,
 * and its main-thread callback chooses between showNoData and updateResult. For import queries
 * each card hides the place label, its value and its divider.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.util.LinkedList;

import org.apache.http.HttpEntity;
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

public class RegisterNoVesselResultFragment extends BaseFragment {

	public static final String TAG = "RegisterNoVesselResultFragment";
	TextView vessel;
	TextView type;
	TextView voyage;
	LinearLayout linearLayout;
	CallsignFragment.RegisterNo registerNo;
	/**
	 * Only ever made visible, by showNoData; nothing in this class hides it again.
	 */
	RelativeLayout nodataLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_vessel_result,
				null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		vessel = (TextView) view.findViewById(R.id.vessel_input);
		type = (TextView) view.findViewById(R.id.type_input);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		nodataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
		// setRegisterNo must be called before the view is created, because registerNo is read here
		// without a null check; a fragment that the system makes anew gets it back in onCreate.
		vessel.setText(registerNo.currentVessel);
		if (registerNo.isImport) {
			type.setText("Import");
		} else {
			type.setText("Export");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The footer and title follow the stored language compared with LAN_EN; any other stored
		// value gets the non-English title.
		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN)) {
			topView.setTitle("Register No");
		} else {
			topView.setTitle("Callsing");
		}

		// Started once the views exist, so onPostExecute can fill linearLayout or nodataLayout.
		new GetRegisterNoVesselTask().execute();
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}

	public void setRegisterNo(CallsignFragment.RegisterNo registerNo) {
		this.registerNo = registerNo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on recreation; otherwise registerNo is whatever setRegisterNo stored before the
		// fragment was added.
		if (savedInstanceState != null)
			registerNo = (CallsignFragment.RegisterNo) savedInstanceState.getSerializable("register_no");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("register_no", registerNo);
	}

	/**
	 * Adds one card per record below whatever linearLayout already holds. Each card spans the full
	 * width and has a 20 pixel bottom margin.
	 */
	private void updateResult(LinkedList<RegisterNoVesselResult> results) {
		for (final RegisterNoVesselResult result : results) {
			View subView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_register_vessel_result, null);
			TextView custom_input = (TextView) subView
					.findViewById(R.id.custom_input);
			TextView voyage_input = (TextView) subView
					.findViewById(R.id.voyage_input);
			TextView register_input = (TextView) subView
					.findViewById(R.id.register_no_input);
			TextView call_sign_input = (TextView) subView
					.findViewById(R.id.call_sign_input);
			TextView imo_input = (TextView) subView.findViewById(R.id.imo_input);
			TextView port_input = (TextView) subView.findViewById(R.id.port_input);
			TextView plr_input = (TextView) subView.findViewById(R.id.plr_input);
			TextView cdate_input = (TextView) subView
					.findViewById(R.id.cdate_input);

			// For imports the place label, its value and the listline7 divider are set to GONE.
			// plr_i finds the same view as plr_input, so the place text set below stays hidden.
			if (registerNo.isImport) {
				TextView plr = (TextView) subView.findViewById(R.id.plr);
				TextView plr_i = (TextView) subView.findViewById(R.id.plr_input);
				ImageView img = (ImageView) subView.findViewById(R.id.listline7);
				plr.setVisibility(View.GONE);
				plr_i.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
			}
			
			custom_input.setText(result.custom);
			voyage_input.setText(result.i_voyage);
			register_input.setText(result.vsl_reg_no);
			call_sign_input.setText(result.call_sign);
			imo_input.setText(result.imo_no);
			port_input.setText(result.port);
			plr_input.setText(result.place);
			cdate_input.setText(result.e_close_date);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 20;
			subView.setLayoutParams(params);
			linearLayout.addView(subView);
		}

	}

	class GetRegisterNoVesselTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		HttpResponse response;
		/**
		 * Created with the task, so results is never null. An empty list after a failed request or
		 * parse sends onPostExecute to showNoData.
		 */
		LinkedList<RegisterNoVesselResult> results = new LinkedList<RegisterNoVesselResult>();

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		public void onPostExecute(String result) {
			// Returns before any view work once the fragment is no longer attached.
			if (getActivity() == null)
				return;
			// Zero records gives the no-data message. This happens with no response, a count of 0,
			// or an error before the first record. Partial results still become cards.
			if (results.size() == 0) {
				showNoData();
			} else {
				updateResult(results);
			}
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String q_exp;
			if (registerNo.isImport) {
				q_exp = "I";
			} else {
				q_exp = "E";
			}
			String q_vsl = registerNo.currentVessel;

			String q_i_voyage = registerNo.voyage;
			// q_vsl and q_i_voyage are percent-encoded, so vessel "A B" is sent as "A%20B".
			String path = server() + "/callSign/api.jsp?format=json&api=register_no" +
					"&q_e_close_date_s=" + registerNo.fromDate.replace("/", "") +
					"&q_e_close_date_e=" + registerNo.toDate.replace("/", "") +
					"&q_exp=" + q_exp +
					"&q_vsl=" + Uri.encode(q_vsl) +
					"&q_i_voyage=" + Uri.encode(q_i_voyage);
			// After Uri.encode the vessel and voyage contain no spaces, so this replace only
			// affects the date parts and the server() prefix.
			String newString = path.replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(newString);// 產生Get連線
			try {
				// Failures are dropped without a log; response stays null and the empty list leads
				// to the no-data message.
				response = client.execute(request);// 執行回應Get HTTP request
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					String con = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(con);
					// The loop runs "count" times rather than to the array's length. If count
					// exceeds what "datas" holds, getJSONObject throws at the first missing index
					// and the records read so far are kept. For example, a count of 3 with two
					// items yields two cards.
					int count = jsonObject.getInt("count");
					for (int i = 0; i < count; i++) {
						JSONObject jsonToJsonObject = jsonObject
								.getJSONArray("datas").getJSONObject(i);
						RegisterNoVesselResult model = new RegisterNoVesselResult();
						model.custom = jsonToJsonObject.getString("custom");
						model.call_sign = jsonToJsonObject
								.getString("call_sign");
						model.import_export = jsonToJsonObject
								.getString("import_export");
						model.vsl_reg_no = jsonToJsonObject
								.getString("vsl_reg_no");
						model.cnt = jsonToJsonObject.getString("cnt");
						model.port = jsonToJsonObject.getString("port");
						model.place = jsonToJsonObject.getString("place");
						model.e_close_date = jsonToJsonObject
								.getString("e_close_date");
						model.imo_no = jsonToJsonObject.getString("imo_no");
						model.eta = jsonToJsonObject.getString("eta");
						model.i_voyage = jsonToJsonObject.getString("i_voyage");
						model.vsl_name_e = jsonToJsonObject.getString("vsl_name_e");
						model.prev_port = jsonToJsonObject.getString("prev_port");
						model.ex_rate = jsonToJsonObject.getString("ex_rate");
						results.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (org.apache.http.ParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * One record from the "datas" array, each field kept as the string getString returned.
	 */
	class RegisterNoVesselResult {
		String custom;
		String call_sign;
		String vsl_reg_no;
		String cnt;
		String port;
		String import_export;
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
	 * Shows the no-data panel. Its text is English when the stored language equals LAN_EN and the
	 * Chinese message otherwise.
	 */
	private void showNoData() {
		nodataLayout.setVisibility(View.VISIBLE);
		TextView noDataTextView = (TextView) nodataLayout.findViewById(R.id.textView1);
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
		{
			noDataTextView.setText("No Data");
		}
		else
		{
			noDataTextView.setText("查無資料");
		}
	}

}
