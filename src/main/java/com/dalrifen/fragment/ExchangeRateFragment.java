/*
 * Lets the user choose a country, a port, inbound or outbound, and either a vessel or a date, then
 * builds an exchange-rate query map and hands it to the host activity through CallbackListener.
 * The nation and vessel lists are fetched from server() on background tasks. Each is cached in a
 * map from English display name to code. Choosing a nation starts GetOriginPortTask, and the port
 * field is enabled only once that list arrives. The search icon checks the choices, swaps display
 * names for codes, and adds a date window of seven days on each side.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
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

public class ExchangeRateFragment extends BaseFragment {

	ImageView searchImg;
	
	TextView country;
	TextView port;
	TextView inbound;
	TextView outbound;
	TextView vessel;
	TextView date;
	TextView select;
		
	/**
	 * The host activity, cast in onActivityCreated; it receives each finished query together with
	 * the chosen display names.
	 */
	private CallbackListener listener;
	
	/**
	 * Display names as the user picked them, looked up in the maps below only at search time;
	 * currentDate is kept as "yyyy/MM/dd" so it can be shown in the select field as is.
	 */
	String currentCountry;
	String currentPort;
	String currentVessel;
	String currentDate;
	
	/**
	 * Name-to-code maps built as LinkedHashMaps, so dialogs list entries in server order. The
	 * nation and vessel maps stay null until their first successful load, and null is what
	 * triggers a fetch on click.
	 */
	Map<String, String> currentNationMap;
	Map<String, String> currentVesselMap;
	Map<String, String> currentPortMap;
	
	/**
	 * isInbound picks q_exp "I" or "E"; isVessel decides what the select field does and which
	 * search branch runs.
	 */
	boolean isInbound = true;
	boolean isVessel = true;
	
	public interface CallbackListener {
		void showExchangeRateResult(Map<String, String> query, String country, String port, boolean inbound);
	}
	
	/**
	 * Today plus addDay, as compact yyyyMMdd with no slashes. Calendar is lenient by default, so
	 * an out-of-range day rolls over: day 28 of a 31-day month plus 7 is day 35, which becomes day
	 * 4 of the next month. MONTH is zero-based, hence the +1.
	 */
	public String getDate(int addDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + addDay);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		return String.valueOf(year) + String.format("%02d", month + 1) + String.format("%02d", dayOfMonth);
	}
	
	/**
	 * Slashes are stripped so that "yyyy/MM/dd" and compact "yyyyMMdd" input both parse with one
	 * pattern. The result is compact yyyyMMdd, or null if parsing fails. A negative shift rolls
	 * back the same way: day 5 minus 7 is day -2, the 28th of a 30-day previous month.
	 */
	public String getDate(String date, int addDay) {
		String dateFormat = date.replace("/", "");
		String retDate = null;
		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			cal.setTime(simpleDateFormat.parse(dateFormat));
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + addDay);
			retDate = String.valueOf(cal.get(Calendar.YEAR)) + String.format("%02d", cal.get(Calendar.MONTH) + 1) + String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			// an unparseable date yields null
		}
		return retDate;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_exchange_rate, null);
		topView = (FragmentTopView) view.findViewById(R.id.topView);
		footView = (FragmentFooterView) view.findViewById(R.id.footer);
		
		country = (TextView)view.findViewById(R.id.textView1);
		port = (TextView)view.findViewById(R.id.textView2);
		// Disabled until GetOriginPortTask loads a port list, so the port click handler does not
		// run before currentPortMap exists.
		port.setEnabled(false);
		inbound = (TextView)view.findViewById(R.id.textView3);
		outbound = (TextView)view.findViewById(R.id.textView4);
		vessel = (TextView)view.findViewById(R.id.textView5);
		date = (TextView)view.findViewById(R.id.textView6);
		select = (TextView)view.findViewById(R.id.textView7);
	
		searchImg = (ImageView)view.findViewById(R.id.imageView1);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Throws ClassCastException if the host activity does not implement CallbackListener.
		listener = (CallbackListener) getActivity();
		
		// Each new activity starts with no selections; the cached name-to-code maps are not
		// cleared.
		currentCountry = null;
		currentPort = null;
		currentVessel = null;
		currentDate = null;
		isInbound = true;
		isVessel = true;

		footView.changeLanguage(getActivity());
        // Only LAN_EN gets the English title; any other stored language gets the other title.
        if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
        	topView.setTitle("Exchange Rate");
        else
        	topView.setTitle("匯率查詢");

		country.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The first click fetches the list and opens the picker through
				// updateCurrentNationMap; later clicks reuse the cached map.
				if(currentNationMap == null) {
					new AsyncTask<String, Void, String>() {
		
						@Override
						public void onPreExecute() {
							progress = ProgressDialog.show(getActivity(),"", "Loading...");
						}
						
						@Override
						protected String doInBackground(String... params) {
							// HttpGet(String) builds a java.net.URI, which rejects raw spaces, so
							// they are encoded first.
							String URL = server() + "/exchangeRate/api.jsp?api=nation_list_by_vessel&format=json";
							URL = URL.replace(" ", "%20");
							HttpClient client = new DefaultHttpClient();
					    	HttpGet httpGet = new HttpGet(URL);
					    	try {
								response = client.execute(httpGet);
								if(response != null) {
									nations = new LinkedHashMap<String, String>();
									// Expects an object whose "datas" array holds nation_name_e
									// and nation_code entries. A repeated name keeps its first
									// position but takes the later code.
									JSONArray array = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
				    				for(int i = 0; i < array.length(); i++) {
				    					nations.put(array.getJSONObject(i).getString("nation_name_e"), array.getJSONObject(i).getString("nation_code"));
				    				}
								}
							} catch (ClientProtocolException e) {
								// ClientProtocolException comes from execute, before nations is
								// assigned, so nations is still null here as well.
								e.printStackTrace();
							} catch (IOException e) {
								nations = null;
								e.printStackTrace();
							} catch (org.apache.http.ParseException e) {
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
							// The fragment may have been detached while the request ran; returning
							// here avoids touching views with no activity.
							if (getActivity() == null)
								return;
							if(progress != null && progress.isShowing())
								progress.dismiss();
							// nations is null if the request failed or its reply did not parse, so
							// the next click tries again. The map is cached after the first load and
							// is never refreshed.
							if(nations != null)
								updateCurrentNationMap(nations);
						}
						
						// Written in doInBackground and read in onPostExecute; AsyncTask makes
						// those writes visible to the UI thread.
						ProgressDialog progress;
						HttpResponse response;
						LinkedHashMap<String, String> nations;
		
					}.execute();
				} else {
					showNationMapDialog();
				}
			}
		});
		
		port.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The keys are copied into a list so that the dialog's "which" index maps back to
				// a port name.
				final LinkedList<String> portNames = new LinkedList<String>();
				portNames.addAll(currentPortMap.keySet());
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		        
		        builderSingle.setItems(portNames.toArray(new String[portNames.size()]), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	currentPort = portNames.get(which);
		            	port.setText(currentPort);
		            }
		        });
		        
		        builderSingle.create().show();
			}
		});
		
		inbound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Inbound and outbound act as a two-way toggle: the chosen one gets white text and
				// the pressed drawable, the other goes grey.
				inbound.setTextColor(Color.parseColor("#FFFFFF"));
				outbound.setTextColor(Color.parseColor("#8b8b8b"));
				isInbound = true;
				inbound.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				outbound.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
			}
		});
		
		outbound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				outbound.setTextColor(Color.parseColor("#FFFFFF"));
				inbound.setTextColor(Color.parseColor("#8b8b8b"));
				isInbound = false;
				inbound.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				outbound.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
			}
		});
		
		vessel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vessel.setTextColor(Color.parseColor("#FFFFFF"));
				date.setTextColor(Color.parseColor("#8b8b8b"));
				isVessel = true;
				vessel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				date.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				// Shows the vessel already picked, or the prompt if none has been chosen yet.
				if(currentVessel != null)
					select.setText(currentVessel);
				else
					select.setText("By vessel");
			}
		});
		
		date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				date.setTextColor(Color.parseColor("#FFFFFF"));
				vessel.setTextColor(Color.parseColor("#8b8b8b"));
				isVessel = false;
				vessel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				date.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				// Defaults to today, in the slashed form that the select field's split("/") and
				// getDate(String, int) both accept.
				if(currentDate == null) {
					Time today = new Time(Time.getCurrentTimezone());
					today.setToNow();
					int year = today.year;
					int month = today.month;
					int day = today.monthDay;
					currentDate = String.valueOf(year) + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
				}
				select.setText(currentDate);
			}
		});
		
		select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isVessel) {
					// In vessel mode the select field opens the vessel picker, loading the list
					// first if it is not cached.
					if(currentVesselMap == null) {
						new AsyncTask<String, Void, String>() {
			
							@Override
							public void onPreExecute() {
								progress = ProgressDialog.show(getActivity(),"", "Loading...");
							}
							
							@Override
							protected String doInBackground(String... params) {
								String URL = server() + "/exchangeRate/api.jsp?api=whl_vessel_list&format=json";
								URL = URL.replace(" ", "%20");
								HttpClient client = new DefaultHttpClient();
						    	HttpGet httpGet = new HttpGet(URL);
						    	try {
									response = client.execute(httpGet);
									if(response != null) {
										// The map is created only after the first request returns,
										// so a failed first request leaves it null and the second
										// list is not added.
										vesselMap = new LinkedHashMap<String, String>();
										JSONArray array = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
					    				for(int i = 0; i < array.length(); i++) {
					    					vesselMap.put(array.getJSONObject(i).getString("name_e"), array.getJSONObject(i).getString("vsl_code"));
					    				}
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									vesselMap = null;
									e.printStackTrace();
								} catch (org.apache.http.ParseException e) {
									vesselMap = null;
									e.printStackTrace();
								} catch (JSONException e) {
									vesselMap = null;
									e.printStackTrace();
								}
								
								// other carriers' vessels are appended to the same map, once the
								// line's own vessels have loaded
								URL = server() + "/exchangeRate/api.jsp?api=others_vessel_list&format=json";
								URL = URL.replace(" ", "%20");
								client = new DefaultHttpClient();
						    	httpGet = new HttpGet(URL);
						    	try {
									response = client.execute(httpGet);
									// Without this guard the second list would be appended to a
									// map the first request never created.
									if(response != null && vesselMap != null) {
										JSONArray array = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
					    				for(int i = 0; i < array.length(); i++) {
					    					vesselMap.put(array.getJSONObject(i).getString("name_e"), array.getJSONObject(i).getString("vsl_code"));
					    				}
									}
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									// Any failure here throws away the first list as well, so the
									// next click fetches both again.
									vesselMap = null;
									e.printStackTrace();
								} catch (org.apache.http.ParseException e) {
									vesselMap = null;
									e.printStackTrace();
								} catch (JSONException e) {
									vesselMap = null;
									e.printStackTrace();
								}
								
								return null;
							}
							
							@Override
							public void onPostExecute(String result) {
								if (getActivity() == null)
									return;
								if(progress != null && progress.isShowing())
									progress.dismiss();
								if(vesselMap != null)
									updateCurrentVesselMap(vesselMap);
							}
							
							ProgressDialog progress;
							HttpResponse response;
							LinkedHashMap<String, String> vesselMap;
			
						}.execute();
					}
					else {
						showVesselMapDialog();
					}
				} else {
					// Splits "yyyy/MM/dd" back into picker fields; the month drops by one because
					// DatePickerDialog counts months from zero.
					int year, month, day;
					if(currentDate != null) {
						String[] values = currentDate.split("/");
						year = Integer.parseInt(values[0]);
						month = Integer.parseInt(values[1]) - 1;
						day = Integer.parseInt(values[2]);
					}
					else {
						Time today = new Time(Time.getCurrentTimezone());
						today.setToNow();
						year = today.year;
						month = today.month;
						day = today.monthDay;
					}
					new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,
								int dayOfMonth) {
							// monthOfYear is zero-based, so 0 becomes "01".
							currentDate = String.valueOf(year) + "/" + String.format("%02d", monthOfYear + 1) + "/" + String.format("%02d", dayOfMonth);
							select.setText(currentDate);
						}
					}, year, month, day).show();
				}
			}
		});
		
		searchImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isVessel) {
					// Checks run in order: country, port, vessel. Only the first missing choice is
					// reported.
					if(currentCountry == null) {
						Toast.makeText(getActivity(), "Please Choose Country", Toast.LENGTH_SHORT).show();
					} else if(currentPort == null) {
						Toast.makeText(getActivity(), "Please Choose Port", Toast.LENGTH_SHORT).show();
					} else if(currentVessel == null){
						Toast.makeText(getActivity(), "Please Choose Vessel", Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> query = new HashMap<String, String>();
						query.put("api", "exchangeRate_by_vessel");
						// The query carries codes, while the listener also receives the display
						// names for showing.
						query.put("q_vessel", currentVesselMap.get(currentVessel));
						if(isInbound)
							query.put("q_exp", "I");
						else
							query.put("q_exp", "E");
						query.put("q_nation", currentNationMap.get(currentCountry));
						query.put("q_place_code", currentPortMap.get(currentPort));
						// search one week before and after today
						query.put("q_date_s", getDate(-7));
						query.put("q_date_e", getDate(7));
						listener.showExchangeRateResult(query, currentCountry, currentPort, isInbound);
					}
				} else {
					if(currentCountry == null) {
						Toast.makeText(getActivity(), "Please Choose Country", Toast.LENGTH_SHORT).show();
					} else if(currentPort == null) {
						Toast.makeText(getActivity(), "Please Choose Port", Toast.LENGTH_SHORT).show();
					} else {
						if(currentDate == null) {
							// Falls back to compact yyyyMMdd, which getDate(String, int) parses
							// unchanged since it has no slashes to strip.
							currentDate = getDate(0);
						}
						Map<String, String> query = new HashMap<String, String>();
						query.put("api", "exchangeRate_by_vessel");
						// An empty vessel code makes this a date-only search on the same api.
						query.put("q_vessel", "");
						if(isInbound)
							query.put("q_exp", "I");
						else
							query.put("q_exp", "E");
						query.put("q_nation", currentNationMap.get(currentCountry));
						query.put("q_place_code", currentPortMap.get(currentPort));
						// search one week before and after the chosen date
						query.put("q_date_s", getDate(currentDate, -7));
						query.put("q_date_e", getDate(currentDate, 7));
						listener.showExchangeRateResult(query, currentCountry, currentPort, isInbound);
					}
				}
			}
		});
	}
	
	/**
	 * Storing the map and opening the picker together means the click that started the load ends
	 * with the list on screen.
	 */
	private void updateCurrentVesselMap(Map<String, String> map) {
		currentVesselMap = map;
		showVesselMapDialog();
	}
	
	private void updateCurrentNationMap(Map<String, String> map) {
		currentNationMap = map;
		showNationMapDialog();
	}
	
	/**
	 * Only stored; the list is shown when the user taps the now-enabled port field.
	 */
	private void updateCurrentPortMap(Map<String, String> map) {
		currentPortMap = map;
	}
	
	private void showVesselMapDialog() {
		final LinkedList<String> vesselNames = new LinkedList<String>();
		// Needs currentVesselMap to be non-null; both callers ensure this.
		vesselNames.addAll(currentVesselMap.keySet());
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        
        builderSingle.setItems(vesselNames.toArray(new String[vesselNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	currentVessel = vesselNames.get(which);
            	select.setText(currentVessel);
            }
        });
        
        builderSingle.create().show();
	}
	
	private void showNationMapDialog() {
		final LinkedList<String> nationNames = new LinkedList<String>();
		nationNames.addAll(currentNationMap.keySet());
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        
        builderSingle.setItems(nationNames.toArray(new String[nationNames.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The previous port is cleared at once, but the country text and currentCountry
            	// change only when the new port list loads. A failed fetch therefore keeps the old
            	// country with no port chosen.
            	currentPort = null;
            	port.setText("From Port");
            	new GetOriginPortTask().execute(nationNames.get(which), currentNationMap.get(nationNames.get(which)));
            }
        });
        
        builderSingle.create().show();
	}

	// Loads the ports of a nation; params are the nation name and the nation code
	class GetOriginPortTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(getActivity(),"", "Loading...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Param order is name then code, as passed from showNationMapDialog.
			nationName = params[0];
			nationCode = params[1];
	    	String URL = server() + "/exchangeRate/api.jsp?api=port_list&q_nation="+nationCode+"&format=json";
	    	HttpClient client = new DefaultHttpClient();
	    	HttpGet httpGet = new HttpGet(URL);
			try {
				response = client.execute(httpGet);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// response stays null if execute threw; ports then stays null and onPostExecute
			// changes nothing.
			if(response != null) {
				try {
					ports = new LinkedHashMap<String, String>();
					JSONArray array = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("datas");
    				for(int i = 0; i < array.length(); i++) {
    					ports.put(array.getJSONObject(i).getString("port_name"), array.getJSONObject(i).getString("port"));
    				}
				} catch (JSONException e) {
					ports = null;
					e.printStackTrace();
				} catch (org.apache.http.ParseException e) {
					ports = null;
					e.printStackTrace();
				} catch (IOException e) {
					ports = null;
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		public void onPostExecute(String result) {
			if (getActivity() == null)
				return;
			if(progress != null && progress.isShowing())
				progress.dismiss();
			// Only a received reply that parsed enables the port picker.
			if(ports != null) {
				port.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
				port.setEnabled(true);
				// The country is committed together with its port list, so the search never pairs
				// a country with another nation's ports.
				currentCountry = nationName;
				country.setText(currentCountry);
				updateCurrentPortMap(ports);
			}
		}
		
		ProgressDialog progress;
		HttpResponse response;
		LinkedHashMap<String, String> ports;
		String nationName;
		String nationCode;

	}

	/**
	 * Empty bodies: showing or hiding this fragment does nothing extra here.
	 */
	@Override
	protected void show() {
	}

	@Override
	protected void hide() {
	}
}
