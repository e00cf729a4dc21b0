/*
 * Checks ChurchDetails, a screen of four tabs. WELCOME and MISSION show HTML string resources as
 * text, LEADERS shows leaders with their photos, and PROGRAMS shows program details, both lists
 * fetched from the server. It also checks that fetches finishing after the activity is destroyed
 * show no toast, and, with native graphics, that each tab title fits on one line. The static
 * helpers find a fragment by class among those the support FragmentManager holds, then read its
 * text or its list.
 */
package alsatia.ke.cantos.hogathiriver;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChurchDetailsTest extends ServerTest {

    @Test
    public void showsWelcomeMissionLeadersAndPrograms() throws Exception {
        ChurchDetails activity = Robolectric.setupActivity(ChurchDetails.class);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"WELCOME", "MISSION", "PROGRAMS", "LEADERS"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The page shows Html.fromHtml of the resource; comparing with toString leaves out the
        // spans.
        assertEquals(Html.fromHtml(activity.getString(R.string.about)).toString(), text(page(activity, About.class)));
        assertEquals(Html.fromHtml(activity.getString(R.string.mission)).toString(), text(page(activity, Mission.class)));

        // straight to LEADERS: the leaders' and the programs' pages are made together
        tabs.getTabAt(3).select();
        final ListView leaders = list(activity, Leaders.class);
        final ListView programs = list(activity, Programs.class);
        // Both lists are looked up right after LEADERS is selected, so both fragments already
        // exist; the wait covers the server fetch.
        waitFor(() -> leaders.getAdapter().getCount() == 3 && programs.getAdapter() != null);
        assertTrue(leaders.getAdapter() instanceof LeadersAdapter);
        View row = leaders.getAdapter().getView(0, null, leaders);
        assertEquals("Rev. Paul Mwangi", ((TextView) row.findViewById(R.id.lname)).getText().toString());
        assertEquals("Senior Pastor", ((TextView) row.findViewById(R.id.position)).getText().toString());
        final ImageView photo = row.findViewById(R.id.image);
        final ImageView none = leaders.getAdapter().getView(2, null, leaders).findViewById(R.id.image);
        // Photos load asynchronously. Row 2, a leader without a photo, gets R.drawable.blank,
        // identified through its bitmap's source resource; row 0 must get some other image.
        waitFor(() -> photo.getDrawable() != null && none.getDrawable() != null);
        assertEquals(R.drawable.blank, shadowOf(((BitmapDrawable) none.getDrawable()).getBitmap()).getCreatedFromResId());
        assertNotEquals(R.drawable.blank, shadowOf(((BitmapDrawable) photo.getDrawable()).getBitmap()).getCreatedFromResId());

        tabs.getTabAt(2).select();
        ListAdapter adapter = programs.getAdapter();
        assertTrue(adapter instanceof ProgramAdapter);
        assertEquals(3, adapter.getCount());
        row = adapter.getView(1, null, programs);
        assertEquals("Bible Study", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Venue: Fellowship Hall", ((TextView) row.findViewById(R.id.venue)).getText().toString());
        assertEquals("From 08-01-2025 to 31-12-2025", ((TextView) row.findViewById(R.id.date)).getText().toString());
        // Idling the main looper for a second runs posted work first. performItemClick then
        // returns true only if a click listener handled the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(programs.performItemClick(programs.getChildAt(0), 0, 0));
    }

    @Test
    public void leavingBeforeFailedFetchesEndIsQuiet() {
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are queued into held instead of run, so their work happens only after
        // destroy. With the server stopped they fail, and no toast may follow.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        stopServer();
        ActivityController<ChurchDetails> c = Robolectric.buildActivity(ChurchDetails.class).setup();
        ((TabLayout) c.get().findViewById(R.id.tabs)).getTabAt(3).select();
        c.pause().stop().destroy();
        // Running the held tasks after destroy and then idling delivers their failures to a
        // destroyed activity.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabTitlesAreNotBrokenOnANarrowScreen() {
        ChurchDetails activity = Robolectric.setupActivity(ChurchDetails.class);
        // Each tab title is expected once, followed by a line count of 1.
        assertEquals("WELCOME:1 MISSION:1 PROGRAMS:1 LEADERS:1 ", lines(activity.findViewById(R.id.tabs)));
    }

    static Fragment page(ChurchDetails activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test with the class name when no fragment of that type is attached.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static String text(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.textView)).getText().toString();
    }

    static ListView list(ChurchDetails activity, Class<? extends Fragment> type) {
        // Leaders and Programs both use R.id.clist, so the page is found first to keep the two
        // lists apart.
        return page(activity, type).getView().findViewById(R.id.clist);
    }
}
