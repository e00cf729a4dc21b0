package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import churchserver.ChurchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the church server's stand-in on the port that R.string.server names, from its seed for
 * each test, and waits for the app's background work (Volley, AsyncTask) while running the main
 * looper.
 */
public abstract class ServerTest {

    @Before
    public void startServer() {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server);
        ChurchServer.start(Uri.parse(server).getPort()).reset();
    }

    /** Taps DashBoard's row and checks that it opens screen, with the intent it starts. */
    static Intent fromDashBoard(int row, Class<?> screen) {
        DashBoard dash = Robolectric.setupActivity(DashBoard.class);
        ((ListView) dash.findViewById(R.id.olist)).performItemClick(null, row, row);
        Intent intent = shadowOf(dash).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void stopServer() {
        ChurchServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server)).getPort()).stop();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each text under v with the number of lines it is broken into, once laid out. */
    static String lines(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + ":" + ((TextView) v).getLineCount() + " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(lines(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }
}
