/*
 * Shows a list of events fetched from a server and puts their count in the screen title. onCreate
 * builds the request URL from a string resource and the stored church_domain preference, reads the
 * "events" preference, and starts FetchDataTask. The task posts that flag and the stored user
 * email, then parses the JSON array reply into Event objects on the main thread. It hands the
 * sorted list back through FetchEventListener, which this activity implements: onFetchComplete
 * fills the ListView and onFetchFailure hides the spinner and shows a toast. The task reads the
 * activity's settings, pastEvents and pastEvent fields directly, so onCreate must set them before
 * execute.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Eventss extends AppCompatActivity implements FetchEventListener {
    ProgressDialog dialog;
    /**
     * Private store named mypreferences; it supplies church_domain for the URL and user_email for
     * the request body.
     */
    SharedPreferences settings;
    Button submit, cancel;
    String server;
    CheckBox status;
    /**
     * url is server + church_domain + /events.php; pastEvents is the events preference as the text
     * true or false, sent as the which form field.
     */
    String url, resulta, checkstatus, pastEvents;
    ProgressBar mProgressBar ;
    EventAdapter adapter;
    ListView listView;
    HttpURLConnection con;
    JSONObject json_data;
    FetchDataTask task;
    EditText myFilter;
    /**
     * Same preference as pastEvents; when true the task keeps only events whose tfrom date is
     * today or later.
     */
    Boolean pastEvent;
    TextView label;
    int page;
    String query;
    ImageView back;
    Usage use;

    EditText description, ttitle;
    ArrayList<NameValuePair> nameValuePairs;
    ProgressBar progressBar;
    AlertDialog alertDialog;
    int count = 0;
    int diff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar must be set up and its custom title view inflated here, because
        // onFetchComplete later looks up action_bar_title to rewrite it with the count.
        setupActionBar();
        setCustomTitle("Events");

        use = new Usage();
        use.sendUsage("event", Eventss.this);
        server = getResources().getString(R.string.server);
        setContentView(R.layout.activity_events);
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // With an empty church_domain the path is just server followed by /events.php.
        url = server + settings.getString("church_domain", "") + "/events.php";
        page = 20;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so with no stored value the request sends which=true and events dated
        // before today are dropped.
        pastEvents = Boolean.toString(sharedPreferences.getBoolean("events", true));
        pastEvent = sharedPreferences.getBoolean("events", true);
        // The task runs asynchronously; the spinner shown next is hidden by either listener
        // callback.
        new FetchDataTask(this, page).execute(url);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFetchComplete(ArrayList<Event> events) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // A new adapter replaces any previous one each time a fetch completes.
        adapter = new EventAdapter(this, R.layout.listitem, events);
        listView = ((ListView) findViewById(R.id.clist));
        listView.setTextFilterEnabled(true);
        // With zero events the empty view is shown instead of the list.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                LinearLayout layout = (LinearLayout) view;
                Event ev = (Event) parent.getItemAtPosition(position);
                Toast.makeText(getApplicationContext(), "hhdh", Toast.LENGTH_LONG).show();
            }
        });
        // Reuses the custom title view inflated by setCustomTitle; for three events the title
        // reads Events (3).
        TextView tv = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        tv.setText("Events (" + listView.getCount() + ")");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupActionBar behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFetchFailure(String msg) {
        // dismiss dialog and progress bar and display toast
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Gets difference between dates.
     *
     * @param startDate Start date
     * @param endDate   End date
     * @return number of days to add to startDate until it is no longer before endDate
     */
    public static long daysBetween(@NonNull Calendar startDate, Calendar endDate) {
        // Works on a clone so the caller's startDate is not moved forward.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        // Counts whole-day steps, so a partial day rounds up: start at midnight of day one and end
        // at noon of day three steps to day two, three and four, returning 3; an endDate not after
        // startDate returns 0.
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setCustomTitle(String newTitle) {
        TextView t;
        // Replaces all display options with only the custom view, hiding the default title, before
        // inflating actionbar and applying the font from assets.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        t.setTypeface(typeFace);
        t.setText(newTitle);
    }

    /**
     * Inner, non-static task: it reads the outer activity's fields and writes nameValuePairs on
     * the outer instance.
     */
    final class FetchDataTask extends AsyncTask<String, Void, String> {
        private final FetchEventListener listener;
        private String msg;
        int pageSize;

        public FetchDataTask(FetchEventListener listener, int pageSize) {
            this.listener = listener;
            this.pageSize = pageSize;
        }

        @Nullable
        @Override
        protected String doInBackground(@Nullable String... arg0) {
            // Null varargs yield null with msg still unset, so onFetchFailure receives null.
            if (arg0 == null) {
                return null;
            }
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("which", pastEvents));
            nameValuePairs.add(new BasicNameValuePair("user", settings.getString("user_email", "")));

            String data = arg0[0];

            // Runs on a background thread; the whole body is read into a string here and parsed
            // only in onPostExecute on the main thread.
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(data);
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                if (entity == null) {
                    msg = "No response from server";
                    return null;
                }
                // Any IOException, including one while reading the body, is reported as No Network
                // Connection.
                return streamToString(entity.getContent());

            } catch (IOException e) {
                msg = "No Network Connection";
                return null;
            }

        }

        @Override
        protected void onPostExecute(@Nullable String result) {
            // Null means doInBackground failed and set msg.
            if (result == null) {
                if (listener != null) {
                    listener.onFetchFailure(msg);
                }
                return;
            }
            try {
                android.util.Log.d("Result", result);
                // The reply must be a JSON array of objects; a missing key in any one record
                // throws JSONException and fails the whole fetch.
                JSONArray jArray = new JSONArray(result);

                ArrayList<Event> events = new ArrayList<Event>();
                Calendar today = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                // Formatting today through dd-MM-yyyy and parsing it back drops the time of day,
                // so an event whose tfrom is today compares equal and is kept.
                String strDate = df.format(today.getTime());

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Event event = new Event();
                    event.setName(jObject.getString("ename"));
                    event.setDesc(jObject.getString("des"));
                    event.setVenue(jObject.getString("evenue"));
                    event.setTime(jObject.getString("time"));
                    // tfrom and tto arrive as yyyy-MM-dd and are stored as dd-MM-yyyy via getDate,
                    // or null if they do not parse.
                    event.setTfrom(getDate(jObject.getString("tfrom")));
                    event.setTto(getDate(jObject.getString("tto")));
                    event.setImage(jObject.getString("eposter"));
                    event.setId(jObject.getString("event_idm"));
                    event.setAttending(jObject.getString("attending"));
                    event.setDdate(jObject.getString("liked_date"));

                    // With the preference off every parsed event is kept.
                    if (!pastEvent) {
                        events.add(event);
                    } else {
                        try {
                            // When pastEvent is true, an event is kept only if today is not
                            // after its parsed tfrom. A ParseException drops the event silently.
                            if (!df.parse(strDate).after(df.parse(getDate(jObject.getString("tfrom"))))) {
                                events.add(event);
                            }
                        } catch (ParseException e) {}
                    }
                    android.util.Log.v("Dates", strDate + "  " + getDate(jObject.getString("tfrom")));
                }
                // Sorted ascending by the date that getTfrom names and then reversed, so the
                // listener receives the list latest first.
                Collections.sort(events, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        Event p1 = (Event) o1;
                        Event p2 = (Event) o2;
                        try {
                            // If either date string fails to parse, the raw strings are compared
                            // instead.
                            return df.parse(p1.getTfrom()).compareTo(df.parse(p2.getTfrom()));
                        } catch (ParseException e) {
                            return p1.getTfrom().compareTo(p2.getTfrom());
                        }
                    }
                });
                Collections.reverse(events);

                if (listener != null) {
                    listener.onFetchComplete(events);
                }

            } catch (JSONException e) {
                // Also the message shown when the reply is not a JSON array.
                msg = "Invalid Server Response,Retry!";
                if (listener != null) {
                    listener.onFetchFailure(msg);
                }
            }

        }

        /**
         * Converts yyyy-MM-dd text to dd-MM-yyyy; input that does not match the pattern prints a
         * stack trace and returns null.
         */
        public String getDate(String theDate) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            String outputText;
            try {
                outputText = outputFormat.format(inputFormat.parse(theDate));
            } catch (ParseException e) {
                e.printStackTrace();
                outputText = null;
            }
            return outputText;
        }

        public String streamToString(@NonNull InputStream stream) throws IOException {
            // Decodes with the platform default charset and appends a newline after every line,
            // including the last.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            StringBuilder result = new StringBuilder();
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line + "\n");
                }
            } catch (IOException e) {
                throw e;
            } finally {
                // The stream is closed even when reading fails, and either IOException propagates
                // to the catch in doInBackground.
                try {
                    stream.close();
                } catch (IOException e) {
                    throw e;
                }
            }
            return result.toString();
        }

    }

    @NonNull
    Boolean flag_loading = false;
}
