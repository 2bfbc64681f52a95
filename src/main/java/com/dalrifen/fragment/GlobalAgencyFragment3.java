/*
 * Shows the offices of one city in one nation, each as a card with its contact details and a
 * static map image of its location. onCreateView saves the screen size, and onActivityCreated
 * reads the nation code and city and starts GetOfficeInfoTask. The task downloads and parses the
 * office list into Office objects in the background. On the UI thread it inflates one card per
 * office into layout, and Picasso loads each card's map image at a size taken from the screen
 * width.
 */
package com.dalrifen.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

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

public class GlobalAgencyFragment3 extends BaseFragment {

	public static final String TAG = "GlobalAgencyFragment3";
	private LinearLayout layout;
	private String nationCode, city;
	private static final String MAP_URL = "file:///android_asset/map_v3.html";
	
	/**
	 * Set once in onCreateView and used only to size the map images. deviceHeightSize is stored
	 * but never read.
	 */
	private int deviceWidthSize; 
	private int deviceHeightSize;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_global_agency_office, null);
		layout = (LinearLayout)view.findViewById(R.id.layout);

		this.topView = (FragmentTopView)view.findViewById(R.id.topView);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);	
		deviceWidthSize = size.x;
		deviceHeightSize = size.y;
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Read here rather than in onCreateView, so they are set before GetOfficeInfoTask reads
		// them in the background.
		nationCode = getArguments().getString("nation_code");
		Log.e("momo", "" + nationCode);
		city = getArguments().getString("city");

		topView.setTitle(city);
		new GetOfficeInfoTask().execute();
	}

	@SuppressLint("JavascriptInterface")
	private void updateOfficeInfo(final LinkedList<Office> officeList) {
		// Appends cards without clearing layout first, so a second call would add a second set of
		// cards after the first.
		for (Office office : officeList) {
			View child = LayoutInflater.from(getActivity()).inflate(R.layout.global_agency_office_info, null);

			TextView title = (TextView)child.findViewById(R.id.title);		
			TextView office_input = (TextView)child.findViewById(R.id.office_input);		
			TextView address_input = (TextView)child.findViewById(R.id.address_input);		
			TextView tel_input = (TextView)child.findViewById(R.id.tel_input);		
			TextView fax_input = (TextView)child.findViewById(R.id.fax_input);		

			
			title.setText(office.nation_name + "/" + office.city);
			office_input.setText(office.company_name);
			address_input.setText(office.address);
			tel_input.setText(office.tel_no);
			fax_input.setText(office.fax_no);
			
			ImageView image = (ImageView)child.findViewById(R.id.map);
			
			// %f prints six decimals with a decimal point in any locale, e.g. latitude 1.5 and
			// longitude 2.25 give markers=1.500000,2.250000.
			String imageUrl = String.format(Locale.US, maps("http://maps.google.com") + "/maps/api/staticmap?zoom=16&sensor=false&size=600x400&markers=%f,%f",
				    office.latitude,
				    office.longitude);
			
		    // Integer division runs before the multiply. A width of 1080 gives 1080/3*2 = 720, and
		    // a width of 1000 gives 333*2 = 666, about the 3:2 shape of the 600x400 image
		    // requested.
		    Picasso
		    	.with(getActivity())
		    	.load(imageUrl)
		    	.resize(deviceWidthSize, deviceWidthSize/3*2).into(image);
			
			layout.addView(child);
		}
	}

	class GetOfficeInfoTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		/**
		 * Filled by doInBackground and read by onPostExecute. AsyncTask runs the background step
		 * before the post step, so the list is complete before it is read.
		 */
		LinkedList<Office> officeList = new LinkedList<Office>();
		HttpResponse response;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			// city comes straight from the arguments and is percent-encoded.
			String api = server() + "/network/api.jsp?api=list_office&nation_code="
					+ nationCode + "&format=json&city=" + Uri.encode(city);

			// After Uri.encode the city has no raw spaces left, so this replace only affects the
			// other parts, such as nationCode.
			api = api.replace(" ", "%20");

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(api);
			Log.e("momo", "url:" + api);
			try {
				response = client.execute(get);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (response != null) {
				try {
					JSONObject jsRoot = new JSONObject(EntityUtils
							.toString(response.getEntity()));
					JSONArray jsArray = jsRoot.getJSONArray("datas");
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject officeJSON = jsArray.getJSONObject(i);
						// Each listed key is required. A missing key throws JSONException and ends
						// the loop, keeping the offices added before it. The constructor takes
						// longitude first and latitude tenth, so keep this argument order in step
						// with the constructor.
						Office office = new Office(officeJSON.getDouble("longitude"),
								officeJSON.getString("fax_no"),
								officeJSON.getString("tel_no"),
								officeJSON.getString("geocode"),
								officeJSON.getString("nation_name"),
								officeJSON.getString("nation_code"),
								officeJSON.getString("city"),
								officeJSON.getInt("order_num"),
								officeJSON.getString("email"),
								officeJSON.getDouble("latitude"),
								officeJSON.getString("address"),
								officeJSON.getString("qrcode"),
								officeJSON.getString("company_name"));
						officeList.add(office);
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
			// updateOfficeInfo needs an attached activity to inflate cards and to start Picasso,
			// so it returns early once the fragment is detached.
			if (getActivity() == null)
				return;
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			
			updateOfficeInfo(officeList);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Holds one office record from the list_office response. Only the name, city, company,
	 * address, phone, fax and coordinates are displayed.
	 */
	class Office {
		
		public double longitude;
		public String fax_no;
		public String tel_no;
		public String geocode;
		public String nation_name;
		public String nation_code;
		public String city;
		public int order_num;
		public String email;
		public double latitude;
		public String address;
		public String qrcode;
		public String company_name;
		
		public Office(double longitude, String fax_no, String tel_no,
				String geocode, String nation_name, String nation_code,
				String city, int order_num, String email, double latitude,
				String address, String qrcode, String company_name) {
			
			this.longitude = longitude;
			this.fax_no = fax_no;
			this.tel_no = tel_no;
			this.geocode = geocode;
			this.nation_name = nation_name;
			this.nation_code = nation_code;
			this.city = city;
			this.order_num = order_num;
			this.email = email;
			this.latitude = latitude;
			this.address = address;
			this.qrcode = qrcode;
			this.company_name = company_name;
		}
	}

	@Override
	protected void show() {
		
	}

	@Override
	protected void hide() {
		
	}
}
