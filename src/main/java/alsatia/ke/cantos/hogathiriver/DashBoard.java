/*
 * Builds the signed-in member's module menu from four parallel arrays (titles, descriptions, icons
 * and target screens) and opens the chosen screen on tap. The stored user_role decides how many
 * rows are built. The tapped list position indexes straight into screens. A row's title, text,
 * icon and destination are tied only by their index, so all four arrays must stay the same length
 * and in the same order.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The module menu shown after sign-in, built as Administration builds its list. The last row,
 * Administration, is shown only for user_role "1".
 */
public class DashBoard extends AppCompatActivity {
    /**
     * Index i of titles, descriptions, images and screens together make one row. A new module
     * needs an entry at the same position in all four arrays, and Administration must stay last so
     * that the member cut still drops only that row.
     */
    public static final String[] titles = new String[] { "Church details", "Alerts", "Events", "Members",
            "Sermons", "Sermon notes", "Groups", "Giving", "Study plan", "Contact us", "Administration"};

    public static final String[] descriptions = new String[] { "Welcome, mission, programs and leaders.",
            "Messages sent to members.", "Upcoming church events.", "Profiles of the church's members.",
            "Listen to and download sermons.", "Keep notes of the sermons you hear.", "Join and follow church groups.",
            "Ways to give.", "Daily Bible reading plan.", "Call, visit or write to the church.",
            "Manage members, alerts and statistics."};

    /**
     * Drawable resource ids. They are unboxed when passed to AdmItem's int parameter.
     */
    public static final Integer[] images = { R.drawable.info, R.drawable.lolalert, R.drawable.event,
            R.drawable.address, R.drawable.music1, R.drawable.notes, R.drawable.msgopen, R.drawable.pay,
            R.drawable.realtime, R.drawable.callsq, R.drawable.stat};

    /**
     * The screen each row opens, in the order of titles.
     */
    public static final Class<?>[] screens = { ChurchDetails.class, Alerts.class, Eventss.class,
            AllMembers.class, Sermons.class, Notes.class, Groups.class, Giving.class, StudyPLans.class,
            ContactUs.class, Administration.class};

    /**
     * Holds only the rows that are shown: 10 for a member and 11 for user_role "1".
     */
    List<AdmItem> rowItems;
    ListView listView;
    ImageView back;
    menuAdapter adapter1;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        setCustomTitle("Dashboard");
        // The back view is found by name at run time. getIdentifier gives 0 when the layout has no
        // view named back, and findViewById then returns null.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same store LoginActivity writes user_email and user_role into after a successful
        // sign-in.
        settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

        // Administration is the last row, so members simply get one row fewer and every position
        // still matches screens.
        int rows = settings.getString("user_role", "").compareTo("1") == 0 ? titles.length : titles.length - 1;
        rowItems = new ArrayList<AdmItem>();
        // Example: for a member rows is 10, so indices 0 to 9 are added, Church details through
        // Contact us, and Administration at index 10 is left out.
        for (int i = 0; i < rows; i++) {
            rowItems.add(new AdmItem(images[i], titles[i], descriptions[i]));
        }
        adapter1 = new menuAdapter(this, rowItems);
        listView = (ListView) findViewById(R.id.olist);
        listView.setAdapter(adapter1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts only the built rows, and it equals the index into screens
                // because rows are added from index 0 with no gaps.
                startActivity(new Intent(DashBoard.this, screens[position]));
            }
        });
    }

    /**
     * Replaces the action bar content with the actionbar layout and sets its title in the bundled
     * font. If there is no action bar or no title view, the NullPointerException is caught and
     * printed, and the default title stays.
     */
    public void setCustomTitle(String title) {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView actionbarTitle = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
            actionbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf"));
            actionbarTitle.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
