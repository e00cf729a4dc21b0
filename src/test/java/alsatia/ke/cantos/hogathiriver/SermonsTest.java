/*
 * Checks the two tabs of Sermons, one listing sermons fetched from the server and one listing
 * files under ChurchApp/Preachings on external storage, and then the player for one file. The
 * first test follows a downloaded file into MyMediaPlayer and plays and pauses it. The second
 * covers a failed fetch, file names without "~" or ".", and leaving the screen before a fetch
 * ends. It also covers readableFileSize.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SermonsTest extends ServerTest {

    static ListView tab(Sermons sermons, Class<?> page) {
        // Pages are found by fragment class rather than position, and the list is each page's
        // clist view; null means no attached page of that class.
        for (Fragment f : sermons.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return (ListView) f.getView().findViewById(R.id.clist);
        }
        return null;
    }

    static File file(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "ChurchApp/Preachings/" + name);
        f.getParentFile().mkdirs();
        // The file holds size zero bytes; only its name and length matter to the list.
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    @Test
    public void listsOnlineAndDownloadedSermonsAndPlaysOne() throws Exception {
        File mp3 = file("Walking by Faith~Rev Paul.mp3", 2048);
        // ShadowMediaPlayer is told the file lasts 60000 ms with no preparation delay, so the
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Sermons sermons = Robolectric.buildActivity(Sermons.class, fromDashBoard(4, Sermons.class)).setup().get();
        assertEquals(2, ((TabLayout) sermons.findViewById(R.id.tabs)).getTabCount());

        ListView online = tab(sermons, OnlinePreaching.class);
        // The online page fills only when the fetch returns, hence the wait for its three rows.
        waitFor(() -> online.getAdapter().getCount() == 3);
        View row = online.getAdapter().getView(0, null, online);
        assertEquals("Walking by Faith|Rev. Paul Mwangi|2024-03-03|120 Streams|45 Downloads|30 Likes",
                text(row, R.id.title) + "|" + text(row, R.id.preacher) + "|" + text(row, R.id.date) + "|"
                        + text(row, R.id.streams) + "|" + text(row, R.id.downloads) + "|" + text(row, R.id.likes));

        ListView downloaded = tab(sermons, DownloadedSermons.class);
        assertEquals(1, downloaded.getAdapter().getCount());
        row = downloaded.getAdapter().getView(0, null, downloaded);
        assertEquals(mp3.getName(), text(row, R.id.name));
        // 2048 bytes show as "2 KB", then, on a new line, the file's modified time in "E,
        // dd-MM-yyyy HH:mm".
        assertEquals("2 KB\n" + new SimpleDateFormat("E, dd-MM-yyyy HH:mm").format(new Date(mp3.lastModified())),
                text(row, R.id.desc));
        downloaded.performItemClick(row, 0, 0);
        Intent intent = shadowOf(sermons).getNextStartedActivity();
        // Tapping a downloaded file starts an activity with the file's full path as "song".
        assertEquals(mp3.toString(), intent.getStringExtra("song"));

        MyMediaPlayer player = Robolectric.buildActivity(MyMediaPlayer.class, intent).setup().get();
        // The player splits the base name at "~": "Walking by Faith" is the song and "Rev Paul"
        // the author.
        assertEquals("Walking by Faith", text(player.getWindow().getDecorView(), R.id.song));
        assertEquals("Rev Paul", text(player.getWindow().getDecorView(), R.id.author));
        player.findViewById(R.id.play).performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        player.findViewById(R.id.pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void failedFetchAndOddFileNames() throws Exception {
        stopServer();
        File plain = file("Sunday Service.mp3", 0);
        file("README", 10);
        Sermons sermons = Robolectric.setupActivity(Sermons.class);
        // With the server stopped the fetch ends in this toast and the online page stays empty.
        waitFor(() -> "Failed to fetch Preachings!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, tab(sermons, OnlinePreaching.class).getAdapter().getCount());

        ListView downloaded = tab(sermons, DownloadedSermons.class);
        // Both files are listed, "README" included, so the page does not filter by extension.
        assertEquals(2, downloaded.getAdapter().getCount());
        for (int i = 0; i < downloaded.getAdapter().getCount(); i++) {
            View row = downloaded.getAdapter().getView(i, null, downloaded);
            downloaded.performItemClick(row, i, i);
            Intent intent = shadowOf(sermons).getNextStartedActivity();
            if (text(row, R.id.name).equals("README")) {
                // A name with no "." can't be played: a toast, and no player.
                assertNull(intent);
                // The latest toast comes from the README tap, not from the earlier fetch failure.
                assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Failed"));
            } else {
                // Without "~" the author is the whole base name; an empty file's size is "0".
                assertEquals(plain.getName(), text(row, R.id.name));
                assertTrue(text(row, R.id.desc).startsWith("0\n"));
                assertEquals("Sunday Service", intent.getStringExtra("author"));
            }
        }
        // leaving before a failed fetch ends is quiet
        List<Runnable> held = new ArrayList<>();
        // AsyncTasks are held instead of run, so the third Sermons' fetch can't finish until the
        // activity is destroyed; running them afterwards must bring no toast.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<Sermons> left = Robolectric.buildActivity(Sermons.class).setup();
        left.pause().stop().destroy();
        ShadowToast.reset();
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        DownloadedSermons d = new DownloadedSermons();
        // 1023 stays in bytes with a grouping comma, 1572864 is 1.5 × 1048576 and so "1.5 MB", and
        // 2^30 is exactly "1 GB".
        assertEquals("1,023 B|1.5 MB|1 GB", d.readableFileSize(1023) + "|" + d.readableFileSize(1572864)
                + "|" + d.readableFileSize(1L << 30));
    }
}
