package alsatia.ke.cantos.hogathiriver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends ServerTest {

    Application app;
    NotesDbAdapter db;

    @Before
    public void openDb() {
        app = RuntimeEnvironment.getApplication();
        db = new NotesDbAdapter(app);
        db.open();
    }

    void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkComingBackStartsSync() {
        network(false);
        assertNull(shadowOf(app).getNextStartedService());
        network(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Sync.class.getName(), started.getComponent().getClassName());
    }

    Sync sync() {
        return Robolectric.buildService(Sync.class).create().startCommand(0, 1).get();
    }

    @Test
    public void syncBacksUpUnbackedNotes() throws Exception {
        app.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit().putString("user_email", NotesTest.USER).commit();
        db.createNote("Hope", "Anchor", "Rev. A", "First body", "Hall", "1/2/2024", "", 0);
        db.createNote("Hope", "Harbour", "Rev. B", "Second body", "Hall", "2/2/2024", "2/2/2024", 0);
        Sync sync = sync();
        waitFor(() -> shadowOf(sync).isStoppedBySelf());
        assertEquals(0, db.toBackup());
        String saved = NotesTest.serverNotes(NotesTest.USER);
        assertTrue(saved, saved.contains("\"sermorn\":\"Anchor\"") && saved.contains("\"body\":\"Second body\""));
    }

    @Test
    public void syncLeavesRefusedNotesUnbacked() throws Exception {
        db.createNote("Hope", "Anchor", "Rev. A", "First body", "Hall", "1/2/2024", "", 0);
        Sync sync = sync();
        waitFor(() -> shadowOf(sync).isStoppedBySelf());
        assertEquals(1, db.toBackup());
    }
}
