/*
 * Loads the church's groups from groups.php into a list of Group objects and shows them through
 * GroupAdapter, with a search box that filters by name. The groups list is filled by the response
 * handler and then handed to the adapter. The adapter field stays null until a successful
 * response, so the text watcher checks for it and the response handler creates it. Once data
 * arrives, the action bar title is rewritten with the group count. A failed request only shows a
 * toast and leaves the list with no adapter.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the church's groups through GroupAdapter, whose rows hold the join and details buttons.
 * The search box filters the groups by name.
 */
public class Groups extends AppCompatActivity {
    String server;
    SharedPreferences settings;
    ListView listView;
    EditText search;
    ImageView back;
    GroupAdapter adapter;
    ArrayList<Group> groups;
    Typeface typeface;
    Usage use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_groups);
        setCustomTitle("Groups");

        use = new Usage();
        use.sendUsage("groups", this);
        // Used only for the search box; setCustomTitle loads its own copy for the title.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        server = getResources().getString(R.string.server);
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        groups = new ArrayList<>();
        listView = (ListView) findViewById(R.id.clist);
        // Set before any adapter exists, so it also covers the time before the groups load.
        listView.setEmptyView(findViewById(R.id.empty));

        search = (EditText) findViewById(R.id.search);
        search.setTypeface(typeface);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only once the groups have arrived.
                if (adapter != null) {
                    // Android's Filter runs asynchronously, and each keystroke queues a new pass
                    // over the full text typed so far.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fetchGroups();
    }

    /**
     * Loads groups.php. The adapter is built once the whole list is in, because it copies the list
     * its filter searches when it is constructed.
     */
    private void fetchGroups() {
        // The URL is the server string, then the stored church_domain, then /groups.php, joined
        // with no separator between server and domain.
        String url = server + settings.getString("church_domain", "") + "/groups.php";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        // Cleared first, so a repeated response replaces the earlier groups
                        // instead of appending duplicates.
                        groups.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Group group = new Group();
                                // g_id, gname and gtime are read with getString, so an entry
                                // missing any of them throws and is skipped. The opt fields below
                                // fall back to 0 or to empty text instead.
                                group.setId(obj.getString("g_id"));
                                group.setName(obj.getString("gname"));
                                group.setTime(obj.getString("gtime"));
                                group.setMembers(obj.optInt("members"));
                                group.setVerse(obj.optString("verse"));
                                group.setDescription(obj.optString("description"));
                                group.setImage(obj.optString("image"));
                                group.setChatId(obj.optInt("chat_id"));
                                groups.add(group);
                            } catch (JSONException e) {
                            }
                        }
                        // Example: a response of 12 groups with one malformed entry gives the
                        // adapter 11 groups and a title of Groups (11).
                        adapter = new GroupAdapter(Groups.this, R.layout.group_nrow, groups);
                        listView.setAdapter(adapter);
                        // A query typed before the list arrived is applied to it now.
                        if (search.getText().length() > 0) {
                            adapter.getFilter().filter(search.getText().toString());
                        }
                        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
                        // The count is groups.size() when the response is handled, so it counts
                        // every parsed entry whatever the search box holds.
                        t.setText("Groups (" + groups.size() + ")");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // No adapter is created on failure, so typing in the search box does nothing
                // afterwards.
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data" + error.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow enabled in setupActionBar arrives as android.R.id.home and behaves like
        // back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Does nothing when the theme provides no action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A missing action bar or title view raises NullPointerException, which is caught and printed,
     * leaving the title unchanged.
     */
    public void setCustomTitle(String title) {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
            t.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf"));
            t.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
