/*
 * Shows the stored alerts as a list, newest first, and lets the user read, share or delete them.
 * readAllNotifications is the one reload path: it refreshes the action-bar title with the two
 * counts and refills alertList from NotificationDBHandler. Opening an item, deleting one and
 * deleting all each call it after changing the database. The clicked item is kept in the not field
 * so the dialog buttons act on it, and each alert is identified to the database by its ntime
 * value. When launched with a notification id extra, that system notification is cancelled on
 * entry.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Alerts extends AppCompatActivity implements AdapterView.OnItemClickListener{
    NotificationDBHandler db;
    ArrayList<Notification> alertList;
    ArrayList<Notification> data;
    NotificationAdapter adapter;
    ListView listView;
    Notification not;
    Bundle extras;
    Usage use;
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        db = new NotificationDBHandler(getApplicationContext());
        // The title pairs getUnreadNotificationCount with getNotificationCount: counts of 2 and 5
        // give "Alerts(2/5)".
        setCustomTitle("Alerts(" + db.getUnreadNotificationCount() + "/" + db.getNotificationCount() + ")");

        setContentView(R.layout.activity_annoucements);
        use = new Usage();
        use.sendUsage("alerts", this);

        back = (ImageView) findViewById(getResources().getIdentifier("back", "id",
                getPackageName()));
        // The back arrow in the layout simply runs the normal back navigation.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alerts.this.onBackPressed();
            }
        });

        alertList = new ArrayList<>();
        alertList.clear(); //Empties Arraylist before adding items

        // alertList is filled before the adapter is created, so the first display already has the
        // rows.
        readAllNotifications();
        adapter = new NotificationAdapter(Alerts.this, alertList);
        listView = (ListView) findViewById(R.id.clist);
        listView.setAdapter(adapter);
        // The ListView shows this empty view whenever the adapter reports no rows.
        listView.setEmptyView(findViewById(R.id.empty));
        extras = getIntent().getExtras();

        // The extra carries the id of the system notification that opened this screen; -1 means
        // none, so nothing is cancelled.
        int id = getIntent().getIntExtra("INTENT_EXTRA_NOTIFICATION_ID", -1);
        if (id != -1) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field because the dialog's Delete and Share handlers run later and
                // must act on this item.
                not = (Notification) parent.getItemAtPosition(position);
                // The item's time is the key handed to updateSTime; the reload that follows
                // rebuilds the rows and title counts so the change shows at once.
                db.updateSTime(not.getTime());
		    	readAllNotifications();

                // A new adapter is built over the refilled list and attached again.
                adapter = new NotificationAdapter(Alerts.this, alertList);
		    	listView = (ListView) findViewById(R.id.clist);
		    	listView.setAdapter(adapter);
		    	listView.setEmptyView(findViewById(R.id.empty));

                TextView textView = new TextView(Alerts.this);

                textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf"));
                textView.setPadding(5, 0, 5, 0);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                // The dialog text is "Received on " plus the time, a blank line, then the message;
                // web addresses in it become links, and LinkMovementMethod makes them tappable.
                SpannableString spannableString = new SpannableString("Received on " + not.getTime() + "\n\n" + not.getMessage());
                Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                textView.setText(spannableString);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                new AlertDialog.Builder(Alerts.this)
                        .setTitle("Church Alert")
                        .setView(textView)
                        .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by the clicked item's time, then reloads the same way
                                // the item click does, so the list and counts match the database.
                                db.deleteNotification(not.getTime());
                                readAllNotifications();
                                adapter = new NotificationAdapter(Alerts.this, alertList);
                                listView = (ListView) findViewById(R.id.clist);
                                listView.setAdapter(adapter);
                                listView.setEmptyView(findViewById(R.id.empty));

                                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                Toast.makeText(getApplicationContext()," Has Been Deleted.",Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("Share", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shares only the message text through the system chooser, with an
                                // empty subject.
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, not.getMessage());
                                startActivity(Intent.createChooser(sendIntent, "Share Through.."));
                            }
                        })
                        .setNeutralButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.annoucements, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The delete menu item asks for confirmation first. The positive button is labelled Cancel
        // and only dismisses; only the negative Delete All button clears the table.
        if (id == R.id.del) {

            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("Confirm");
            ab.setMessage("Delete All Alerts?,Action is not Reversible");
            ab.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            ab.setNegativeButton("Delete All",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // After clearing, the reload empties alertList and refreshes the title counts
                    // before the adapter is notified.
                    db.deleteAllNotification();
                    readAllNotifications();
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            });
            // show returns at once, so the notify and reload below run before the user chooses;
            // the Delete All handler repeats them after the delete.
            ab.show();
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            readAllNotifications();
            return true;
        }

        // The up arrow enabled in setupActionBar behaves like the back button.
        if (id == android.R.id.home) {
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
     * Replaces the action-bar content with the custom title layout and sets its text. If there is
     * no support action bar or the title view is missing, the NullPointerException is caught and
     * the title is left unset.
     */
    public void setCustomTitle(String ctitle) {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);

            TextView title = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id",
                    getPackageName()));
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
            title.setTypeface(typeface);

            title.setText(ctitle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills the same alertList object rather than creating a new one, so anything
     * holding a reference to this list sees the new rows.
     */
    public void readAllNotifications() {
        setCustomTitle("Alerts(" + db.getUnreadNotificationCount() + "/" + db.getNotificationCount() + ")");
        alertList.clear();

        // Select All Query
        String selectQuery = "SELECT * FROM notification order by datetime(ntime) desc";

        // Sorting on datetime(ntime) with desc puts the most recent alert first.
        Cursor cursor = db.selectQuery(selectQuery);


        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() != 0) {

            // Each row's ntime, msg and stime columns become one Notification, added in result
            // order.
            if (cursor.moveToFirst()) {
                do {
                    Notification notification = new Notification();
                    notification.setTime(cursor.getString(cursor.getColumnIndex("ntime")));

                    notification.setMessage(cursor.getString(cursor.getColumnIndex("msg")));

                    notification.setSTime(cursor.getString(cursor.getColumnIndex("stime")));
                    alertList.add(notification);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }

    /**
     * Required by the implemented interface; the listener registered on the list in onCreate is
     * the anonymous one, not this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
