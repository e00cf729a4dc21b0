/*
 * Exercises the Alerts inbox opened from DashBoard. Notifications are written straight into
 * NotificationDBHandler, DashBoard's list row 1 starts Alerts, and the test builds Alerts from
 * that intent. The title "Alerts(unread/total)" is checked after each read, delete and delete-all,
 * together with the list order, each row's read marks and the detail dialog. No server is
 * involved, so this class does not extend ServerTest.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /** Stores the alerts as the push service does, oldest first, then opens the inbox from DashBoard. */
    private Alerts open(String... messages) {
        // Each message i gets day number i+1 and status "NOT YET", so a later index means a newer
        // alert, which the inbox lists first. The single "0" prefix keeps the day two digits only
        // for up to 9 messages.
        NotificationDBHandler db = new NotificationDBHandler(RuntimeEnvironment.getApplication());
        for (int i = 0; i < messages.length; i++) {
            db.addNotification(new Notification(messages[i], "Mon, 0" + (i + 1) + "-06-2025 08:00", "NOT YET"));
        }
        DashBoard dash = Robolectric.setupActivity(DashBoard.class);
        // The intent DashBoard started is reused, so Alerts receives exactly what DashBoard sends.
        shadowOf((ListView) dash.findViewById(R.id.olist)).performItemClick(1);
        return Robolectric.buildActivity(Alerts.class, shadowOf(dash).getNextStartedActivity()).setup().get();
    }

    private static ListView list(Alerts alerts) {
        return (ListView) alerts.findViewById(R.id.clist);
    }

    private static String title(Alerts alerts) {
        return ((TextView) alerts.findViewById(R.id.action_bar_title)).getText().toString();
    }

    private static List<String> messages(Alerts alerts) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(alerts).getCount(); i++) {
            // The items are Notification objects. Their messages give the list order and let a row
            // be found by its text.
            out.add(((Notification) list(alerts).getItemAtPosition(i)).getMessage());
        }
        return out;
    }

    private static View row(Alerts alerts, String message) {
        // indexOf gives -1 for a message that was not stored, so callers pass only stored
        // messages.
        int i = messages(alerts).indexOf(message);
        return list(alerts).getAdapter().getView(i, null, list(alerts));
    }

    private static AlertDialog tap(Alerts alerts, String message) {
        // Tapping a row marks it read and opens its detail dialog, which becomes the newest
        // AlertDialog.
        shadowOf(list(alerts)).performItemClick(messages(alerts).indexOf(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        // Without idle() the title and list would still show the counts from before the click.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstReadsDeletesOneThenAll() {
        Alerts alerts = open("Choir practice moved", "Offering for missions", "Youth camp this weekend");
        // The title counts unread, then total. Tapping one alert lowers only the unread count, to
        // 2/3; deleting it lowers both, to 2/2.
        assertEquals("Alerts(3/3)", title(alerts));
        assertEquals("[Youth camp this weekend, Offering for missions, Choir practice moved]",
                messages(alerts).toString());

        AlertDialog dialog = tap(alerts, "Youth camp this weekend");
        assertEquals("Alerts(2/3)", title(alerts));
        assertEquals("Church Alert", shadowOf(dialog).getTitle().toString());
        assertEquals("Received on Mon, 03-06-2025 08:00\n\nYouth camp this weekend",
                ((TextView) shadowOf(dialog).getView()).getText().toString());
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Share", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Back", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alerts(2/2)", title(alerts));
        assertEquals("[Offering for missions, Choir practice moved]", messages(alerts).toString());

        // Delete-all asks first. Here the negative button confirms the deletion and the positive
        // one cancels it, as the second test checks.
        shadowOf(alerts).clickMenuItem(R.id.del);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete All Alerts?,Action is not Reversible", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Alerts(0/0)", title(alerts));
        assertEquals(0, list(alerts).getCount());
        // Once no alerts remain, the empty view becomes visible.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aReadAlertShowsWhenItWasSeenAndSharesItsMessage() {
        Alerts alerts = open("Choir practice moved", "Offering for missions");
        View unread = row(alerts, "Choir practice moved");
        // An unread row has empty index text and the msgclosed drawable.
        assertEquals("", ((TextView) unread.findViewById(R.id.index)).getText().toString());
        assertEquals(R.drawable.msgclosed,
                shadowOf(((ImageView) unread.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());

        // The negative button shares: it starts a chooser whose EXTRA_INTENT carries the message
        // as EXTRA_TEXT.
        click(tap(alerts, "Choir practice moved"), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(alerts).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Choir practice moved", share.getStringExtra(Intent.EXTRA_TEXT));

        // The row is rebuilt with getView after the tap, so it reflects the stored read state: a
        // day name, a date in 2-2-4 digits and the time in brackets, with msgopen.
        View read = row(alerts, "Choir practice moved");
        assertTrue(((TextView) read.findViewById(R.id.index)).getText().toString()
                .matches("\\w{3}, \\d\\d-\\d\\d-\\d{4} \\[\\d\\d:\\d\\d]"));
        assertEquals(R.drawable.msgopen,
                shadowOf(((ImageView) read.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Alerts(1/2)", title(alerts));

        // Cancel in the confirmation keeps every alert.
        shadowOf(alerts).clickMenuItem(R.id.del);
        // Positive in the delete-all confirmation cancels, leaving 1 unread of 2.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Alerts(1/2)", title(alerts));
        assertEquals(2, list(alerts).getCount());
    }
}
