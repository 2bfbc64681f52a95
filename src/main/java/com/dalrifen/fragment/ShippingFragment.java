/*
 * Builds a shipping-schedule search screen with three tabs (port to port, service and vessel) that
 * share one search button. Tapping a chooser either loads its list once from server() over HTTP in
 * an AsyncTask and keeps it in a field, or shows the kept list as a single-choice dialog. Choosing
 * a country starts a GetPortTask, whose result enables the matching port chooser. Choosing a zone
 * enables the service chooser. The search button reads the incase tab index, checks that tab's
 * choices, and hands the chosen names, the codes looked up in the name-to-code maps, and a week
 * span to the host activity through CallbackListener.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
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
 * Lists loaded from the server stay in fields for the fragment's lifetime. onActivityCreated
 * clears the chosen values but not these lists, so a list already loaded is reused without another
 * request.
 */
public class ShippingFragment extends BaseFragment{

	
	//Map<Name,Code>
	Map<String,String> place_to_1_list,place_from_1_list,origin_1_list,destination_1_list,vessel_3_list;
	
	
	/**
	 * The service chooser starts disabled and is enabled only in showService, after a zone is
	 * chosen, because its click handler looks up service_2_list by zone_2_s.
	 */
	TextView service_2;
	
	/**
	 * from_1 and to_1 start disabled and are enabled by GetPortTask once the port map for the
	 * chosen country is stored.
	 */
	TextView origin_1 ,from_1,destination_1,to_1,week_1 ,zone_2;
	
	//service zone names
	LinkedList<String> zone_2_list;
	//Map<ServiceZone, List<ServiceName, ServiceCode, Bound>>
	Map<String,LinkedList<String[]>> service_2_list;
	/**
	 * Holds the {name, code, bound} array of the chosen service, taken from service_2_list by
	 * dialog index. It is set together with service_2_s.
	 */
	String[] serviceInfo;
	
		TextView vessel_3;
	TextView week_2, week_3;
	/**
	 * Each span defaults to "4 weeks", the fourth label in each week list, and onActivityCreated
	 * sets it to that value again.
	 */
	String week_1_s = "4 weeks", week_2_s = "4 weeks", week_3_s = "4 weeks";
	/**
	 * Chosen display names. Null means nothing has been chosen yet, and the search button checks
	 * the active tab's names for null before building its Bundle.
	 */
	String zone_2_s, service_2_s, vessel_3_s,
	origin_1_s, from_1_s, destination_1_s, to_1_s;
	
	/**
	 * Week labels offered on the vessel tab. week_1_list and week_2_list further down hold the
	 * same eight labels for the other two tabs.
	 */
	String[] week_3_list = new String[]{"1 week","2 weeks","3 weeks","4 weeks","5 weeks","6 weeks","7 weeks","8 weeks"};
	
	ImageView search;
	
	
	/**
	 * Set to the host activity in onActivityCreated. The cast throws ClassCastException if the
	 * activity does not implement CallbackListener.
	 */
	CallbackListener listener;

	/**
	 * One input panel per tab. The tab handlers make exactly one of them VISIBLE.
	 */
	RelativeLayout layout1, layout2, layout3;

	/**
	 * port_t, service_t and vessel_t serve as tab headers whose images are swapped to mark the
	 * active tab. spImg is moved below the visible panel on each switch.
	 */
	ImageView port_t,service_t,vessel_t, spImg;
	
	/**
	 * Implemented by the host activity. Each method receives the Bundle that the search button
	 * builds for one tab.
	 */
	public interface CallbackListener{
		public void showShippingVesselFragment(Bundle bundle);
		public void showShippingPortFragment(Bundle bundle);
		public void showShippingServiceFragment(Bundle bundle);
		
	}
	
