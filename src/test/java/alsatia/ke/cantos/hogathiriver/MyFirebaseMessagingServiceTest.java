/*
 * Feeds data pushes straight to MyFirebaseMessagingService and checks three effects: a row in the
 * notification table, a launcher badge broadcast and a notification in the tray. Each message's
 * JSON sits under the "data" key with "title" and "message". A push counts only if both keys are
 * present. setUp stores the church name the notification is titled with and registers a launcher
 * that answers the badge intent. stored(), badges() and tray() read the table, the sent broadcasts
 * and the NotificationManager shadow, which carry state from one receive() to the next.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Action of the badge broadcast; badges() keeps only broadcasts with this action.
     */
    static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shown notification uses this name as its title, not the push's own title.
        app.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit().putString("church_name", "Riverside Chapel").commit();
        // A launcher that takes ShortcutBadger's default badge broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Makes a package manager query for BADGE intents resolve to this launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
    }

    /** Hands the message to the service as Firebase does. */
    private void receive(RemoteMessage.Builder message) {
        // Each call creates a new service instance, so the table and the tray are all that carry
        // over between messages.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private static RemoteMessage.Builder push(String data) {
        // The push's JSON text is placed under the "data" key, where the service looks for it.
        return new RemoteMessage.Builder("x").addData("data", data);
    }

    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Rows come back in insertion order by nid, each as "msg|stime", e.g. "Practice at 5|NOT
        // YET".
        Cursor c = new NotificationDBHandler(app).selectQuery("SELECT msg, stime FROM notification ORDER BY nid");
        while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1));
        c.close();
        return rows;
    }

    private List<Integer> badges() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // -1 marks a badge broadcast that carried no count.
            if (BADGE.equals(i.getAction())) counts.add(i.getIntExtra("badge_count", -1));
        }
        return counts;
    }

    private ShadowNotificationManager tray() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushIsStoredUnreadShownUnderTheChurchNameAndBadged() {
        receive(push("{\"title\":\"Sunday\",\"message\":\"Service at 9, all welcome\"}"));
        receive(push("{\"title\":\"Choir\",\"message\":\"Practice at 5\"}"));

        List<String> rows = stored();
        // Both pushes are kept as unread "NOT YET" rows. The badge follows the unread count: 1
        // after the first push, 2 after the second.
        assertEquals("[Service at 9, all welcome|NOT YET, Practice at 5|NOT YET]", rows.toString());
        assertEquals("[1, 2]", badges().toString());

        // The tray holds a single notification after two pushes, showing the later message.
        assertEquals(1, tray().size());
        android.app.Notification shown = tray().getNotification(0);
        assertEquals("Riverside Chapel", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals("Practice at 5", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // The push's title shows up upper-cased as the notification's info text ("Choir" becomes
        // "CHOIR").
        assertEquals("CHOIR", shown.extras.getCharSequence(android.app.Notification.EXTRA_INFO_TEXT).toString());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.notification), shown.sound);
        // Tapping the notification opens Alerts.
        assertEquals(Alerts.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutItsKeysNothingIsStoredAndAnEmptyMessageIsStoredButNotShown() {
        // One push lacks "message" and the other lacks the "data" key. Neither is stored, yet each
        // still sends a badge broadcast with the unread count of 0.
        receive(push("{\"title\":\"Sunday\"}"));
        receive(new RemoteMessage.Builder("x").addData("other", "{\"title\":\"a\",\"message\":\"b\"}"));
        assertTrue(stored().isEmpty());
        // No unread alert: the badge is cleared.
        assertEquals("[0, 0]", badges().toString());

        receive(push("{\"title\":\"Sunday\",\"message\":\"\"}"));
        // An empty message still counts as present: it is stored and raises the badge to 1, but
        // nothing is posted to the tray.
        assertEquals("[|NOT YET]", stored().toString());
        assertEquals("[0, 0, 1]", badges().toString());
        assertEquals(0, tray().size());
    }
}
