/*
 * Fetches telex-release records for a list of BL numbers from the server and shows one card per
 * record, or a localized no-data panel. The caller supplies the numbers through setSearchBookNos,
 * and onSaveInstanceState and onCreate carry them across recreation under the key "bl_nos".
 * onActivityCreated localizes header and footer and starts GetBookNoInfoTask, whose doInBackground
 * builds one GET request and parses the "datas" array into BookNoResult objects kept in the task's
 * own list. onPostExecute then passes that list to updateResult or calls showNoData, and dismisses
 * the progress dialog.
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

public class TelexReleaseResultFragment extends BaseFragment {

	public static final String TAG = "TelexReleaseResultFragment";

	LinearLayout linearLayout;
	RelativeLayout nodataLayout;

	LinkedList<String> blNos;

	/**
	 * Must be called before onActivityCreated, because doInBackground iterates this list and
	 * throws if it is null; a fragment that the system makes anew gets it back in onCreate.
	 */
	public void setSearchBookNos(LinkedList<String> blNos) {
		this.blNos = blNos;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			blNos = (LinkedList<String>) savedInstanceState.getSerializable("bl_nos");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("bl_nos", blNos);
	}

	/**
	 * Plain holder for one record, filled in doInBackground and read by updateResult to fill one
	 * card.
	 */
	class BookNoResult {
		String bl_no;
		String voyage;
		String so_no;
		String arr_voyage;
		String arr_vessel;
		String eta;
		String vessel;
		String pod;
		String trx_no;
	}

	/**
	 * Assigned only in updateResult; the task keeps its own separate list under the same name.
	 */
	LinkedList<BookNoResult> results;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
											Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_telex_release_result, null);

		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);

		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
		nodataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);

		return view;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * execute is called with no arguments, so params is empty and the input comes from the
	 * fragment's blNos field.
	 */
	class GetBookNoInfoTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		HttpResponse response;
		LinkedList<BookNoResult> results;

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}
		@Override
		public void onPostExecute(String result) {
			// Skips all view work if the fragment was detached while the request ran, since
			// inflation and the language lookup both need the activity.
			if (getActivity() == null)
				return;
			// results stays null when no response came back; it is empty when the reply had no
			// records or parsing failed before the first one, and partial when parsing failed
			// later.
			if (results == null || results.size() == 0) {
				showNoData();
			} else {
				updateResult(results);
			}

			if (progress!=null && progress.isShowing())
				progress.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			// Each number becomes its own repeated parameter, e.g. ["ABC1234567", "XYZ7654321"]
			// appends &bl_no=ABC1234567&bl_no=XYZ7654321 to this base.
			String url = server() + "/telexRelease/api.jsp?format=json&api=telexRelease";

			for(String blNo:blNos){
				url += "&bl_no="+Uri.encode(blNo);
			}

			// Uri.encode has already escaped spaces inside the numbers, so this replace only
			// changes spaces coming from the server() prefix.
			url = url.replace(" ", "%20");

			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			try {
				// Network and protocol errors are only printed; response then stays null, parsing
				// is skipped and the no-data panel is shown.
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (response != null) {
				results = new LinkedList<TelexReleaseResultFragment.BookNoResult>();

				try {
					JSONObject jsonObject = new JSONObject(
							EntityUtils.toString(response.getEntity()));
					// The reply must be a JSON object holding a "datas" array; a missing key or a
					// missing field in any entry throws JSONException, which ends the loop but
					// keeps records already added.
					JSONArray datas = jsonObject.getJSONArray("datas");

					for(int i=0;i<datas.length();i++){
						JSONObject data = datas.getJSONObject(i);

						BookNoResult result = new BookNoResult();
						result.arr_voyage = data.getString("arr_voyage");
						result.eta = data.getString("eta");
						result.pod = data.getString("pod");
						result.vessel = data.getString("arr_vessel");
						result.so_no = data.getString("so_no");
						result.arr_vessel = data.getString("arr_vessel");
						result.voyage = data.getString("voyage");
						result.bl_no = data.getString("bl_no");
						result.trx_no = data.getString("trx_no");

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

	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN))
			topView.setTitle("Telex Release");
		else
			topView.setTitle("電放查詢");

		new GetBookNoInfoTask().execute();
	}

	private void updateResult(LinkedList<BookNoResult> results) {
		this.results = results;

		// Cards are appended to the container in server order, without removing any existing
		// children first.
		for (int i = 0; i < results.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins in LayoutParams are raw pixels, so the 20-unit gap below each card is not
			// scaled by screen density.
			params.bottomMargin = 20;

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_telex_release_result, null);

			TextView textView = (TextView) view
					.findViewById(R.id.book_no_input);
			textView.setText(results.get(i).bl_no);

			textView = (TextView) view.findViewById(R.id.vessel_input);
			textView.setText(results.get(i).vessel);

			textView = (TextView) view.findViewById(R.id.voyage_input);
			textView.setText(results.get(i).voyage);

			textView = (TextView) view.findViewById(R.id.tlx_input);
			textView.setText(results.get(i).trx_no);

			textView = (TextView) view.findViewById(R.id.so_input);
			textView.setText(results.get(i).so_no);

			textView = (TextView) view.findViewById(R.id.discharge_input);
			textView.setText(results.get(i).pod);

			textView = (TextView) view.findViewById(R.id.eta_input);
			textView.setText(results.get(i).eta);

			view.setLayoutParams(params);

			linearLayout.addView(view);
		}
	}

	private void showNoData() {
		// The panel is only made visible here; nothing in this class hides it again.
		nodataLayout.setVisibility(View.VISIBLE);

		TextView textView = (TextView) nodataLayout.findViewById(R.id.textView1);
		if (LocalStorageManager.getLanguge(getActivity()).equals(
				LocalStorageManager.LAN_EN))
			textView.setText("No Data");
		else
			textView.setText("查無資料");
	}
}
