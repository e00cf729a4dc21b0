/*
 * Checks the usage chart screen. It is opened from the administration menu with the email "all"
 * and fills its bar chart from the server's reply. Once loaded, the chart is shown and the loading
 * view is gone. The chart is then laid out and drawn onto a bitmap canvas, whose recorded text and
 * rectangles reveal the values and labels. A second test stops the server first and expects an
 * error message in place of the chart.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends ServerTest {

    @Test
    public void chartsEveryonesModuleUseFromAdministration() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", "admin@church.example").putString("user_role", "1").commit();
        Administration administration = Robolectric.setupActivity(Administration.class);
        ListView menu = administration.findViewById(R.id.olist);
        // Menu row 7 opens the usage chart for everyone, as the "all" email extra checked below
        // shows.
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        Intent opened = shadowOf(administration).getNextStartedActivity();
        assertEquals("all", opened.getStringExtra("email"));
        Data activity = Robolectric.buildActivity(Data.class, opened).setup().get();
        final BarChart chart = activity.findViewById(R.id.bar_chart);
        // The chart becomes visible only once its data has arrived, so visibility serves as the
        // load signal.
        waitFor(() -> chart.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        // Advancing the main looper lets the bar animation finish before drawing, so the bars are
        // drawn at full height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the bars grow in
        // Without an explicit layout the chart has no size, and drawing would produce nothing to
        // inspect.
        chart.layout(0, 0, 1400, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1400, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // The shadow canvas keeps a history of every text and rectangle drawn on it.
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        // Fourteen rectangles, as many as the fourteen module labels below.
        assertEquals(14, drawn.getRectPaintHistoryCount());
        // The fourteen value texts are drawn first, then the fourteen labels.
        assertEquals(Arrays.asList("1", "3", "4", "6", "0", "0", "2", "0", "0", "0", "0", "0", "0", "2",
                "Church Info", "Alerts", "Events", "Profiles", "Bible", "Mp3 Sermons", "S.Notes",
                "Testimony", "Groups", "Prayers", "Giving", "S.Media", "Study Plan", "Contacts"), texts);
    }

    @Test
    public void saysSoWhenTheReplyCannotBeRead() throws Exception {
        // The server is stopped before launch, so the chart request fails.
        stopServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Data.class).putExtra("email", "member.one@mail.example");
        Data activity = Robolectric.buildActivity(Data.class, intent).setup().get();
        final TextView load = activity.findViewById(R.id.loading);
        // Polls until the error text appears. The chart stays hidden after a failed load.
        waitFor(() -> load.getText().toString().equals("Error Occured Chart Data Could Not Load."));
        assertEquals(View.GONE, activity.findViewById(R.id.bar_chart).getVisibility());
    }
}
