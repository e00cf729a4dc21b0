/*
 * Checks the Scheduled and Sent pages of ScheduledAlerts against alerts written directly into
 * MessagesDB, and checks that cancelling a waiting alert clears it everywhere. One alert is stored
 * and scheduled an hour ahead, and another is stored and marked sent. The screen is opened from
 * the third row of Administration's list. After the cancel, the page, the alert alarms and the
 * unsent rows must all be empty.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduledAlertsTest extends ServerTest {

    private static RecyclerView page(ScheduledAlerts s, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the page's fragment, whose root view is the RecyclerView.
        return (RecyclerView) s.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tmName)).getText().toString();
    }

    @Test
    public void listsAlertsToSendAndSentAndCancelsOne() throws Exception {
        MessagesDB db = new MessagesDB(RuntimeEnvironment.getApplication());
        TextMessage waiting = new TextMessageBuilder().setName("groups").setPhone("1(YOUTH FELLOWSHIP)")
                .setMessage("Youth meeting tonight").setDate("March 04 (Monday) at 6:5 PM").build();
        waiting.setId(db.addTextMessage(waiting));
        // 3600000 ms is one hour ahead, so the alert is still waiting when the pages are read.
        new AlertScheduler().schedule(RuntimeEnvironment.getApplication(), waiting, System.currentTimeMillis() + 3600000);
        TextMessage sent = new TextMessageBuilder().setName("area").setPhone("Hillview")
                .setMessage("Cell group at six").setDate("March 01 (Friday) at 9:0 AM").build();
        // markMessageSent takes the row id as a string; this row belongs on the Sent page.
        db.markMessageSent(Long.toString(db.addTextMessage(sent)));

        Administration a = Robolectric.setupActivity(Administration.class);
        // Row 2 of Administration's list starts ScheduledAlerts, and the started intent is used to
        // build it.
        a.listView.performItemClick(a.listView.getChildAt(2), 2, 2);
        ScheduledAlerts s = Robolectric.buildActivity(ScheduledAlerts.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = (ViewGroup) ((ViewGroup) s.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Scheduled", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Sent", ((TextView) strip.getChildAt(1)).getText().toString());
        RecyclerView toSend = page(s, 0);
        assertEquals(1, toSend.getAdapter().getItemCount());
        // The receiver shown is the text inside the phone's parentheses: "1(YOUTH FELLOWSHIP)"
        // gives "YOUTH FELLOWSHIP", and the category "groups" shows as "Groups".
        assertEquals("YOUTH FELLOWSHIP", name(toSend, 0));
        assertEquals("Alert category: Groups",
                ((TextView) toSend.getChildAt(0).findViewById(R.id.tmPhone)).getText().toString());

        // Tapping the second tab moves the pager to position 1 and marks that tab selected; the
        // area receiver "Hillview" is shown upper-cased.
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) s.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals("HILLVIEW", name(page(s, 1), 0));

        toSend.getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // After confirming, the sent count stays 1, which is the earlier sent row, while the
        // unsent rows become empty.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, toSend.getAdapter().getItemCount());
        assertTrue(AdministrationTest.alertAlarms().isEmpty());
        assertTrue(db.getUnsentMessages().isEmpty());
        assertEquals(1, db.getSentMessages().size());
    }
}