	/**
	 * Active tab: 0 for port to port, 1 for service, 2 for vessel. The tab handlers set it, and
	 * the search button's switch reads it.
	 */
	int incase = 0;
	
	
	/**
	 * Only inflates the layout and looks up views. Every listener is attached later in
	 * onActivityCreated. from_1, to_1 and service_2 are disabled here because their dialogs read
	 * maps that are not loaded yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shipping, null);
		topView = (FragmentTopView) v.findViewById(R.id.topView);
		footView = (FragmentFooterView) v.findViewById(R.id.footer);
		
		port_t = (ImageView) v.findViewById(R.id.imageView2);
		service_t = (ImageView) v.findViewById(R.id.imageView1);
		vessel_t = (ImageView) v.findViewById(R.id.imageView3);
		origin_1 = (TextView) v.findViewById(R.id.textView1);
		from_1 = (TextView) v.findViewById(R.id.textView2);
		from_1.setEnabled(false);
		destination_1 = (TextView) v.findViewById(R.id.textView3);
		to_1 = (TextView) v.findViewById(R.id.textView4);
		to_1.setEnabled(false);
		week_1 = (TextView) v.findViewById(R.id.textView6);
		
		zone_2 = (TextView) v.findViewById(R.id.textView6_1);
		service_2 = (TextView) v.findViewById(R.id.textView7);
		service_2.setEnabled(false);
		week_2 = (TextView) v.findViewById(R.id.textView9);
		
		vessel_3 = (TextView) v.findViewById(R.id.textView10);
		week_3 = (TextView) v.findViewById(R.id.textView12);
		
		search = (ImageView) v.findViewById(R.id.search);
		
		spImg = (ImageView) v.findViewById(R.id.imageView6);
		layout1 = (RelativeLayout) v.findViewById(R.id.relativeLayout1);
		layout2 = (RelativeLayout) v.findViewById(R.id.relativeLayout2);
		layout3 = (RelativeLayout) v.findViewById(R.id.relativeLayout3);
		
		
		return v;
	}

	/**
	 * Clears every choice, puts the tab index and week spans back to their defaults, sets the
	 * title from the stored language, and attaches all click handlers. Every chooser depends on
	 * state prepared here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener = (CallbackListener) getActivity();
				
				origin_1_s = null;
				from_1_s = null;
				destination_1_s = null;
				to_1_s = null;
				week_1_s = "4 weeks";
				incase = 0;
				
				zone_2_s = null;
				
				service_2_s = null;
				week_2_s = "4 weeks";
				
				vessel_3_s = null;
				week_3_s = "4 weeks";
		
		
		
		footView.changeLanguage(getActivity());
		
				// Any stored language other than LAN_EN gets the Chinese title.
				if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
					topView.setTitle("Shipping Schedule");
				else
					topView.setTitle("船期查詢");
		
		
		
		
		
		
		// Port tab: marks its image as active, places spImg under layout1, shows only layout1, and
		// sets incase to 0 so the search button reads the port fields.
		port_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				port_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_p_01));
				service_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_02));
				vessel_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_03));
				
				
				// addRule replaces the anchor held for BELOW, so switching tabs many times does
				// not stack rules. setLayoutParams is called again so the new position is applied.
				RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams)spImg.getLayoutParams();
				layout_description.addRule(RelativeLayout.BELOW, layout1.getId());
				spImg.setLayoutParams(layout_description);
				
				
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.GONE);
				
				incase = 0;
				
			}
		});
		
		
		// Service tab: same steps as the port tab, with layout2 and incase 1.
		service_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				port_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_01));
				service_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_p_02));
				vessel_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_03));
				
				RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams)spImg.getLayoutParams();
				layout_description.addRule(RelativeLayout.BELOW, layout2.getId());
				spImg.setLayoutParams(layout_description);
				
				// layout1 is made INVISIBLE, so it still takes up its space, while layout3 is
				// GONE.
				layout1.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.VISIBLE);
				layout3.setVisibility(View.GONE);
				
				incase = 1;
			}
		});
		// Vessel tab: same steps, with layout3 and incase 2. Here layout1 is again INVISIBLE and
		// layout2 is GONE.
		vessel_t.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				port_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_01));
				service_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_02));
				vessel_t.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.c_tabs_p_03));
				
				RelativeLayout.LayoutParams layout_description = (RelativeLayout.LayoutParams)spImg.getLayoutParams();
				layout_description.addRule(RelativeLayout.BELOW, layout3.getId());
				spImg.setLayoutParams(layout_description);
				
				layout1.setVisibility(View.INVISIBLE);
				layout2.setVisibility(View.GONE);
				layout3.setVisibility(View.VISIBLE);
				
				
				incase = 2;
			}
		});
		
		
		
		
	
		
		//origin country list
		origin_1 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The nation map is fetched only on the first tap and then reused. While result
				// is null, that is when execute throws before the map is created or the reply does
				// not parse, nothing is stored and the next tap tries again.
				if(origin_1_list == null)
					new AsyncTask<String, Void, String>(){

					ProgressDialog progress;
					Map<String, String> result;
					HttpResponse response ;

				
					
					@Override 
					public void onPreExecute(){
						progress = ProgressDialog.show(getActivity(), "", "Loading...");
					}

					
					// Runs on the UI thread after doInBackground. The map arrives through the
					// result field, because doInBackground always returns null.
					@Override
					public void onPostExecute(String string) {
						// If the fragment has been detached when the load finishes, nothing is
						// stored and no dialog opens.
						if (getActivity() == null)
							return;
						if(progress != null && progress.isShowing())
							progress.dismiss();
						
						if(result != null)
						updateCountry(result, 0);
						
					}


					@Override
					protected String doInBackground(String... params) {
						
						// The same nation list serves both country choosers.
						String base = server() + "/skd/api.jsp?api=list_nation&format=json";
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(base);
						
						
						try {
							response = httpClient.execute(httpGet);
							
							if(response!=null){
								// The map is created only after execute returns. Names map to
								// codes in server order, and a repeated nation_name keeps the last
								// code read.
								result = new LinkedHashMap<String,String>();
								JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

								JSONArray ary = obj.getJSONArray("datas");
								for (int i = 0; i < ary.length(); i++) {
									result.put(ary.getJSONObject(i).getString("nation_name"),  ary.getJSONObject(i).getString("nation_code"));
								}
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							result = null;
							e.printStackTrace();
						} catch (ParseException e) {
							result = null;
							e.printStackTrace();
						} catch (JSONException e) {
							result = null;
							e.printStackTrace();
						}
						
						
					
						return null;
					}
					
				}.execute();
				
				else
					
					show_origin_1(); 
					
			
			}
		});
		
		
		from_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinkedList<String> item = new LinkedList<String>();
				// The from-port field is enabled only after GetPortTask has stored
				// place_from_1_list, which is what keeps this map non-null here.
				item.addAll(place_from_1_list.keySet());
				
				
				final String[] itemAry = item.toArray(new String[item.size()]);
				
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(itemAry, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The dialog labels are the map's keys in insertion order, so which picks
						// the same name that the search button later looks up in
						// place_from_1_list.
						from_1_s = itemAry[which];
						from_1.setText(from_1_s);
					}
				});
		        builderSingle.create().show();
				
			}
		});
		
		destination_1 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
				// This check shares its cache with the origin chooser: updateCountry stores one
				// map in both fields, so whichever chooser is tapped first loads the list for
				// both.
				if(destination_1_list == null)
				new AsyncTask<String, Void, String>(){

					ProgressDialog progress;
					Map<String, String> result;
					HttpResponse response ;

					
					
					@Override 
					public void onPreExecute(){
						progress = ProgressDialog.show(getActivity(), "", "Loading...");
					}

					
					@Override
					public void onPostExecute(String string) {
						if (getActivity() == null)
							return;
						if(progress != null && progress.isShowing())
							progress.dismiss();
						
						if(result != null){
						updateCountry(result, 1);
						}
					}


					@Override
					protected String doInBackground(String... params) {
						
						String base = server() + "/skd/api.jsp?api=list_nation&format=json";
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(base);
						
						
						try {
							response = httpClient.execute(httpGet);
							// Every exception, from execute or from parsing, leaves result null.
							// No dialog then opens, and the next tap fetches again.
							result = new LinkedHashMap<String,String>();
							if(response!=null){
								
								JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

								JSONArray ary = obj.getJSONArray("datas");
								for (int i = 0; i < ary.length(); i++) {
									result.put(ary.getJSONObject(i).getString("nation_name"),  ary.getJSONObject(i).getString("nation_code"));
								}
							}
							// An empty reply still yields the single entry "ALL" -> "", so the
							// dialog has one choice and the code sent on search is the empty
							// string. Because the map is shared, this entry also shows up in the
							// origin dialog.
							if(result.size() == 0){
								result.put("ALL", "");
												}
							
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							result = null;
							e.printStackTrace();
						} catch (ParseException e) {
							result = null;
							e.printStackTrace();
						} catch (JSONException e) {
							result = null;
							e.printStackTrace();
						}
						
						
						return null;
					}
					
				}.execute();
				else
					show_destination_1();
				
			}
		});
		
		
		to_1 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
LinkedList<String> item = new LinkedList<String>();
				
				// The to-port field is enabled only after GetPortTask has stored
				// place_to_1_list.
				item.addAll(place_to_1_list.keySet());
				
				
				final String[] destination = item.toArray(new String[item.size()]);
				
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(destination, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						to_1_s = destination[which];
						to_1.setText(to_1_s);
					}
				});
		        builderSingle.create().show();
				
			}
		});
		
		
		
		
		
		
		
		
		// Picks the span for the port search. The label is shown with two leading spaces, while
		// week_1_s keeps the bare label that goes into the Bundle.
		week_1 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(week_1_list, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						week_1_s = week_1_list[which];
						week_1.setText("  "+week_1_s);
					}
				});
		        builderSingle.create().show();
			}
		});

		
		
		//Service zone
		zone_2 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The zone list is loaded once. onPostExecute opens the zone dialog only if the
				// load left zone_2_list non-null.
				if(zone_2_list == null)
					new AsyncTask<String, Void, String>(){

					ProgressDialog progress;

					HttpResponse response ;

				
					
					@Override 
					public void onPreExecute(){
						progress = ProgressDialog.show(getActivity(), "", "Loading...");
					}

					
					@Override
					public void onPostExecute(String result) {
						if (getActivity() == null)
							return;
						if(progress != null && progress.isShowing())
							progress.dismiss();
						
						if(zone_2_list!=null)
						{
							showService();
						}
						
					}


					@Override
					protected String doInBackground(String... params) {
						
						String base = server() + "/skd/api.jsp?format=json&api=list_service";
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(base);
						
						
						try {
							response = httpClient.execute(httpGet);
							// Both service structures are replaced only after execute returns. If
							// it throws or its reply does not parse, zone_2_list is null, no dialog
							// is shown, and the next tap fetches again.
							service_2_list = new LinkedHashMap<String, LinkedList<String[]>>();
							zone_2_list = new LinkedList<String>();
							if(response!=null){
								JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

								JSONArray zoneArray = obj.getJSONArray("datas");
								for (int i = 0; i < zoneArray.length(); i++) {
									JSONObject con = zoneArray.getJSONObject(i);
									
									// A repeated area name is added to zone_2_list twice, but
									// service_2_list keeps only the services of its last
									// occurrence.
									zone_2_list.add(con.getString("area"));
									
									
									
									
									JSONArray serviceArray = con.getJSONArray("services");
									LinkedList<String[]> sv = new LinkedList<String[]>();
									for (int j = 0; j < serviceArray.length(); j++) {
										
										// Each service is stored as {srv_name, srv_code, bound}.
										// The service dialog and the search Bundle read these
										// fixed positions 0, 1 and 2.
										sv.add(new String[]{serviceArray.getJSONObject(j).getString("srv_name"), serviceArray.getJSONObject(j).getString("srv_code"), serviceArray.getJSONObject(j).getString("bound")});
									}
									service_2_list.put(con.getString("area"), sv);
									
								}
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							zone_2_list = null;
							e.printStackTrace();
						} catch (ParseException e) {
							zone_2_list = null;
							e.printStackTrace();
						} catch (JSONException e) {
							zone_2_list = null;
							e.printStackTrace();
						}
						
						
					
						return null;
					}
					
				}.execute();
				else
					showService();
				
			}
		});
		
		service_2 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// service_2 becomes enabled only after showService sets zone_2_s, so temp is that
				// zone's service list. Each label reads as name (bound), for example a name with
				// bound E gives "name (E)".
				LinkedList<String[]> temp = service_2_list.get(zone_2_s);
				LinkedList<String> item = new LinkedList<String>(); 
				for (String[] s : temp) {
					item.add(s[0]+" ("+s[2]+")");
					
				}
				final String[] itemAry = item.toArray(new String[item.size()]);
				
				
				
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(itemAry, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						service_2_s = itemAry[which];
						// The labels were built from this same list in order, so which is also the
						// index of the matching array.
						serviceInfo = service_2_list.get(zone_2_s).get(which);
						service_2.setText(service_2_s);
					}
				});
		        builderSingle.create().show();
				
			}
		});
		
		
		// Picks the span for the service search, shown with two leading spaces like the other week
		// choosers.
		week_2 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(week_2_list, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						week_2_s = week_2_list[which];
						week_2.setText("  "+week_2_s);
					}
				});
		        builderSingle.create().show();
			}
		});
		
		vessel_3.setClickable(true);
		vessel_3 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The vessel map is loaded once and then reused. If execute throws or its reply
				// does not parse, result is null and the next tap fetches again.
				if(vessel_3_list == null)
					new AsyncTask<String, Void, String>(){

					ProgressDialog progress;

					Map<String, String> result;
					HttpResponse response ;

				
					
					@Override 
					public void onPreExecute(){
						progress = ProgressDialog.show(getActivity(), "", "Loading...");
					}

					
					@Override
					public void onPostExecute(String string) {
						if (getActivity() == null)
							return;
						if(progress != null && progress.isShowing())
							progress.dismiss();
						
						if(result!=null)
							updateVessel(result);
						
					}


					@Override
					protected String doInBackground(String... params) {
						String base = server() + "/skd/api.jsp?api=list_vsl&format=json";
						HttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(base);
						
						
						try {
							response = httpClient.execute(httpGet);
							
							if(response!=null){
								result = new LinkedHashMap<String,String>();
								JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

								JSONArray ary = obj.getJSONArray("datas");
								for (int i = 0; i < ary.length(); i++) {
									// Vessels are keyed by name_e and map to vsl_code. The search
									// Bundle carries both.
									result.put(ary.getJSONObject(i).getString("name_e"),  ary.getJSONObject(i).getString("vsl_code"));
								}
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							result = null;
							e.printStackTrace();
						} catch (ParseException e) {
							result = null;
							e.printStackTrace();
						} catch (JSONException e) {
							result = null;
							e.printStackTrace();
						}
						
						
						
						return null;
					}
					
				}.execute();		        
				
				else
				show_vessel_3();
			}
		});
		
		
		
		
		week_3 .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				android.app.AlertDialog.Builder builderSingle = new android.app.AlertDialog.Builder(
		                getActivity());
		        builderSingle.setItems(week_3_list, new DialogInterface.OnClickListener() {
						@Override
					public void onClick(DialogInterface dialog, int which) {
						
						week_3_s = week_3_list[which];
						week_3.setText("  "+week_3_s);
					}
				});
		        builderSingle.create().show();
			}
		});
		
		//go listener
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks only the active tab's choices, in on-screen order, and stops at the first
				// missing one with a toast. Week spans always hold a label, so they are not
				// checked.
				switch (incase) {
				case 0:
					
					if(origin_1_s == null){
						Toast.makeText(getActivity(), "Please choose origin country", Toast.LENGTH_SHORT).show(); 
						break;
					}
					
					if(from_1_s == null){
						Toast.makeText(getActivity(), "Please choose from port", Toast.LENGTH_SHORT).show(); 
						break;
					}
					if(destination_1_s == null){
						Toast.makeText(getActivity(), "Please choose destionation country", Toast.LENGTH_SHORT).show();
						break;
					}
					if(to_1_s == null)
						{Toast.makeText(getActivity(), "Please choose to port", Toast.LENGTH_SHORT).show();
						break;
					}
					Bundle bl = new Bundle();
					// Codes are looked up in the cached maps by the chosen names. A chosen "ALL"
					// entry gives the empty string as its code.
					bl.putString("origin_1_s_code", origin_1_list.get(origin_1_s));
					bl.putString("from_1_s_code", place_from_1_list.get(from_1_s));
					bl.putString("destination_1_s_code", destination_1_list.get(destination_1_s));
					bl.putString("to_1_s_code",place_to_1_list.get(to_1_s));
					
					bl.putString("week_1_s", week_1_s);
					bl.putString("origin_1_s", origin_1_s);
					bl.putString("from_1_s", from_1_s);
					bl.putString("destination_1_s", destination_1_s);
					bl.putString("to_1_s",to_1_s);
					
					listener.showShippingPortFragment(bl);
					break;
					
				case 1:
					if(zone_2_s == null){
						Toast.makeText(getActivity(), "Please choose service zone", Toast.LENGTH_SHORT).show(); 
						break;
					}
					
					if(service_2_s == null){
						Toast.makeText(getActivity(), "Please choose service", Toast.LENGTH_SHORT).show(); 
						break;
					}
										Bundle b2 = new Bundle();
					b2.putString("zone_2_s", zone_2_s);
					// serviceInfo is non-null here: the service dialog sets it together with
					// service_2_s, and choosing a new zone clears service_2_s, so an array from an
					// older zone is never sent.
					b2.putString("srv_name", serviceInfo[0]);
					b2.putString("srv_code",serviceInfo[1]);
					b2.putString("bound", serviceInfo[2]);
					
					b2.putString("week_2_s", week_2_s);
					listener.showShippingServiceFragment(b2);
					
					
					break;
					
				case 2:
					if(vessel_3_s == null){
						Toast.makeText(getActivity(), "Please choose vessel", Toast.LENGTH_SHORT).show(); 
						break;
					}
					
					Bundle bl3 = new Bundle();
					bl3.putString("vessel_3_name", vessel_3_s);
					// The vessel code is stored under the key vessel_3_s, and the display name
					// under vessel_3_name.
					bl3.putString("vessel_3_s", vessel_3_list.get(vessel_3_s));
					
					
					bl3.putString("week_3_s", week_3_s);
					listener.showShippingVesselFragment(bl3);
					break;
				}
			}
		});
	}

	/**
	 * Stores the nation map in both origin_1_list and destination_1_list, so both choosers use one
	 * map. It then opens the dialog for the chooser that asked: 0 opens origin, any other value
	 * opens destination.
	 */
	private void updateCountry(Map<String, String> result, int i) {
		origin_1_list = result;
		destination_1_list = result; 
		
		if(i==0) 
		show_origin_1(); 
		
		else
			show_destination_1();
	}
	
