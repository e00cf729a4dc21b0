/*
 * Exercises NoteEdit together with the NotesDbAdapter store it writes to. An existing note opened
 * from Notes is edited in place and saved when the activity pauses, and saving an edit marks the
 * note as needing backup again. A new note first shows a sermon dialog (series, sermon, preacher,
 * venue) that checks the preacher and then the venue, and nothing is stored until it is submitted.
 * In the delete and cancel confirmations the positive button keeps the note or the editing and the
 * negative button goes ahead. The dialog's fields suggest values taken from earlier notes.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest extends ServerTest {

    NotesDbAdapter db;

    /**
     * Each test opens its own adapter on the application context, which NoteEdit and Notes also
     * use, so rows written by the activities can be read back here.
     */
    @Before
    public void openDb() {
        db = new NotesDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
    }

    static String field(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Lists what the field's adapter currently offers, each item followed by ';', e.g. "Pastor
     * Jane;Rev. Paul Mwangi;".
     */
    static String suggestions(AutoCompleteTextView v) {
        ListAdapter a = v.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) sb.append(a.getItem(i)).append(';');
        return sb.toString();
    }

    @Test
    public void tapEditsThenDeletes() {
        // The final 1 creates the note as already backed up; toBackup() later shows editing undid
        // that.
        db.createNote("Faith", "Walking by Faith", "Rev. Paul Mwangi", "Old body", "Main Sanctuary", "3/3/2024", "", 1);
        Notes notes = Robolectric.setupActivity(Notes.class);
        shadowOf((ListView) notes.findViewById(R.id.list)).performItemClick(0);
        // Notes starts NoteEdit for a result; this intent is reused to open the same note.
        Intent open = shadowOf(notes).getNextStartedActivityForResult().intent;

        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class, open).setup();
        EditText body = edit.get().findViewById(R.id.body);
        assertEquals("Old body", body.getText().toString());
        body.setText("New body");
        // Pausing is what writes the changed body to the table.
        edit.pause();
        try (Cursor c = db.fetchAllNotes()) {
            c.moveToFirst();
            assertEquals("New body", field(c, NotesDbAdapter.BODY));
        }
        // The edit made the note count as unbacked again: 1 note now needs backup.
        assertEquals(1, db.toBackup());

        // The activity is resumed before menu items are clicked.
        edit.resume();
        shadowOf(edit.get()).clickMenuItem(R.id.delete);
        assertEquals("Proceed to delete ?", alertMessage());
        // The positive button keeps the note: the table still has 1 row afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.fetchAllNotes().getCount());
        shadowOf(edit.get()).clickMenuItem(R.id.delete);
        // The negative button deletes the note and finishes the activity. The table is checked
        // only after pause, stop and destroy, since the activity may still write during them.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        assertEquals(0, db.fetchAllNotes().getCount());
    }

    @Test
    public void asksPreacherThenVenue() {
        // A NoteEdit started without a note shows the sermon dialog at once, and it is the latest
        // dialog.
        Robolectric.setupActivity(NoteEdit.class);
        Dialog ask = ShadowDialog.getLatestDialog();
        // With everything empty the preacher is reported first; once a preacher is given, the
        // venue is reported. The dialog stays open in both cases.
        ask.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Preacher's name must be provided.", alertMessage());
        ((EditText) ask.findViewById(R.id.preacher)).setText("Rev. A");
        ask.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Venue name must be provided.", alertMessage());
        assertTrue(ask.isShowing());
    }

    @Test
    public void cancelAsksAndKeepsNothing() {
        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel Note?", shadowOf(confirm).getTitle().toString());
        // Declining "Cancel Note?" returns to the sermon dialog with the activity still running.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isShowing() && !edit.get().isFinishing());

        ask.findViewById(R.id.cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        assertEquals(0, db.fetchAllNotes().getCount());
    }

    @Test
    public void newNoteIsStoredOnlyWithItsSermonAndNotAfterDelete() {
        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        // A pause before the dialog is submitted stores nothing.
        edit.pause();
        assertEquals(0, db.fetchAllNotes().getCount());
        edit.resume();
        ((EditText) ask.findViewById(R.id.preacher)).setText("Rev. A");
        ((EditText) ask.findViewById(R.id.venue)).setText("Hall");
        ask.findViewById(R.id.submit).performClick();
        // After submitting, a pause stores the note with its preacher.
        edit.pause();
        try (Cursor c = db.fetchAllNotes()) {
            c.moveToFirst();
            assertEquals("Rev. A", field(c, NotesDbAdapter.PREACHER));
        }

        // a new note deleted before any save leaves nothing behind
        ActivityController<NoteEdit> other = Robolectric.buildActivity(NoteEdit.class).setup();
        ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.preacher)).setText("Rev. B");
        ((EditText) ask.findViewById(R.id.venue)).setText("Hall");
        ask.findViewById(R.id.submit).performClick();
        shadowOf(other.get()).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        other.pause().stop().destroy();
        // Only the first note remains; the second was deleted before it was ever saved, and leaves
        // no row.
        assertEquals(1, db.fetchAllNotes().getCount());
    }

    @Test
    public void suggestsValuesOfEarlierNotes() {
        // Suggestions ignore case and can match inside a value: "walk" finds "Walking by Faith",
        // "a" finds both preachers and "hall" finds "Youth Hall" but not "Main Sanctuary".
        db.createNote("Faith", "Walking by Faith", "Rev. Paul Mwangi", "Body", "Main Sanctuary", "3/3/2024", "", 1);
        db.createNote("Hope", "Anchor", "Pastor Jane", "Body", "Youth Hall", "4/3/2024", "", 1);
        Robolectric.setupActivity(NoteEdit.class);
        Dialog ask = ShadowDialog.getLatestDialog();
        AutoCompleteTextView sermon = ask.findViewById(R.id.sermon);
        AutoCompleteTextView preacher = ask.findViewById(R.id.preacher);
        AutoCompleteTextView venue = ask.findViewById(R.id.venue);
        AutoCompleteTextView series = ask.findViewById(R.id.series);
        sermon.setText("walk");
        assertEquals("Walking by Faith;", suggestions(sermon));
        preacher.setText("a");
        assertEquals("Pastor Jane;Rev. Paul Mwangi;", suggestions(preacher));
        venue.setText("hall");
        assertEquals("Youth Hall;", suggestions(venue));
        series.setText("hop");
        assertEquals("Hope;", suggestions(series));
    }

    @Test
    public void saveMenuStoresOneNote() {
        ActivityController<NoteEdit> edit = Robolectric.buildActivity(NoteEdit.class).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.preacher)).setText("Rev. A");
        ((EditText) ask.findViewById(R.id.venue)).setText("Hall");
        ask.findViewById(R.id.submit).performClick();
        ((EditText) edit.get().findViewById(R.id.body)).setText("Saved body");
        // Save finishes the activity. The table is counted after the full teardown to show the
        // later pause and destroy did not add a second row.
        shadowOf(edit.get()).clickMenuItem(R.id.save);
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        try (Cursor c = db.fetchAllNotes()) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Saved body", field(c, NotesDbAdapter.BODY));
            assertEquals("Rev. A", field(c, NotesDbAdapter.PREACHER));
        }
    }
}
