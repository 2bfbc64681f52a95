/*
 * Lets the user pick an origin country and port, a destination country and port, a direction and a
 * container type, then hands the chosen query to the host activity. Clicking a country box fetches
 * that side's country list over HTTP once, caches it and shows it in a pick list. Picking a
 * country starts a port-list fetch (GetFmPortTask or GetToPortTask), which fills the matching port
 * map and enables the port box. The current* fields hold the display names the user picked. The
 * search button turns them into codes through the cached maps and TYPE, and passes both forms to
 * CallbackListener.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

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
 * Each network call runs in an AsyncTask: the HTTP work happens in doInBackground, and
 * onPostExecute stores the results in this fragment's fields and updates the views on the UI
 * thread.
 */
public class FreeTimeTariffFragment extends BaseFragment {
	
	/**
	 * Implemented by the host activity, which receives the request parameters and a Bundle of
	 * display names to open the result list.
	 */
	public interface CallbackListener {
		void showFreeTimeListFragment(Map<String, String> params, Bundle bundle);
	}
	CallbackListener listener;
	
	/**
	 * Maps the container-type label shown in the dialog to the code sent as ctnr_type. A
	 * LinkedHashMap keeps the dialog entries in insertion order.
	 */
	final static Map<String, String> TYPE = new LinkedHashMap<String, String>();
	static {
		TYPE.put("Dry", "G");
		TYPE.put("Flat Rack", "P");
		TYPE.put("Open Top", "U");
		TYPE.put("Reefer", "R");
	}
	
	/**
	 * true sends exp_imp=O and false sends exp_imp=I. The two radio listeners set it, and it
	 * starts true.
	 */
	boolean isLoadingPort = true;
	
	TextView localCountry;
	TextView localPort;
	TextView discCountry;
	TextView discPort;
	RadioButton radio1;
	RadioButton radio2;
	TextView type;
	ImageView search;
	
