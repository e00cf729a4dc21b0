/*
 * Activity that shows the chosen plan's name and today's reading, plus a static helper that
 * schedules the daily reading alarm. onCreate loads the typeface, sets the custom action-bar
 * title, reports usage, maps the planchoice preference to a plan number and name, and opens
 * PlanDbHelper before asking it for the reading for the current day of the year.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Shows today's reading of the Bible study plan chosen by the "planchoice" preference.
 */
public class StudyPLans extends AppCompatActivity {

    PlanDbHelper myplanDbHelper;
    SharedPreferences preferences;
    TextView plan, reading;
    ImageView back;
    Typeface typeface;
    Usage use;
    int version;
    String version_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
        // Runs after the typeface is loaded, because setCustomTitle applies it to the title view.
        setCustomTitle("Study Plan");
        setContentView(R.layout.activity_study_plans);

        use = new Usage();
        use.sendUsage("study", this);

        // The view id is looked up by name at run time, so the layout must contain a view named
        // back or this lookup returns null.
        back = (ImageView) findViewById(getResources().getIdentifier("back", "id", getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same choice as AlertPlanService: "3000" or unset is Book Order, "2000" is
        // Chronological and any other value is Classical.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String choice = preferences.getString("planchoice", "3000");
        if (choice.compareTo("3000") == 0) {
            version = 2;
            version_name = "Book Order";
        } else if (choice.compareTo("2000") == 0) {
            version = 1;
            version_name = "Chronological";
        } else {
            version = 3;
            version_name = "Classical";
        }

        myplanDbHelper = new PlanDbHelper(this);
        // The database must be opened before getDayDevotion is called below.
        myplanDbHelper.openDataBase();

        plan = (TextView) findViewById(R.id.plan);
        plan.setTypeface(typeface);
        plan.setText(version_name);
        reading = (TextView) findViewById(R.id.reading);
        reading.setTypeface(typeface);
        // DAY_OF_YEAR runs from 1 to 365, or 366 in a leap year, so on 1 February the chosen
        // plan's entry for day 32 is shown.
        reading.setText(myplanDbHelper.getDayDevotion(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), version));
    }

    public void setCustomTitle(String newTitle) {
        // With only DISPLAY_SHOW_CUSTOM set, the standard title is hidden and only the custom
        // layout's text appears; this needs the theme to provide a support action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar);
        TextView t = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
        t.setTypeface(typeface);
        t.setText(newTitle);
    }

    /**
     * Sets the daily alarm that fires AlertPlanService, first at the next 6:00. Setting it again
     * replaces the earlier alarm. AlertPlanService itself stays silent while planremind is false.
     */
    static void setDailyReminder(Context context) {
        // The same intent with request code 0 gives the same PendingIntent, and
        // FLAG_UPDATE_CURRENT updates it instead of creating another, which is how a later call
        // replaces the alarm.
        Intent intent = new Intent(context, AlertPlanService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If 6:00 today has already passed, or it is exactly 6:00, the first alarm moves to
        // tomorrow; at 14:30 on the 10th it is set for 6:00 on the 11th.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An inexact repeating alarm lets the system shift delivery to batch alarms, so it may
        // fire some time after 6:00; RTC_WAKEUP wakes the device for it.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
