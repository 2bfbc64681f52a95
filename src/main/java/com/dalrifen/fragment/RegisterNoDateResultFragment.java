/*
 * Fetches register-number records for an import or export close-date range and lists each vessel
 * by its English name. Tapping a row's image opens a detail dialog. The query arrives through
 * setRegisterNo and survives recreation in the saved-state bundle under "register_no".
 * onActivityCreated starts GetRegisterNoDateTask. That task shows a progress dialog, runs the HTTP
 * GET and JSON parse on a worker thread into its own list, then on the main thread dismisses the
 * dialog and hands the list to updateResult. showDetail builds a new dialog on each tap and keeps
 * it in the dialog field so that dialog's OK button can dismiss it.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.FragmentTopView;

public class RegisterNoDateResultFragment extends BaseFragment {

	public static final String TAG = "RegisterNoDateResultFragment";
	TextView date;
	TextView type;
	/**
	 * Holds the list last passed to updateResult; the task keeps its own separate list until then.
	 */
	LinkedList<DateResult> results;
	CallsignFragment.RegisterNo registerNo;
	/**
	 * The most recently built detail dialog, read by the OK listener in showDetail when it is
	 * clicked.
	 */
	AlertDialog dialog;
	LinearLayout linearLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register_date_result,
				null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		date = (TextView) view.findViewById(R.id.date_input);
		type = (TextView) view.findViewById(R.id.type_input);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		topView.setTitle("Register No");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The task reads registerNo on its worker thread, so setRegisterNo or onCreate must have
		// set it by now. Starting here means the views from onCreateView exist when onPostExecute
		// fills them.
		new GetRegisterNoDateTask().execute();
	}

	/**
	 * Must be called before the fragment is added; on first creation nothing else sets registerNo.
	 */
	public void setRegisterNo(CallsignFragment.RegisterNo registerNo) {
		this.registerNo = registerNo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on recreation; a fresh fragment keeps what setRegisterNo stored, because onCreate
		// runs before onCreateView and onActivityCreated.
		if (savedInstanceState != null)
			registerNo = (CallsignFragment.RegisterNo) savedInstanceState.getSerializable("register_no");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("register_no", registerNo);
	}

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}

	/**
	 * Runs on the main thread from onPostExecute. It appends one row per record without removing
	 * existing children, so a second call would list every record again. An empty list sets only
	 * the date and type texts.
	 */
	private void updateResult(LinkedList<DateResult> results) {
		this.results = results;
		// Slashes are removed, so a value "a/b/c" becomes "abc"; the task builds its query
		// parameters the same way.
		final String fromDateString = registerNo.fromDate.replace("/", "");
		final String toDateString = registerNo.toDate.replace("/", "");
		// The label gets the from string followed directly by the to string.
		date.setText(fromDateString + toDateString);
		type.setText(registerNo.isImport ? "Import" : "Export");

		for (final DateResult result : results) {
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_register_date, null);
			TextView vsl_name_e = (TextView) itemView
					.findViewById(R.id.vsl_name_e);
			ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView1);
			vsl_name_e.setText(result.vsl_name_e);
			// Only the image reacts to taps, not the whole row; result is final, so each listener
			// keeps the record of its own row.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDetail(result);
				}
			});
			linearLayout.addView(itemView);
		}
		
	}

	/**
	 * doInBackground writes results and response on the worker thread and onPostExecute reads them
	 * on the main thread. AsyncTask orders these two steps, so no locking is used.
	 */
	class GetRegisterNoDateTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		LinkedList<DateResult> results;
		HttpResponse response;

		@Override
		public void onPreExecute() {
			// Needs an attached activity, which holds because the task is started from
			// onActivityCreated.
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		public void onPostExecute(String result) {
			// If the fragment was detached while the request ran, no view is touched.
			if (getActivity() == null)
				return;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// A read or JSON error that happens after a response still reaches updateResult, with
			// the records parsed before the error.
			if (response != null) {
				updateResult(results);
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
			String q_e_close_date_s = registerNo.fromDate.replace("/", "");
			String q_e_close_date_e = registerNo.toDate.replace("/", "");
			// server() supplies the base address; the direction flag and both range ends are
			// appended unencoded.
			String path = server() + "/callSign/api.jsp?format=json&api=register_no&q_exp="
					+ q_exp
					+ "&q_e_close_date_s="
					+ q_e_close_date_s
					+ "&q_e_close_date_e="
					+ q_e_close_date_e;
			// Only spaces are escaped, because HttpGet parses the string as a URI and a raw space
			// would make that fail.
			String newString = path.replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(newString);// 產生Get連線
			try {
				// On a protocol or I/O failure response stays null, so parsing is skipped and
				// onPostExecute never calls updateResult; the date, type and rows then stay empty.
				response = client.execute(request);// 執行回應Get HTTP request
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Created before parsing, so updateResult never gets null while response is set.
			results = new LinkedList<DateResult>();
			if (response != null) {
				try {
					HttpEntity entity = response.getEntity();
					// The whole body is read as one string. It must be an object with a "datas"
					// array, and each item must hold every key read below, since getString throws
					// JSONException for a missing key and ends the loop.
					String con = EntityUtils.toString(entity);
					JSONObject jsonObject = new JSONObject(con);
					JSONArray jsonArray = jsonObject.getJSONArray("datas");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject dataJsonObject = jsonArray.getJSONObject(i);
						DateResult model = new DateResult();
						model.custom = dataJsonObject.getString("custom");
						model.call_sign = dataJsonObject.getString("call_sign");
						model.import_export = dataJsonObject
								.getString("import_export");
						model.vsl_reg_no = dataJsonObject
								.getString("vsl_reg_no");
						model.cnt = dataJsonObject.getString("cnt");
						model.port = dataJsonObject.getString("port");
						model.place = dataJsonObject.getString("place");
						model.e_close_date = dataJsonObject
								.getString("e_close_date");
						model.imo_no = dataJsonObject.getString("imo_no");
						model.eta = dataJsonObject.getString("eta");
						model.i_voyage = dataJsonObject.getString("i_voyage");
						model.vsl_name_e = dataJsonObject
								.getString("vsl_name_e");
						model.prev_port = dataJsonObject
								.getString("prev_port");
						model.ex_rate = dataJsonObject.getString("ex_rate");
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
	class DateResult {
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
	 * Builds a fresh dialog on each tap and stores it in the dialog field, which the OK listener
	 * reads when clicked.
	 */
	private void showDetail(DateResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_register_date, null);
		TextView type = (TextView) view.findViewById(R.id.type);
		TextView vo = (TextView) view.findViewById(R.id.voyage_input);
		TextView cu = (TextView) view.findViewById(R.id.custom_input);
		TextView re = (TextView) view.findViewById(R.id.register_no_input);
		TextView cl = (TextView) view.findViewById(R.id.call_sign_input);
		TextView im = (TextView) view.findViewById(R.id.imo_input);
		TextView po = (TextView) view.findViewById(R.id.port_input);
		TextView pl = (TextView) view.findViewById(R.id.plr_input);
		TextView cd = (TextView) view.findViewById(R.id.cdate_input);
		TextView ok = (TextView) view.findViewById(R.id.okgo);

		// The view with id type shows the vessel's English name.
		type.setText(result.vsl_name_e);
		vo.setText(result.i_voyage);
		cu.setText(result.custom);
		re.setText(result.vsl_reg_no);
		cl.setText(result.call_sign);
		im.setText(result.imo_no);
		po.setText(result.port);
		pl.setText(result.place);
		cd.setText(result.e_close_date);
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
}
