/*
 * Shows the members of one group. The group id and title come from the extras of the starting
 * intent. The screen sets up a swipe-refresh spinner, a list backed by `AllMemberAdapter` over the
 * `members` list, and back navigation through both the action bar and a back image. It also builds
 * `base_url`, the member-fetch endpoint that takes a numeric offset.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class GroupDetails extends AppCompatActivity {
    ImageView share,back;
    AlertDialog alertDialog;
    SharedPreferences settings;
    HttpURLConnection con;
    ArrayList<NameValuePair> nameValuePairs;
    String resulta=null,base_url,groupid;

    int page;
    Button cancel,submit, gchat;
    ProgressBar progressBar;
    CheckBox status;
    TextView label;
    EditText description, ttitle;

    @NonNull
    Boolean flag_loading = false;
    ProgressBar mProgressBar;
    String checkstatus, query,server;
    ProgressDialog dialog;
    JSONObject    json_data;
    Intent intent;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int offSet = 0;
    ArrayList<Member> members, prior;
    AllMemberAdapter adapter;
    EditText myFilter;
    ListView listView;
    ProgressDialog mProgressDialog;
    UpperFirstWord ucase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Called before `setContentView`; the support action bar comes from the theme, and the
        // null check covers themes without one.
        setupActionBar();
        setContentView(R.layout.content_group_details);
        server = getResources().getString(R.string.server);

        intent = getIntent();
        // If the extras are absent, `groupid` and the title are simply null.
        try {
            groupid = intent.getStringExtra("id");
            setTitle(intent.getStringExtra("title"));
        } catch (Exception e) {

        }
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        ucase = new UpperFirstWord();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        members = new ArrayList<>();
        prior = new ArrayList<>();
        listView = (ListView) findViewById(R.id.clist);
        // With text filtering on, typed keys are passed to the adapter's filter.
        listView.setTextFilterEnabled(true);


        listView.setEmptyView(findViewById(R.id.empty));

        // The adapter wraps `members` itself, so rows change when that list is modified and the
        // adapter is notified.
        adapter = new AllMemberAdapter(GroupDetails.this, R.layout.listitem, members);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Runs after each data change; only when the list holds exactly 21 rows is the
                // divider height set to 15 pixels, and other counts leave it as is.
                if (listView.getCount() == 21) {
                    listView.setDividerHeight(15);
                }
            }
        });
        listView.setAdapter(adapter);

        // The view id is resolved by its resource name "back" at runtime rather than through
        // `R.id`.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        share = (ImageView) findViewById(R.id.share);

        swipeRefreshLayout.setColorSchemeResources(R.color.main, R.color.main, R.color.Orange);
        // Posting delays `setRefreshing` until the layout is attached, so the spinner shows as the
        // screen opens.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Ends with "offset=", so a page offset is appended. For example, `offSet` 0 gives
        // ".../fetchallmembers.php?offset=0".
        base_url = server + settings.getString("church_domain", "") + "/fetchallmembers.php?offset=";


        //set item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back image: both call `onBackPressed`.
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
}
