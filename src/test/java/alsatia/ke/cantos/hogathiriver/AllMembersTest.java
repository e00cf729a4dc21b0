/*
 * Checks AllMembers for the two roles that signIn writes. Role "1" sees every member with an
 * active or inactive icon, loads more members on refresh, searches, and opens DetailedProfile.
 * Role "0" sees only active members, with the icon hidden and a different order. The action bar
 * title "Members (n)" shows how many were loaded, and the tests wait on it because rows arrive
 * from the server asynchronously.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllMembersTest extends ServerTest {

    @Test
    public void pagesSearchesAndOpensProfilesForAnAdministrator() throws Exception {
        signIn("admin@church.example", "1");
        final AllMembers activity = Robolectric.setupActivity(AllMembers.class);
        final ListView list = activity.findViewById(R.id.clist);
        // The first load gives 10 members; onRefresh appends more, making 12, with the new ones at
        // positions 10 and 11.
        waitFor(() -> title(activity).equals("Members (10)"));
        assertEquals("Mary Njeri, John Kamau, Grace Wanjiru, Peter Otieno, App Support, Ruth Achieng, "
                + "James Mwangi, Esther Wambui, David Kariuki, Lucy Muthoni", names(list));
        // act marks the active row 0 and deact the inactive row 5, Ruth Achieng, who is missing
        // from the member's view.
        assertEquals(R.drawable.act, icon(list, 0));
        assertEquals(R.drawable.deact, icon(list, 5));

        activity.onRefresh();
        waitFor(() -> title(activity).equals("Members (12)"));
        assertEquals("Samuel Kiprop", name(list, 10));
        assertEquals("Faith Nyambura", name(list, 11));

        ((EditText) activity.findViewById(R.id.search)).setText("ja");
        // Typing alone narrows the list, with no button press; "ja" leaves one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Clicking the row view itself, not the list item, opens DetailedProfile with the member's
        // email as the user_email extra.
        list.getAdapter().getView(0, null, list).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailedProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("james.mwangi@mail.example", profile.getStringExtra("user_email"));
    }

    @Test
    public void membersSeeOnlyActiveMembersWithoutIcons() throws Exception {
        signIn("owner@mail.example", "0");
        final AllMembers activity = Robolectric.setupActivity(AllMembers.class);
        ListView list = activity.findViewById(R.id.clist);
        // A member sees 8 names in a different order: Ruth Achieng and Esther Wambui are absent.
        waitFor(() -> title(activity).equals("Members (8)"));
        assertEquals("Peter Otieno, Mary Njeri, John Kamau, Grace Wanjiru, App Support, James Mwangi, "
                + "David Kariuki, Lucy Muthoni", names(list));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.active).getVisibility());
    }

    static void signIn(String email, String role) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).putString("user_role", role).commit();
    }

    static String title(AllMembers activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString();
    }

    static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The first name gets no separator, so the result is comma-joined; an empty list gives
            // "".
            sb.append(i == 0 ? "" : ", ").append(name(list, i));
        }
        return sb.toString();
    }

    /**
     * Builds a fresh row for position i and reads its icon's source resource. The icon must have a
     * drawable, so this is used only on administrator rows.
     */
    static int icon(ListView list, int i) {
        ImageView active = list.getAdapter().getView(i, null, list).findViewById(R.id.active);
        return shadowOf(active.getDrawable()).getCreatedFromResId();
    }
}
