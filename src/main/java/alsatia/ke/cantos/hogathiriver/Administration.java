/*
 * Runs the church administrator menu: a list of ten tool rows built from three parallel arrays,
 * where a tap opens another screen, a dialog or a background request. To send an alert, Volley
 * fetches groups or areas into the shared groups list behind a spinner. An AsyncTask then posts
 * the chosen recipient and message, or the scheduling path lets the date and time pickers fill
 * dateBuilder before createTextMessage stores and schedules the alert. Adding an area and fetching
 * statistics use the same AsyncTask pattern, and all three tasks share the resulta, query, con and
 * mProgressDialog fields, each task resetting resulta before its request.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Administration extends AppCompatActivity {
    /**
     * Row titles for the menu. onCreate pairs entry i here with descriptions[i] and images[i], so
     * the three arrays must keep the same length and order. The switch in onItemClick keys on the
     * same positions: 0 is prayer requests, 1 sending alerts, and so on.
     */
    public static final String[] titles = new String[] { "View Prayer Requests", "Send Alerts",
            "Manage Scheduled Alerts", "Add Areas", "Create Events", "Upload Sermons", "View your statistics", "Module Utilization",
            "Last Access Time", "Account info. and Payments"};

    /**
     * Subtitle for each menu row, matched to titles by index.
     */
    public static final String[] descriptions = new String[] { "View prayer requests and pray with brethren.",
            "Send or schedule instant general or specific alerts.", "View or cancel previously scheduled alerts",
            "Add areas from which members of church reside.",
            "Schedule church events.", "Upload mp3 sermons",
            "App usage insights.", "View how users have utilised different App modules",
            "See the last time of each member's activity", "Payments summaries and due date."};

    /**
     * Drawable id for each row icon, matched to titles by index; an array shorter than titles
     * would make the onCreate loop throw ArrayIndexOutOfBoundsException.
     */
    public static final Integer[] images = { R.drawable.pray, R.drawable.msgclosed, R.drawable.ann,
            R.drawable.address, R.drawable.event, R.drawable.download, R.drawable.stat, R.drawable.statts, R.drawable.realtime,
            R.drawable.pay};

    List<AdmItem> rowItems;
    ListView listView;
    ImageView back;
    /**
     * Maps an uppercase group name to its group id string as loaded by fetchGroups, with ALL
     * MEMBERS mapped to "0"; the send task and createTextMessage look up the spinner's selected
     * name here.
     */
    HashMap<String, String> spinnerMap;
    EditText ttitle, areaet;
    TextView forgotpassword, login, remview, user_email, schedule;
    ListView dialog_ListView;
    Button submit;
    Spinner spinner;
    EditText description;
    AlertDialog alertDialog;
    ProgressDialog mProgressDialog;
    SharedPreferences settings;
    ArrayAdapter<String> adapter;
    JSONObject json_data;
    HttpURLConnection con;
    /**
     * Shared by the request tasks. resulta holds the raw response body, and null means nothing was
     * read. query is the form-encoded POST body built in onPreExecute, server is the base URL from
     * resources, and recipients is either "groups" or "areas", choosing which parameters are sent.
     */
    String resulta, query, data, server, recipients;
    JSONArray json;
    /**
     * Backing list of the recipient spinner; fetchGroups and fetchAreas clear and refill it in
     * place so the adapter created in sendAlert keeps seeing the same list object.
     */
    List<String> groups;
    ConnectionDetector cd;
    menuAdapter adapter1;
    private TextMessageBuilder messageBuilder = new TextMessageBuilder();
    /**
     * Holds the scheduled send time: the date picker sets year, month and day, the time picker
     * sets hour and minute, and createTextMessage formats and schedules from it. Seconds and
     * milliseconds keep whatever value they had when the activity was created.
     */
    private Calendar dateBuilder = Calendar.getInstance();
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private EditText dateText;
    private EditText timeText;
    View view;
    UpperFirstWord upf;
    /**
     * Starting value for a threshold that fetchGroups raises to the rank of the last group
     * whenever that rank is at least the current value.
     */
    int offSet=200;

    /**
     * Counts failed connectivity checks across sendAlert submits and fetchStats for the life of
     * the activity, so the snackbar text grows: 1 gives "(1 attempt)", 2 gives "(2 attempts)".
     */
    public int count=0;
    /**
     * Sets the layout, action bar and custom title, wires the back arrow, loads preferences and
     * fills the menu list from the three arrays; each row tap then dispatches through the switch
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        // Base URL; request paths are built as server plus the church_domain preference plus a
        // script name, except in fetchAreas, which uses a fixed path.
        server=getResources().getString(R.string.server);
        setupActionBar();
        upf=new UpperFirstWord();
        // Default recipient type until sendAlert reads the radio buttons.
        recipients="groups";
        setCustomTitle("Administration");
        // The back arrow is looked up by resource name at runtime and behaves like the system back
        // button.
        back=(ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // These private preferences supply user_email, used for the prayer-request check and as
        // member_id, and church_domain, which selects the server path.
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        rowItems = new ArrayList<AdmItem>();
        groups=new ArrayList<>();
        spinnerMap=new HashMap<>();

        for (int i = 0; i < titles.length; i++) {
            AdmItem item = new AdmItem(images[i], titles[i],descriptions[i]);
            rowItems.add(item);

        }
        adapter1 = new menuAdapter(this, rowItems);
        listView = (ListView) findViewById(R.id.olist);
        listView.setAdapter(adapter1);
        // The position is the row index into titles, so reordering the arrays changes which action
        // a row triggers.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,@NonNull final View view, int position, long id) {
                switch(position) {
                    case 0:
                        // Only a stored email exactly equal to the fixed administrator address
                        // opens Prayers; an empty or different email shows the snackbar, whose Ok
                        // action only dismisses it.
                        if(settings.getString("user_email", "").compareTo("admin@church.example")==0) {
                            Intent i = new Intent(Administration.this, Prayers.class);
                            startActivity(i);
                        }
                        else
                        {
                            Snackbar.make(view, "You do not have the rights to view personal prayer request", Snackbar.LENGTH_LONG)
                                    .setAction("Ok", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .show();
                        }

                        break;
                    case 1:
                        // fetchGroups only queues a Volley request, and Volley delivers its
                        // response later on the main thread. By then sendAlert below has created
                        // the adapter that the response notifies, so this order keeps adapter
                        // non-null when the groups arrive.
                        fetchGroups();
                        sendAlert();

                        break;
                    case 2:
                        Intent i1 = new Intent(Administration.this, ScheduledAlerts.class);
                        startActivity(i1);

                        break;   case 3:
                    Typeface tf = Typeface.createFromAsset(getAssets(),
                            "fonts/robotcon.ttf");
                    // Builds a custom input dialog for a new area name; the typed text is kept in
                    // the areaet field because AddAreaTask reads it from there.
                    LayoutInflater li4 = getLayoutInflater();
                    View view4 = li4.inflate(R.layout.input, null);
                    AlertDialog.Builder builder4=new AlertDialog.Builder(Administration.this);
                    builder4.setView(view4);
                    final Dialog dialog1=builder4.create();
                    dialog1.show();
                    TextView tv3=(TextView) view4.findViewById(R.id.title);
                    TextView tv4=(TextView) view4.findViewById(R.id.question);
                    Button c=(Button)view4.findViewById(R.id.cancel);
                    areaet=(EditText)view4.findViewById(R.id.inputet);
                    Button s=(Button)view4.findViewById(R.id.submit);
                    tv3.setTypeface(tf);
                    areaet.setTypeface(tf);
                    tv4.setTypeface(tf);
                    c.setTypeface(tf);
                    s.setTypeface(tf);
                    tv3.setText("HoG App");
                    tv4.setText("Enter the name of the area");
                    c.setText("Cancel");
                    s.setText("Proceed");
                    c.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    s.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name shows a blocking error that needs Ok. Any non-empty
                            // text, spaces included, starts AddAreaTask, whose onPreExecute reads
                            // areaet during execute() before the input dialog is cancelled.
                            if(areaet.length()<1)
                            {
                                android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(Administration.this);
                                LinearLayout l=new LinearLayout(Administration.this);
                                l.setOrientation(LinearLayout.VERTICAL);
                                builder.setView(l);
                                builder.setTitle("Error");
                                builder.setMessage("A valid area name should be supplied!");
                                builder.setCancelable(false);
                                builder.setNegativeButton("Ok", new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(@NonNull DialogInterface di, int arg1) {
                                        di.cancel();
                                    }});
                                builder.show();
                            }
                            else
                            {
                                AddAreaTask task=new AddAreaTask();
                                task.execute();
                                dialog1.cancel();
                            }
                        }
                    });

                    break;
                    case 6:
                        // fetchStats checks connectivity itself and shows the result in its own
                        // dialog.
                        fetchStats();

                        break;
                    case 7:
                        Intent i7 = new Intent(Administration.this, Data.class);
                        i7.putExtra("email", "all");
                        startActivity(i7);

                        break;
                    case 8:
                        Intent i8 = new Intent(Administration.this, AllMembersLastAccess.class);
                        startActivity(i8);

                        break;
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action bar home arrow enabled in setupActionBar is handled as a back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // only enabled when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds and shows the non-cancelable send-alert dialog. The radio group switches the spinner
     * between groups and areas by refetching into the shared groups list. Submit posts the message
     * at once through SendAlertTask, and the schedule link opens date and time pickers that feed
     * createTextMessage. The dialog is stored in alertDialog, which later code cancels to close
     * it.
     */
    public void sendAlert()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        LayoutInflater li = getLayoutInflater();
        View v=li.inflate(R.layout.sendalert,null);
        builder.setView(v);
        builder.setCancelable( false );
        final Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/robotcon.ttf");
        TextView treceivers=(TextView)v.findViewById(R.id.treceivers);
        TextView tv2=(TextView)v.findViewById(R.id.tmessage);
        RadioButton rb1=(RadioButton)v.findViewById(R.id.groups);
        RadioButton rb2=(RadioButton)v.findViewById(R.id.areas);
        // The initial recipients value follows the layout's checked radio button; later changes
        // come from the listener below.
        recipients=rb2.isChecked()?"areas":"groups";
        TextView tv3=(TextView) v.findViewById(R.id.title);
        TextView tv4=(TextView) v.findViewById(R.id.verse);
        treceivers.setTypeface(tf);
        tv4.setTypeface(tf);
        tv3.setTypeface(tf);
        tv2.setTypeface(tf);
        rb1.setTypeface(tf);
        rb1.setTextSize(18);
        rb2.setTypeface(tf);
        rb2.setTextSize(18);
        description=(EditText)v.findViewById(R.id.description);
        description.setTypeface(tf);
        submit=(Button)v.findViewById(R.id.submit);
        schedule=(TextView)v.findViewById(R.id.schedule);
        submit.setTypeface(tf);
        schedule.setTypeface(tf);
        schedule.setText(getString(R.string.schedule));
        spinner = (Spinner)v.findViewById(R.id.receivers);
        RadioGroup rg=(RadioGroup) v.findViewById(R.id.options);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {


            // Switching options refetches the list and sets recipients at once, so the spinner
            // keeps showing the old entries until the new response replaces them.
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId){

                    case R.id.areas:
                        fetchAreas();
                        recipients="areas";
                        break; case R.id.groups:
                        fetchGroups();
                        recipients="groups";
                        break;
                }
            }
        });
        // getCount worked through: with groups [ALL MEMBERS, A, B] and the selection at 0, 0 < 2
        // returns 3; with the selection at 2 it returns 2. With an empty list the selection is -1,
        // -1 < -1 is false, and the count of 0 is returned unchanged.
        adapter = new ArrayAdapter<String>( this,
                R.layout.genderspinner, groups ) {
            @Override
            public int getCount() {
                int count=super.getCount();
// the last entry is hidden unless the selection lies before it
                if (spinner.getSelectedItemPosition()<count-1)
                    return count;
                else
                    return count>0?count-1:count;
            }
        };
        spinner.setAdapter(adapter);

        schedule.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View v) {
                        // The message needs at least three characters, the same minimum that
                        // Submit uses.
                        if (description.length() > 2) { // if user has entered message allow creation of scheduled texts
                            // The pickers are rebuilt on each open, so they start on the current
                            // date and time.
                            initialize_dialogs();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Administration.this);
                            View view = getLayoutInflater().inflate(R.layout.activity_create_text_message, null);
                            alertDialogBuilder.setView(view);

                            dateText = (EditText) view.findViewById(R.id.new_text_date);
                            // TYPE_NULL keeps the keyboard away so the fields are filled only by
                            // the pickers; the touch listeners return false so the EditText still
                            // handles the touch itself.
                            dateText.setInputType(EditorInfo.TYPE_NULL);
                            timeText = (EditText) view.findViewById(R.id.new_text_time);
                            timeText.setInputType(EditorInfo.TYPE_NULL);

                            dateText.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    datePickerDialog.show();
                                    return false;
                                }
                            });

                            timeText.setOnTouchListener(new View.OnTouchListener() {

                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    timePickerDialog.show();
                                    return false;
                                }
                            });

                            // create alert dialog
                            alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.show();
                        } else {
                            Toast.makeText(Administration.this, "Message cannot be empty", Toast.LENGTH_LONG).show();
                        }
                    }

                }

        );


        submit.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(@NonNull final View v) {
                view=v;
                cd= new ConnectionDetector(getApplicationContext());
                // Connectivity is checked before anything else; offline taps go to the retry
                // snackbar at the bottom.
                if(cd.isConnectingToInternet()) {
                    // A null selection means the list is empty, for example after onErrorResponse
                    // cleared it.
                    if (spinner.getSelectedItem() == null)
                    {
                        Toast.makeText(Administration.this, "No recipients loaded. Retry later", Toast.LENGTH_LONG).show();
                    }
                    else if (description.length() > 2)
                    {
                        // Local AsyncTask that posts the alert. It reads the spinner, description
                        // and recipients in onPreExecute on the main thread, so the background
                        // step uses only the prebuilt query.
                        final class SendAlertTask extends  AsyncTask<Void, Void, Void> {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Each run creates a new progress dialog and clears resulta, so a
                                // body left by an earlier task cannot count as success.
                                mProgressDialog = new ProgressDialog(Administration.this);
                                resulta = null;
                                mProgressDialog.setMessage("Sending Alert..A moment please");
                                mProgressDialog.setIndeterminate(false);
                                // requestWindowFeature is called before show(), since window
                                // features must be requested before the dialog adds its content.
                                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                                mProgressDialog.setCancelable(true);
                                mProgressDialog.show();
                                // Groups are sent by the id looked up in spinnerMap under the
                                // uppercase name; for example, a selected YOUTH with id "7" sends
                                // group_id=7. Areas are sent by their uppercased name with no id.
                                // Both carry the trimmed message, the type and the stored user
                                // email as member_id.
                                if(recipients.compareTo("groups")==0) {
                                    Uri.Builder builder = new Uri.Builder()
                                            .appendQueryParameter("group_id", spinnerMap.get(spinner.getSelectedItem().toString().toUpperCase()))
                                            .appendQueryParameter("message", description.getText().toString().trim())
                                            .appendQueryParameter("type", recipients)
                                            .appendQueryParameter("member_id", settings.getString("user_email", ""));
                                    query = builder.build().getEncodedQuery();
                                }
                                else
                                {
                                    Uri.Builder builder = new Uri.Builder()
                                            .appendQueryParameter("area", spinner.getSelectedItem().toString().toUpperCase())
                                            .appendQueryParameter("message", description.getText().toString().trim())
                                            .appendQueryParameter("type", recipients)
                                            .appendQueryParameter("member_id", settings.getString("user_email", ""));
                                    query = builder.build().getEncodedQuery();
                                }
                                Log.v("Test", spinnerMap.get(spinner.getSelectedItem().toString())+".."+spinnerMap.get(spinner.getSelectedItem().toString().toUpperCase()));
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                // The connection is opened and the body written in this block, and
                                // the response is read in the next. An exception in either block
                                // is only logged, and a failed read leaves resulta null, which
                                // onPostExecute reports as a failure.
                                try{

                                    String link=server+settings.getString("church_domain", "")+"/fromgcm.php";
                                    URL url = new URL(link);
                                    con = (HttpURLConnection) url.openConnection();
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                                    con.setRequestProperty("Accept-Language", "UTF-8");
                                    con.setDoOutput(true);

                                    // Writing the form-encoded query and closing the writer sends
                                    // the request body before the response is read.
                                    OutputStreamWriter wr2 = new OutputStreamWriter(con.getOutputStream());
                                    wr2.write( query );
                                    wr2.flush();
                                    wr2.close();


                                    Log.e("pass 1", "connection success ");
                                }
                                catch(Exception e)
                                {
                                    Log.e("Fail 1", e.toString());
                                }

                                try
                                {
                                    // getInputStream throws for HTTP error statuses, so a 4xx or
                                    // 5xx reply also leaves resulta null.
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    StringBuffer sb = new StringBuffer();



                                    String line = null;

// Read Server Response
                                    while((line = reader.readLine()) != null)
                                    {
                                        // Append server response in string
                                        sb.append(line + "\n");
                                    }


                                    // Each line keeps a trailing newline, so a one-line reply "ok"
                                    // becomes "ok\n".
                                    resulta = sb.toString();
                                    reader.close();
                                    con.disconnect();

                                    Log.e("pass 2", "connection success ");
                                }
                                catch(Exception e)
                                {
                                    Log.e("Fail 2", e.toString());
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {

                                // Any non-null body, whatever it says, is treated as success; only
                                // a missing body shows the failure toast.
                                if (resulta == null) {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(Administration.this, "Alert could not be sent. Retry later", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {


	    	    	    	    	// The success dialog's Ok cancels whatever alertDialog holds:
	    	    	    	    	// the send-alert dialog, or the schedule dialog if that was
	    	    	    	    	// opened later.
	    	    	    	    	android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(Administration.this);
	    	    	    		    LinearLayout l=new LinearLayout(Administration.this);
	    	    	    		    l.setOrientation(LinearLayout.VERTICAL);
	    	    	    		    builder.setView(l);
	    	    	    		    builder.setTitle("Success");
	    	    	    	        builder.setMessage("Alert was sent successfully!");
	    	    	    		    builder.setIcon(R.drawable.succ);
	    	    	    		    builder.setCancelable(false);
	    	    	    		    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
	    	    	    		     {
	    	    	    		    	 @Override
	    	    	    		    	public void onClick(DialogInterface dialog,
	    	    	    		    			int which) {
	    	    				                alertDialog.cancel();

	    	    				                }});
	    	    	    		      builder.show();
	    	    	        	}
	    	    	        	catch(Exception e)
	    	    	        	{Log.e("Fail 3", e.toString());}

                                // The progress dialog is dismissed after the success dialog is
                                // shown; the early return above dismisses it itself.
                                mProgressDialog.dismiss();

                            }


                        }


                        SendAlertTask task=new SendAlertTask();
                        task.execute();

                    }
                    else
                    {
                        Toast.makeText(Administration.this, "Message cannot be empty or very short", Toast.LENGTH_LONG).show();
                    }
                }
                else

                {
                    // The count keeps growing across retries. RETRY calls submit.performClick(),
                    // which reruns this whole listener, connectivity check included.
                    count++;
                    String attempt=count > 1?" attempts)":" attempt)";
                    Snackbar.make(v, "No Internet Connection("+count + attempt, Snackbar.LENGTH_LONG)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    submit.performClick();
                                }
                            })
                            .show();
                }
            }
        });
        // The dialog is created only after all the listeners above are attached; alertDialog then
        // refers to it until the schedule dialog replaces the field.
        alertDialog=builder.create();
        alertDialog.show();


        // Cancel asks for confirmation: Yes cancels alertDialog, and No closes only the
        // confirmation.
        Button cancel=(Button)v.findViewById(R.id.cancel);

        cancel.setTypeface(tf);
        cancel.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                new android.app.AlertDialog.Builder(Administration.this)
                        .setTitle("Cancel ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                alertDialog.cancel();

                            }

                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                dialog.cancel();
                            }


                        })
                        .show();

            }});
    }
    /**
     * Offline, counts the attempt and shows a snackbar on the content view. Online, runs
     * StatsTask, which POSTs an empty body to stats.php and lists the counters from the first JSON
     * object in a dialog.
     */
    public void fetchStats() {


        cd= new ConnectionDetector(getApplicationContext());
        if(cd.isConnectingToInternet()) {

            final class StatsTask extends  AsyncTask<Void, Void, Void> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgressDialog = new ProgressDialog(Administration.this);
                    resulta = null;
                    mProgressDialog.setMessage("Analyzing Statistics..A moment please");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                    mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.show();

                }

                @Override
                protected Void doInBackground(Void... params) {

                    try{

                        String link=server+settings.getString("church_domain", "")+"/stats.php";
                        URL url = new URL(link);
                        con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                        con.setRequestProperty("Accept-Language", "UTF-8");
                        con.setDoOutput(true);

                        // Nothing is written, but opening and closing the output stream still
                        // makes the request a POST with an empty body.
                        OutputStreamWriter wr2 = new OutputStreamWriter(con.getOutputStream());
                        wr2.flush();
                        wr2.close();


                        Log.e("pass 1", "connection success ");
                    }
                    catch(Exception e)
                    {
                        Log.e("Fail 1", e.toString());
                    }

                    try
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer sb = new StringBuffer();

                        String line = null;

// Read Server Response
                        while((line = reader.readLine()) != null)
                        {
                            // Append server response in string
                            sb.append(line + "\n");
                        }


                        resulta = sb.toString();
                        reader.close();
                        con.disconnect();

                        Log.e("pass 2", "connection success ");
                    }
                    catch(Exception e)
                    {
                        Log.e("Fail 2", e.toString());
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    try {

                        // Parsing a null or malformed body, or a missing key in getInt, throws
                        // into the catch below, which shows the toast; the progress dialog is
                        // dismissed either way.
                        json			=				new				JSONArray(resulta);

                        // Only the first element of the returned array is read.
                        JSONObject				json_data		=				json.getJSONObject(0);
                        // Each entry after the first starts with a newline, so its list row shows
                        // an empty first line above the text. The last row also carries the local
                        // time the dialog was built, in the default date-time format.
                        String[] dataf={"Members registered: "+json_data.getInt("regmembers"),
                                "\nActivated admins: "+        json_data.getInt("aadmins"),
                                "\nDeactivated admins: "+json_data.getInt("daadmins"),
                                "\nActivated members: "         +json_data.getInt("actmembers"),
                                "\nDeactivated members: "            +json_data.getInt("deactmembers"),
                                "\nHidden profiles: "      +json_data.getInt("hiddenprofiles"),
                                "\nTestimonies shared: "        +json_data.getInt("testimonies"),
                                "\nPrayers requests made: "                                +json_data.getInt("prayers"),
                                "\nPrayers made: "                                        +json_data.getInt("prayed"),
                                "\nPreachings uploaded: "                                +json_data.getInt("preachings"),
                                "\nTotal Sermon downloads: "                                +json_data.getInt("p_downloads"),
                                "\nTotal Sermon likes: "                                +json_data.getInt("p_likes"),
                                "\nNumber of time sermons listened: "                                +json_data.getInt("p_streams")+"\n\nAs at: "+DateFormat.getDateTimeInstance().format(new Date())};
                        // A plain Dialog hosts the ListView from listview_dialog; a tap outside it
                        // or a back press closes it.
                        Dialog			dialog1			=			new				Dialog(Administration.				this);
                        dialog1.setContentView(R.layout.listview_dialog);
                        dialog1.setTitle("Statistics");
                        dialog1.setCancelable(true);
                        dialog1.setCanceledOnTouchOutside(true);
                        dialog_ListView		=			(ListView)				dialog1.findViewById(R.id.dialoglist);
                        ArrayAdapter<String>				dadapter			=			new				ArrayAdapter<String>(Administration.this,
                                android.R.layout.simple_list_item_1,				dataf);
                        dialog_ListView.setAdapter(dadapter);
                        dialog1.show();

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Server encountered an error "+e.getLocalizedMessage(),
                                Toast.LENGTH_LONG).show();
                    }

                    mProgressDialog.dismiss();

                }   }

            StatsTask task=new StatsTask();
            task.execute();


        }
        else

        {
            count++;
            String attempt=count > 1?" attempts)":" attempt)";
            // This snackbar has no RETRY action; the user taps the menu row again instead.
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection("+count + attempt, Snackbar.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * Loads groups from the church's groups.php into the shared list. ALL MEMBERS always goes
     * first with id "0", then each group's uppercased gname is added and mapped to its g_id.
     * Entries that fail to parse are skipped without a message, and spinnerMap entries are added
     * or overwritten, never removed here.
     */
    private void fetchGroups() {
            String url=server+settings.getString("church_domain", "")+"/groups.php";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                       groups.clear();
                        spinnerMap.put("ALL MEMBERS","0");
                        groups.add(0,"ALL MEMBERS");

                        if(response.length()>0) {
                            for(int i=0;i<response.length();i++) {

                                try {

                                    JSONObject jsonObject=response.getJSONObject(i);
                                    // The rank always comes from the last array element, not the
                                    // current one: a last rank of 250 raises offSet from 200 to
                                    // 250, while 150 leaves it at 200. If the last element has no
                                    // rank, getInt throws before the put and add, so only ALL
                                    // MEMBERS remains.
                                    int ranks=response.getJSONObject(response.length()-1).getInt("rank");

                                    spinnerMap.put(jsonObject.getString("gname").toUpperCase(),jsonObject.getString("g_id"));
                                    groups.add(jsonObject.getString("gname").toUpperCase());
                                    if(ranks>=offSet)
                                    {
                                        offSet=ranks;
                                    }

                                } catch (JSONException e) {

                                }

                            }

                       }
                        // notifyDataSetChanged goes through the adapter field created in sendAlert
                        // and refreshes the spinner.
                        adapter.notifyDataSetChanged();


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // On error the list is emptied, so the spinner has no selection and Submit reports
                // that no recipients are loaded.
                groups.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data"+error.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();

            }
        });


// Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    /**
     * Replaces the action bar title with the custom actionbar layout and sets its text in the
     * bundled font. A missing action bar or title view raises a NullPointerException, which is
     * caught and printed, leaving the default bar.
     */
    public void setCustomTitle(String title){

        try{
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView actionbarTitle=(TextView)findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
            Typeface defaultFF=Typeface.createFromAsset(getAssets(),
                    "fonts/robotcon.ttf");
            actionbarTitle.setTypeface(defaultFF);
            actionbarTitle.setText(title);
        }  catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void fetchAreas() {
        // Areas come from a fixed path under server, not from the church_domain path the other
        // requests use.
        String url=server+"/hogathiriver/fetchareas.php?";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                       // Unlike fetchGroups, this adds no ALL MEMBERS entry and keeps names in
                       // their original case. The list is sorted in String natural order, so
                       // "Zebra" sorts before "apple".
                       groups.clear();
                        if(response.length()>0)
                        {
                            for(int i=0;i<response.length();i++) {

                                try {

                                    JSONObject jsonObject=response.getJSONObject(i);
                                    Log.v("name",jsonObject.getString("AreaName"));
                                   groups.add(jsonObject.getString("AreaName"));

                                } catch (JSONException e) {

                                }

                            }
                            Collections.sort(groups);
                        }

                        adapter.notifyDataSetChanged();


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                groups.clear();
                adapter.notifyDataSetChanged();
            }
        });


// Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Creates both pickers, starting from the current date and time. Their listeners write into
     * dateBuilder and into dateText and timeText, which must already be assigned; the schedule
     * click assigns them right after calling this.
     */
    private void initialize_dialogs() {
        Calendar calendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar.set expects; "MMMM dd" in the US locale
                // shows month 2, day 5 as "March 05".
                dateBuilder.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd", Locale.US);
                dateText.setText(dateFormat.format(dateBuilder.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // The final false argument puts the picker in 12-hour mode.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Minutes are zero-padded to two digits: 5 becomes "05", and 30 stays "30".
                String minutes = minute == 0 ? "00" : Integer.toString(minute);
                if (minute < 10) {
                    minutes = "0" + Integer.toString(minute);
                }

                // The 24-hour values go into dateBuilder before hour is converted for display.
                dateBuilder.set(Calendar.HOUR_OF_DAY, hour);
                dateBuilder.set(Calendar.MINUTE, minute);
                // Worked through: hour 13 gives PM and 1, so 13:05 shows "1:05 PM". Hour 12 gives
                // PM and 0, then 12, showing "12:00 PM". Hour 0 stays AM and becomes 12.
                String am_pm = "AM";
                if (hour >= 12) {
                    am_pm = "PM";
                }

                if (am_pm.equals("PM")) {
                    hour -= 12;
                }
                // midnight and noon are shown as 12
                if (hour == 0) {
                    hour = 12;
                }

                timeText.setText(hour + ":" + minutes + " " + am_pm);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
    }
    /**
     * Checks that both the time and date text are set and a recipient is selected. It then builds
     * a TextMessage, stores it in MessagesDB, schedules it through AlertScheduler at dateBuilder's
     * time, and opens ScheduledAlerts with a confirmation message. It reads fields that the
     * schedule dialog assigns, so it works only after that dialog has been opened.
     */
    public void createTextMessage(View view) {
        if ((timeText.length() > 0) && (dateText.getText().length() > 0) && spinner.getSelectedItem() != null) { // valid information
            if(recipients.compareTo("groups")==0) {
                // For groups the phone field holds "id(NAME)", so id "7" and YOUTH give
                // "7(YOUTH)"; for areas it holds the bare area name. The name field records which
                // kind it is.
                messageBuilder.setPhone( spinnerMap.get(spinner.getSelectedItem().toString())+"("+spinner.getSelectedItem().toString().toUpperCase() + ")");
                messageBuilder.setName("groups");
            }
            else
            {
                messageBuilder.setPhone(spinner.getSelectedItem().toString());
                messageBuilder.setName("area");
            }
            messageBuilder.setMessage(description.getText().toString());
            // The stored date text gives the month name, day, weekday in parentheses and a 12-hour
            // time such as "3:30 PM"; the real trigger time passed to the scheduler is
            // dateBuilder's milliseconds.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd (EEEE) 'at' h:mm a", Locale.US);
            messageBuilder.setDate(dateFormat.format(dateBuilder.getTime()));

            try {
                MessagesDB db = new MessagesDB(this);
                TextMessage message = messageBuilder.build();
                // The value returned by the database insert becomes the message id before
                // scheduling, so the scheduled alert carries its stored id.
                message.setId(db.addTextMessage(message));
                new AlertScheduler().schedule(this, message, dateBuilder.getTimeInMillis());
                Intent i = new Intent(this, ScheduledAlerts.class);
                i.putExtra("snackbarMessage", "Your alert has been scheduled");
                startActivity(i);
            } catch (IncompleteTextMessageException e) {
                new SnackBarAlert(this).show(view, "Please fill out all of the fields.");
            }
        } else {
            new SnackBarAlert(this).show(view, "Please fill out all of the fields.");
        }
    }
    /**
     * Posts the new area name to addareas.php and shows a result dialog based on the JSON code.
     * Like the other tasks, it uses the shared query, con, resulta and mProgressDialog fields.
     */
    final class AddAreaTask extends  AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(Administration.this);
            resulta = null;
            // The area name is read from areaet through upf.CapsFirst, both for the progress text
            // and for the area parameter.
            mProgressDialog.setMessage("Adding new area "+ upf.CapsFirst(areaet.getText().toString()));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("area", upf.CapsFirst(areaet.getText().toString()));
            query = builder.build().getEncodedQuery();


        }

        @Override
        protected Void doInBackground(Void... params) {

            try{

                String link=server+settings.getString("church_domain", "")+"/addareas.php";
                URL url = new URL(link);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);

                // Sending the single area parameter as the POST body; an exception here is only
                // logged and leads to a null resulta.
                OutputStreamWriter wr2 = new OutputStreamWriter(con.getOutputStream());
                wr2.write( query );
                wr2.flush();
                wr2.close();


                Log.e("pass 1", "connection success ");
            }
            catch(Exception e)
            {
                Log.e("Fail 1", e.toString());
            }

            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer();



                String line = null;

// Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line + "\n");
                }


                resulta = sb.toString();
                reader.close();
                con.disconnect();

                Log.e("pass 2", "connection success ");
            }
            catch(Exception e)
            {
                Log.e("Fail 2", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null or non-JSON body, or a missing code, throws into the catch, which only logs,
            // so no result dialog appears; the progress dialog is still dismissed.
            try {

                json_data		=new						JSONObject(resulta);

                // Code 1 maps to success, 3 to exists, and any other value, such as 0 or 2, to
                // error.
                String code=(json_data.getInt("code")==1?"success":(json_data.getInt("code")==3?"exists":"error"));

                if(code.compareTo("success")==0){
                    android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(Administration.this);
                    LinearLayout l=new LinearLayout(Administration.this);
                    l.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(l);
                    builder.setTitle("Success");
                    builder.setMessage("The new area has been added.");
                    builder.setIcon(R.drawable.succ);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(@NonNull DialogInterface di, int i) {
                            di.cancel();
                        }});
                    builder.show();
                }
                else if(code.compareTo("exists")==0){
                    android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(Administration.this);
                    LinearLayout l=new LinearLayout(Administration.this);
                    l.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(l);
                    builder.setTitle("Information");
                    builder.setMessage("Area could not be added. It already exists in the database.");
                    builder.setIcon(R.drawable.info);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(@NonNull DialogInterface di, int i) {
                            di.cancel();
                        }});
                    builder.show();
                }
                else{
                    android.app.AlertDialog.Builder builder=new android.app.AlertDialog.Builder(Administration.this);
                    LinearLayout l=new LinearLayout(Administration.this);
                    l.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(l);
                    builder.setTitle("Error");
                    builder.setMessage("Error occurred.Area could not be added.Retry later.If problem persist contact the system administrator");
                    builder.setIcon(R.drawable.e);
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(@NonNull DialogInterface di, int i) {
                            di.cancel();
                        }});
                    builder.show();
                }

            }
            catch(Exception    e)
            {
                Log.e("Fail 3", e.toString());
            }

            mProgressDialog.dismiss();

        }


    }
}
