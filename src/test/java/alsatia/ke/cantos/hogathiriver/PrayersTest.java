/*
 * Tests the Prayers screen: requests and comments are loaded from the test server into the
 * activity's adapter and commentAdapter fields. Praying for a request records it on the server,
 * tells the user whom was alerted, and disables that request's button. Search filters the
 * requests, and tapping an avatar opens the poster's photo dialog. A failed prayer offers a retry
 * on the negative button. Dialog text and server records are read through helpers from
 * AdministrationTest.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest extends ServerTest {

    /**
     * The email is committed before the activity starts. The helper returns only after both
     * adapters exist and the main looper has run what it posted, so rows can be built at once.
     */
    private Prayers open(String email) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).commit();
        final Prayers p = Robolectric.setupActivity(Prayers.class);
        waitFor(() -> p.adapter != null && p.commentAdapter != null);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private static View row(Prayers p, int position) {
        // Builds a fresh row from the current adapter data, without attaching it to the list.
        return p.adapter.getView(position, null, p.prayerList);
    }

    @Test
    public void listsRequestsAndCommentsAndPraysForOne() throws Exception {
        Prayers p = open("admin@church.example");
        assertEquals(3, p.adapter.getCount());
        // Row 1 shows its title upper-cased and the poster's name after a "~".
        assertEquals("HEALING", text(row(p, 1), R.id.title));
        assertEquals("~Lucy Muthoni", text(row(p, 1), R.id.user));
        assertEquals(3, p.commentAdapter.getCount());
        assertEquals("We are standing with you in prayer.", text(p.commentAdapter.getView(0, null, p.commentList), R.id.testimony));

        row(p, 1).findViewById(R.id.pray).performClick();
        waitFor(() -> "We alerted Lucy Muthoni that you prayed".equals(AdministrationTest.alertMessage()));
        // The latest "prayed" record names request "2" and the signed-in email as "by".
        List<Map<String, String>> prayed = AdministrationTest.server("prayed");
        assertEquals("2", prayed.get(prayed.size() - 1).get("prayer"));
        assertEquals("admin@church.example", prayed.get(prayed.size() - 1).get("by"));
        // Ok leaves that request's button, and only that one, disabled
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(row(p, 1).findViewById(R.id.pray).isEnabled());
        assertTrue(row(p, 0).findViewById(R.id.pray).isEnabled() && row(p, 2).findViewById(R.id.pray).isEnabled());
    }

    @Test
    public void searchFiltersRequestsAndAvatarOpensPhoto() throws Exception {
        final Prayers p = open("admin@church.example");
        // The upper-case query "HOSPITAL" leaves one request, the HEALING one.
        p.search.setText("HOSPITAL");
        waitFor(() -> p.adapter.getCount() == 1);
        assertEquals("HEALING", text(row(p, 0), R.id.title));

        row(p, 0).findViewById(R.id.user_image).performClick();
        assertEquals("Lucy Muthoni", text(ShadowDialog.getLatestDialog().findViewById(R.id.name), R.id.name));

        p.search.setText("no such words");
        waitFor(() -> p.adapter.getCount() == 0);
        p.search.setText("");
        waitFor(() -> p.adapter.getCount() == 3);
        // The comment filter is driven through its adapter directly, and an unmatched query
        // empties it.
        p.commentAdapter.getFilter().filter("no such words");
        waitFor(() -> p.commentAdapter.getCount() == 0);
    }

    @Test
    public void failedPrayerOffersRetryWithOk() throws Exception {
        // With an empty email the prayer fails with title "Submission failed!" and message "Retry
        // later".
        Prayers p = open("");
        row(p, 2).findViewById(R.id.pray).performClick();
        waitFor(() -> "Retry later".equals(AdministrationTest.alertMessage()));
        assertEquals("Submission failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // The email is set before Ok is pressed, so the retry sends as a known user and this time
        // succeeds for John Kamau's request.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", "owner@mail.example").commit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "We alerted John Kamau that you prayed".equals(AdministrationTest.alertMessage()));
    }
}
