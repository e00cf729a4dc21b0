/*
 * Drives the contact screen against the test server: its list rows dial a number, show an address
 * alert, open a map, and open a form that is posted to the server. The two helpers are shared by
 * both tests. submit opens and fills the form. latestAlert turns the newest alert into one
 * "title|message" string, so each outcome is checked with a single comparison. Replies arrive
 * asynchronously, so outcomes are polled with waitFor.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest extends ServerTest {

    /** Opens the contact form (row 3), types the message and submits it. */
    static void submit(ContactUs contact, String message) {
        ((ListView) contact.findViewById(R.id.olist)).performItemClick(null, 3, 3);
        // The row click has just shown the form, so the newest dialog is that form. Its fields
        // must be filled before submit is pressed.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ttitle)).setText("Parking");
        ((EditText) form.findViewById(R.id.description)).setText(message);
        // The click only starts the post. Callers must poll for its outcome.
        form.findViewById(R.id.submit).performClick();
    }

    static String latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert has been shown, so callers can compare strings
        // without a null check. A "Success" title with its message gives "Success|You message has
        // been submitted".
        return d == null ? "" : shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage();
    }

    @Test
    public void dialsShowsAddressOpensMapAndPostsContactForm() throws Exception {
        // The signed-in email is written to the preferences before the activity is built, so it is
        // in place when the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", "member.one@mail.example").commit();
        // The screen is started with the intent built for dashboard row 9, which is the "Contact
        // us" row in the dashboard list.
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, fromDashBoard(9, ContactUs.class)).setup().get();
        ListView rows = (ListView) contact.findViewById(R.id.olist);
        rows.performItemClick(null, 0, 0);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        // Action and data are joined into one string, so a single assertion checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+254700000000", dial.getAction() + " " + dial.getDataString());
        rows.performItemClick(null, 1, 1);
        // The address message spans several lines. Only its first line, joined to the title, is
        // compared.
        assertEquals("Address|Example Fellowship,", latestAlert().split("\n")[0]);
        rows.performItemClick(null, 2, 2);
        Intent map = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " geo", map.getAction() + " " + map.getData().getScheme());

        submit(contact, "Please add more parking space.");
        waitFor(() -> latestAlert().equals("Success|You message has been submitted"));

        // with the server gone, the last reply is not taken for a new one: no dialog follows the progress
        stopServer();
        submit(contact, "Please add a ramp too.");
        // Waiting until the progress dialog hides means the request has finished, whatever its
        // outcome.
        waitFor(() -> !contact.mProgressDialog.isShowing());
        // ProgressDialog is an AlertDialog. If it is still the newest alert, no result alert
        // followed it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }

    @Test
    public void contactFormRefusesBriefMessageAndShowsServerRefusal() throws Exception {
        // Started without the dashboard intent or a stored email.
        ContactUs contact = Robolectric.setupActivity(ContactUs.class);
        submit(contact, "12345");
        // The refusal alert has no title, so the joined string starts with "|". The five-character
        // "12345" is refused before anything is sent.
        assertEquals("|Message should be not be that brief.", latestAlert());
        // Six spaces pass the length check but are sent trimmed, so the server refuses them.
        submit(contact, "      ");
        waitFor(() -> latestAlert().equals("Submission failed!|Retry later"));
    }
}
