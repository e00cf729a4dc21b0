/*
 * Checks AlertSenderService, the alarm receiver that posts a scheduled alert to the server. An
 * alert is stored in MessagesDB, scheduled with AlertScheduler, and its alarm fired through
 * Robolectric's AlarmManager shadow. The outcome is read from notification id 1, from the server's
 * recorded alerts through AdministrationTest's helpers, and from the sent messages in MessagesDB.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertSenderServiceTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The service reports each outcome, success or failure, as notification 1; null means nothing
     * has been posted yet.
     */
    private String notice() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    /** Stores and schedules an alert as Administration.createTextMessage does, then fires its alarm. */
    private long scheduleAndFire(String name, String phone, String message) throws Exception {
        MessagesDB db = new MessagesDB(app);
        // The id from addTextMessage is set on the alert before scheduling, because the receiver
        // refuses an intent without an id, as the second test shows.
        TextMessage alert = new TextMessageBuilder().setName(name).setPhone(phone).setMessage(message)
                .setDate("March 04 (Monday) at 6:5 PM").build();
        alert.setId(db.addTextMessage(alert));
        new AlertScheduler().schedule(app, alert, System.currentTimeMillis() + 60000);
        // fireAlarm runs the alarm at once rather than after the minute; get(0) takes the first
        // alarm aimed at AlertSenderService.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .fireAlarm(AdministrationTest.alertAlarms().get(0));
        return alert.getId();
    }

    @Test
    public void firedAlarmPostsAlertNotifiesAndMarksItSent() throws Exception {
        // The sender the server records is this preference's user_email, so it must be written
        // before the alarm fires.
        app.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit().putString("user_email", "admin@church.example").commit();
        long id = scheduleAndFire("groups", "2(WOMEN GUILD)", "Guild meets on Friday");
        waitFor(() -> notice() != null);
        // From "2(WOMEN GUILD)" the server gets target "2", while the notice shows the bracketed
        // name with the space removed, "WOMENGUILD".
        assertEquals("Alert sent to WOMENGUILD", notice());
        Map<String, String> sent = AdministrationTest.lastAlert();
        assertEquals("groups", sent.get("type"));
        assertEquals("2", sent.get("target"));
        assertEquals("Guild meets on Friday", sent.get("message"));
        assertEquals("admin@church.example", sent.get("sender"));
        assertEquals(id, new MessagesDB(app).getSentMessages().get(0).getId());
    }

    @Test
    public void sendsAreaAlertsAndRefusesAlertWithoutId() throws Exception {
        // For an area the phone field holds the name itself: it is sent as "Hillview" and shown
        // upper-cased in the notice.
        scheduleAndFire("area", "Hillview", "Cell group at six");
        waitFor(() -> notice() != null);
        assertEquals("Alert sent to HILLVIEW", notice());
        assertEquals("Hillview", AdministrationTest.lastAlert().get("target"));

        AdministrationTest.server("alerts").clear();
        // An intent with name, number and message but no id is refused at once: the failure notice
        // is there without waiting, and after a short sleep the server still has no alert.
        new AlertSenderService().onReceive(app, new Intent(app, AlertSenderService.class)
                .putExtra("name", "area").putExtra("number", "Hillview").putExtra("message", "No id"));
        assertEquals("Could not send scheduled alert", notice());
        Thread.sleep(300);
        assertNull(AdministrationTest.lastAlert());

        // with the server gone the alert is reported unsent and stays unsent
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        stopServer();
        scheduleAndFire("area", "Hillview", "Cell group at seven");
        waitFor(() -> notice() != null);
        assertEquals("Could not send scheduled alert", notice());
        assertEquals(1, new MessagesDB(app).getSentMessages().size());
    }
}
