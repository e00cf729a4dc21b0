/*
 * Handles incoming Firebase Cloud Messaging messages. When a message carries a data payload, its
 * map is parsed into JSON, and sendPushNotification stores the message in the local notification
 * database. It then posts a system notification that opens Alerts, if the message text is not
 * empty. After that, onMessageReceived sets the launcher badge to the database's unread count, or
 * clears the badge at zero. displayAlert is a separate dialog path that depends on the not field
 * holding a Notification.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MFB";

    SharedPreferences settings,preference;
    /**
     * Shared by sendPushNotification, which inserts each message, and onMessageReceived, which
     * reads the unread count for the badge.
     */
    @NonNull
    NotificationDBHandler db=new NotificationDBHandler(this);
    Notification not;
    Date date;

    DateFormat dateFormat;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        android.util.Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            try {
                // sendPushNotification catches its own exceptions, so a payload it cannot parse
                // still reaches the badge update. Only a failure building the JSONObject here, or
                // in the database or badge calls, jumps to the catch below and skips the badge.
                sendPushNotification(new JSONObject(remoteMessage.getData().toString()));
                int notificationCount=db.getUnreadNotificationCount();
                if(notificationCount>0)
                {
                    ShortcutBadger.applyCount(this, db.getUnreadNotificationCount());
                }
                else
                {
                    ShortcutBadger.removeCount(this);
                }
            }
            catch (Exception e) {
                android.util.Log.e(TAG, "Exception: " + e.getMessage());
            }

            android.util.Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            android.util.Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void handleNow() {
        android.util.Log.d(TAG, "Short lived task is done.");
    }

    private void sendPushNotification(@NonNull JSONObject json) {

        android.util.Log.e(TAG, "Notification JSON " + json.toString());

        // Expects json to hold a "data" object with string fields "title" and "message". A missing
        // key throws JSONException, which is logged and ends the method before anything is stored.
        try {
            //getting the json data
            JSONObject data = json.getJSONObject("data");

            //parsing json data
            String title = data.getString("title");
            String message = data.getString("message");

            // Timestamp text is the abbreviated weekday, then day-month-year and 24-hour time, in
            // the device's default time zone and locale.
            dateFormat = new SimpleDateFormat("E, dd-MM-yyyy HH:mm");
            dateFormat.setTimeZone(TimeZone.getDefault());
            // The record is saved before the empty-message check below, so a data message with an
            // empty message is stored with status "NOT YET" but shows no system notification.
            date = new Date();
            // add notification to sqlite

            db.addNotification(new Notification(message,dateFormat.format(date), "NOT YET"));

            //creating an intent for the notification
            Intent intent = new Intent(this, Alerts.class);
            // CLEAR_TOP closes any activities above an existing Alerts instance in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT means the pending intent can be sent only once, so
            // tapping the notification works a single time.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
            preference= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The sound is addressed by its resource id in the package.
            Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);

            Resources res = this.getResources();

            //only notify when the push notification has a message
            if(message.compareTo("")!=0) {
                //creating the notification
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon))
                        .setContentTitle(settings.getString("church_name", ""))
                        .setContentInfo(title.toUpperCase())
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(soundUri)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContentIntent(pendingIntent);

                // The collapsed notification shows the message through setContentText. When
                // expanded, BigTextStyle shows the whole message under the church_name title,
                // which falls back to an empty string if unset.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.setBigContentTitle(settings.getString("church_name", ""));
                bigText.bigText(message);
                mBuilder.setStyle(bigText);

                //creating the notification manager
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Every notification uses id 0, so a new one replaces any earlier one from this
                // service still on screen.
                mNotificationManager.notify(0, mBuilder.build());

            }
        } catch (JSONException e) {
            android.util.Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            android.util.Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private int getNotificationIcon() {
        // API 21 (LOLLIPOP) and later get R.drawable.lolalert; older versions get
        // R.drawable.lolaert.
        boolean useColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return useColor ? R.drawable.lolalert : R.drawable.lolaert;
    }

    /**
     * Reads the not field for the received time shown above msg and for the shared text, so not
     * must be set before this is called. Web addresses in the text become tappable links.
     */
    public void displayAlert(String msg) {

        TextView tx = new TextView(this);
        tx.setPadding(5, 0, 5, 0);
        tx.setGravity(Gravity.CENTER_HORIZONTAL);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        SpannableString s = new SpannableString("Received on " + not.getTime() + "\n\n" + msg);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        tx.setText(s);
        tx.setMovementMethod(LinkMovementMethod.getInstance());


        AlertDialog.Builder d = new AlertDialog.Builder(this)
                .setTitle("Church Alert")
                .setView(tx)
                .setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int i) {
                        // Share hands the notification's message to a chooser as plain text with
                        // an empty subject.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, not.getMessage());
                        startActivity(Intent.createChooser(sharingIntent, "Share Through.."));
                    }
                })
                .setNeutralButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dlg, int whichButton) {
                        dlg.dismiss();
                    }
                });

        d.show();
    }
}
