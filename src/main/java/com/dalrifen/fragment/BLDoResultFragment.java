/*
 * Looks up B/L and D/O issue records for one vessel and place over the next ten days, and lists
 * them as cards or shows a localized no-data message. The vessel and place arrive as fragment
 * arguments in onCreateView. onActivityCreated localizes the title and starts GetResult. GetResult
 * builds the query, runs the HTTP request and parses the JSON into BLDoResult holders, all off the
 * main thread. Back on the main thread, onPostExecute chooses between updateResult and showNoData,
 * and both write into views captured in onCreateView, so the task has to start after those exist.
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

public class BLDoResultFragment extends BaseFragment {
    public static final String TAG = BLDoResultFragment.class.getSimpleName();
    TextView vessel;
    String vesselName;
    String placeDName;
    /**
     * Receives one card per result. nodataLayout is made visible only when no results were parsed.
     */
    LinearLayout linearLayout;
    RelativeLayout nodataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This needs an arguments bundle; a null bundle throws here. Both values go into the query
        // string percent-encoded.
        vesselName = getArguments().getString("vessel_name");
        placeDName = getArguments().getString("placeD_name");
        View v = inflater.inflate(R.layout.fragment_bl_do, null);
        topView = (FragmentTopView) v.findViewById(R.id.topView);
        footView = (FragmentFooterView) v.findViewById(R.id.footer);
        vessel = (TextView) v.findViewById(R.id.vessel_input);
        // The vessel name from the arguments is shown as given in the header, and the same value
        // goes into the query.
        vessel.setText(vesselName);
        linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout1);
        nodataLayout = (RelativeLayout) v.findViewById(R.id.no_data_layout);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        footView.changeLanguage(getActivity());
        if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
            topView.setTitle("B/L & D/O ISSUE DATE");
        else
            topView.setTitle("進出口發單領單");

        new GetResult().execute();
    }

    @Override
    protected void show() {

    }

    @Override
    protected void hide() {

    }

    /**
     * Holder for one release record. Each field is copied as a string from the JSON key of the
     * same name.
     */
    class BLDoResult {
        String call_sign;
        String vsl_code;
        String vsl_reg_no;
        String port;
        String imo_no;
        String ob_date;
        String ob_time;
        String name_e;
        String contactor;
        String name_c;
        String remark;
        String issue_time;
        String issue_date;
        String tfc_code;
        String place_code;
        String ex_rate;
        String port_order;
    }

    class GetResult extends AsyncTask<String, Void, String> {
        HttpResponse response;
        /**
         * Filled off the main thread and read in onPostExecute. doInBackground returns null, so
         * this list is the task's real output.
         */
        LinkedList<BLDoResult> results = new LinkedList<BLDoResult>();
        ProgressDialog progress;

        @Override
        public void onPreExecute() {
            // The dialog appears before the request starts and is dismissed in onPostExecute, but
            // only when the fragment is still attached.
            progress = ProgressDialog.show(getActivity(), "", "Loading...");
        }

        @Override
        public void onPostExecute(String result) {
            if (getActivity() == null)
                return;
            // An empty list covers every failure path as well as a genuinely empty answer: no
            // response, an unparseable body and a count of zero all end here.
            if (results.size() == 0)
                showNoData();
            else
                updateResult(results);

            if (progress != null && progress.isShowing())
                progress.dismiss();
        }

        // today shifted by dateOffset days, as yyyyMMdd
        public String getDate(int dateOffset) {
            Calendar c = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            c.setTimeZone(timeZone);
            // Calendar is lenient, so a day past the month's end rolls over. Day 25 of a 31-day
            // month plus 10 gives 35, which is normalized to day 4 of the next month, and this
            // carries into the next year late in the last month.
            c.set(Calendar.DATE, c.get(Calendar.DATE) + dateOffset);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int date = c.get(Calendar.DATE);
            // MONTH is zero-based, hence month + 1. Both parts are zero-padded, so month index 3
            // and day 9 give 0409 after the four-digit year.
            return String.valueOf(year)
                    + String.format("%02d", month + 1) + String.format("%02d", date);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Asks for at most ten records, with the date range running from today (getDate(0)) to
            // ten days ahead (getDate(10)).
            String url = server() + "/release/api.jsp?format=json&api=do_release&pageLimit=10";
            url += "&q_vessel=" + Uri.encode(vesselName);
            url += "&q_place_code=" + Uri.encode(placeDName);
            url += "&q_date_s=" + getDate(0);
            url += "&q_date_e=" + getDate(10);
            // Uri.encode already turns spaces into %20, so this replace can only change spaces
            // that come from server().
            url=url.replace(" ","%20");
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);

            // If the request throws, response stays null, parsing is skipped, and onPostExecute
            // shows the no-data message.
            try {
                response = client.execute(request);
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (response != null) {

                try {
                    // get json
                    JSONObject json = new JSONObject(
                            EntityUtils.toString(response.getEntity()));
                    // The server's count, not the array length, bounds the loop. If count exceeds
                    // the entries in datas, getJSONObject throws and the records already added are
                    // kept. A missing key in any item likewise stops parsing at that item.
                    int tCount = json.getInt("count");
                    for (int i = 0; i < tCount; i++) {
                        JSONArray datas = json.getJSONArray("datas");
                        JSONObject item = datas.getJSONObject(i);
                        BLDoResult result = new BLDoResult();
                        result.call_sign = item.getString("call_sign");
                        result.vsl_code = item.getString("vsl_code");
                        result.vsl_reg_no = item.getString("vsl_reg_no");
                        result.port = item.getString("port");
                        result.imo_no = item.getString("imo_no");
                        result.ob_time = item.getString("ob_time");
                        result.ob_date = item.getString("ob_date");
                        result.name_e = item.getString("name_e");
                        result.contactor = item.getString("contactor");
                        result.name_c = item.getString("name_c");
                        result.remark = item.getString("remark");
                        result.issue_time = item.getString("issue_time");
                        result.issue_date = item.getString("issue_date");
                        result.tfc_code = item.getString("tfc_code");
                        result.place_code = item.getString("place_code");
                        result.ex_rate = item.getString("ex_rate");
                        result.port_order= item.getString("port_order");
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

    /**
     * Appends one card per record in list order. Voyage shows tfc_code, ETA shows ob_date and doc
     * shows contactor, while issue date and time are joined with a space.
     */
    private void updateResult(LinkedList<BLDoResult> results) {
        for (BLDoResult node : results) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_bl_do_result, null);
            TextView voyage = (TextView) v.findViewById(R.id.voyage_input);
            TextView pod = (TextView) v.findViewById(R.id.pod_input);
            TextView eta = (TextView) v.findViewById(R.id.eta_input);
            TextView issue_date = (TextView) v.findViewById(R.id.issue_input);
            TextView doc = (TextView) v.findViewById(R.id.doc_input);
            TextView register = (TextView) v.findViewById(R.id.register_input);
            TextView call = (TextView) v.findViewById(R.id.call_input);
            TextView imo = (TextView) v.findViewById(R.id.imo_input);
            TextView remark = (TextView) v.findViewById(R.id.mark_input);
            TextView rate = (TextView) v.findViewById(R.id.rate_input);
            voyage.setText(node.tfc_code);
            pod.setText(node.port);
            eta.setText(node.ob_date);
            issue_date.setText(node.issue_date + " " + node.issue_time);
            doc.setText(node.contactor);
            register.setText(node.vsl_reg_no);
            call.setText(node.call_sign);
            imo.setText(node.imo_no);
            remark.setText(node.remark);
            rate.setText(node.ex_rate);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // bottomMargin is in pixels, so the cards are spaced by 20 px whatever the screen
            // density.
            param.bottomMargin = 20;
            v.setLayoutParams(param);
            linearLayout.addView(v);
        }
    }

    /**
     * Reveals the no-data panel and sets its message in the current language, leaving the results
     * container empty.
     */
    private void showNoData() {
        nodataLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) nodataLayout.findViewById(R.id.textView1);
        if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
            textView.setText("No Data");
        else
            textView.setText("查無資料");

    }
}