	/**
	 * Shows the zone dialog. Choosing a zone clears the chosen service, resets its text and
	 * enables the service chooser, so only services of the current zone can be chosen.
	 */
	private void showService(){
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getActivity());
        builderSingle.setItems(zone_2_list.toArray(new String[zone_2_list.size()]), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				zone_2_s = zone_2_list.get(which);
				zone_2.setText(zone_2_s);
				service_2_s = null;
				service_2.setText("Service Zone");
				service_2.setEnabled(true);
				service_2.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
			}
		});
        builderSingle.create().show();
	}
	
	/**
	 * Keeps the vessel map for later taps, then opens the vessel dialog.
	 */
	private void updateVessel(Map<String, String> result) {
		vessel_3_list = result;
		show_vessel_3();
	}
	
	
	/**
	 * Week labels for the port and service tabs, in the same order as week_3_list.
	 */
	String[] week_1_list = new String[]{"1 week","2 weeks","3 weeks","4 weeks","5 weeks","6 weeks","7 weeks","8 weeks"};
    String[] week_2_list = new String[]{"1 week","2 weeks","3 weeks","4 weeks","5 weeks","6 weeks","7 weeks","8 weeks"};
	
	/**
	 * Lists the country names. Choosing one clears the from-port choice and starts
	 * GetPortTask(true) with the name and its code; that task stores place_from_1_list and enables
	 * from_1.
	 */
	private void show_origin_1() { 
		
		final LinkedList<String> item = new LinkedList<String>();
		item.addAll(origin_1_list.keySet());
		
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getActivity());
        builderSingle.setItems(item.toArray(new String[item.size()]), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				origin_1_s = item.get(which);
				origin_1.setText(origin_1_s);
				
				from_1_s = null;
				from_1.setText("From Port");
				
				new GetPortTask(true).execute(origin_1_s, origin_1_list.get(origin_1_s));

								
			}
		});
        builderSingle.create().show();
	}
	
	
	/**
	 * Same flow as show_origin_1 for the destination side. GetPortTask(false) fills
	 * place_to_1_list and enables to_1 instead.
	 */
	private void show_destination_1() {
		
		final LinkedList<String> item = new LinkedList<String>();
		item.addAll(destination_1_list.keySet());
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getActivity());
        builderSingle.setItems(item.toArray(new String[item.size()]), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				destination_1_s = item.get(which);
				destination_1.setText(destination_1_s);
				to_1_s = null;
				to_1.setText("To Port");
				
				new GetPortTask(false).execute(destination_1_s, destination_1_list.get(destination_1_s));
				
			}
		});
        builderSingle.create().show();
	}
	
	/**
	 * Lists vessel names in the order the server returned them. The chosen name is later used to
	 * look up its code in vessel_3_list.
	 */
	private void show_vessel_3() {
		
		LinkedList<String> item = new LinkedList<String>();
		
		item.addAll(vessel_3_list.keySet());
		
		
		final String[] vlist = item.toArray(new String[item.size()]);
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getActivity());
        builderSingle.setItems(vlist, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				vessel_3_s = vlist[which];
				vessel_3.setText(vessel_3_s);
			}
		});
        builderSingle.create().show();
	}

	/**
	 * Both overrides of BaseFragment's show and hide do nothing here.
	 */
	@Override
	protected void show() {
		
	}

	@Override
	protected void hide() {
		
	}
	
	/**
	 * Loads the ports of one nation and hands them to the from chooser or the to chooser, as
	 * isFromPort selects. A new instance is created for each choice, so its fields hold only that
	 * request's response and ports.
	 */
	class GetPortTask extends AsyncTask<String, Void, String> {

		ProgressDialog progress;
		LinkedHashMap<String, String> ports;
		HttpResponse response ;

		String nationName, nationCode;
		boolean isFromPort;
		
		public GetPortTask(boolean isFromPort) {
			this.isFromPort = isFromPort;
		}
		
		@Override 
		public void onPreExecute(){
			progress = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		
		/**
		 * A non-null response enables the chooser with the new map, even if parsing failed and
		 * ports holds only the ALL entry. A null response, left when execute throws, disables the
		 * chooser and sets the choosebar_p background.
		 */
		@Override
		public void onPostExecute(String result) {
			if (getActivity() == null)
				return;
			if(progress != null && progress.isShowing())
				progress.dismiss();
			
			if(response != null)
			{
				if(isFromPort){
					place_from_1_list = ports;
					from_1.setEnabled(true);
					from_1.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
				}
				else{
					place_to_1_list = ports;
					to_1.setEnabled(true);
					to_1.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar));
				}
			}
			else{
				if(isFromPort){
					from_1.setEnabled(false);
					from_1.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar_p));
				}
				else{
					to_1.setEnabled(false);
					to_1.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choosebar_p));
				}
			}
			
			
		}


		@Override
		protected String doInBackground(String... params) {
			
			// params must hold the nation name first and its code second, as show_origin_1 and
			// show_destination_1 pass them.
			nationName = params[0];
			nationCode = params[1];
			
			// Only spaces are escaped, as %20. The nation code is otherwise inserted into the
			// query as it is.
			String base = (server() + "/skd/api.jsp?api=list_place&nation_code="+nationCode+"&format=json").replace(" ", "%20");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(base);
			

			
			try {
				response = httpClient.execute(httpGet);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			
			// ports is created whether or not the request worked. A parse error keeps any entries
			// added before the failing one.
			ports = new LinkedHashMap<String, String>();
			if(response!=null){
				try {
					JSONObject obj = new JSONObject(EntityUtils.toString(response.getEntity()));

					JSONArray ary = obj.getJSONArray("datas");
					for (int i = 0; i < ary.length(); i++) {
						ports.put(ary.getJSONObject(i).getString("place_name_e"),  ary.getJSONObject(i).getString("place_code"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// An empty result becomes the single entry "ALL" -> "", so the port dialog always has
			// at least one choice and its code is the empty string.
			if(ports.size() == 0){
				ports.put("ALL", "");
								}
			
			return null;
		}
		
	}

}
