/*
 * Shows a contact screen whose list rows come from the static titles, descriptions and images
 * arrays, and turns a tap on a row into an action chosen by its position: dial a number, show the
 * postal address, open a geo: map query, open a contact form, or fetch statistics. The form and
 * the statistics each post to a server on a local AsyncTask. Each task shares the fields con,
 * resulta and mProgressDialog with the activity: onPreExecute shows the progress dialog,
 * doInBackground fills resulta, and onPostExecute parses it and dismisses the dialog. Connectivity
 * is checked first through ConnectionDetector, and when offline the shared count field numbers
 * each failed attempt in a Snackbar. fetchGroups fills groups, spinnerMap and offSet from a Volley
 * request.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity {

    /**
     * Offline attempts counted by both fetchStats and the form's Submit button. It is only ever
     * incremented, so the Snackbar number keeps rising across both actions, e.g. "No Internet
     * Connection(3 attempts)".
     */
    public int count = 0;
   Typeface typeface;
    /**
     * Connection held as a field and reused by both background tasks; each task opens its own in
     * the first try block and reads it back in the second.
     */
    HttpURLConnection con;
    String data;

    EditText description;

    ConnectionDetector cd;
    List<AdmItem> rowItems;
    /**
     * Raw response text that doInBackground writes and onPostExecute parses. The form task resets
     * it to null before each send so that a failed request does not reuse an earlier reply.
     */
    String resulta;
    /**
     * The contact form dialog. It is kept as a field so that both the Cancel confirmation and the
     * success dialog's Ok button can close it.
     */
    AlertDialog alertDialog;

    Usage use;
    Button      submit;
    EditText ttitle;
    String http;
    String query, recipients;
    JSONObject json_data;
    JSONArray json;
    TextView
            title, about, user_email,verse, desc;
    ListView listView;
    List<String> groups;
    SharedPreferences settings;
    ProgressDialog mProgressDialog;
    menuAdapter adapter1;
    ImageView back;
    Spinner spinner;
    /**
     * Maps each group name, as received and not upper-cased, to its gtime value; filled by
     * fetchGroups.
     */
    HashMap<String, String> spinnerMap;
    String server;
    /**
     * Starts at 200. fetchGroups raises it to the last group's rank when that rank is at least the
     * current value.
     */
    int offSet = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        setupActionBar();
        setCustomTitle("Contact us");

        use = new Usage();
        use.sendUsage("contact", this);

        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");


        // The back view is looked up by its resource name at runtime rather than through a
        // compiled id constant.
        back = findViewById(getResources().getIdentifier("back", "id", getPackageName()));


        back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                onBackPressed();


            }
        });


        // These preferences supply church_domain, which builds every server URL, and user_email,
        // which is sent as member_id with the form.
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);


        rowItems = new ArrayList<AdmItem>();

        server = getResources().getString(R.string.server);
        groups = new ArrayList<String>();
        spinnerMap = new HashMap<String, String>();


        // Builds one row per title, so descriptions and images must be at least as long as titles
        // or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            AdmItem item = new AdmItem(images[i], titles[i], descriptions[i]);
            rowItems.add(item);
        }

        adapter1 = new menuAdapter(this, rowItems);


        listView = (ListView) findViewById(R.id.olist);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions follow the order of the titles array: 0 Call, 1 Address, 2 Direction,
                // 3 Contact Form.
                switch (position) {
                    case 0:
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call, so no call permission is needed.
                        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:+254700000000"));
                        startActivity(intent);
                        break;
                    case 2:

                        String coordinates = "-1.000000,36.000000";
                        String label = "Example Fellowship";


                        // A geo:0,0?q= URI with coordinates followed by a label in parentheses
                        // asks a maps app to search that point and tag it with the label.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + coordinates + " (" + label + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                        startActivity(mapIntent);
                        break;
                    case 1:

                        // The address is static text shown in a framework AlertDialog; "Got it"
                        // just cancels that dialog.
                        new android.app.AlertDialog.Builder(ContactUs.this)
                                .setIcon(R.drawable.info)
                                .setTitle("Address")
                                .setMessage("Example Fellowship,\nBox 000, Sample Town," +
                                        "\nSample District," +
                                        "Sample State\nSample Country")

                                .setNegativeButton("Got it", new DialogInterface.OnClickListener() {
                                    public void onClick(@NonNull DialogInterface dialog1, int which) {


                                        dialog1.cancel();


                                    }
                                }).show();
                        break;
                    case 3:

                        contactForm();

                        break;
                    case 4:

                        fetchStats();
                        break;

                    default:
                        break;
                }


            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow enabled in setupActionBar arrives as android.R.id.home and behaves like the
        // back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);

        }

    }

    /**
     * Posts to stats.php under the saved church_domain and shows the returned counters in a
     * dialog. Without connectivity it only increments count and shows a Snackbar.
     */
    public void fetchStats() {
        cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {

            // The task class is declared inside the connected branch, so it is only built and run
            // when ConnectionDetector reports a connection.
            class StatsTask extends AsyncTask<Void, Void, Void> {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    mProgressDialog = new ProgressDialog(ContactUs.this);
                    mProgressDialog.setMessage("Analyzing Statistics..A moment please");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mProgressDialog.setCancelable(true);

                    mProgressDialog.show();


                }

                @Override
                protected Void doInBackground(Void... arg0) {


                    try {
                        // The URL is built from a fixed host plus the saved church_domain; with
                        // nothing saved, the domain segment of the path is left blank.
                        String link = "http://" + "www.churchapp.example" + "/churchapp/"
                                + settings.getString("church_domain", "") + "/stats.php";
                        URL url = new URL(link);
                        con = (HttpURLConnection) url
                                .openConnection();
                        con.setRequestMethod("POST");
                        con.setRequestProperty("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                        con.setRequestProperty("Accept-Language", "UTF-8");

                        // setDoOutput turns this into a request with a body. Only flush is called,
                        // so the POST body is empty and the request is identified by its URL
                        // alone.
                        con.setDoOutput(true);
                        OutputStreamWriter writer = new OutputStreamWriter(
                                con.getOutputStream());
                        writer.flush();

                        Log.e("pass 1", "connection success ");
                    } catch (Exception e) {
                        Log.e("Fail 1", e.toString());
                    }

                    // Reading has its own try block, so a failure to open is logged as "Fail 1"
                    // and the read then fails separately as "Fail 2". In that case resulta keeps
                    // whatever value it held before.
                    try {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                con.getInputStream()));

                        StringBuffer sb = new StringBuffer();

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Each line is re-terminated with a newline; the JSON parser ignores
                            // this whitespace.
                            sb.append(line + "\n");
                        }

                        resulta = sb.toString();

                        Log.e("pass 2", "connection success ");
                    } catch (Exception e) {
                        Log.e("Fail 2", e.toString());
                    }


                    return null;

                }


                @Override
                protected void onPostExecute(Void result) {


                    try {

                        // The reply must be a JSON array whose first object holds integer
                        // counters. A reply that is not an array, or that lacks any of the keys
                        // read below, throws and falls into the Toast branch.
                        json = new JSONArray(resulta);
                        JSONObject json_data = json.getJSONObject(0);
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactUs.this);
                        LinearLayout layout = new LinearLayout(ContactUs.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        builder.setView(layout);
                        builder.setTitle("Statistics");
                        // The "As at" time is the device clock at the moment the dialog is built,
                        // not a time sent by the server.
                        builder.setMessage("Members registered: " + json_data.getInt("regmembers") +
                                "\nActivated admins: " + json_data.getInt("aadmins")
                                + "\nDeactivated admins: " + json_data.getInt("daadmins") + "\nActivated members: " + json_data.getInt("actmembers")
                                + "\nDeactivated members: " + json_data.getInt("deactmembers") + "\nHidden profiles: " + json_data.getInt("hiddenprofiles")
                                + "\nTestimonies shared: " + json_data.getInt("testimonies") + "\nPrayers requests made: " + json_data.getInt("prayers") +
                                "\nPrayers made: " + json_data.getInt("prayed")
                                + "\nPreachings uploaded: " + json_data.getInt("preachings") +
                                "\n\nAs at: " + DateFormat.getDateTimeInstance().format(new Date()));
                        builder.setIcon(R.drawable.stat);
                        // Not cancelable, so the dialog stays until "Ok" is pressed.
                        builder.setCancelable(false);

                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog1, int which) {


                                dialog1.dismiss();


                            }
                        });

                        builder.show();

                    } catch (Exception e) {

                        Toast.makeText(getApplicationContext(), "Server encountered an error" +
                                e.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                    }

                    // Runs after both the success branch and the catch branch, so the progress
                    // dialog closes whatever the outcome.
                    mProgressDialog.dismiss();


                }


            }
            ;// End of an inner class

            new StatsTask().execute();


        } else {
            // The count decides the wording: 1 gives "No Internet Connection(1 attempt)", and 2
            // gives "No Internet Connection(2 attempts)".
            count++;
            String plural = " attempt)";
            if (count > 1) {
                plural = " attempts)";
            }

            Snackbar snack = Snackbar.make(findViewById(android.R.id.content), "No Internet Connection(" + count +
                    plural, Snackbar.LENGTH_LONG);
            snack.show();
        }

    }

    /**
     * Loads groups.php through the app-wide Volley queue. Volley delivers the listener on the main
     * thread, so it can update groups, spinnerMap and offSet directly.
     */
    private void fetchGroups() {

        String url = "http://" + "www.churchapp.example" + "/churchapp/"
                + settings.getString("church_domain", "") + "/groups.php";
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(@NonNull JSONArray response) {


                        if (response.length() > 0) {

                            for (int i = 0; i < response.length(); i++) {

                                // A malformed element is skipped silently and the loop moves on to
                                // the next one.
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    // top is re-read on every pass but is always the rank of the
                                    // last element. So offSet ends as the larger of itself and
                                    // that rank: 200 with a last rank of 350 gives 350, while a
                                    // last rank of 150 leaves 200.
                                    int top = response.getJSONObject(response.length() - 1).getInt("rank");
                                    spinnerMap.put(obj.getString("gname"), obj.getString("gtime"));
                                    // groups holds upper-cased names while spinnerMap keys keep
                                    // the received case, so a lookup that starts from a groups
                                    // entry will not match the key by case.
                                    groups.add(obj.getString("gname").toUpperCase());
                                    Log.v("groups", obj.getString("gname"));
                                    if (top >= offSet) {
                                        offSet = top;
                                    }


                                } catch (JSONException e) {


                                }

                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(@NonNull VolleyError error) {

                // A failed request only shows a Toast; groups and spinnerMap keep their previous
                // contents.
                Toast.makeText(getApplicationContext(),
                        "Connection error.Could not load data" + error.getLocalizedMessage()
                        , Toast.LENGTH_LONG).show();


            }
        }
        );


        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Swaps the action bar for the actionbar layout and sets its text and font. The
     * NullPointerException catch covers a missing action bar or a layout without action_bar_title.
     */
    public void setCustomTitle(String title) {

        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);


            TextView titler;
            // The custom view belongs to the window's action bar, so the activity's findViewById
            // can reach its title view.
            titler = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));

            titler.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf"));
            titler.setText(title);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog from the prayer_requests layout, relabels its views for a contact message,
     * and wires up Submit and Cancel. The views are stored in fields because the submit task reads
     * ttitle and description later.
     */
    public void contactForm() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ContactUs.this);
        LayoutInflater factory = getLayoutInflater();


        View view1 = factory.inflate(R.layout.prayer_requests, null);

        builderSingle.setView(view1);
        // Back presses and outside taps do not close the form; only the Cancel confirmation or the
        // success dialog's Ok does.
        builderSingle.setCancelable(false);

        description = view1.findViewById(R.id.description);
        title = view1.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText("Contact Form");
        ImageView image=view1.findViewById(R.id.image);
        image.setImageResource(R.drawable.icon);


        desc =  view1.findViewById(R.id.desc);
        desc.setTypeface(typeface);
        desc.setText("Message");
        about =  view1.findViewById(R.id.about);
        about.setTypeface(typeface);
        about.setText("Subject");



        verse =  view1.findViewById(R.id.verse);
        verse.setTypeface(typeface);
        verse.setText("We protect your privacy. We will get back soonest possible.");


        ttitle = view1.findViewById(R.id.ttitle);


        submit = view1.findViewById(R.id.submit);
        submit.setTypeface(typeface);


        submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(@NonNull final View view) {


                cd = new ConnectionDetector(getApplicationContext());
                if (cd.isConnectingToInternet()) {


                    // length() counts the untrimmed characters of the message, so at least 6 are
                    // needed. For example, "Hello" (5) gets the brevity dialog instead of a send.
                    if (description.length() > 5) {

                        class ContactFormTask extends AsyncTask<Void, Void, Void> {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                resulta = null;
                                mProgressDialog = new ProgressDialog(ContactUs.this);
                                mProgressDialog.setMessage("Submitting your message..A moment please");
                                mProgressDialog.setIndeterminate(false);
                                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                                mProgressDialog.setCancelable(true);

                                mProgressDialog.show();

                                // Field values are read and URL-encoded here on the main thread,
                                // because doInBackground must not touch views. The result is a
                                // query string like about=...&description=...&member_id=....
                                Uri.Builder builder = new Uri.Builder()
                                        .appendQueryParameter("about", ttitle.getText().toString().trim())
                                        .appendQueryParameter("description", description.getText().toString().trim())
                                        .appendQueryParameter("member_id", settings.getString("user_email", ""));

                                query = builder.build().getEncodedQuery();
                            }

                            @Override
                            protected Void doInBackground(Void... arg0) {


                                try {
                                    // This URL starts from the server string resource and falls
                                    // back to a fixed domain when none is saved, so it is built
                                    // differently from the stats URL.
                                    String link = getResources().getString(R.string.server) + settings.getString("church_domain", "examplechurch")
                                            + "/contactform.php";
                                    URL url = new URL(link);
                                    con = (HttpURLConnection) url
                                            .openConnection();
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("User-Agent",
                                            "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                                    con.setRequestProperty("Accept-Language", "UTF-8");

                                    con.setDoOutput(true);
                                    OutputStreamWriter writer = new OutputStreamWriter(
                                            con.getOutputStream());
                                    // The encoded form query is the POST body; close ends the body
                                    // before the response is read.
                                    writer.write(query);
                                    writer.flush();
                                    writer.close();

                                    Log.e("pass 1", "connection success ");
                                } catch (Exception e) {
                                    Log.e("Fail 1", e.toString());
                                    // Returning here skips the read, so resulta stays at the null
                                    // set in onPreExecute.
                                    return null;
                                }

                                try {

                                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                                            con.getInputStream()));

                                    StringBuffer sb = new StringBuffer();

                                    String line = null;
                                    while ((line = reader.readLine()) != null) {
                                        sb.append(line + "\n");
                                    }

                                    resulta = sb.toString();
                                    reader.close();
                                    con.disconnect();

                                    Log.e("pass 2", "connection success ");
                                } catch (Exception e) {
                                    Log.e("Fail 2", e.toString());
                                }


                                return null;

                            }


                            @Override
                            protected void onPostExecute(Void result) {


                                try {

                                    json_data = new JSONObject(resulta);

                                    // A code of 1 counts as success. Any other code shows the
                                    // failure dialog and logs the value as "Fail 3".
                                    int value = json_data.getInt("code");


                                    if (value == 1) {


                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactUs.this);
                                        LinearLayout layout = new LinearLayout(ContactUs.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        builder.setView(layout);
                                        builder.setTitle("Success");
                                        builder.setMessage("You message has been submitted");
                                        builder.setIcon(R.drawable.succ);

                                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog1, int which) {


                                                // Cancels the contact form through the alertDialog
                                                // field, so a successful send also closes the form
                                                // behind this dialog.
                                                alertDialog.cancel();


                                            }
                                        });

                                        builder.show();


                                    } else {

                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactUs.this);
                                        LinearLayout layout = new LinearLayout(ContactUs.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        builder.setView(layout);
                                        builder.setTitle("Submission failed!");
                                        builder.setMessage("Retry later");
                                        builder.setIcon(R.drawable.e);
                                        Log.e("Fail 3", "Value " + value);

                                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(@NonNull DialogInterface dialog1, int which) {


                                                dialog1.cancel();


                                            }
                                        });

                                        builder.show();


                                    }


                                } catch (Exception e) {

                                    Log.e("Fail 3", e.toString());
                                    // A reply that is not JSON, or has no integer code, ends here
                                    // with a Toast and leaves the form open for another try.
                                    Toast.makeText(ContactUs.this, "Submission failed! Retry later", Toast.LENGTH_LONG).show();


                                }
                                // Runs after every branch of onPostExecute, so the progress dialog
                                // closes whatever the outcome.
                                mProgressDialog.dismiss();


                            }


                        }
                        ;// End of an inner class

                        new ContactFormTask().execute();


                    } else {

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(ContactUs.this);
                        LinearLayout layout = new LinearLayout(ContactUs.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        builder.setView(layout);
                        // Shown when the message is too short; the form stays open so the user can
                        // extend the message.
                        builder.setMessage("Message should be not be that brief.");
                        builder.setIcon(R.drawable.succ);

                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1, int which) {


                                dialog1.cancel();


                            }
                        });

                        builder.show();

                    }// End of verification of description length


                } else {
                    // Uses the same count as fetchStats, so the attempt numbers continue from
                    // offline taps on either action.
                    count++;
                    String plural = " attempt)";
                    if (count > 1) {
                        plural = " attempts)";
                    }

                    Snackbar snack = Snackbar.make(view, "No Internet Connection(" + count +
                            plural, Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // RETRY re-runs the whole Submit listener, repeating both the
                            // connectivity check and the length check.
                            submit.performClick();
                        }
                    });
                    snack.show();


                }// End of verification of connectivity status


            }

        });

        // The field is assigned here, before the dialog is shown, so alertDialog is set before any
        // button that cancels it can be pressed.
        alertDialog = builderSingle.create();
        alertDialog.show();


        // The Cancel button asks for confirmation; "Yes" closes the form and "No" closes only the
        // question.
        Button cancel = view1.findViewById(R.id.cancel);
        cancel.setTypeface(typeface);

        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {


                new android.app.AlertDialog.Builder(ContactUs.this)
                        .setMessage("Cancel Messaging?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                alertDialog.cancel();

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int which) {


                                dialog.cancel();


                            }
                        })
                        .show();
            }
        });


    }

    /**
     * titles, descriptions and images are parallel arrays indexed by list position. Their order
     * must match the switch cases in onCreate, and titles must not be longer than the other two.
     */
    public static final String[] titles = new String[]{
            "Call", "Address", "Direction", "Contact Form"};
    public static final String[] descriptions = new String[]{
            "Call us on  0700000000", "See church physical address.", "Along Example Road Opposite Sample Plaza.",
            "Leave us a message and we will get back."};

    public static final Integer[] images = {
            R.drawable.callsq,R.drawable.address,R.drawable.direction,R.drawable.notes};

}
