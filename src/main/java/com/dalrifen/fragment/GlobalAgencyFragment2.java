/*
 * Lists the cities of one nation and hands the chosen city to the host activity. The nation, its
 * code and the continent come from the fragment arguments. The nation sets the title, and the code
 * drives the request in GetCityTask. After the download, updateUITableView rebuilds the table, and
 * a tapped row reports the nation code and the city through CallbackListener.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;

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

public class GlobalAgencyFragment2 extends BaseFragment {

	private UITableView tableView;
	/**
	 * onPreExecute replaces this list on every run, so each fetch starts empty. doInBackground
	 * then adds to whichever list the field holds at that time.
	 */
	private LinkedList<String> cities = new LinkedList<String>();
	public static final String TAG = "GlobalAgencyFragment2";
	private CallbackListener listener;

	private String nation = null;
	private String continent = null;
	private String nationCode = null;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		this.nation = getArguments().getString("nation");
		this.nationCode = getArguments().getString("nation_code");
		this.continent = getArguments().getString("continent");

		View view = inflater.inflate(R.layout.fragment_global_agency_list, null);
		tableView = (UITableView) view.findViewById(R.id.tableView);
		this.topView = (FragmentTopView) view.findViewById(R.id.topView);

		this.topView.setTitle(this.nation);

		return view;
	}
	
	public interface CallbackListener {
		public void showOfficeFragment(String nationCode, String city);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the host activity does not implement this fragment's
		// CallbackListener.
		listener = (CallbackListener)getActivity();
		
		new GetCityTask().execute();
	}

	/**
	 * Clears the table first, so a repeated fetch does not duplicate rows. A row index maps to
	 * cities.get(index), in server order.
	 */
	public void updateUITableView(final LinkedList<String> cities) {
		tableView.clear();
		for (String city : cities) {
			tableView.addBasicItem(city);
		}
		tableView.setClickListener(new UITableView.ClickListener() {
			@Override
			public void onClick(int index) {
				// Reads from the list passed in, not from the field, so it stays tied to the rows
				// built in this call.
				listener.showOfficeFragment(nationCode, cities.get(index));
			}
		});
		tableView.commit();
	}
	
	@Override
	protected void show() {}

	@Override
	protected void hide() {}
	
	class GetCityTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		HttpResponse response;
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");

			// Runs on the UI thread before doInBackground, so the background loop always appends
			// to this fresh list.
			cities = new LinkedList<String>();
		}

		@Override
		protected String doInBackground(String... params) {
			// nationCode is sent as is, apart from the space escaping below. It is null if the
			// "nation_code" argument was missing.
			String api = server() + "/network/api.jsp?api=list_city&nation_code="
					+ nationCode + "&format=json";

			api = api.replace(" ", "%20");
			Log.e("momo", "url " + api);

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(api);

			try {
				response = client.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// When the request fails, cities stays empty and the table is cleared to no rows.
			if (response != null) {
				try {
					JSONObject jsRoot = new JSONObject(EntityUtils
							.toString(response.getEntity()));
					JSONArray jsArray = jsRoot.getJSONArray("datas");
					for (int i = 0; i < jsArray.length(); i++) {
						String city = jsArray.getJSONObject(i).getString("city");
						cities.add(city);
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

		@Override
		public void onPostExecute(String result) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// Runs on the UI thread after doInBackground has finished filling cities.
			updateUITableView(cities);
		}
	}
}
