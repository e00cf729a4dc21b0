/*
 * Checks the dashboard's list of screens for an administrator and for a member. Each row is
 * checked for its title and for the activity its click starts. The usage that an opened screen
 * reports is then read back from the server. open stores the signed-in email and role, then starts
 * the dashboard. title reads a row's label from a freshly built row view.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest extends ServerTest {

    static DashBoard open(String email, String role) {
        // Role "1" is used for the administrator case and "0" for the member case. The settings
        // must be written before the activity starts.
        LoginActivityTest.settings().edit().putString("user_email", email).putString("user_role", role).commit();
        return Robolectric.setupActivity(DashBoard.class);
    }

    static String title(ListView list, int position) {
        // Builds the row view for a position rather than reading a child view, so rows need not be
        // laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.adm_title)).getText().toString();
    }

    @Test
    public void everyRowOpensItsScreen() throws Exception {
        String[] titles = {"Church details", "Alerts", "Events", "Members", "Sermons", "Sermon notes", "Groups",
                "Giving", "Study plan", "Contact us", "Administration"};
        Class<?>[] screens = {ChurchDetails.class, Alerts.class, Eventss.class, AllMembers.class, Sermons.class,
                Notes.class, Groups.class, Giving.class, StudyPLans.class, ContactUs.class, Administration.class};
        DashBoard dashBoard = open("admin@church.example", "1");
        ListView list = (ListView) dashBoard.findViewById(R.id.olist);
        // The administrator gets all eleven rows, one per entry in titles.
        assertEquals(titles.length, list.getAdapter().getCount());
        Intent giving = null;
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i));
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent started = shadowOf(dashBoard).getNextStartedActivity();
            // The row title is the assertion message, so a failing row names itself.
            assertEquals(titles[i], screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == Giving.class) {
                giving = started;
            }
        }

        // The opened screen reports its use, which the usage chart reads back from useruse.php.
        Robolectric.buildActivity(Giving.class, giving).setup();
        final URL use = new URL(dashBoard.getString(R.string.server) + "hogathiriver/useruse.php?email=admin@church.example");
        waitFor(() -> {
            try (Scanner reply = new Scanner(use.openStream())) {
                // The "\A" delimiter reads the whole reply as one token. The check is retried
                // until the recorded use shows "giving":1.
                return reply.useDelimiter("\\A").next().contains("\"giving\":1");
            }
        });
    }

    @Test
    public void membersGetNoAdministrationRow() {
        ListView list = (ListView) open("member.one@mail.example", "0").findViewById(R.id.olist);
        // Without role "1" there are ten rows, and "Contact us" is the last one, at position 9.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Contact us", title(list, 9));
    }
}
