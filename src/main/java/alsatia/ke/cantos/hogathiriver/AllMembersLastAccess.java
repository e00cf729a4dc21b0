/*
 * Lists members with their last access time and module in a pull-to-refresh list, paging through a
 * server endpoint with Volley. onCreate builds the views and base_url, posts the first
 * fetchMembers call, and wires row taps. onRefresh calls fetchMembers again on each swipe. Parsed
 * Member rows are added to members, which backs LastAccessAdapter, and the rank of each page's
 * last element becomes offSet for the next page. Tapping a row opens DetailedProfile for that
 * member's email.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
 * The activity is its own OnRefreshListener, so a swipe on the SwipeRefreshLayout calls onRefresh
 * here.
 */
public class AllMembersLastAccess extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    String query;
    String server;
    String resulta;
    JSONObject json_data;
    HttpURLConnection con;
    TextView label;
    EditText ttitle,description;
    Button submit,cancel;

    ImageView share,back;
    EditText myFilter;

    ListView listView;
    ArrayList<NameValuePair> nameValuePairs;
    ProgressDialog dialog;
    ProgressBar mProgressBar;
    String checkstatus;
    ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefreshLayout;

    LastAccessAdapter adapter;
    /**
     * Shared with the adapter and with the row-click handler, which indexes into it by list
     * position.
     */
    ArrayList<Member> members;
    ArrayList<Member> prior;
    AlertDialog alertDialog;

    CheckBox status;
    ProgressDialog mProgressDialog;
    String base_url;
    int page;
    SharedPreferences settings;
    UpperFirstWord ucase;
    Usage use;

    @NonNull
    Boolean flag_loading = false;
    /**
     * Offset query value for the next request. It begins at 0 and grows to the rank of the last
     * element of each non-empty page.
     */
    private int offSet = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Enables the up arrow, which onOptionsItemSelected maps to onBackPressed; nothing happens
        // when getSupportActionBar returns null.
        setupActionBar();
        setContentView(R.layout.activity_allmembers);


        ucase = new  UpperFirstWord();
        server = getResources().getString(R.string.server);
        // The same preferences file gives church_domain for the URL, and user_role and user_email
        // for deciding which rows are shown and which are moved to the top.
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);


        members = new ArrayList<>();
        prior = new ArrayList<>();

        listView = (ListView) findViewById(R.id.clist);
        listView.setTextFilterEnabled(true);
        listView.setEmptyView(findViewById(R.id.empty));
        // The adapter holds the members list itself, so rows added in fetchMembers show up once
        // notifyDataSetChanged is called.
        adapter = new LastAccessAdapter(this, R.layout.listitem, members);
        listView.setAdapter(adapter);
        // The title starts without a count; fetchMembers appends the row count after each
        // non-empty page.
        setCustomTitle("Last Access Time");

        // Looked up by name at runtime, after setCustomTitle has put the custom action-bar view in
        // place.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           AllMembersLastAccess.this.onBackPressed();
            }
        });


        share = (ImageView) findViewById(R.id.share);


        // load the first page as soon as the layout is ready; swiping reloads
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main,
                R.color.appdarkyelo,
                R.color.appred);
        // The fetch is posted so that it starts once the view is attached and the refresh spinner
        // can be shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMembers();
            }
        });







        // The posted fetch runs only after onCreate returns, so base_url is set by the time
        // fetchMembers reads it.
        base_url = server+settings.getString("church_domain", "")+"/allmemberaccesstime.php?offset=";


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used directly as an index into members, the adapter's backing list. Any
                // exception, such as an index past the end, is swallowed and no profile opens.
                try {
                    Intent i = new Intent(AllMembersLastAccess.this, DetailedProfile.class);
                    // The tapped member's address is passed under the key user_email. Positions
                    // line up with members because the adapter uses that same list and no filter
                    // is started in this activity.
                    i.putExtra("user_email", members.get(position).getMail());

                    startActivity(i);

                } catch (Exception e) {


                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the home (up) item is handled; every other item goes to the default handling.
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
     * Fetching members' last access json by making http call
     */
    private void fetchMembers() {

        // showing refresh animation before making http call
        swipeRefreshLayout.setRefreshing(true);

        // appending offset to url
        String url = base_url+offSet;


        // Volley's json array request object
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        // An empty page changes neither members nor offSet and only stops the
                        // spinner.
                        if (response.length() > 0) {

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);


                                // The last element's rank is read again on each pass and never
                                // changes within a page; ranks 51 to 75 give last = 75. If that
                                // element has no integer rank, every element fails here and none
                                // is added.
                                int last = (response.getJSONObject(response.length() - 1)).getInt("rank");
                                Member member= new Member();


                                    // A missing email throws JSONException, and the empty catch
                                    // then drops only this element.
                                    member.setMail(obj.getString("email"));


                                // getString turns a JSON null into the text "null"; such names and
                                // empty ones stay unset, and the rest go through CapsFirst.
                                if (obj.getString("fname").equals("null") ||obj.getString("fname").compareTo("") == 0 ||obj.getString("fname").length() == 0) {

                                } else {

                                    member.setFName(ucase.CapsFirst(obj.getString("fname")));
                                }

                                if (obj.getString("lname").equals("null") ||obj.getString("lname").compareTo("") == 0 ||obj.getString("lname").length() == 0) {

                                } else {
                                    member.setLName(ucase.CapsFirst(obj.getString("lname")));
                                }

                                // The last access value gets the same treatment as the names,
                                // including CapsFirst, and stays unset when it is empty or "null".
                                if (obj.getString("lastaccess").equals("null") ||obj.getString("lastaccess").compareTo("") == 0 ||obj.getString("lastaccess").length() == 0) {

                                } else {

                                    member.setLastAccesstime(ucase.CapsFirst(obj.getString("lastaccess")));
                                }

                                // The module is stored without changing its case and is left unset
                                // when it is empty or "null".
                                if (obj.getString("module").equals("null") ||obj.getString("module").compareTo("") == 0 ||obj.getString("module").length() == 0) {

                                } else {
                                    member.setModule(obj.getString("module"));

                                }

                                // high is set in every case: empty or "null" values are kept as
                                // they are, because substring(0, 1) on an empty string would
                                // throw; otherwise the first letter is upper-cased.
                                if (obj.getString("high").equals("null") || obj.getString("high").compareTo("") == 0 || obj.getString("high").length() == 0) {


                                    member.setHigh(obj.getString("high"));

                                }
                                else {

                                    member.setHigh(obj.getString("high").substring(0, 1).toUpperCase() + obj.getString("high").substring(1));

                                }



                                member.setImage(obj.getString("image"));
                                member.setActive(obj.getString("active"));



                                // Role "1" sees every row. Any other role, or none (read as ""),
                                // sees only rows whose active value is "1".
                                if (settings.getString("user_role", "").compareTo("1") == 0) {


                                    // Either of two fixed addresses or the stored user_email goes
                                    // to index 0, so the last such row parsed ends up on top, and
                                    // the remaining rows keep server order.
                                    if (member.getMail().compareTo("member.one@mail.example") == 0) {
                                        members.add(0, member);

                                    }
                                    else if (member.getMail().compareTo("admin@ministry.example") == 0) {
                                        members.add(0, member);

                                    }
                                else if (member.getMail().compareTo(settings.getString("user_email", "")) == 0) {
                                        members.add(0, member);
                                    } else {

                                        members.add(member);

                                    }



                                } else {



                                    // Rows skipped as inactive still count toward the offSet
                                    // update below.
                                    if (obj.getString("active").compareTo("1") == 0) {


                                        if (member.getMail().compareTo("member.one@mail.example") == 0) {
                                            members.add(0, member);

                                        }
                                        else if (member.getMail().compareTo("admin@ministry.example") == 0) {
                                            members.add(0, member);

                                        }
                                        else if (member.getMail().compareTo(settings.getString("user_email", "")) == 0) {
                                            members.add(0, member);
                                        } else {

                                            members.add(member);

                                        }



                                    }
                                }


                                // keep the highest rank as the next offset
                                if (last >= offSet) {
                                    // For example, offSet 50 and a last rank of 75 make the next
                                    // request end with offset=75; a smaller rank keeps the current
                                    // offSet.
                                    offSet = last;
                                }



                            } catch (JSONException e) {
                            }
                        }
                            // Whatever prior holds is inserted at the top on each non-empty page.
                            members.addAll(0, prior);
                        // Rows are added to members and never removed, so each refresh extends the
                        // list.
                        adapter.notifyDataSetChanged();
                        // A local title reference is fetched again here and shows the list count,
                        // for example "Last Access Time(12)".
                        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
                        t.setText("Last Access Time" + "(" + listView.getCount() + ")");
                        }
                        // Reached for both empty and non-empty pages, so the spinner always stops
                        // on success.
                        swipeRefreshLayout.setRefreshing(false);                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // On error nothing in members or offSet changes, so the next swipe asks for the
                // same offset again.
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onRefresh() {
        // A swipe continues from offSet instead of starting over from 0.
        fetchMembers();
    }




    /**
     * Sets the custom actionbar layout as the only action-bar content and applies the bundled font
     * to its title. A NullPointerException from a missing action bar or title view is caught and
     * printed so onCreate continues.
     */
    public void setCustomTitle(String name) {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);


            TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));


            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
            t.setTypeface(typeface);
            t.setText(name);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