	/**
	 * Each holds a display name, except currentToPort, which holds a port code. null means nothing
	 * has been picked yet, and the search button checks for that.
	 */
	String currentFmNation;
	String currentFmPort;
	String currentToNation;
	String currentToPort;
	String currentType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_freetime, null);
		
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		
		localCountry = (TextView) view.findViewById(R.id.textView1);
		localPort = (TextView) view.findViewById(R.id.textView2);
		// Each port box stays disabled until a country on its side has been picked and its port
		// list has loaded.
		localPort.setEnabled(false);
		discCountry = (TextView) view.findViewById(R.id.textView3);
		discPort = (TextView) view.findViewById(R.id.textView4);
		discPort.setEnabled(false);
		radio1 = (RadioButton) view.findViewById(R.id.radio1);
		radio2 = (RadioButton) view.findViewById(R.id.radio2);
		type = (TextView) view.findViewById(R.id.textView5);
		search = (ImageView) view.findViewById(R.id.imageView2);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The host activity must implement CallbackListener, or this cast throws
		// ClassCastException.
		listener = (CallbackListener) getActivity() ;
		
		// Clears any picks left from an earlier run, so a search cannot reuse stale names.
		currentFmNation = null;
		currentFmPort = null;
		currentToNation = null;
		currentToPort = null;
		currentType = null;
		
		footView.changeLanguage(getActivity());
		
		// Only the title and the type label are translated; the other prompts and toasts stay in
		// English.
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)){
			topView.setTitle("Free Time Tariff");
			type.setText("Container Type");
		}else{
			topView.setTitle("基本費用查詢");
			type.setText("貨櫃種類");
		}
		
		localCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The country list is fetched once and reused on later clicks. If the request
				// throws or its reply does not parse, nations is null, fmNationMap stays null, and
				// the next click tries again.
				if (fmNationMap == null) {
					new AsyncTask<String, Void, String>() {
						ProgressDialog progress;
						HttpResponse response;
						LinkedHashMap<String, String> nations;
						@Override public void onPreExecute() {
							progress = ProgressDialog.show(getActivity(), "", "Loading...");
						}
						
						@Override
						protected String doInBackground(String... params) {
							String url = server() + "/freeTime/api.jsp?api=fm_nation_list&format=json".replace(" ", "%20");
							HttpClient client = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url);
							try {
								response = client.execute(httpGet);
								// Each entry maps a country name to its code. The name is shown in
								// the dialog and the code is later sent as fm_nation.
								if (response != null) {
									nations = new LinkedHashMap<String, String>();
									JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
									JSONArray ary = json.getJSONArray("datas");
									for (int i = 0; i < ary.length(); i++) {
										nations.put(ary.getJSONObject(i).getString("fm_nation_name"), ary.getJSONObject(i).getString("fm_nation"));
									}
									return null;
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								nations = null;
								e.printStackTrace();
							} catch (ParseException e) {
								nations = null;
								e.printStackTrace();
							} catch (JSONException e) {
								nations = null;
								e.printStackTrace();
							}
							return null;
						}
						
						@Override
						public void onPostExecute(String result) {
							// If the fragment is detached by the time the fetch ends, no views or
							// dialogs are touched.
							if (getActivity() == null)
								return;
							if (progress != null && progress.isShowing()) 
								progress.dismiss();
							if (nations != null) {
								updateFmNationMap(nations);
							}
						}
					}.execute();
				} else {
					showFmNationMapDialog();
				}
			}
		});
		
		localPort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fmPortMap is keyed by port name, so the name picked here is what search later
				// looks up to get the pol code.
				final LinkedList<String> portNames = new LinkedList<String>();
				portNames.addAll(fmPortMap.keySet());
				
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(portNames.toArray(new String[portNames.size()]), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentFmPort = portNames.get(which);
						localPort.setText(currentFmPort);
					}
				});
				
				builderSingle.create().show();
			}
		});
		
		discCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same fetch-once caching as the origin country, using the to_nation_list API and
				// the to_nation_name and to_nation fields.
				if (toNationMap == null) {
					new AsyncTask<String, Void, String>() {
						ProgressDialog progress;
						HttpResponse response;
						LinkedHashMap<String, String> nations;
						@Override public void onPreExecute() {
							progress = ProgressDialog.show(getActivity(), "", "Loading...");
						}
						
						@Override
						protected String doInBackground(String... params) {
							String url = server() + "/freeTime/api.jsp?api=to_nation_list&format=json";
							HttpClient client = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url);
							try {
								response = client.execute(httpGet);
								if (response != null) {
									nations = new LinkedHashMap<String, String>();
									JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
									JSONArray ary = json.getJSONArray("datas");
									for (int i = 0; i < ary.length(); i++) {
										nations.put(ary.getJSONObject(i).getString("to_nation_name"), ary.getJSONObject(i).getString("to_nation"));
									}
									return null;
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								nations = null;
								e.printStackTrace();
							} catch (ParseException e) {
								nations = null;
								e.printStackTrace();
							} catch (JSONException e) {
								nations = null;
								e.printStackTrace();
							}
							return null;
						}
						
						@Override
						public void onPostExecute(String result) {
							if (getActivity() == null)
								return;
							if (progress != null && progress.isShowing()) 
								progress.dismiss();
							if (nations != null) {
								updateToNationMap(nations);
							}
						}
					}.execute();
				} else {
					showToNationMapDialog();
				}
			}
		});
		
		discPort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// toPortMap is keyed by code and holds names as values. The dialog shows the names
				// and stores the matching code. A LinkedHashMap iterates keys and values in the
				// same order, so index which lines up in both lists.
				final LinkedList<String> portNames = new LinkedList<String>();
				portNames.addAll(toPortMap.values());
				final ArrayList<String> keys = new ArrayList<String>();
				for(String key : toPortMap.keySet()) {
					keys.add(key);
				}
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(portNames.toArray(new String[portNames.size()]), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For the leading entry added by GetToPortTask, "" maps to "ALL", so
						// picking ALL stores an empty pod code.
						currentToPort = keys.get(which);
						discPort.setText(portNames.get(which));
					}
				});
				
				builderSingle.create().show();
			}
		});

		// setChecked only fires a listener when the state changes. Checking radio1 unchecks
		// radio2, and radio2's listener sets isLoadingPort to false. Control then returns here,
		// and this line runs last, so the final value is true.
		radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				radio1.setChecked(isChecked);
				radio2.setChecked(!isChecked);
				isLoadingPort = true;
			}
		});
		
		// The mirror case: unchecking radio1 runs radio1's listener, which sets isLoadingPort to
		// true, and this assignment then overwrites it with false.
		radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				radio1.setChecked(!isChecked);
				radio2.setChecked(isChecked);
				isLoadingPort = false;
			}
		});
		
		// The dialog lists TYPE's labels in insertion order. The label is stored and converted to
		// its code only at search time.
		type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LinkedList<String> types = new LinkedList<String>();
				types.addAll(TYPE.keySet());

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setItems(types.toArray(new String[types.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentType = types.get(which);
						type.setText(currentType);
					}
				});

				builderSingle.create().show();
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Origin country, destination country and type are required, checked in that
				// order. Each check shows one toast and stops.
				if (currentFmNation == null) {
					Toast.makeText(getActivity(), "Please choose local country", Toast.LENGTH_SHORT).show();
				} else if (currentToNation == null) {
					Toast.makeText(getActivity(), "Please choose disc country", Toast.LENGTH_SHORT).show();
				} else if (currentType == null) {
					Toast.makeText(getActivity(), "Please choose type", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("api", "free_time_list");
					if (isLoadingPort) {
						params.put("exp_imp", "O");
					} else {
						params.put("exp_imp", "I");
					}
					// With no origin port picked, "ALL" is used. The origin port map always starts
					// with "ALL" mapped to "", so pol becomes "". The default stays in
					// currentFmPort after this search.
					if (currentFmPort == null) {
						currentFmPort = "ALL";
					}
					// An unpicked destination port becomes "" and is sent as pod, the same code
					// the ALL entry gives.
					if (currentToPort == null) {
						currentToPort = "";
					}
					params.put("fm_nation", fmNationMap.get(currentFmNation));
					params.put("pol", fmPortMap == null ? "" : fmPortMap.get(currentFmPort));
					params.put("to_nation", currentToNation == null ? "" : toNationMap.get(currentToNation));
					params.put("pod", currentToPort);
					params.put("ctnr_type", TYPE.get(currentType));

					// The Bundle carries display names, while params carries the codes sent to the
					// server, so the next screen can show what was chosen.
					Bundle bundle = new Bundle();
					bundle.putString("fm_nation", currentFmNation);
					bundle.putString("pol", currentFmPort);
					bundle.putString("to_nation", currentToNation);
					bundle.putString("pod", currentToPort);
					bundle.putString("ctnr_type", currentType);

					listener.showFreeTimeListFragment(params, bundle);
				}
			}
		});
	}
	
	/**
	 * Each map stays null until its first successful fetch. The country click handlers test
	 * fmNationMap and toNationMap for null to decide whether to fetch or just show the cached
	 * list.
	 */
	LinkedHashMap<String, String> fmNationMap; // <Name, ID(Code)>
	LinkedHashMap<String, String> fmPortMap; // <Name, ID(Code)>
	LinkedHashMap<String, String> toNationMap; // <Name, ID(Code)>
	LinkedHashMap<String, String> toPortMap; // <ID(Code), Name>

	/**
	 * Called only after a successful fetch, so the list opens right away without a second click.
	 */
	private void updateToNationMap(LinkedHashMap<String, String> toNationMap) {
		this.toNationMap = toNationMap;
		showToNationMapDialog();
	}

	private void updateFmNationMap(LinkedHashMap<String, String> fmNationMap) {
		this.fmNationMap = fmNationMap;
		showFmNationMapDialog();
	}

	/**
	 * Replaces the whole map, so ports from a previously picked country are dropped.
	 */
	private void updateFmPortMap(LinkedHashMap<String, String> fmPortMap) {
		this.fmPortMap = fmPortMap;
	}

	private void updateToPortMap(LinkedHashMap<String, String> toPortMap) {
		this.toPortMap = toPortMap;
	}

	/**
	 * Builds the pick list from the cached map's keys in server order. The map must already be
	 * non-null when this is called.
	 */
	private void showFmNationMapDialog() {
		final LinkedList<String> nationNames = new LinkedList<String>();
		nationNames.addAll(fmNationMap.keySet());

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setItems(nationNames.toArray(new String[nationNames.size()]),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentFmNation = nationNames.get(which);
						localCountry.setText(currentFmNation);
						// The old port belongs to the previous country, so it is cleared.
						currentFmPort = null;
						localPort.setText("From Port");
						localPort.setEnabled(true);
						// The country name and code go to the task as params[0] and params[1],
						// which is the order doInBackground reads them.
						new GetFmPortTask().execute(nationNames.get(which), fmNationMap.get(nationNames.get(which)));
					}
				});
		builderSingle.create().show();
	}

	/**
	 * Unlike the origin side, picking a country here does not set currentToNation at once.
	 * GetToPortTask sets it and updates discCountry when its fetch ends.
	 */
	private void showToNationMapDialog() {
		final LinkedList<String> nationNames = new LinkedList<String>();
		nationNames.addAll(toNationMap.keySet());

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setItems(nationNames.toArray(new String[nationNames.size()]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new GetToPortTask().execute(nationNames.get(which),toNationMap.get(nationNames.get(which)));
			}
		});
		builderSingle.create().show();
	}

	/**
	 * Fetches the ports of one origin country with exp_imp fixed at O. It builds a name-to-code
	 * map that begins with "ALL" mapped to "".
	 */
	class GetFmPortTask extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		HttpResponse response;
		String nationName;
		String nationCode;
		LinkedHashMap<String, String> ports;

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			// Expects exactly two params, the country name then the country code, as passed from
			// showFmNationMapDialog.
			nationName = params[0];
			nationCode = params[1];
			String URL = (server() + "/freeTime/api.jsp?api=fm_nation_port_list&exp_imp=O&fm_nation="
					+ nationCode + "&format=json").replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);
			try {
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The map is created before the response is checked. On a failed request it still
			// holds only the ALL entry, but onPostExecute does not store it in that case.
			ports = new LinkedHashMap<String, String>();
			ports.put("ALL", "");
			if (response != null) {
				try {
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray ary = json.getJSONArray("datas");
					for (int i = 0; i < ary.length(); i++) {
						// Putting ALL again keeps its first position and its empty code. The next
						// line still adds the row, so a blank pol_name appears as an empty-named
						// entry.
						if (ary.getJSONObject(i).getString("pol_name").isEmpty()) {
							ports.put("ALL", "");
						}
						ports.put(ary.getJSONObject(i).getString("pol_name"), ary.getJSONObject(i).getString("pol"));
					}
					return null;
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
			if (getActivity() == null)
				return;
			if (progress != null && progress.isShowing())
				progress.dismiss();
			// Success here depends only on getting a response, not on the JSON parsing. A body
			// that fails to parse still installs the map with just ALL and enables the port box.
			if (response != null) {
				updateFmPortMap(ports);
				currentFmNation = nationName;
				localCountry.setText(currentFmNation);
				localPort.setEnabled(true);
				localPort.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
			} else {
				// When no response came, the country is still recorded and shown, but the port box
				// stays disabled with the choosebar_p background.
				currentFmNation = nationName;
				localCountry.setText(currentFmNation);
				localPort.setEnabled(false);
				localPort.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar_p));
			}
		}
	}

	/**
	 * The destination counterpart, with exp_imp fixed at I. Its map runs from code to name, the
	 * reverse of GetFmPortTask's, and discPort's dialog reads it that way.
	 */
	class GetToPortTask extends AsyncTask<String, Void, String> {
		ProgressDialog progress;
		HttpResponse response;
		String nationName;
		String nationCode;
		LinkedHashMap<String, String> ports;

		@Override
		public void onPreExecute() {
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected String doInBackground(String... params) {
			nationName = params[0];
			nationCode = params[1];
			String url = server() + "/freeTime/api.jsp?api=to_nation_port_list&exp_imp=I&to_nation="
					+ nationCode + "&format=json";
			url = url.replace(" ", "%20");
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The ALL entry uses an empty code as its key, so later rows with distinct codes are
			// added after it in server order.
			ports = new LinkedHashMap<String, String>();
			ports.put("", "ALL");
			if (response != null) {
				try {
					JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
					JSONArray ary = json.getJSONArray("datas");
					for (int i = 0; i < ary.length(); i++) {
						// A repeated pod code replaces the earlier name but keeps that entry's
						// first position.
						ports.put(ary.getJSONObject(i).getString("pod"), ary.getJSONObject(i).getString("pod_name"));
					}
					return null;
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
			if (getActivity() == null)
				return;
			if (progress != null && progress.isShowing())
				progress.dismiss();
			// The old port belongs to the previous country, so it is cleared.
			currentToPort = null;
			discPort.setText("To Port");
			// As in GetFmPortTask, a response that fails to parse still enables the port box with
			// only the ALL entry.
			if (response != null) {
				updateToPortMap(ports);
				currentToNation = nationName;
				discCountry.setText(currentToNation);
				discPort.setEnabled(true);
				discPort.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
			} else {
				currentToNation = nationName;
				discCountry.setText(currentToNation);
				discPort.setEnabled(false);
				discPort.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar_p));
			}
		}
	}
	/**
	 * The show and hide hooks do nothing for this fragment.
	 */
	@Override
	protected void show() {
	}
	@Override
	protected void hide() {
	}
}
