/*
 * Activity that loads prayer requests and comments from two endpoints under the church's domain
 * and shows each in its own ListView. onCreate wires the views and the search box, then sends both
 * requests through the shared Volley queue. The requests finish independently and in either order.
 * Each success handler refills its list, builds a fresh adapter over it, and updates a count: the
 * request count in the action bar title and the comment count in the label above the comments.
 * Typing in the search box filters only the prayer list, and only once its adapter exists.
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
 * Shows the members' prayer requests through PrayerAdapter, with a search box on its filter, and
 * under them the comments on prayer requests through PrayerCommentAdapter.
 */
public class Prayers extends AppCompatActivity {
    /**
     * Base URL from the string resource. Each request URL is server + church_domain +
     * "/<endpoint>.php".
     */
    String server;
    SharedPreferences settings;
    ListView prayerList;
    ListView commentList;
    EditText search;
    ImageView back;
    TextView commentsLabel;
    PrayerAdapter adapter;
    PrayerCommentAdapter commentAdapter;
    ArrayList<Prayer> prayers;
    ArrayList<PrayerComment> comments;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up button is enabled before setContentView. setCustomTitle then swaps the bar's
        // content for the custom actionbar layout.
        setupActionBar();
        setContentView(R.layout.activity_prayers);
        setCustomTitle("Prayer Requests");

        // setCustomTitle creates its own copy of this typeface for the title. This copy styles the
        // label and search box below.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        server = getResources().getString(R.string.server);
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        // back is looked up by name because it lives in the custom action bar layout set by
        // setCustomTitle, not in activity_prayers.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both lists are created before the requests go out, because the response handlers clear
        // and refill these same instances.
        prayers = new ArrayList<>();
        comments = new ArrayList<>();
        prayerList = (ListView) findViewById(R.id.prayerlist);
        commentList = (ListView) findViewById(R.id.commentlist);
        commentsLabel = (TextView) findViewById(R.id.commentslabel);
        commentsLabel.setTypeface(typeface);

        search = (EditText) findViewById(R.id.search);
        search.setTypeface(typeface);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only once the prayer requests have arrived.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The two requests run in parallel and neither waits for the other, so the comments can
        // appear before the prayer requests do.
        fetchPrayers();
        fetchComments();
    }

    /**
     * Loads prayers.php. The adapter is built once the whole list is in, because it copies the
     * list its filter searches when it is constructed.
     */
    private void fetchPrayers() {
        // church_domain is normally present, because MyApplication writes a default for it at
        // start-up when the key is missing.
        String url = server + settings.getString("church_domain", "") + "/prayers.php";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        // Clearing first keeps a repeated response from doubling the list.
                        prayers.clear();
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                Prayer prayer = new Prayer();
                                // getString throws when a key is missing, so an entry lacking any
                                // of these seven keys is skipped whole while the rest still load.
                                // For example, if entry 2 of 5 has no "email", four prayers are
                                // listed.
                                prayer.setId(obj.getString("id"));
                                prayer.setTitle(obj.getString("title"));
                                prayer.setTime(obj.getString("time"));
                                prayer.setUser(obj.getString("user"));
                                prayer.setTestimony(obj.getString("testimony"));
                                prayer.setImage(obj.getString("image"));
                                prayer.setEmail(obj.getString("email"));
                                prayers.add(prayer);
                            } catch (JSONException e) {
                            }
                        }
                        // Replacing the adapter discards any filter result from the previous one.
                        // The check below re-applies the current query to the new adapter.
                        adapter = new PrayerAdapter(Prayers.this, R.layout.prayers_row, prayers);
                        prayerList.setAdapter(adapter);
                        // A query typed before the list arrived is applied to it now.
                        if (search.getText().length() > 0) {
                            adapter.getFilter().filter(search.getText().toString());
                        }
                        // The title view is found again by name because it sits in the custom
                        // action bar. prayers.size() counts only the entries that parsed, so
                        // skipped ones are left out of the count.
                        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
                        t.setText("Prayer Requests (" + prayers.size() + ")");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                // On failure the list and title keep whatever they showed before, and the request
                // is not retried.
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data" + error.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    private void fetchComments() {
        // Same URL pattern as the prayer requests, with the comments endpoint.
        String url = server + settings.getString("church_domain", "") + "/prayercomments.php";

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        comments.clear();
                        // As with the prayer requests, an entry missing any of its four keys is
                        // dropped and the other entries still load.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                PrayerComment comment = new PrayerComment();
                                comment.setTime(obj.getString("time"));
                                comment.setUser(obj.getString("user"));
                                comment.setTestimony(obj.getString("testimony"));
                                comment.setImage(obj.getString("image"));
                                comments.add(comment);
                            } catch (JSONException e) {
                            }
                        }
                        // The comment adapter is rebuilt for each response, and the label counts
                        // only the comments that parsed.
                        commentAdapter = new PrayerCommentAdapter(Prayers.this, R.layout.prayercomment_row, comments);
                        commentList.setAdapter(commentAdapter);
                        commentsLabel.setText("Comments on prayer requests (" + comments.size() + ")");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                Toast.makeText(getApplicationContext(), "Connection error.Could not load comments" + error.getLocalizedMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(req);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupActionBar, and here it acts the same
        // as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, and then the up
        // button is skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setCustomTitle(String title) {
        // The catch covers a missing action bar or a title view not found by name. The screen then
        // keeps its default bar, and onCreate carries on.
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
