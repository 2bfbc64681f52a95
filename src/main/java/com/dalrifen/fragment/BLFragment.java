/*
 * Lets the user pick a vessel and ports, then starts either a B/L or a D/O issue-date search from
 * a single screen. Two image tabs swap which input panel is visible and set isBL, which the search
 * button reads to decide which query to build. Each vessel list is downloaded from the server on a
 * background task the first time its field is tapped, then kept for later taps. The port pickers
 * store English names, and the search handler turns them into codes with getPlaceKey and passes a
 * Bundle to the host activity through CallbackListener. onCreateView must bind the views before
 * onActivityCreated attaches the listeners to them.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrifen.android.LocalStorageManager;
import com.dalrifen.android.R;

import java.io.IOException;
import java.util.LinkedList;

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

public class BLFragment extends BaseFragment {

    /**
     * Downloaded B/L vessel names; null until a download parses, and while null a tap on the
     * vessel field fetches again.
     */
    LinkedList<String> blVessels;
    TextView bl_vessel;
    EditText bl_voyage;
    TextView bl_placeR;
    TextView bl_placeL;
    TextView do_vessel;
    TextView do_placeD;
    ImageView bl_tab;
    ImageView do_tab;
    LinearLayout linearLayout1, linearLayout2;
    ImageView search;

 
    /**
     * Chinese labels shown when the language is LAN_ZH; each position matches the same position in
     * the _EN array, so the index picked in the dialog also gives the English name.
     */
    final String [] PLACE_R = { "All", "臺北", "基隆", "台中", "高雄" , "桃園" , "新竹" };
    final String [] PLACE_L = {  "All", "臺北", "基隆", "台中", "高雄"  };
    final String [] PLACE_D= {  "All", "臺北", "基隆", "台中", "高雄"  };

    /**
     * The English names are what the place*Name fields hold in either language, and getPlaceKey
     * matches them to codes by index.
     */
    final String [] PLACE_R_EN = { "All", "Taipei", "Keelung", "Taichung", "Kaohsiung" , "Taoyuan" , "Hsingchu" };
    final String [] PLACE_L_EN = {  "All", "Taipei", "Keelung", "Taichung", "Kaohsiung"  };
    final String [] PLACE_D_EN= {  "All", "Taipei", "Keelung", "Taichung", "Kaohsiung"  };
    /**
     * Parallel to PLACE_R_EN: entry i is the code for PLACE_R_EN[i], and index 0 goes with "All".
     */
    final String [] PLACE_KEY= {  "", "TWTPE", "TWKEL", "TWTXG", "TWKHH" , "TWTNY" , "TWSHU"  };


    /**
     * Downloaded D/O vessel names, cached the same way as blVessels.
     */
    LinkedList<String> doVessels;

    /**
     * The host activity, cast in onActivityCreated; the search handler sends its result bundle
     * here.
     */
    CallbackListener listener;
    /**
     * Current choices; a null vessel blocks the search, and a null place is replaced with "ALL"
     * when the search runs.
     */
    String blVesselName;
    String doVesselName;
    String placeRName;
    String placeLName;
    String placeDName;

    /**
     * True while the B/L tab is active; the tab listeners set it and the search handler reads it.
     */
    boolean isBL = true;

    /**
     * The host activity must implement this interface, or the cast in onActivityCreated throws
     * ClassCastException.
     */
    public static interface CallbackListener {
        void showBLResultFragment(Bundle data);
        void showBLDoResultFragment(Bundle data);
    }

    /**
     * Returns the code for an English place name, or the index-0 code when nothing matches. For
     * example, "Keelung" is found at index 2 and gives "TWKEL", and "ALL" matches "All" because
     * case is ignored, so it gives index 0.
     */
    private String getPlaceKey(String name){
    	String tmp = "";
    	// One table serves all three pickers: the L and D lists are the first five entries of the
    	// R list, so any name from them lands on the same index. The loop does not stop at a
    	// match, but since the names are distinct only one index can match.
    	for(int i = 0; i < PLACE_R_EN.length; i  ++)
    		if(PLACE_R_EN[i].equalsIgnoreCase(name))
    			tmp = PLACE_KEY[i];
    	
		return tmp;
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Every id looked up below must exist in this layout, or the field stays null and the
        // listener setup in onActivityCreated fails.
        View v = inflater.inflate(R.layout.fragment_bl, null);
        topView = (FragmentTopView)v.findViewById(R.id.topView);
        footView = (FragmentFooterView) v.findViewById(R.id.footer);
        bl_tab = (ImageView)v.findViewById(R.id.tab1);
        do_tab = (ImageView)v.findViewById(R.id.tab2);
        bl_vessel = (TextView)v.findViewById(R.id.textView1);
        bl_voyage = (EditText)v.findViewById(R.id.editText1);
        bl_placeR = (TextView)v.findViewById(R.id.textView2);
        bl_placeL = (TextView)v.findViewById(R.id.textView3);
        do_vessel = (TextView)v.findViewById(R.id.textView4);
        do_placeD = (TextView)v.findViewById(R.id.textView5);
        linearLayout1 = (LinearLayout)v.findViewById(R.id.linearLayout1);
        linearLayout2 = (LinearLayout)v.findViewById(R.id.linearLayout2);
        search = (ImageView)v.findViewById(R.id.search);
        // Starts on B/L so the flag agrees with the B/L-pressed tab images set in
        // onActivityCreated.
        isBL = true;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // getActivity() is available here, unlike in a constructor, which is why the listener is
        // taken at this point.
        listener = (CallbackListener) getActivity();

        // Choices are cleared, but the cached vessel lists are not, so lists already downloaded by
        // this instance are reused.
        blVesselName = null;
        doVesselName = null;
        placeRName = null;
        placeLName = null;
        placeDName = null;

        footView.changeLanguage(getActivity());
        if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
            topView.setTitle("B/L & D/O ISSUE DATE");
        else
            topView.setTitle("進出口發單領單");

        // The "_p" images mark the pressed tab, and B/L starts pressed, matching isBL.
        if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
            bl_tab.setImageResource(R.drawable.f_tabs_01_p);
            do_tab.setImageResource(R.drawable.f_tabs_02);
        } else {
            bl_tab.setImageResource(R.drawable.f_tabs_01_p_tw);
            do_tab.setImageResource(R.drawable.f_tabs_02_tw);
        }


        // Shows the B/L panel and hides the D/O one. INVISIBLE keeps the hidden panel's space in
        // the layout. Choices made on the other tab stay in their fields.
        bl_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
                    bl_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_01_p));
                    do_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_02));
                } else {
                    bl_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_01_p_tw));
                    do_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_02_tw));
                }
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout2.setVisibility(View.INVISIBLE);
                isBL = true;
            }
        });

        // Mirror of the B/L tab: it swaps the pressed images, shows the D/O panel and clears isBL.
        do_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN)) {
                    bl_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_01));
                    do_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_02_p));
                } else {
                    bl_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_01_tw));
                    do_tab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.f_tabs_02_p_tw));
                }
                linearLayout1.setVisibility(View.INVISIBLE);
                linearLayout2.setVisibility(View.VISIBLE);
                isBL = false;
            }
        });

        bl_vessel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is downloaded only on the first tap and cached in blVessels. If the
                // request fails or its reply does not parse, results is null and nothing is cached,
                // so the next tap tries again.
                if (blVessels == null) {
                    // results is written in doInBackground and read in onPostExecute, and
                    // AsyncTask runs the latter on the UI thread after the former finishes.
                    new AsyncTask<String, Void, String>() {
                        ProgressDialog progress;
                        HttpResponse response;
                        LinkedList<String> results;

                        @Override
                        public void onPreExecute() {
                            progress = ProgressDialog.show(getActivity(), "", "Loading...");
                        }

                        @Override
                        public void onPostExecute(String string) {
                            // If the fragment has been detached, it returns before touching the
                            // dialog or views, so the progress dialog is not dismissed here.
                            if (getActivity() == null)
                                return;
                            if (progress != null && progress.isShowing())
                                progress.dismiss();

                            if (results != null){
                                updateBLResult(results);}
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            // Spaces are encoded as %20 because HttpGet rejects a URI that
                            // contains raw spaces.
                            String url = server() + "/release/api.jsp?format=json&api=bl_vessel_list";
                            url = url.replace(" ", "%20");
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpGet httpget = new HttpGet(url);
                            try {
                                // On a network error response stays null, so no list is built.
                                // onPostExecute then only dismisses the progress dialog, and the
                                // next tap retries.
                                response = httpclient.execute(httpget);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                results = new LinkedList<String>();
                                try {
                                    // Expects an object with a "datas" array and reads "vsl_name"
                                    // from each element; for example {"datas":[{"vsl_name":"A"}]}
                                    // gives ["A"]. An empty array gives an empty list, which is
                                    // still cached, so the server is not asked again.
                                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                                    JSONArray jArray = json.getJSONArray("datas");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject container = jArray.getJSONObject(i);
                                        results.add(container.getString("vsl_name"));
                                    }

                                } catch (JSONException e) {
                                    results = null;
                                    e.printStackTrace();
                                } catch (org.apache.http.ParseException e) {
                                    results = null;
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    results = null;
                                    e.printStackTrace();
                                }
                            }
                            // The return value is unused; onPostExecute reads the results field
                            // instead.
                            return null;
                        }
                    }.execute();
                } else {
                    // The list is cached, so the picker opens without a network call.
                    showBLVessels();
                }
            }
        });

        bl_placeR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the labels for the current language. The chosen index is then
                // used in both arrays, so the field displays the localized label while placeRName
                // gets the English name.
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                if(LocalStorageManager.getLanguge(BLFragment.this.getActivity()).equals(LocalStorageManager.LAN_ZH))
                	builderSingle.setItems(PLACE_R, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    placeRName = PLACE_R_EN[which];
	                    bl_placeR.setText(PLACE_R[which]);
	                }
	            });
                else
                	builderSingle.setItems(PLACE_R_EN, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    placeRName = PLACE_R_EN[which];
	                    bl_placeR.setText(placeRName);
	                }
	            });
                builderSingle.create().show();
            }
        });

        // Same pattern as the receipt-place picker, using the five-entry L arrays.
        bl_placeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                if(LocalStorageManager.getLanguge(BLFragment.this.getActivity()).equals(LocalStorageManager.LAN_ZH))
	                builderSingle.setItems(PLACE_L, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	placeLName = PLACE_L_EN[which];
	                	bl_placeL.setText(PLACE_L[which]);
	                }
                });
                else
                	builderSingle.setItems(PLACE_L_EN, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	placeLName = PLACE_L_EN[which];
	                	bl_placeL.setText(placeLName);
	                }
                });
                builderSingle.create().show();
            }
        });

        // Same fetch-once-and-cache flow as the B/L vessel field, but it calls the do_vessel_list
        // API and fills doVessels.
        do_vessel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (doVessels == null) {
                    new AsyncTask<String, Void, String>() {
                        ProgressDialog progress;
                        HttpResponse response;
                        LinkedList<String> results;

                        @Override
                        public void onPreExecute() {
                            progress = ProgressDialog.show(getActivity(), "", "Loading...");
                        }

                        @Override
                        public void onPostExecute(String string) {
                            if (getActivity() == null)
                                return;
                            if (progress != null && progress.isShowing())
                                progress.dismiss();

                            if (results != null)
                                updateDOResult(results);
                        }

                        @Override
                        protected String doInBackground(String... params) {
                            String url = server() + "/release/api.jsp?format=json&api=do_vessel_list";
                            url = url.replace(" ", "%20");
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpGet httpget = new HttpGet(url);
                            try {
                                response = httpclient.execute(httpget);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                results = new LinkedList<String>();
                                try {
                                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                                    JSONArray jArray = json.getJSONArray("datas");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject container = jArray.getJSONObject(i);
                                        // D/O entries carry the name under "name_e" rather than
                                        // "vsl_name".
                                        results.add(container.getString("name_e"));
                                    }

                                } catch (JSONException e) {
                                    results = null;
                                    e.printStackTrace();
                                } catch (org.apache.http.ParseException e) {
                                    results = null;
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    results = null;
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }.execute();
                } else {
                    showDOVessels();
                }
            }
        });

        // Same pattern as the other place pickers, for placeDName.
        do_placeD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                if(LocalStorageManager.getLanguge(BLFragment.this.getActivity()).equals(LocalStorageManager.LAN_ZH))
	                builderSingle.setItems(PLACE_D, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	placeDName = PLACE_D_EN[which];
	                    do_placeD.setText(PLACE_D[which]);
	                }
                });
                else
                	builderSingle.setItems(PLACE_D_EN, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	placeDName = PLACE_D_EN[which];
	                    do_placeD.setText(placeDName);
	                }
                });
                builderSingle.create().show();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the query from the active tab; the choices on the hidden tab are
                // ignored.
                if (isBL) {
                    if (blVesselName == null)
                        Toast.makeText(getActivity(), "Please choose a vessel", Toast.LENGTH_SHORT).show();
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("vessel_name", blVesselName);
                        // The "ALL" default is written back to the field, so later searches reuse
                        // it; getPlaceKey matches it to "All" at index 0.
                        if (placeRName == null)
                            placeRName = "ALL";
                        if (placeLName == null)
                            placeLName = "ALL";

                        // The port codes of the chosen names go into the bundle; the fields keep
                        // the names, so a second search sends the same codes.
                        String placeRKey = getPlaceKey(placeRName);
                        String placeLKey = getPlaceKey(placeLName);
                        
                        bundle.putString("placeR_name", placeRKey);
                        bundle.putString("placeL_name", placeLKey);
                        // Voyage is free text and is passed through as typed, even when empty.
                        bundle.putString("voyage", bl_voyage.getText().toString());
                        listener.showBLResultFragment(bundle);
                    }
                } else {
                    // The D/O query needs only a vessel and one place; no voyage is sent.
                    if (doVesselName == null)
                        Toast.makeText(getActivity(), "Please Choose Vessel", Toast.LENGTH_SHORT).show();
                    else {
                        Bundle bundle = new Bundle();
                        bundle.putString("vessel_name", doVesselName);
                        if (placeDName == null)
                            placeDName = "ALL";
                        String placeDKey = getPlaceKey(placeDName);
                        bundle.putString("placeD_name", placeDKey);
                        listener.showBLDoResultFragment(bundle);
                    }
                }
            }
        });
    }

    /**
     * Caches the downloaded list, so later taps skip the fetch, then opens the picker.
     */
    private void updateBLResult(LinkedList<String> list) {
        blVessels = list;
        showBLVessels();
    }

    /**
     * D/O counterpart of updateBLResult.
     */
    private void updateDOResult(LinkedList<String> list) {
        doVessels = list;
        showDOVessels();
    }

    /**
     * Builds a single-choice dialog from the cached list. The null branch shows a toast instead of
     * a dialog.
     */
    private void showBLVessels() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        if (blVessels == null) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        } else {
            // The array is built from the list in list order, so the dialog index and the list
            // index refer to the same name.
            String array[] = new String[blVessels.size()];
            array = blVessels.toArray(array);
            builderSingle.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is stored and shown in the field, and the search handler then
                    // reads blVesselName.
                    blVesselName = blVessels.get(which);
                    bl_vessel.setText(blVesselName);
                }
            });

            builderSingle.create().show();
        }
    }

    /**
     * It has no null check; its callers reach it only after doVessels has been set from a non-null
     * download or found non-null.
     */
    private void showDOVessels() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        String array[] = new String[doVessels.size()];
        array = doVessels.toArray(array);
        builderSingle.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doVesselName = doVessels.get(which);
                do_vessel.setText(doVesselName);
            }
        });

        builderSingle.create().show();
    }

    /**
     * No work is done when the base class shows or hides this fragment.
     */
    @Override
    protected void show() {

    }

    @Override
    protected void hide() {

    }
}
