/*
 * Runs a search form with two tabs. One tab looks up a vessel's call sign and IMO number; the
 * other builds a register-number query from an import/export direction, a date range and a voyage.
 * Every listener reads and writes one RegisterNo object, created in onActivityCreated, which
 * tracks the active tab, direction, dates and picked vessel. Vessel names come from a single
 * fetched list cached in vessels and shared by both tabs; picking a name fills in the label of the
 * active tab. The search buttons pass the result to the host activity through CallbackListener.
 */
package com.dalrifen.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.TimeZone;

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

public class CallsignFragment extends BaseFragment {
	ImageView callSign;
	ImageView register;
	
	ImageView searchForCallsign;
	ImageView searchForRegister;
	
	TextView port;
	TextView export;
	TextView from;
	TextView to;
	TextView vesselNameTab1;
	TextView vesselNameTab2;
	
	RelativeLayout tab2Layout;
	RelativeLayout tab1Layout;
	RelativeLayout dateLayout;
	RelativeLayout vesselLayout;
	EditText voyage;
	
	/**
	 * Search state shared by all click listeners. It must exist before any of them fire, which
	 * onActivityCreated ensures by creating it before attaching them.
	 */
	RegisterNo registerNo;
	/**
	 * Vessel names loaded from the server. This stays null until a load succeeds and is then
	 * reused by both tabs without refetching.
	 */
	LinkedList<String> vessels;
	CallbackListener listener;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_callsign, null);
		this.topView = (FragmentTopView)view.findViewById(R.id.topView);
		this.footView = (FragmentFooterView)view.findViewById(R.id.footer);
		
		callSign = (ImageView)view.findViewById(R.id.tab1);
		register = (ImageView)view.findViewById(R.id.tab2);
		
		port = (TextView)view.findViewById(R.id.textView5);
		export =(TextView) view.findViewById(R.id.textView6);
		from = (TextView)view.findViewById(R.id.textView1);
		to = (TextView)view.findViewById(R.id.textView2);
		vesselNameTab1 = (TextView)view.findViewById(R.id.textView4);
		vesselNameTab2 = (TextView)view.findViewById(R.id.textView3);
		voyage = (EditText)view.findViewById(R.id.editText1);
		tab1Layout = (RelativeLayout)view.findViewById(R.id.tab1Layout);
		tab2Layout = (RelativeLayout)view.findViewById(R.id.tab2Layout);
		dateLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		vesselLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout2);
		searchForRegister = (ImageView)view.findViewById(R.id.imageView2);
		searchForCallsign = (ImageView)view.findViewById(R.id.imageView2_1);
		
		return view;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host activity must implement CallbackListener; otherwise this cast throws
		// ClassCastException when the fragment attaches.
		listener = (CallbackListener) getActivity();
		registerNo = new RegisterNo();
		// The default range matches the default import direction: seven days back to seven days
		// ahead of today.
		registerNo.fromDate = getDate(-7);
		registerNo.toDate = getDate(7);
		from.setText(registerNo.fromDate);
		to.setText(registerNo.toDate);
		dateLayout.setVisibility(View.VISIBLE);
		vesselLayout.setVisibility(View.VISIBLE);
		footView.changeLanguage(getActivity());
		
		if(LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)){
			topView.setTitle("Call Sign/IMO_NO");
		}else{
			topView.setTitle("Call Sign/IMO_NO");
		}
		
		callSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topView.setTitle("Call Sign/IMO_NO");
				callSign.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.g_tabs_01_p));
				register.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.g_tabs_02));
				// isCallSign decides which tab's label showVesselList writes the picked name into.
				registerNo.isCallSign = true;
				tab1Layout.setVisibility(View.VISIBLE);
				tab2Layout.setVisibility(View.GONE);
				// Switching tabs drops the picked vessel and resets the label, so a search on the
				// new tab needs a fresh pick.
				registerNo.currentVessel = null;
				vesselNameTab1.setText("Vessel Name");
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topView.setTitle("Register NO");
				callSign.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.g_tabs_01));
				register.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.g_tabs_02_p));
				registerNo.isCallSign = false;
				tab1Layout.setVisibility(View.GONE);
				tab2Layout.setVisibility(View.VISIBLE);	
				registerNo.currentVessel = null;
				vesselNameTab2.setText("Vessel Name");
			}
		});

		port.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				port.setTextColor(Color.WHITE);
				export.setTextColor(Color.parseColor("#8b8b8b"));
				
				port.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				export.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				// Choosing import resets the range to seven days either side of today, overwriting
				// any dates the user picked.
				registerNo.isImport = true;
				registerNo.fromDate = getDate(-7);
				registerNo.toDate = getDate(7);
				from.setText(registerNo.fromDate);
				to.setText(registerNo.toDate);
			}
		});
		
		export.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				port.setTextColor(Color.parseColor("#8b8b8b"));
				export.setTextColor(Color.WHITE);
				
				port.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose));
				export.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.choose_p));
				registerNo.isImport = false;
				// Export uses a range from two days back to fourteen days ahead.
				registerNo.fromDate = getDate(-2);
				registerNo.toDate = getDate(14);
				from.setText(registerNo.fromDate);
				to.setText(registerNo.toDate);
			}
		});
		
		vesselNameTab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
					topView.setTitle("Callsign");
				} else {
					topView.setTitle("Callsign");
				}
				// The list is fetched only on the first click, or again after a failed load; later
				// clicks reuse the cached list.
				if (vessels == null) {
					new AsyncTask<String, Void, String>() {
						HttpResponse response;
						// This shadows the fragment's field. It stays null if execute throws and
						// is set back to null if the reply does not parse, so updateVesselList
						// skips it and the next click retries.
						LinkedList<String> vessels;
						ProgressDialog progress;
						@Override
						protected void onPreExecute() {
							progress = ProgressDialog.show(getActivity(), "", "Loading...");
						}

						@Override
						protected void onPostExecute(String result) {
							if (getActivity() == null)
								return;
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							
							// updateVesselList caches the list and opens the picker, or does
							// nothing if loading failed.
							updateVesselList(vessels);
						}

						@Override
						protected String doInBackground(String... urls) {
							// The request has no filter, so both tabs receive the same list.
							String iURL = server() + "/callSign/api.jsp?api=vessel_list&format=json";
							HttpClient httpclient = new DefaultHttpClient();
							HttpGet httpget = new HttpGet(iURL);
							try {
								response = httpclient.execute(httpget);
										
								// The list is created only after execute returns, so an exception
								// from execute leaves it null.
								vessels = new LinkedList<String>();
								if (response != null) {
									String result = EntityUtils.toString(response.getEntity());
									JSONObject json = new JSONObject(result);
									JSONArray datas = json.getJSONArray("datas");
									
									for(int i = 0;i < datas.length();i ++){
										JSONObject container = datas.getJSONObject(i);
										// Each element must carry vsl_name_e. A missing key throws
										// JSONException, and the catch sets the list to null.
										vessels.add(container.getString("vsl_name_e"));
									}
								}
							}catch (ClientProtocolException e) {
			                } catch (IOException e) {
								vessels = null;
			                } catch (ParseException e) {
								vessels = null;
							} catch (JSONException e) {
								vessels = null;
							}
							return null;
						}
					}.execute();
				} else {
					showVesselList();
				}
			}
		});
		
		vesselNameTab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				topView.setTitle("Register No.");
				// Same lazy load as the call sign tab. The only difference is that this copy logs
				// the caught exceptions.
				if (vessels == null) {
					new AsyncTask<String, Void, String>() {
						HttpResponse response;
						LinkedList<String> vessels;
						
						ProgressDialog progress;
						@Override
						protected void onPreExecute() {
							progress = ProgressDialog.show(getActivity(), "", "Loading...");
						}

						@Override
						protected void onPostExecute(String result) {
							if (getActivity() == null)
								return;
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
							}
							
							updateVesselList(vessels);
						}

						@Override
						protected String doInBackground(String... urls) {
							String iURL = server() + "/callSign/api.jsp?api=vessel_list&format=json";
							HttpClient httpclient = new DefaultHttpClient();
							HttpGet httpget = new HttpGet(iURL);
							try {
								response = httpclient.execute(httpget);
								
								vessels = new LinkedList<String>();
								if (response != null) {
									String result = EntityUtils.toString(response.getEntity());
									JSONObject json = new JSONObject(result);
									JSONArray datas = json.getJSONArray("datas");
									
									for(int i = 0;i < datas.length();i ++){
										JSONObject container = datas.getJSONObject(i);
										vessels.add(container.getString("vsl_name_e"));
									}
								}
							}catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								vessels = null;
								e.printStackTrace();
							} catch (ParseException e) {
								vessels = null;
								e.printStackTrace();
			                } catch (JSONException e) {
								vessels = null;
								e.printStackTrace();
			                }
							return null;
						}
					}.execute();
				} else {
					showVesselList();
				}
			}
		});
		
		searchForCallsign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A search is refused until a vessel has been picked on the current tab.
				if(registerNo.currentVessel == null){
					Toast.makeText(getActivity(),"Please choose vessel",Toast.LENGTH_SHORT).show();
				}else{
					// The current top bar title is passed on, and the result fragment shows it as
					// its own title. It reflects whichever tab or label was clicked last.
					listener.showCallSignResultFragment(topView.getTitle(), registerNo.currentVessel);
				}
			}
		});
		
		searchForRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(registerNo.currentVessel == null){
					Toast.makeText(getActivity(),"Please choose vessel",Toast.LENGTH_SHORT).show();
				}else{
					// The voyage text is read at click time and may be an empty string.
					registerNo.voyage = voyage.getText().toString();
					listener.showRegisterNoVesselResultFragment(registerNo);
				}
			}
		});
		
		from.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fromDate is always in yyyy/MM/dd form, from getDate or onDateSet, so the split
				// yields three parts. The month is reduced by one because DatePickerDialog counts
				// months from zero: "03" becomes 2.
				String[] values = registerNo.fromDate.split("/");
				int year = Integer.parseInt(values[0]);
				int month = Integer.parseInt(values[1]) - 1;
				int day = Integer.parseInt(values[2]);
				
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// This converts back: monthOfYear 2 becomes "03", and day 5 becomes "05".
						registerNo.fromDate = String.valueOf(year) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", dayOfMonth);
						from.setText(registerNo.fromDate);
					}
				}, year, month, day);
				dialog.show();
			}
		});
		
		to.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same parsing as the from picker, applied to toDate.
				String[] values = registerNo.toDate.split("/");
				int year = Integer.parseInt(values[0]);
				int month = Integer.parseInt(values[1]) - 1;
				int day = Integer.parseInt(values[2]);
				
				DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						registerNo.toDate = String.valueOf(year) + "/" + String.format("%02d", (monthOfYear + 1)) + "/" + String.format("%02d", dayOfMonth);
						
						to.setText(registerNo.toDate);
					}
				}, year, month, day);
				dialog.show();
			}
		});
	}

	/**
	 * Returns today shifted by diffNum days in the default time zone, as zero-padded yyyy/MM/dd.
	 * The Calendar rolls overflow into the next month: day 28 plus 7 in a 30-day month becomes day
	 * 5 of the following month. A negative diffNum moves back into earlier months the same way.
	 */
	public String getDate(int diffNum){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + diffNum);
		return String.valueOf(calendar.get(Calendar.YEAR)) + "/" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)) + "/" + String.format("%02d", calendar.get(Calendar.DATE));
	}

	private void updateVesselList(LinkedList<String> vessels) {
		// Loading failed; leave the list unset so the next click retries
		if (vessels == null) {
			return;
		}
		this.vessels = vessels;
		showVesselList();
	}

	/**
	 * Requires vessels to be non-null, so it is called only after a successful load. The dialog
	 * items are built from the list in order, so the clicked index maps straight back into
	 * vessels.
	 */
	private void showVesselList() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setItems(vessels.toArray(new String[vessels.size()]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						registerNo.currentVessel = vessels.get(which);
						if(registerNo.isCallSign){
							vesselNameTab1.setText(registerNo.currentVessel);
						}else{
							vesselNameTab2.setText(registerNo.currentVessel);
						}
					}
				});
		builderSingle.create().show();
	}

	@Override
	protected void show() {

	}

	@Override
	protected void hide() {

	}

	/**
	 * Form state handed to the register-number result screen. isCallSign true means the call sign
	 * tab is active, isImport true means the import direction, and dates are held as yyyy/MM/dd.
	 */
	public static class RegisterNo implements Serializable {
		boolean isCallSign = true;
		boolean isImport = true;
		boolean isCloseDate = true;
		
		String currentVessel;
		String fromDate;
		String toDate;
		String voyage;
	}
	
	/**
	 * Implemented by the host activity to open the call sign result screen or the register-number
	 * result screen.
	 */
	public interface CallbackListener{
		public void showCallSignResultFragment(String title_name,String vesselName);
		public void showRegisterNoVesselResultFragment(RegisterNo no);
	}
}
