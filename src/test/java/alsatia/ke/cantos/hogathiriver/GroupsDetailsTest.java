/*
 * Checks a group's member list. The screen is opened with the extras that come from a group's
 * Details button. The list loads asynchronously, and completion is detected by the swipe layout no
 * longer refreshing or by the expected count. The tests cover pinned ordering, a refresh that
 * fetches nothing new, the extra rows an administrator sees, and a connection failure. The helpers
 * read the list, its member emails in order, and whether loading has stopped.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsDetailsTest extends ServerTest {

    /** Opens the group as GroupAdapter's Details button does. */
    private GroupsDetails open(String email, String role, String id, String title) {
        // The email, role and church_domain must be in the preferences before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).putString("user_role", role)
                .putString("church_domain", "hogathiriver").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupsDetails.class)
                .putExtra("title", title).putExtra("description", "").putExtra("cid", 101).putExtra("id", id);
        return Robolectric.buildActivity(GroupsDetails.class, intent).setup().get();
    }

    private static ListView list(GroupsDetails details) {
        return (ListView) details.findViewById(R.id.clist);
    }

    private static List<String> emails(GroupsDetails details) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(details).getCount(); i++) {
            // getItemAtPosition returns the Member behind each row, and its mail is read.
            out.add(((Member) list(details).getItemAtPosition(i)).getMail());
        }
        return out;
    }

    private static boolean loaded(GroupsDetails details) {
        // The layout stops refreshing once a load ends, with or without data.
        return !((SwipeRefreshLayout) details.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    @Test
    public void listsTheGroupsMembersPinnedFirstAndOpensAProfile() throws Exception {
        GroupsDetails details = open("member.one@mail.example", "0", "1", "Youth Fellowship");
        // The title is the group name in upper case, followed by the member count.
        waitFor(() -> list(details).getCount() == 5);
        assertEquals("YOUTH FELLOWSHIP (5)",
                ((TextView) details.findViewById(R.id.action_bar_title)).getText().toString());
        // The first two emails are fixed at the top, ahead of the rest.
        assertEquals(Arrays.asList("support@app.example", "owner@mail.example", "member.one@mail.example",
                "james.mwangi@mail.example", "david.kariuki@mail.example"), emails(details));

        // Row 3 is james.mwangi, whose email is passed on to the profile screen.
        shadowOf(list(details)).performItemClick(3);
        Intent profile = shadowOf(details).getNextStartedActivity();
        assertEquals(DetailedProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("james.mwangi@mail.example", profile.getStringExtra("user_email"));
    }

    @Test
    public void refreshAsksForThePageAfterTheLastRank() throws Exception {
        GroupsDetails details = open("member.one@mail.example", "0", "1", "Youth Fellowship");
        waitFor(() -> list(details).getCount() == 5);
        // Calling onRefresh directly does what a swipe would.
        details.onRefresh();
        waitFor(() -> loaded(details));
        // The first page was the whole group: the next one is empty and adds nothing.
        assertEquals(5, list(details).getCount());
    }

    @Test
    public void administratorsAlsoSeeInactiveMembersAndTheirOwnRowComesFirst() throws Exception {
        // A member sees three rows in this group.
        GroupsDetails member = open("member.one@mail.example", "0", "2", "Women Guild");
        waitFor(() -> list(member).getCount() > 0);
        assertEquals(Arrays.asList("admin@church.example", "admin@ministry.example", "lucy.muthoni@mail.example"),
                emails(member));

        GroupsDetails admin = open("admin@ministry.example", "1", "2", "Women Guild");
        waitFor(() -> list(admin).getCount() > 0);
        // The administrator sees a fourth row, esther.wambui, and their own row moves to the top.
        assertEquals(Arrays.asList("admin@ministry.example", "admin@church.example", "esther.wambui@mail.example",
                "lucy.muthoni@mail.example"), emails(admin));
        assertEquals("WOMEN GUILD (4)", ((TextView) admin.findViewById(R.id.action_bar_title)).getText().toString());
    }

    @Test
    public void aConnectionErrorIsToldAndLeavesTheListEmpty() throws Exception {
        stopServer();
        GroupsDetails details = open("member.one@mail.example", "0", "1", "Youth Fellowship");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the toast text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1Connection error.Could not load data"));
        // Loading counts as finished even after the failure, and the list stays empty.
        assertTrue(loaded(details));
        assertEquals(0, list(details).getCount());
    }
}
