/*
 * Checks the events list: coming events only by default, past ones too when the "events"
 * preference is false, and a toast when the server is down. A signed-in email is stored before
 * every test. title reads the action bar text, whose count follows the number of events. names
 * joins the listed event names in adapter order. event builds one event as the JSON the list
 * parses, so a reply can be fed straight to the fetch task's onPostExecute.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventssTest extends ServerTest {

    @Before
    public void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", "member.one@mail.example").commit();
    }

    @Test
    public void listsComingEvents() throws Exception {
        Eventss activity = Robolectric.setupActivity(Eventss.class);
        ListView list = activity.findViewById(R.id.clist);
        // The adapter is set only once the reply has been parsed.
        waitFor(() -> list.getAdapter() != null);
        // The count in brackets matches the number of coming events listed.
        assertEquals("Events (3)", title(activity));
        // latest first
        assertEquals("Crusade, Couples Dinner, Youth Camp", names(list));
        // Lets pending main-looper work run before the row is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performItemClick returns true only when a click listener handled the row.
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Venue: Town Centre Hall", ((TextView) row.findViewById(R.id.venue)).getText().toString());
        assertEquals("Time: 6:30 PM", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("From 14-02-2031 to 14-02-2031", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.image).getVisibility());

        // with coming events chosen, a past event in the reply is dropped
        activity.new FetchDataTask(activity, 20).onPostExecute("[" + event("Old Rally", "2020-01-05") + ","
                + event("New Rally", "2040-01-05") + "]");
        // The list view is looked up again, so the assertion reads whatever list the activity now
        // holds.
        assertEquals("New Rally", names((ListView) activity.findViewById(R.id.clist)));
    }

    static String event(String name, String from) {
        // The name and date vary. Every other field is fixed, and the from date is also used as
        // the to date.
        return "{\"ename\":\"" + name + "\",\"des\":\"\",\"evenue\":\"Hall\",\"time\":\"6 PM\",\"tfrom\":\"" + from
                + "\",\"tto\":\"" + from + "\",\"eposter\":\"\",\"event_idm\":\"9\",\"attending\":\"0\",\"liked_date\":\"\"}";
    }

    @Test
    public void listsPastEventsTooWhenChosen() throws Exception {
        // Setting "events" to false in the default preferences brings past events into the list:
        // five in place of three.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("events", false).commit();
        Eventss activity = Robolectric.setupActivity(Eventss.class);
        ListView list = activity.findViewById(R.id.clist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Events (5)", title(activity));
        assertEquals("Crusade, Couples Dinner, Youth Camp, Harvest Thanksgiving, Easter Conference", names(list));
    }

    @Test
    public void toastsWhenTheServerCannotBeReached() throws Exception {
        stopServer();
        Eventss activity = Robolectric.setupActivity(Eventss.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
        // After a failed fetch the title shows no count.
        assertEquals("Events", title(activity));
    }

    static String title(Eventss activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are cast to Event, so the adapter must hold Event objects.
            sb.append(i == 0 ? "" : ", ").append(((Event) list.getAdapter().getItem(i)).getName());
        }
        return sb.toString();
    }
}
