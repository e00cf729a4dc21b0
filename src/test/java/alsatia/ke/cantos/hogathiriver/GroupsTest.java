/*
 * Runs the Groups screen under Robolectric against the test server, reaching it the way a user
 * does: DashBoard's list is clicked and the started intent is replayed. Each test seeds the
 * signed-in email and church domain first, then checks the group count and title, search
 * filtering, how a row is laid out, the join flow and the details intent. join() runs one full
 * join: it confirms the dialog, skips the request's progress dialog and returns the outcome as
 * "title: message". Join requests persist on the server within a test, so a second join of the
 * same group gets a different answer.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends ServerTest {

    /**
     * Preferences are committed synchronously before DashBoard starts, so both activities read
     * this email and domain when they are created. Position 6 is the seventh DashBoard entry,
     * which must start Groups. Groups is built from that started intent, so it gets whatever
     * extras DashBoard put in.
     */
    private Groups open(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).putString("church_domain", "hogathiriver").commit();
        DashBoard dash = Robolectric.setupActivity(DashBoard.class);
        shadowOf((ListView) dash.findViewById(R.id.olist)).performItemClick(6);
        return Robolectric.buildActivity(Groups.class, shadowOf(dash).getNextStartedActivity()).setup().get();
    }

    private static ListView list(Groups groups) {
        return (ListView) groups.findViewById(R.id.clist);
    }

    /**
     * With a null convertView the adapter inflates a fresh row from its current data, so every
     * call sees the latest filter state. The row is not attached to the list, so clicks on it only
     * run its own listeners.
     */
    private static View row(Groups groups, int position) {
        return list(groups).getAdapter().getView(position, null, list(groups));
    }

    /**
     * Clicks the join button of the row at position, accepts the confirmation and returns the
     * answer. For a first request this is "Success: Thank you. Your request to join the group will
     * be confirmed shortly.".
     */
    private static String join(Groups groups, int position) throws Exception {
        // Clears recorded dialogs so getLatestAlertDialog can only return dialogs raised by this
        // join.
        ShadowAlertDialog.reset();
        row(groups, position).findViewById(R.id.jgroup).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog of the request comes first; the outcome follows it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog outcome = ShadowAlertDialog.getLatestAlertDialog();
        // Title and message are CharSequences; string concatenation turns them into text.
        return shadowOf(outcome).getTitle() + ": " + shadowOf(outcome).getMessage();
    }

    @Test
    public void listsGroupsJoinsOneAndOpensItsDetails() throws Exception {
        Groups groups = open("samuel.kiprop@mail.example");
        // The adapter is only set once the group list has loaded, so counting before this would
        // fail.
        waitFor(() -> list(groups).getAdapter() != null);
        assertEquals(3, list(groups).getCount());
        assertEquals("Groups (3)", ((TextView) groups.findViewById(R.id.action_bar_title)).getText().toString());

        ((EditText) groups.findViewById(R.id.search)).setText("women");
        waitFor(() -> list(groups).getCount() == 1);
        assertEquals("WOMEN GUILD", ((TextView) row(groups, 0).findViewById(R.id.name)).getText().toString());

        // This first confirmation is declined, and the main looper is idled so the dismissal
        // finishes before the next click.
        row(groups, 0).findViewById(R.id.jgroup).performClick();
        assertEquals("Proceed to Join Women Guild group?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel sent nothing, so the join that follows is the first request.
        assertEquals("Success: Thank you. Your request to join the group will be confirmed shortly.", join(groups, 0));

        // The row's group view starts GroupsDetails. The id travels as the string "2" while cid is
        // an int, so the two are read with different getters.
        row(groups, 0).findViewById(R.id.group).performClick();
        Intent details = shadowOf(groups).getNextStartedActivity();
        assertEquals(GroupsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Women Guild", details.getStringExtra("title"));
        assertEquals("2", details.getStringExtra("id"));
        assertEquals(102, details.getIntExtra("cid", 0));
        assertEquals("Women of the church in prayer and service.", details.getStringExtra("description"));

        // a join that cannot reach the server is not told as the earlier success
        stopServer();
        row(groups, 0).findViewById(R.id.jgroup).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition holds only when the latest dialog is the request's dismissed
        // ProgressDialog, so no outcome dialog was created after it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void joinTellsAlreadyRequestedAndFailure() throws Exception {
        Groups member = open("member.one@mail.example");
        waitFor(() -> list(member).getCount() == 3);
        // Youth Fellowship already holds this member; Praise Team takes the request once.
        assertEquals("Information: You had already requested to join this group.", join(member, 0));
        assertEquals("Success: Thank you. Your request to join the group will be confirmed shortly.", join(member, 2));
        assertEquals("Information: You had already requested to join this group.", join(member, 2));

        // An email the server does not know makes the same join call come back as a failure.
        Groups stranger = open("nobody@mail.example");
        waitFor(() -> list(stranger).getCount() == 3);
        assertEquals("Failed: Kindly Retry.!", join(stranger, 1));
    }

    @Test
    public void searchMatchesAnyPartOfTheNameAndEmptyBringsAllBack() throws Exception {
        Groups groups = open("member.one@mail.example");
        waitFor(() -> list(groups).getAdapter() != null);
        EditText search = (EditText) groups.findViewById(R.id.search);
        search.setText("TEAM");
        waitFor(() -> list(groups).getCount() == 1);
        assertEquals("PRAISE TEAM", ((TextView) row(groups, 0).findViewById(R.id.name)).getText().toString());
        search.setText("o");
        waitFor(() -> list(groups).getCount() == 2);
        search.setText("choir");
        // Here the count is read from the adapter itself; with no match it drops to 0.
        waitFor(() -> list(groups).getAdapter().getCount() == 0);
        search.setText("");
        waitFor(() -> list(groups).getCount() == 3);
    }

    @Test
    public void rowHidesMissingTextAndShowsCreationInLocalTime() throws Exception {
        // The default zone is global to the JVM. It is pinned to UTC so the creation time renders
        // as a fixed 15:00, and it is restored in finally so later tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Groups groups = open("member.one@mail.example");
            waitFor(() -> list(groups).getCount() == 3);
            View youth = row(groups, 0), women = row(groups, 1), praise = row(groups, 2);
            assertEquals("5 Members", ((TextView) youth.findViewById(R.id.members)).getText().toString());
            // The date is written day first and then month: "01-05-2019" is 1 May 2019, a
            // Wednesday, hence "Wed".
            assertEquals("Created on Wed, 01-05-2019 15:00", ((TextView) youth.findViewById(R.id.time)).getText().toString());
            assertEquals(View.VISIBLE, youth.findViewById(R.id.group_image).getVisibility());
            // Each row hides the parts its group lacks. Women Guild has no verse and no image, and
            // Praise Team has no description, which hides those views as GONE rather than leaving
            // them blank.
            assertEquals(View.GONE, women.findViewById(R.id.verse).getVisibility());
            assertEquals(View.GONE, women.findViewById(R.id.group_image).getVisibility());
            assertEquals(View.VISIBLE, women.findViewById(R.id.description).getVisibility());
            assertEquals(View.GONE, praise.findViewById(R.id.description).getVisibility());
            assertEquals("Sing to the Lord a new song. Psalm 96:1",
                    ((TextView) praise.findViewById(R.id.verse)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
