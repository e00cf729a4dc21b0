/*
 * Shows one group's member list, paged from the server and grown in place. onCreate reads the
 * group id and title from the launching intent, binds an adapter to the members list and builds
 * base_url. A posted runnable and each swipe both call fetchMembers, which sends a Volley request
 * for base_url plus offSet. Its response handler parses each row into a Member, filters rows by
 * the signed-in user's role, pins certain accounts to the top, advances offSet from the page's
 * last rank and retitles the action bar with the group name and row count. Tapping a row opens
 * that member's profile by email.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the members of one group. Pages are fetched by offset and added to members; a swipe fetches
 * the next page rather than reloading.
 */
public class GroupsDetails extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    /**
     * Sent as the offset query value. It starts at 0 and is only ever raised, to the rank of the
     * last row of a non-empty page, so it never moves back down while the activity lives.
     */
    private int offSet = 0;
    /**
     * Backing list shared with adapter: fetchMembers mutates it in place before calling
     * notifyDataSetChanged, and the item click handler indexes into it by position.
     */
    ArrayList<Member> members;
    AllMemberAdapter adapter;
    String base_url;
    @NonNull
    Boolean flag_loading = false;
    SharedPreferences settings;
    String server;
    UpperFirstWord ucase;
    String groupid;
    String grouptitle;
    ProgressBar mProgressBar;
    ProgressBar progressBar;
    TextView label;
    EditText myFilter;
    ImageView back;
    String checkstatus;
    Button cancel;
    Button submit;
    EditText description;
    ProgressDialog dialog;
    CheckBox status;
    EditText ttitle;
    int page;
    AlertDialog alertDialog;
    String query;
    HttpURLConnection con;
    JSONObject json_data;
    ProgressDialog mProgressDialog;
    String resulta;
    ArrayList<Member> prior;
    ArrayList<NameValuePair> nameValuePairs;
    int groupchat_id;
    ImageView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        setupActionBar();
        setContentView(R.layout.allgroupmembers);
        Intent intent = getIntent();
        try {
            // Missing extras leave groupid and grouptitle null and groupchat_id at 0; a null
            // groupid becomes the text null inside base_url. Any exception here is swallowed.
            groupid = intent.getStringExtra("id");
            grouptitle = intent.getStringExtra("title");
            groupchat_id = intent.getIntExtra("cid", 0);
        } catch (Exception e) {
        }
        ucase = new UpperFirstWord();
        server = getResources().getString(R.string.server);
        // Holds church_domain, user_role and user_email, all read later by fetchMembers; each
        // falls back to an empty string when absent.
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        members = new ArrayList<Member>();
        prior = new ArrayList<Member>();
        listView = (ListView) findViewById(R.id.clist);
        listView.setTextFilterEnabled(true);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new AllMemberAdapter(this, R.layout.listitem, members);
        adapter
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        // Runs after every notifyDataSetChanged. Only when the list reports
                        // exactly 21 rows is the divider set to 15 pixels, and no other count
                        // resets it.
                        if (listView.getCount() == 21) {
                            listView.setDividerHeight(15);
                        }
                    }
                });
        listView.setAdapter(adapter);
        // Installs the custom action bar view with a placeholder title; fetchMembers later
        // overwrites the same text view with the group name and count.
        setCustomTitle("Members ");
        // Resolved by resource name at run time rather than through a generated R id; a click
        // behaves like the system back key.
        back = (ImageView) findViewById(getResources().getIdentifier(
                "back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        share = (ImageView) findViewById(R.id.share);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main,
                R.color.main, R.color.Orange);
         /*
             * Showing Swipe Refresh animation on activity create
             * As animation won't start on onCreate, post runnable is used
             */
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMembers();
            }
        });
        // post() queues the runnable until after onCreate returns, so this assignment still
        // happens before the first fetchMembers(). The URL ends in "&offset=" so that fetchMembers
        // can append offSet.
        base_url = server + settings.getString("church_domain", "") + "/fetchallmembersingroup.php?id=" + groupid + "&offset=";
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    Intent i = new Intent(GroupsDetails.this,
                            DetailedProfile.class);
                    // Positions map straight into members because the adapter is backed by that same
                    // list. Any failure here is swallowed and nothing opens.
                    i.putExtra("user_email", members.get(position).getMail());
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The Up arrow enabled in setupActionBar reports android.R.id.home, and it is handled as a
        // back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Requests the page starting at offSet and merges it into members without clearing it. An empty
     * array or a request error only stops the spinner; the list and offSet stay as they were, so
     * the next refresh asks for the same page.
     */
    private void fetchMembers() {
        // showing refresh animation before making http call
        swipeRefreshLayout.setRefreshing(true);
        // appending the current offset to the url
        String url = base_url + offSet;

        // Volley's json array request object
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    // Volley delivers this on the main thread, so members, the adapter and the
                    // title view can be changed directly here.
                    public void onResponse(@NonNull JSONArray response) {
                        if (response.length() > 0) {

                            android.util.Log.v("Error", response.toString());

                            // Each element is parsed inside its own try, so a row that throws
                            // JSONException is logged and skipped while the rest of the page still
                            // loads.
                            for (int i = 0; i < response.length(); i++) {
                                try {
                                    JSONObject jObj = response
                                            .getJSONObject(i);

                                    // rank is read from the last element of the page on every
                                    // pass. For a page whose last row has rank 40, offSet becomes
                                    // 40 and the next request ends in &offset=40.
                                    JSONObject jObjReq = response
                                            .getJSONObject(response.length() - 1);

                                    int lastRank = jObjReq.getInt("rank");
                                    Member item = new Member();

                                    item.setMail(jObj.getString("email"));
                                    // setFName runs only when the value is neither the text null
                                    // nor empty; the compareTo and length tests both check for
                                    // emptiness. The same rule applies to lname below.
                                    if (!(jObj.getString("fname").equals("null"))
                                            && jObj.getString("fname").compareTo("") != 0
                                            && jObj.getString("fname").length() != 0) {
                                        item.setFName(ucase.CapsFirst(jObj.getString("fname")));
                                    }

                                    if (!(jObj.getString("lname").equals("null"))
                                            && jObj.getString("lname").compareTo("") != 0
                                            && jObj.getString("lname").length() != 0) {
                                        item.setLName(ucase.CapsFirst(jObj.getString("lname")));
                                    }

                                    // A usable value gets its first letter upper-cased, so elder
                                    // becomes Elder. The text null or an empty string is stored as
                                    // it is.
                                    if (!(jObj.getString("high").equals("null"))
                                            && jObj.getString("high").compareTo("") != 0
                                            && jObj.getString("high").length() != 0) {
                                        item.setHigh(jObj.getString("high").substring(0, 1).toUpperCase() + jObj.getString("high").substring(1));
                                    } else {
                                        item.setHigh(jObj.getString("high"));
                                    }
                                    item.setImage(jObj.getString("image"));
                                    item.setActive(jObj.getString("active"));
                                    // admins see every member, others only active ones; pinned accounts go first
                                    if (settings.getString("user_role", "").compareTo("1") == 0) {
                                        if (jObj.getString("email").compareTo("owner@mail.example") == 0) {
                                            members.add(0, item);
                                        } else if (jObj.getString("email").compareTo("support@app.example") == 0) {
                                            members.add(0, item);
                                        } else if (jObj.getString("email").compareTo(settings.getString("user_email", "")) == 0) {
                                            members.add(0, item);
                                        } else {
                                            members.add(item);
                                        }
                                    } else {
                                        if (jObj.getString("active").compareTo("1") == 0) {
                                            if (jObj.getString("email").compareTo("owner@mail.example") == 0) {
                                                members.add(0, item);
                                            } else if (jObj.getString("email").compareTo("support@app.example") == 0) {
                                                members.add(0, item);
                                            } else if (jObj.getString("email").compareTo(settings.getString("user_email", "")) == 0) {
                                                members.add(0, item);
                                            } else {
                                                members.add(item);
                                            }
                                        }
                                    }
                                    // keeping the highest rank as offset for the next set of members
                                    if (lastRank >= offSet)
                                        offSet = lastRank;
                                } catch (JSONException e) {
                                    android.util.Log.v("Error", e.getLocalizedMessage().toString());
                                }
                            }
                            members.addAll(0, prior);
                            // Refreshes the list once, after the whole page is merged; this also
                            // fires the divider observer registered in onCreate.
                            adapter.notifyDataSetChanged();
                            TextView title = (TextView) findViewById(getResources().getIdentifier(
                                    "action_bar_title", "id", getPackageName()));
                            // The count is whatever the list view reports after the merge, so a
                            // group titled youth with 25 listed rows shows YOUTH (25).
                            title.setText(grouptitle.toUpperCase() + " (" + listView.getCount() + ")");

                        }

                        // stopping swipe refresh
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {

            // The toast text is the group id followed directly by the message and then Volley's
            // error detail, with no separators between them.
            public void onErrorResponse(@NonNull VolleyError error) {
                Toast.makeText(getApplicationContext(),
                                groupid + "Connection error.Could not load data" + error.getLocalizedMessage(),
                                Toast.LENGTH_LONG).show();
                // stopping swipe refresh
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture. Each swipe sends one request, using the offSet current at
        // that moment.
        fetchMembers();
    }

    /**
     * Switches the action bar to show only the custom actionbar layout and writes title into its
     * action_bar_title view. With no action bar, the NullPointerException is caught and printed,
     * and the title is not set.
     */
    public void setCustomTitle(String title) {
        try {
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);

            TextView textview = (TextView) findViewById(getResources()
                    .getIdentifier("action_bar_title", "id", getPackageName()));
            textview.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
