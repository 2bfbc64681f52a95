/*
 * Shows up to twelve related websites as tappable icons in a four-row table, using the website
 * list fetched from the server. onCreateView captures the header, the footer and four TableRow
 * containers. onActivityCreated then localizes the title and starts GetTask; it must run after
 * onCreateView because the task's result is laid into those rows. GetTask downloads and parses the
 * list off the main thread into URL, English and Chinese triples. onPostExecute hands them to
 * updateResult, which fills three parallel arrays that initView and each icon's click handler read
 * by index.
 */
package com.dalrifen.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrifen.android.LocalStorageManager;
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

import view.FragmentFooterView;
import view.FragmentTopView;

public class AboutUsFragment extends BaseFragment {
    /**
     * Icons are assigned by list position, not by any field of the site data, so site i always
     * gets ICON[i]. Its twelve entries also cap how many sites can appear.
     */
    private final int ICON[] = {
            R.drawable._n_country1, R.drawable._n_country2, R.drawable._n_country3,
            R.drawable._n_country4, R.drawable._n_country5, R.drawable._n_country6,
            R.drawable._n_country7, R.drawable._n_country8, R.drawable._n_country9,
            R.drawable._n_country10, R.drawable._n_country11, R.drawable._n_country12};

    /**
     * Four rows of three cells give twelve slots, matching the icon count.
     */
    private TableRow rows[] = new TableRow[4];
    /**
     * Parallel arrays indexed alike, so URL[i], NAME_EN[i] and NAME_ZH[i] describe the same site.
     * They stay null until updateResult runs, and the click handlers read URL only after that.
     */
    private String URL[];
    private String NAME_EN[];
    private String NAME_ZH[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aboutus, null);
        topView = (FragmentTopView) v.findViewById(R.id.topView);
        footView = (FragmentFooterView) v.findViewById(R.id.footer);
        rows[0] = (TableRow) v.findViewById(R.id.tab1);
        rows[1] = (TableRow) v.findViewById(R.id.tab2);
        rows[2] = (TableRow) v.findViewById(R.id.tab3);
        rows[3] = (TableRow) v.findViewById(R.id.tab4);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        footView.changeLanguage(getActivity());
        if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
            topView.setTitle("About Us");
        else
            topView.setTitle("相關網站");

        new GetTask().execute();
    }

    @Override
    protected void show() {

    }

    @Override
    protected void hide() {

    }

    class GetTask extends AsyncTask<String, Void, String> {
        HttpResponse response;
        /**
         * Filled on the background thread and read in onPostExecute, with each entry laid out as
         * {url, English name, Chinese name}. doInBackground returns null, so this field, not the
         * result argument, carries the data.
         */
        LinkedList<String[]> results = new LinkedList<String[]>();
        ProgressDialog progress;

        @Override
        public void onPreExecute() {
            // The dialog appears before the request starts and is dismissed in onPostExecute, but
            // only when the fragment is still attached.
            progress = ProgressDialog.show(getActivity(), "", "Loading...");
        }

        @Override
        public void onPostExecute(String result) {
            // If the fragment has been detached when the request finishes, there is no Activity to
            // inflate views or read resources with, so nothing is built.
            if (getActivity() == null)
                return;
            updateResult(results);
            if (progress != null && progress.isShowing())
                progress.dismiss();
        }

        @Override
        protected String doInBackground(String... s) {
            String url = server() + "/website/api.jsp?api=list_website";
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);

            // On a network failure response stays null and the parse block is skipped. results
            // then stays empty, so no icons are added.
            try {
                response = client.execute(request);
            } catch (ClientProtocolException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            if (response != null) {
                // A malformed body or a missing key ends the loop. Sites parsed before the failing
                // entry remain in results and are still shown.
                try {
                    JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
                    JSONArray datas = json.getJSONArray("datas");
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject data = datas.getJSONObject(i);
                        String url1 = data.getString("url");
                        String nameEn = data.getString("site_name_e");
                        String nameZh = data.getString("site_name_c");
                        String[] node = {url1, nameEn, nameZh};
                        results.add(node);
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
     * Copies the triples into the three parallel arrays, replacing any earlier ones, and then
     * builds the icons. An empty list yields zero-length arrays and an empty table.
     */
    public void updateResult(LinkedList<String[]> results) {
        NAME_EN = new String[results.size()];
        NAME_ZH = new String[results.size()];
        URL = new String[results.size()];
        for (int i = 0; i < results.size(); i++) {
            URL[i] = results.get(i)[0];
            NAME_EN[i] = results.get(i)[1];
            NAME_ZH[i] = results.get(i)[2];
        }
        initView();
    }

    private void initView() {
        // Shows the smallest of three counts: sites returned, icons and table cells. With 14
        // sites, min(14, min(12, 12)) = 12. With 5 sites, size is 5, and only rows 0 and 1 get
        // cells, because i / 3 maps i = 3 and 4 to rows[1].
        int size = Math.min(URL.length, Math.min(ICON.length, rows.length * 3));
        for (int i = 0; i < size; i++) {
            // Copied to a final local so that the click listener below keeps this item's index.
            final int position = i;
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_about_me, null);
            ((ImageView) v.findViewById(R.id.imageView1)).setImageDrawable(getActivity().getResources().getDrawable(ICON[i]));
            if (LocalStorageManager.getLanguge(getActivity()).equals(LocalStorageManager.LAN_EN))
                ((TextView) v.findViewById(R.id.textView1)).setText(NAME_EN[position]);
            else
                ((TextView) v.findViewById(R.id.textView1)).setText(NAME_ZH[position]);
            // A weight of 1 with wrap-content width lets the cells of a row share its width
            // equally.
            TableRow.LayoutParams param = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            param.gravity = Gravity.CENTER;
            v.setLayoutParams(param);
            // three sites per table row
            rows[i / 3].addView(v);
            ((ImageView) v.findViewById(R.id.imageView1)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the site with whichever app handles a VIEW intent for its address. The
                    // address is looked up in URL at tap time, using the captured index.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(URL[position]));
                    getActivity().startActivity(intent);
                }
            });
        }
    }
}
