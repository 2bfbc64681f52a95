/*
 * Collects an origin and destination country and port, a cargo volume and a unit, then hands them
 * to the hosting activity in a Bundle. Tapping a country label lists the keys of
 * WHResource.COUNTRY_CODE_FOR_PAGE_L, and choosing one runs GetPortTask, which fetches that
 * country's port names from server() in the background. On success the task stores the names in
 * currentOriginPortList or currentDestinationPortList and enables the matching port label, whose
 * dialog then picks from that list. The search image checks the fields in a fixed order and only
 * then calls CallbackListener.showCalculatorResult on the activity, which onActivityCreated casts
 * and so must implement the interface.
 */
package com.dalrifen.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;
import com.dalrifen.android.WHResource;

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

/**
 * The lint warning is suppressed because onCreateView inflates its layout with a null parent.
 */
@SuppressLint("InflateParams")
public class CarbonCalculatorFragment extends BaseFragment{
	/**
	 * From the listeners below: 2 and 5 pick the origin and destination country, 3 and 6 pick the
	 * port, and 7 and 8 toggle the unit between TON and TEU.
	 */
	TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8;
	EditText editText;
	ImageView searchImg;
	private CallbackListener listener;
	/**
	 * Only "TON" or "TEU" is ever assigned, and it is put into the result bundle as is.
	 */
	String currentUnit="TON";
	/**
	 * Each stays null until chosen; the search handler refuses to continue while any of them is
	 * null.
	 */
	String oCountry,oPort,dCountry,dPort;
	/**
	 * The search handler parses the volume into a local of the same name, so the bundle takes its
	 * value from that local and not from this field.
	 */
	int cargoVol=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_carbon_calculator, null);
		topView = (FragmentTopView) v.findViewById(R.id.topView);
		footView = (FragmentFooterView) v.findViewById(R.id.footer);
		textView1=(TextView) v.findViewById(R.id.textView1);
		textView2=(TextView) v.findViewById(R.id.textView2);
		textView3=(TextView) v.findViewById(R.id.textView3);
		// The port labels start disabled so their dialogs cannot open before GetPortTask has
		// filled the port list they read, which is null until then.
		textView3.setEnabled(false);
		textView4=(TextView) v.findViewById(R.id.textView4);
		textView5=(TextView) v.findViewById(R.id.textView5);
		textView6=(TextView) v.findViewById(R.id.textView6);
		textView6.setEnabled(false);
		textView7=(TextView) v.findViewById(R.id.textView7);
		textView8=(TextView) v.findViewById(R.id.textView8);
		editText=(EditText) v.findViewById(R.id.editText1);
		searchImg=(ImageView) v.findViewById(R.id.imageView1);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws ClassCastException if the hosting activity does not implement CallbackListener.
		listener=(CallbackListener) getActivity();
		// Resetting here makes a re-created view start with nothing chosen and the unit back on
		// TON.
		currentUnit="TON";
		oCountry=null;oPort=null;dCountry=null;dPort=null;
		cargoVol=0;
		footView.changeLanguage(getActivity());
		if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
			topView.setTitle("Carbon Calculator");
		}else {
			topView.setTitle("碳排放計算器");
		}
		
		textView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key set is copied into a list so the dialog's index "which" maps back to the
				// same country name; the order is the map's iteration order.
				final LinkedList<String> list=new LinkedList<String>();
				list.addAll(WHResource.COUNTRY_CODE_FOR_PAGE_L.keySet());
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Task parameters are country name, its code looked up in the same map,
						// and "0" to mark the origin side.
						new GetPortTask().execute(new String[]{list.get(which),WHResource.COUNTRY_CODE_FOR_PAGE_L.get(list.get(which)),"0"});
					}
				});
				builderSingle.create().show();
			}
		});
		
		textView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				// This list is the one GetPortTask stored for the origin country.
				builderSingle.setItems(currentOriginPortList.toArray(new String[currentOriginPortList.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the port changes here; the country was already set when this list
						// was loaded.
						oPort=currentOriginPortList.get(which);
						textView3.setText(currentOriginPortList.get(which));
					}
				});
				builderSingle.create().show();
			}
		});
		
		textView5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final LinkedList<String> list=new LinkedList<String>();
				list.addAll(WHResource.COUNTRY_CODE_FOR_PAGE_L.keySet());
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(list.toArray(new String[list.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same as the origin picker, but "1" sends the loaded ports to the
						// destination side.
						new GetPortTask().execute(new String[]{list.get(which),WHResource.COUNTRY_CODE_FOR_PAGE_L.get(list.get(which)),"1"});
					}
				});
				builderSingle.create().show();
			}
		});
		
		textView6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(currentDestinationPortList.toArray(new String[currentDestinationPortList.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dPort=currentDestinationPortList.get(which);
						textView6.setText(currentDestinationPortList.get(which));
					}
				});
				builderSingle.create().show();
			}
		});
		
		textView7.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen toggle gets the choose_p drawable and white text, while the other
				// goes back to choose and grey.
				textView7.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				textView7.setTextColor(Color.WHITE);
				textView8.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				textView8.setTextColor(Color.parseColor("#878787"));
				currentUnit="TON";
			}
		});
		
		textView8.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				textView7.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				textView7.setTextColor(Color.parseColor("#878787"));
				textView8.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				textView8.setTextColor(Color.WHITE);
				currentUnit="TEU";
			}
		});
		
		searchImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the field of the same name.
				int cargoVol;
				if (oCountry==null) {
					Toast.makeText(getActivity(), "Please choose origin country", Toast.LENGTH_SHORT).show();
				}else if (oPort==null) {
					Toast.makeText(getActivity(), "Please choose origin port", Toast.LENGTH_SHORT).show();
				}else if (dCountry==null) {
					Toast.makeText(getActivity(), "Please choose destination country", Toast.LENGTH_SHORT).show();
				}else if (dPort==null) {
					Toast.makeText(getActivity(), "Please choose destination port", Toast.LENGTH_SHORT).show();
				}else if (!editText.getText().toString().matches("[0-9]{1,9}")) {
					Toast.makeText(getActivity(), "Please input cargo volume", Toast.LENGTH_SHORT).show();
				}else {
					cargoVol=Integer.parseInt(editText.getText().toString());
					Bundle bundle=new Bundle();
					bundle.putString("currentUnit", currentUnit);
					bundle.putString("oCountry", oCountry);
					bundle.putString("oPort", oPort);
					bundle.putString("dCountry", dCountry);
					bundle.putString("dPort", dPort);
					bundle.putInt("cargoVol", cargoVol);
					// The bundle keys here are what the activity's showCalculatorResult reads.
					listener.showCalculatorResult(bundle);
				}
			}
		});
	}
	
	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
	
	/**
	 * Both stay null until GetPortTask first succeeds for that side, and are replaced, not merged,
	 * on each later success.
	 */
	LinkedList<String> currentOriginPortList,currentDestinationPortList;
	private void updateCurrentOriginPortList(LinkedList<String> list){
		currentOriginPortList=list;
	}
	
	private void updateCurrentDestinationPortList(LinkedList<String> list){
		currentDestinationPortList=list;
	}
	
	/**
	 * Fetches one country's port names and applies them to the origin or destination side picked
	 * by the third parameter.
	 */
	class GetPortTask extends AsyncTask<String, Void, String>{
		HttpResponse response;
		ProgressDialog progress;
		/**
		 * Kept from the parameters so onPostExecute, on the UI thread, knows which country and
		 * side it is filling.
		 */
		String nationName,nationCode,flag;
		/**
		 * Stays null if the request fails, and is set back to null if the reply cannot be parsed,
		 * so a partial list is never applied.
		 */
		LinkedList<String> portList;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog covers the whole request.
			progress=ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			nationName=params[0];
			nationCode=params[1];
			flag=params[2];
			// The nation code is appended without encoding; the next line only turns spaces into
			// %20.
			String URL = server() + "/skd/api.jsp?api=list_place&nation_code="+nationCode+"&format=json";
			URL=URL.replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);
			try {
				// On either exception response stays null, so parsing is skipped and onPostExecute
				// only dismisses the dialog.
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(response!=null){
				try {
					portList=new LinkedList<String>();
					// The reply must be a JSON object whose "datas" array holds objects with a
					// "place_name_e" string; those names become the port choices in reply order.
					JSONArray jarray=new	JSONObject(	EntityUtils.toString(response.getEntity())).getJSONArray("datas");
					for(int i=0;i<jarray.length();i++){
						portList.add(jarray.getJSONObject(i).getString("place_name_e"));
					}
				} catch (JSONException e) {
					portList=null;
					e.printStackTrace();
				} catch (ParseException e) {
					portList=null;
					e.printStackTrace();
				} catch (IOException e) {
					portList=null;
					e.printStackTrace();
				}
			}
			// The result is unused; the outcome travels through the task's fields instead.
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			// If the fragment is no longer attached, nothing is updated, because getActivity() is
			// needed for the drawables below.
			if (getActivity() == null)
				return;
			if (progress!=null&&progress.isShowing()) {
				progress.dismiss();
			}
			if (portList!=null) {
				// The old port belongs to the previous country, so it is cleared with the new list.
				if (flag.equals("0")) {
					updateCurrentOriginPortList(portList);
					oCountry=nationName;
					oPort=null;
					// The label goes back to its prompt text until a port from the new list is
					// chosen.
					textView3.setText("From Port");
					textView2.setText(nationName);
					// The choosebar drawable together with setEnabled(true) makes the port label
					// tappable once its list exists.
					textView3.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
					textView3.setEnabled(true);
				}else {
					updateCurrentDestinationPortList(portList);
					dCountry=nationName;
					dPort=null;
					textView6.setText("To Port");
					textView5.setText(nationName);
					textView6.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
					textView6.setEnabled(true);
				}
				
			}
		}
		
	}
	
	/**
	 * Implemented by the hosting activity to receive the bundle built by the search handler.
	 */
	public interface CallbackListener{
		public void showCalculatorResult(Bundle bundle);
	}
	

}
