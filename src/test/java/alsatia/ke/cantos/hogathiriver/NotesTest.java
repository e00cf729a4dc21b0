/*
 * Drives the Notes list against both the local notes table and the test server. Every test signs
 * in as USER, whose email is the username the server keys notes by. The tests cover starting a new
 * note from the floating button and refreshing the list when the editor returns, the banner that
 * counts and uploads unbacked notes, the backup menu when the server refuses or nothing is left,
 * and a restore that does not duplicate notes. listed() reads the list's cursor rows and
 * serverNotes() fetches what the server holds for a user.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest extends ServerTest {

    static final String USER = "member.one@mail.example";
    NotesDbAdapter db;

    @Before
    public void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", USER).commit();
        db = new NotesDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    /**
     * Each adapter item is a Cursor positioned on its row; only the SERMON column is read, e.g.
     * "Anchor of the Soul;".
     */
    static String listed(Notes notes) {
        ListView lv = notes.findViewById(R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) lv.getAdapter().getItem(i);
            sb.append(c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.SERMON))).append(';');
        }
        return sb.toString();
    }

    /**
     * The URL is the app's server string plus the restore path for the user. "\\A" splits only at
     * the start of input, so next() returns the whole body.
     */
    static String serverNotes(String user) throws Exception {
        String server = RuntimeEnvironment.getApplication().getString(R.string.server);
        HttpURLConnection con = (HttpURLConnection) new URL(server + "hogathiriver/restorenotes.php?username=" + user).openConnection();
        try (InputStream in = con.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void writesNoteFromTheButton() throws Exception {
        DashBoard dash = Robolectric.setupActivity(DashBoard.class);
        // DashBoard's sixth entry, position 5, must start Notes.
        shadowOf((ListView) dash.findViewById(R.id.olist)).performItemClick(5);
        Notes notes = Robolectric.buildActivity(Notes.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        notes.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(NoteEdit.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class, started.intent).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.series)).setText("Hope");
        ((EditText) ask.findViewById(R.id.sermon)).setText("Anchor of the Soul");
        ((EditText) ask.findViewById(R.id.preacher)).setText("Rev. Paul Mwangi");
        ((EditText) ask.findViewById(R.id.venue)).setText("Main Sanctuary");
        ask.findViewById(R.id.submit).performClick();
        // Submitting closes the dialog and puts the sermon, upper-cased, in the editor's title.
        assertTrue(!ask.isShowing());
        assertEquals("ANCHOR OF THE SOUL", ((TextView) edit.get().findViewById(R.id.title)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.body)).setText("Hope holds fast.");
        // Destroying the editor saves the body before Notes receives its result.
        edit.pause().stop().destroy();

        // Even a RESULT_CANCELED result makes Notes reload, so the new note appears.
        shadowOf(notes).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Anchor of the Soul;", listed(notes));
        try (Cursor c = db.fetchAllNotes()) {
            c.moveToFirst();
            assertEquals("Rev. Paul Mwangi", c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.PREACHER)));
            assertEquals("Main Sanctuary", c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.VENUE)));
            assertEquals("Hope holds fast.", c.getString(c.getColumnIndexOrThrow(NotesDbAdapter.BODY)));
        }
    }

    @Test
    public void bannerBacksUpUnbackedNotes() throws Exception {
        // The last argument is the backed-up flag: two notes at 0 and one at 1 give the banner its
        // count of 2.
        db.createNote("Hope", "Anchor", "Rev. A", "First body", "Hall", "1/2/2024", "", 0);
        db.createNote("Hope", "Harbour", "Rev. B", "Second body", "Hall", "2/2/2024", "", 0);
        db.createNote("Old", "Kept", "Rev. C", "Old body", "Hall", "3/2/2024", "", 1);
        Notes notes = Robolectric.setupActivity(Notes.class);
        TextView banner = notes.findViewById(R.id.nback);
        assertEquals("Click here to backup 2 Unbacked Up Sermon(s)", banner.getText().toString());

        banner.performClick();
        // Backup is done when no note is left unbacked. Every progress dialog shown on the way
        // must also be dismissed.
        waitFor(() -> db.toBackup() == 0);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("a progress dialog stays up", !d.isShowing());
        }
        String saved = serverNotes(USER);
        // The server echoes the sermon under the key "sermorn". The note already flagged as backed
        // up ("Old body") must not have been sent.
        assertTrue(saved, saved.contains("\"sermorn\":\"Anchor\"") && saved.contains("Second body"));
        assertTrue(saved, !saved.contains("Old body"));
    }

    @Test
    public void backupMarksOnlyAcceptedAndSaysWhenNoneLeft() throws Exception {
        // With no signed-in user the server answers code 0: the note stays unbacked.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .remove("user_email").commit();
        long id = db.createNote("Hope", "Anchor", "Rev. A", "Body", "Hall", "1/2/2024", "", 0);
        Notes notes = Robolectric.setupActivity(Notes.class);
        shadowOf(notes).clickMenuItem(R.id.backup);
        // The refusal shows up as a log entry under the tag "fail 3". The note is still counted as
        // unbacked afterwards.
        waitFor(() -> !ShadowLog.getLogsForTag("fail 3").isEmpty());
        assertEquals(1, db.toBackup());

        db.setBackedup(id);
        shadowOf(notes).clickMenuItem(R.id.backup);
        // Once the only note is marked backed up, the menu shows this toast.
        assertEquals("All Sermons Are Backed Up", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoresServerNotesOnce() throws Exception {
        Notes notes = Robolectric.setupActivity(Notes.class);
        shadowOf(notes).clickMenuItem(R.id.restore);
        waitFor(() -> listed(notes).length() > 0);
        // The server holds one note for USER. Restored notes arrive already backed up, so none
        // await backup.
        assertEquals("Walking by Faith;", listed(notes));
        assertEquals(0, db.toBackup());

        // A second restore closes its dialog without adding the same note again.
        shadowOf(notes).clickMenuItem(R.id.restore);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Walking by Faith;", listed(notes));
    }
}
