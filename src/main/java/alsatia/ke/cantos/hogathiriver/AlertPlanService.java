/*
 * Posts a daily Bible-study reminder when the receiver gets a broadcast, provided the "planremind"
 * flag is on. onReceive reads two preference stores, maps the "planchoice" setting to a plan
 * version, and asks PlanDbHelper for the devotion of the current day of the year. The notification
 * opens StudyPLans. sendPlanAlert builds a notification from a given message instead, and it reads
 * the context field that onReceive stores.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Calendar;

public class AlertPlanService extends BroadcastReceiver {

    PlanDbHelper myplanDbHelper;
    SharedPreferences settings;
    SharedPreferences preferences;
    HttpURLConnection con;
    Calendar calendar;
    long id;
    Context context;
    AlertDialog alertDialog;
    int version;
    String version_name;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context= context;
        settings = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        myplanDbHelper= new PlanDbHelper(this.context);
        myplanDbHelper.openDataBase();
        calendar = Calendar.getInstance();
        // The default is true, so reminders stay on until "planremind" is stored as false.
        if(settings.getBoolean("planremind",true)==true) {

            // An absent "planchoice" also counts as "3000" and selects version 2. For example,
            // stored "2000" skips this branch and gives version 1, and any other value, such as
            // "1000", gives version 3.
            if(preferences.getString("planchoice","3000").compareTo("3000")==0) {
                this.version=2;
                this.version_name="Book Order";
            }else if(preferences.getString("planchoice","2000").compareTo("2000")==0) {
                this.version=1;
                this.version_name="Chronological";
            }
            else {
                this.version=3;
                this.version_name="Classical";
            }

            Intent intent1 = new Intent(this.context, StudyPLans.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the tap open StudyPLans once; request code 0 is shared with the
            // intent in sendPlanAlert.
            PendingIntent pIntent = PendingIntent.getActivity(this.context, 0, intent1, PendingIntent.FLAG_ONE_SHOT);

            settings = this.context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
            preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
            // An unset ringtone falls back to the default notification sound.
            Uri sound = Uri.parse(preferences.getString("notification_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            // The text is the devotion row for today's day of the year under the chosen version.
            // For example, 1 February is day 32, so with the default setting this asks for day 32
            // of version 2.
            Notification n =  new Notification.Builder(this.context)
                    .setContentTitle("HoG -Bible Study Plan")
                    .setContentText(myplanDbHelper.getDayDevotion(calendar.get(Calendar.DAY_OF_YEAR),version))
                    .setSmallIcon(R.drawable.icon)
                    .setContentInfo("DEVOTION REMINDER")
                    .setContentText(myplanDbHelper.getDayDevotion(calendar.get(Calendar.DAY_OF_YEAR),version))
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 is fixed, so each reminder replaces the previous one, including one posted by
            // sendPlanAlert.
            notificationManager.notify(1, n);
        }
    }

    /**
     * This uses the context field, so it needs onReceive to have run on this instance first. The
     * title comes from the "church_name" preference, which is empty if unset. Any exception is
     * caught and only logged.
     */
    private void sendPlanAlert(String message) {
        try {
            Intent intent = new Intent(context, StudyPLans.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            settings = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Uri sound = Uri.parse(preferences.getString("notification_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                    .setContentTitle(settings.getString("church_name",""))
                    .setContentInfo("DEVOTION REMINDER")
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            Log.e("", "Json Exception: " + e.getMessage());
        }
    }


}
