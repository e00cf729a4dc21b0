/*
 * Shows the church's members in a pull-to-refresh list, loading them page by page from a server
 * endpoint with Volley. onCreate builds the views, the search box and base_url, then posts a first
 * fetchMembers call, and onRefresh calls it again on each swipe. Each response is parsed into
 * Member objects that are added to members, the list backing AllMemberAdapter, and the rank of the
 * page's last element becomes offSet for the next request. Typing in the search box filters the
 * adapter, and the custom action-bar title shows the current row count.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Filter;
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
 * Implements OnRefreshListener so the SwipeRefreshLayout can call onRefresh directly on this
 * activity.
 */
public class AllMembers extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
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
    EditText search;
    TextView t;

    ListView listView;
    ArrayList<NameValuePair> nameValuePairs;
    ProgressDialog dialog;
    ProgressBar mProgressBar;
    Drawable end;
    String checkstatus;
    ProgressBar progressBar;
    Typeface typeface;

    private SwipeRefreshLayout swipeRefreshLayout;

    AllMemberAdapter adapter;
    /**
     * Backing list shared with the adapter; fetchMembers changes it in place and must call
     * notifyDataSetChanged afterwards so the ListView sees the new rows.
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
     * Value sent as the offset query parameter. It starts at 0 for the first page and only grows,
     * taking the rank of the last element of each non-empty response.
     */
    private int offSet = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Turns on the up arrow, which onOptionsItemSelected treats as a back press; the null
        // check makes this a no-op when the theme gives no action bar.
        setupActionBar();
        setContentView(R.layout.activity_allmembers);


        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        search = (EditText) findViewById(R.id.search);
        use = new Usage();
        use.sendUsage("profile", AllMembers.this);
        ucase = new  UpperFirstWord();

        server = getResources().getString(R.string.server);
        // Private preferences supply church_domain for the URL, and user_role and user_email,
        // which decide which members are shown and which move to the top.
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);


        members = new ArrayList<>();
        prior = new ArrayList<>();

        listView = (ListView) findViewById(R.id.clist);
        listView.setTextFilterEnabled(true);
        listView.setEmptyView(findViewById(R.id.empty));
        // The adapter is given the same members list that fetchMembers fills, so no copy has to be
        // kept in sync.
        adapter = new AllMemberAdapter(this, R.layout.listitem, members);
        listView.setAdapter(adapter);
        setCustomTitle("Members ");

        // The back view is found by a resource name looked up at runtime, after setCustomTitle has
        // installed the custom action-bar view.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           AllMembers.this.onBackPressed();
            }
        });


        share = (ImageView) findViewById(R.id.share);


        // load the first page as soon as the layout is ready; swiping reloads
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.main,
                R.color.appdarkyelo,
                R.color.appred);
        // Posting defers the first fetch until the view is attached, so the spinner can be shown;
        // fetchMembers also calls setRefreshing(true) itself.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMembers();
            }
        });


        search.setTypeface(typeface);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
                // Filter works asynchronously, so the title is set again once the new pass is
                // published.
                t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
                // The count read here still reflects the previous filter pass, because the new
                // pass has not finished yet.
                t.setText("Members (" + listView.getCount() + ")");


                // Each keystroke starts a filter pass on the whole query string. The listener runs
                // once the results are published, and listView.getCount then counts only the
                // filtered rows.
                adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                    public void onFilterComplete(int count) {
                        t.setText("Members (" + listView.getCount() + ")");
                    }
                });
            }
        });



        ImageView iv=new ImageView(this);
        iv.setImageDrawable(end);
        iv.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "hdfdfhds",Toast.LENGTH_LONG).show();
            }
        });


        // The posted fetch runs only after onCreate returns, so base_url is already set when
        // fetchMembers reads it.
        base_url = server+settings.getString("church_domain", "")+"/fetchallmembers.php?offset=";


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the home (up) item is handled here; every other item falls through to the default
        // handling.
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
     * Fetching members json by making http call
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
                        // An empty array leaves members and offSet unchanged and only stops the
                        // spinner, so swiping after the last page adds nothing.
                        if (response.length() > 0) {

                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);


                                // Reads the rank of the page's final element on every iteration,
                                // so the value is the same each time; a page with ranks 26 to 50
                                // gives last = 50. If that element lacks an integer rank, every
                                // element throws here and the whole page is skipped.
                                int last = (response.getJSONObject(response.length() - 1)).getInt("rank");
                                Member member= new Member();


                                    // getString throws JSONException when email is missing, and
                                    // the empty catch then drops this element.
                                    member.setMail(obj.getString("email"));


                                // A JSON null comes back from getString as the text "null"; such
                                // values and empty names leave the field unset, and all others
                                // pass through CapsFirst.
                                if (obj.getString("fname").equals("null") ||obj.getString("fname").compareTo("") == 0 ||obj.getString("fname").length() == 0) {

                                } else {

                                    member.setFName(ucase.CapsFirst(obj.getString("fname")));
                                }

                                if (obj.getString("lname").equals("null") ||obj.getString("lname").compareTo("") == 0 ||obj.getString("lname").length() == 0) {

                                } else {
                                    member.setLName(ucase.CapsFirst(obj.getString("lname")));
                                }

                                // Unlike the names, high is always set. Empty or "null" values are
                                // stored as they are, since substring(0, 1) would throw on an
                                // empty string; otherwise the first letter is upper-cased, so
                                // "elder" becomes "Elder".
                                if (obj.getString("high").equals("null") || obj.getString("high").compareTo("") == 0 || obj.getString("high").length() == 0) {


                                    member.setHigh(obj.getString("high"));

                                }
                                else {

                                    member.setHigh(obj.getString("high").substring(0, 1).toUpperCase() + obj.getString("high").substring(1));

                                }



                                member.setImage(obj.getString("image"));
                                member.setActive(obj.getString("active"));



                                // A user_role of "1" sees every member. Any other role, including
                                // a missing one read as "", sees only members whose active value
                                // is "1".
                                if (settings.getString("user_role", "").compareTo("1") == 0) {


                                    // Rows that match either of two fixed addresses or the stored
                                    // user_email are inserted at index 0. Each such match pushes
                                    // earlier ones down, so the last one parsed ends up first,
                                    // while all other rows keep server order.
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



                                    // Inactive members are parsed but not added for these users,
                                    // yet their page still advances offSet below.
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
                                    // For example, with offSet 0 and a last rank of 50, the next
                                    // request ends with offset=50; a page whose last rank is lower
                                    // leaves offSet unchanged.
                                    offSet = last;
                                }



                            } catch (JSONException e) {
                            }
                        }
                            // Whatever prior holds is inserted above all rows on every non-empty
                            // response.
                            members.addAll(0, prior);
                        // members is the adapter's backing list and is never cleared, so each refresh
                        // adds rows below the ones already shown.
                        adapter.notifyDataSetChanged();
                        // The title view is looked up again, and listView.getCount includes the
                        // effect of any active search filter.
                        t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
                        t.setText("Members (" + listView.getCount() + ")");
                        }
                        // Runs for empty and non-empty pages alike, so a successful response
                        // always stops the spinner.
                        swipeRefreshLayout.setRefreshing(false);                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // On failure members and offSet are untouched, so the next swipe retries the same
                // offset.
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                swipeRefreshLayout.setRefreshing(false);

            }
        });

        // Adding request to volley request queue
        MyApplication.getInstance().addToRequestQueue(req);

    }

    @Override
    public void onRefresh() {
        // A swipe asks for the page after offSet rather than reloading from zero.
        fetchMembers();
    }




    /**
     * Replaces the action bar's display with only the custom actionbar layout, then styles its
     * title view with the bundled font. A missing action bar or title view raises
     * NullPointerException, which is caught and printed so onCreate carries on.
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
