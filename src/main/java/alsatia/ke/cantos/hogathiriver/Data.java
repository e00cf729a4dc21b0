/*
 * Fetches one user's per-module usage counts from the church server and shows them as a bar chart.
 * onCreate builds base_url from the server string resource, the stored church_domain and an email,
 * then starts a getStats task with this activity as its FetchDataListener. The task posts to that
 * URL in the background and leaves the response in resulta. On the UI thread it parses that text
 * into the fourteen int counters and calls onFetchComplete, which plots them, or onFetchFailure,
 * which shows an error. The task and the activity share base_url, query, con, resulta and the
 * counters as fields.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data extends AppCompatActivity implements FetchDataListener{


    /**
     * The fourteen counters are filled in onPostExecute from the JSON response and stay 0 until a
     * response parses. Their declaration order is the order of the bars at x positions 0 to 13.
     */
    int church;
    int alert;
    int event;
    int profile;
    int bible;
    int sermon;
    int snotes;
    int testimony;
    int groups;
    int prayers;
    int giving;
    int media;
    int study;
    int contact;
    ProgressBar progressBar;
    ProgressDialog mProgressDialog;
    /**
     * resulta holds the raw response body; doInBackground writes it and onPostExecute reads it.
     */
    String  resulta,value;
    /**
     * con is shared between the request block and the response block of doInBackground.
     */
    HttpURLConnection con;
    JSONObject json;
    JSONObject json_data;
    String query;
    String base_url;
    SharedPreferences preference;
    String server;
    BarData gdata;
    String user_email;
    BarChart chart;
    ArrayList<BarEntry> Barentry;
    BarDataSet dataSet;
    SharedPreferences settings;
    ArrayList<String> labels;
    Typeface typeface;
    TextView load;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both action bar calls come before setContentView; setCustomTitle inflates the custom
        // action bar layout so that its title view can be found by id.
        setupActionBar();
        setCustomTitle("Module Utilisation");
        setContentView(R.layout.content_data);


        // The view is looked up by its resource name through getIdentifier instead of an R.id
        // constant.
        back = (ImageView)findViewById(getResources().getIdentifier("back", "id", getPackageName()));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        load = (TextView) findViewById(R.id.loading);
        load.setTypeface(typeface);


        // The same "mypreferences" file supplies church_domain and the fallback user_email.
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        server = getResources().getString(R.string.server);

        // The intent email is used when extras hold one; otherwise the stored email.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("email")) {
            if (extras.containsKey("email")) {
                user_email = getIntent().getStringExtra("email");
            }

        } else {

            // If no email was ever stored this is the empty string, so the URL ends in "email="
            // with no value.
            user_email = settings.getString("user_email", "");

        }
        // Server string, church domain, "/useruse.php?email=", then the URL-encoded email.
        base_url = server+settings.getString("church_domain", "") + "/useruse.php?email=" + Uri.encode(user_email);

        // The activity is passed as the listener, so the task reports back through onFetchComplete
        // or onFetchFailure on the UI thread.
        new Data.getStats(Data.this).execute();

    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            //show the up arrow on the toolabr
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onFetchComplete() {
        chart = (BarChart) findViewById(R.id.bar_chart);
        // The chart is only revealed here and the loading text hidden, so on failure the chart
        // stays invisible.
        chart.setVisibility(View.VISIBLE);
        load.setVisibility(View.GONE);


        Barentry = new ArrayList<>();

        // Each x value is the index of the matching name in labelNames below, so bar i is named
        // labelNames[i].
        Barentry.add(new BarEntry(0f, church));
        Barentry.add(new BarEntry(1f, alert));
        Barentry.add(new BarEntry(2f, event));
        Barentry.add(new BarEntry(3f, profile));
        Barentry.add(new BarEntry(4f, bible));
        Barentry.add(new BarEntry(5f, sermon));
        Barentry.add(new BarEntry(6f, snotes));
        Barentry.add(new BarEntry(7f, testimony));
        Barentry.add(new BarEntry(8f, groups));
        Barentry.add(new BarEntry(9f, prayers));
        Barentry.add(new BarEntry(10f, giving));
        Barentry.add(new BarEntry(11f, media));
        Barentry.add(new BarEntry(12f, study));
        Barentry.add(new BarEntry(13f, contact));

        dataSet = new BarDataSet(Barentry, "Module Usage");

        gdata = new BarData(dataSet);

        // gdata holds this same dataSet object, so setting colors after the BarData is built still
        // applies.
        dataSet.setColors(ColorTemplate.COLORFUL_COLORS);
        chart.setData(gdata);
        chart.animateXY(1000, 1000);
        Description chartDescription = chart.getDescription();
        chartDescription.setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawValueAboveBar(true);
        chart.setExtraRightOffset(2);

        // Disable dragging the chart
        chart.setDragEnabled(false);
        chart.invalidate();
        final String[] labelNames = new String[] { "Church Info", "Alerts", "Events", "Profiles", "Bible", "Mp3 Sermons", "S.Notes",
                "Testimony", "Groups", "Prayers", "Giving", "S.Media", "Study Plan", "Contacts"};
        XAxis xAxis = chart.getXAxis();
        // Fourteen labels, one for each bar.
        xAxis.setLabelCount(14);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setValueFormatter(new MyXAxisValueFormatter(labelNames));
    }



    @Override
    public void onFetchFailure() {

        // The loading text stays visible and is replaced by the error message.
        load.setText("Error Occured Chart Data Could Not Load.");
        load.setTextColor(getResources().getColor(R.color.red));
        Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();

    }


    /**
     * A non-static inner task, so it reads and writes the enclosing activity's fields directly.
     */
    final class getStats extends AsyncTask<String, String, Void> {
        private final FetchDataListener listener;
        private String msg;

        public getStats(FetchDataListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is only shown when the field has been assigned; otherwise this step does
            // nothing.
            if(progressBar!=null){

                progressBar.setVisibility(View.VISIBLE);
            }

            Log.e("Status","");

        }

        @Override
        protected Void doInBackground(String... params) {

            // If this block fails the exception is only logged, and the read block below still
            // runs against con.
            try {
                URL url = null;
                url = new URL(base_url);
                con = (HttpURLConnection) url.openConnection();
                // The email travels in the URL's query string, and the body written below is the
                // query field.
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);


                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(query);
                wr.flush();
                wr.close();
                Log.e("pass 1", "connection success ");

            } catch (Exception ex) {
                Log.e("Fail 1", ex.toString());

            }
            try {

                // The whole body is read line by line and a "\n" is appended after each line, so
                // resulta ends with a newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                // resulta is only assigned once reading finishes, so after a failed read it keeps
                // its earlier value, which is null on a first run.
                resulta = sb.toString();
                reader.close();
                con.disconnect();


                Log.e("pass 2", "connection success ");

            } catch (Exception ex) {
                Log.e("Fail 2", ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // Text that is not a JSON array makes this throw, which reaches the outer catch
                // and reports failure.
                JSONArray jArray = new JSONArray(resulta);
                if (resulta.length() > 0) {
                    try {
                        // Each element overwrites all the counters, so if there are several
                        // objects the last one's values are the ones kept.
                        for (int i = 0; i < jArray.length(); i++) {

                             // Several JSON keys differ from the field names: alerts→alert,
                             // notes→snotes, prayer→prayers and social→media. A missing or
                             // non-integer key makes getInt throw, which ends the loop in the
                             // inner catch.
                             JSONObject  json_data = jArray.getJSONObject(i);
                            Log.v("record",""+resulta.length());
                            Log.v("data",""+json_data.getInt("church"));
                            church = json_data.getInt("church");
                            alert = json_data.getInt("alerts");
                            event = json_data.getInt("events");
                            profile = json_data.getInt("profiles");
                            bible = json_data.getInt("bible");
                            sermon = json_data.getInt("sermons");
                            snotes = json_data.getInt("notes");
                            testimony = json_data.getInt("testimony");
                            groups = json_data.getInt("groups");
                            prayers = json_data.getInt("prayer");
                            giving = json_data.getInt("giving");
                            media = json_data.getInt("social");
                            study = json_data.getInt("study");
                            contact = json_data.getInt("contact");

                        }
                    } catch (Exception e) {
                        Log.e("Fail 3", e.toString());

                    }
                    // This is reached even when the inner parsing threw, so the chart then shows
                    // whatever counters were set.
                    if(listener!=null){
                        listener.onFetchComplete();
                    }
                } else {
                    if(listener!=null){
                        listener.onFetchFailure();
                    }


                }
            }catch (Exception e){
                Log.e("Fail 3", e.toString());
                msg = "Invalid Server Response,Retry!";
                if(listener!=null){
                    listener.onFetchFailure();
                }
            }
        }
    }


    /**
     * Replaces the action bar's standard display with the custom actionbar layout and sets its
     * title view, which is found by the name "action_bar_title". getSupportActionBar must not be
     * null here.
     */
    public void setCustomTitle(final String message) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        // Fetching the TextView Object of the View
        TextView title = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        title.setText(message);
    }
}
