/*
 * Checks the giving screen. Opened from dashboard row 7, it loads three payment options, each with
 * a name, a description and a logo loaded by Picasso. When the server is stopped, it shows a
 * connection toast and the empty view instead.
 */
package alsatia.ke.cantos.hogathiriver;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GivingTest extends ServerTest {

    @Test
    public void listsPaymentOptionsWithLogos() throws Exception {
        Giving giving = Robolectric.buildActivity(Giving.class, fromDashBoard(7, Giving.class)).setup().get();
        ListView list = (ListView) giving.findViewById(R.id.clist);
        // Polls until the three options have been loaded.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 2 is the card option.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("CARD", text(row, R.id.artist));
        assertEquals("Pay by card at the church office", text(row, R.id.title));
        ImageView logo = (ImageView) row.findViewById(R.id.list_image);
        // Picasso hands its results over in batches 200 ms apart: let the clock run.
        waitFor(() -> {
            // The clock is advanced inside the polled condition, so each retry lets another batch
            // through until the logo is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return logo.getDrawable() != null;
        });
    }

    @Test
    public void connectionErrorShowsToastAndEmptyList() throws Exception {
        stopServer();
        Giving giving = Robolectric.setupActivity(Giving.class);
        // The progress bar is hidden once loading ends, whether it succeeded or failed.
        waitFor(() -> giving.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // Only the start of the toast text is compared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Connection error.Could not load data"));
        assertEquals(View.VISIBLE, giving.findViewById(R.id.empty).getVisibility());
    }
}
