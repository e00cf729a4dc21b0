/*
 * Shows the church's payment options. On create it records a usage hit, shows a spinner and
 * fetches a JSON array from the church's payments.php through the app-wide Volley queue. Each
 * element becomes a Pay in the list that PayAdapter already wraps, so the adapter only has to be
 * told once that the data changed. Both success and failure end by attaching the empty view and
 * hiding the spinner.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
 * Lists the church's payment options from payments.php, each with its logo.
 */
public class Giving extends AppCompatActivity {

    SharedPreferences settings;
    String server;
    ListView listView;
    ProgressBar mProgressBar;
    PayAdapter adapter;
    ArrayList<Pay> pays;
    ImageView back;
    Usage use;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitle("Giving");
        setContentView(R.layout.activity_giving);

        use = new Usage();
        use.sendUsage("giving", this);

        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        server = getResources().getString(R.string.server);
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        // The adapter is built on this same list, so rows added to pays later appear after
        // notifyDataSetChanged.
        pays = new ArrayList<>();
        adapter = new PayAdapter(this, pays);
        listView = (ListView) findViewById(R.id.clist);
        listView.setAdapter(adapter);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // The spinner stays up until one of the two request callbacks hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        fetchPayments();
    }

    private void fetchPayments() {
        // The URL is the server string resource, then the stored church_domain, then
        // /payments.php. No separator is added between the server string and the domain.
        String url = server + settings.getString("church_domain", "") + "/payments.php";
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        // An element missing name, desc or image throws JSONException and is
                        // skipped while the rest still load. The list can therefore hold fewer
                        // rows than the response has elements.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                pays.add(new Pay(obj.getString("name"), obj.getString("desc"), obj.getString("image")));
                            } catch (JSONException e) {
                            }
                        }
                        // A single refresh after the loop, rather than one per added row.
                        adapter.notifyDataSetChanged();
                        // The empty view is attached only now, so the empty message does not show
                        // while the request is pending.
                        listView.setEmptyView(findViewById(R.id.empty));
                        mProgressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NonNull VolleyError error) {
                Toast.makeText(getApplicationContext(), "Connection error.Could not load data" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                // On failure pays stays empty, so the empty view shows as soon as it is attached.
                listView.setEmptyView(findViewById(R.id.empty));
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Volley runs both callbacks later on the main thread, after onCreate has returned.
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Puts the actionbar layout in the action bar and sets its title in the bundled font.
     * getSupportActionBar and the title view must both be non-null here, because nothing is
     * caught.
     */
    public void setCustomTitle(String newTitle) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        t.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf"));
        t.setText(newTitle);
    }
}
