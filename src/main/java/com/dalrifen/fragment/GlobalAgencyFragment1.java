/*
 * Lists the nations of one continent, fetched from the server, and hands the chosen nation to the
 * host activity. onCreateView reads the continent argument and sets the title, and
 * onActivityCreated starts GetTask. GetTask fetches and parses in the background into its results
 * map, then builds the table on the UI thread. A tapped row reports the continent, the nation name
 * and the nation code through CallbackListener.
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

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

public class GlobalAgencyFragment1 extends BaseFragment {

	public static final String TAG = "GlobalAgencyFragment1";

	private UITableView tableView;
	private CallbackListener listener;
	private String continent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A missing "continent" argument leaves null, and the replace below then throws
		// NullPointerException. Underscores become spaces, so "North_America" becomes "North
		// America" for both the title and the request.
		this.continent = getArguments().getString("continent");
		this.continent = this.continent.replace("_", " ");

		View view = inflater.inflate(R.layout.fragment_global_agency_list, null);
		this.tableView = (UITableView) view.findViewById(R.id.tableView);
		this.topView = (FragmentTopView) view.findViewById(R.id.topView);

		this.topView.setTitle(continent);


		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the host activity does not implement this fragment's
		// CallbackListener.
		listener = (CallbackListener)getActivity();

		Log.e("momo", "continent: " + this.continent);
		new GetTask().execute(this.continent);
	}
	
	public interface CallbackListener {
		public void showCityFragment(String continent, String nation, String nationCode);
	}
	
	@Override
	protected void show() {}

	@Override
	protected void hide() {}

	class GetTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		HttpResponse response;

		// nation name -> nation code, in server order
		Map<String, String> results = new LinkedHashMap<String, String>();
		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		public void onPostExecute(String result) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			// nationNames records the map's iteration order, so table row k matches the k-th key.
			// The click handler depends on this to turn a row index into a name and code.
			Set<String> nations = results.keySet();
			final String[] nationNames = new String[results.size()];
			int k = 0;
			for (String country : nations) {
				tableView.addBasicItem(country);
				nationNames[k] = country;
				++k;
			}

			tableView.setClickListener(new UITableView.ClickListener() {

				@Override
				public void onClick(int index) {
					listener.showCityFragment(continent, nationNames[index],
							results.get(nationNames[index]));		
				}

			});

			tableView.commit();

		}

		@Override
		protected String doInBackground(String... params) {
			// Only spaces are escaped, below. "North America" is sent as "North%20America", and
			// other reserved characters in the continent pass through unchanged.
			String api = server() + "/network/api.jsp?api=list_nation&continent="
					+ params[0] + "&format=json";

			api = api.replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(api);

			try {
				response = client.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// When the request fails, response stays null and results stays empty, so
			// onPostExecute builds an empty table.
			if (response != null) {
				try {
					JSONObject jsRoot = new JSONObject(EntityUtils
							.toString(response.getEntity()));
					JSONArray jsArray = jsRoot.getJSONArray("datas");
					for (int i = 0; i < jsArray.length(); i++) {
						String nationName = jsArray.getJSONObject(i).getString(
								"nation_name");

						String nationCode = jsArray.getJSONObject(i)
								.getString("nation_code");
						// A repeated nation name overwrites the earlier code and keeps one row. A
						// JSONException partway through keeps the nations parsed before it.
						results.put(nationName, nationCode);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			

			// The return value is unused. The data reaches onPostExecute through the results field
			// instead.
			return null;
		}
	}
}
