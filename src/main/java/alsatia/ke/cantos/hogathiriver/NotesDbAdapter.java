package alsatia.ke.cantos.hogathiriver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for sermon notes. The backedup flag (0 or 1) records whether a note has been sent
 * to the server.
 */
public class NotesDbAdapter extends SQLiteOpenHelper {

    public static final String KEY_ROWID = "_id";
    public static final String SERIES = "series";
    public static final String SERMON = "sermon";
    public static final String DATEM = "datem";
    public static final String DATEA = "datea";
    public static final String VENUE = "venue";
    public static final String PREACHER = "preacher";
    public static final String BODY = "body";
    public static final String BACKEDUP = "backedup";


    private static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "notes";
    private static final int DATABASE_VERSION = 1;
    SQLiteDatabase mDb;

    private static final String TAG = "NotesDbAdapter";
    List<MyObject> recordsList;

    Cursor c;

    public NotesDbAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {

        // backedup defaults to 0, but createNote() always sets it explicitly. _id is the key the
        // list adapter and NoteEdit rely on.
        db.execSQL("create table notes (_id integer primary key autoincrement, "
                + SERIES + " text , " + SERMON + " text,"  + PREACHER + " text ," + BODY + " text , "
                + VENUE + " text , " + DATEA + " text ," + DATEM + " text," + BACKEDUP + " integer DEFAULT 0);");
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS notes");
        onCreate(db);
    }

    /**
     * Open the notes database for writing, creating it if it does not exist yet.
     *
     * @throws SQLException if the database could be neither opened or created
     */
    public void open() throws SQLException {
        // mDb is only set here. createNote, deleteNote, update, fetchNote, close and the read*
        // methods all need open() to have run first. The fetch and count queries use
        // getReadableDatabase() and do not.
        mDb = this.getWritableDatabase();

    }


    /**
     * Create a new note using the details provided. If the note is
     * successfully created return the new rowId for that note, otherwise return
     * a -1 to indicate failure.
     *
     * @return rowId or -1 if failed
     */
    public long createNote(String series, String sermon, String preacher, String body, String venue, String datea, String datem, int backedup) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(SERIES, series);
        initialValues.put(SERMON, sermon);
        initialValues.put(PREACHER, preacher);
        initialValues.put(BODY, body);
        initialValues.put(VENUE, venue);
        initialValues.put(DATEA, datea);
        initialValues.put(DATEM, datem);
        initialValues.put(BACKEDUP, backedup);

        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * Delete the note with the given rowId
     *
     * @param rowId id of note to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteNote(long rowId) {

        // rowId is a long, so the concatenated where clause can only hold a number.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    @Override
    public void close() {
        mDb.close();

    }

    /**
     * Return a Cursor over the list of all notes in the database
     */
    public Cursor fetchAllNotes() {

        return this.getReadableDatabase().rawQuery("SELECT  * FROM "
                + DATABASE_TABLE, null);
    }

    /**
     * Returns how many rows exactly match all four values. In SQL a NULL column never equals
     * anything, so a note with any of these fields NULL never counts as a duplicate.
     */
    public int similar(String series, String sermon,  String preacher, String body) {
        Cursor c = this.getReadableDatabase().rawQuery("SELECT  * FROM "
                + DATABASE_TABLE + " where series=? and sermon=? and preacher=? and body=?",
                new String[]{series, sermon, preacher, body});
        int count = c.getCount();
        c.close();
        return count;
    }


    /**
     * Must use the same filter as fetchNotesforBackup(). The banner count then matches the number
     * of uploads backData() starts.
     */
    public int toBackup() {

        Cursor c = this.getReadableDatabase().rawQuery("SELECT  * FROM "
                + DATABASE_TABLE + " where backedup=0", null);
        int count = c.getCount();
        c.close();
        return count;

    }

    public Cursor fetchNotesforBackup() {

        return this.getReadableDatabase().rawQuery("SELECT  * FROM "
                + DATABASE_TABLE + " where backedup=0", null);
    }

    /**
     * Return a Cursor positioned at the note that matches the given rowId
     *
     * @param rowId id of note to retrieve
     * @return Cursor positioned to matching note, if found
     * @throws SQLException if note could not be found/retrieved
     */
    public Cursor fetchNote(long rowId) throws SQLException {

        Cursor mCursor =

                mDb.query(true, DATABASE_TABLE, new String[]{KEY_ROWID,
                                SERMON, BODY}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // When no row has this id, moveToFirst() returns false and the cursor stays off any
            // row. Callers must check getCount() before reading. Only _id, sermon and body are
            // returned.
            mCursor.moveToFirst();

        }
        return mCursor;

    }

    /**
     * Update the body and modification date of the note with the given rowId
     * and mark it as not backed up
     *
     * @param rowId id of note to update
     * @return true if the note was successfully updated, false otherwise
     */
    public boolean updateNote(long rowId, String body, String datem) {
        ContentValues args = new ContentValues();
        args.put(BODY, body);
        args.put(DATEM, datem);
        // An edited note is marked as not backed up, so the next backup sends the changed version.
        args.put(BACKEDUP, 0);

        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean setBackedup(long rowId) {
        ContentValues args = new ContentValues();
        args.put(BACKEDUP, 1);


        return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Returns up to five SERMON values containing the text, newest _id first. LIMIT 0,5 means
     * offset 0 and count 5. For example, "grace" matches "Amazing Grace", since LIKE ignores ASCII
     * case. A '%' or '_' typed in the text acts as a wildcard.
     */
    public List<MyObject> readsermon(String sermon) {


        recordsList = new ArrayList<>();

        String sermon_query = "";

        sermon_query += "SELECT * FROM " + DATABASE_TABLE;
        sermon_query += " WHERE " + SERMON + " LIKE ?";
        sermon_query += " ORDER BY " + KEY_ROWID + " DESC";
        sermon_query += " LIMIT 0,5";

//Cursor point to a location in your results
        try {
            c = mDb.rawQuery(sermon_query, new String[]{"%" + sermon + "%"});

//Move to the first row in your results

            if (c.moveToFirst()) {
                do {
                    // Get the record Column Index
                    String value = c.getString(c.getColumnIndex(SERMON));


                    MyObject myObject = new MyObject(value);

                    recordsList.add(myObject);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {

        }
        return recordsList;
    }

    /**
     * Same as readsermon() but over SERIES: up to five matches, newest first.
     */
    @NonNull
    public List<MyObject> readseries(String series) {

        List<MyObject> recordsList = new ArrayList<>();
        String series_query = "";
        series_query += "SELECT * FROM " + DATABASE_TABLE;
        series_query += " WHERE " + SERIES + " LIKE ?";
        series_query += " ORDER BY " + KEY_ROWID + " DESC";
        series_query += " LIMIT 0,5";

//Cursor point to a location in your results
        try {
            c = mDb.rawQuery(series_query, new String[]{"%" + series + "%"});

//Move to the first row in your results

            if (c.moveToFirst()) {
                do {
                    // Get the record Column Index
                    String value = c.getString(c.getColumnIndex(SERIES));


                    MyObject myObject = new MyObject(value);

                    recordsList.add(myObject);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {

        }
        return recordsList;
    }


    /**
     * Same as readsermon() but over VENUE: up to five matches, newest first.
     */
    @NonNull
    public List<MyObject> readvenues(String venue) {

        List<MyObject> recordsList = new ArrayList<>();
        String venue_query = "";
        venue_query += "SELECT * FROM " + DATABASE_TABLE;
        venue_query += " WHERE " + VENUE + " LIKE ?";
        venue_query += " ORDER BY " + KEY_ROWID + " DESC";
        venue_query += " LIMIT 0,5";

//Cursor point to a location in your results
        try {
            c = mDb.rawQuery(venue_query, new String[]{"%" + venue + "%"});

//Move to the first row in your results

            if (c.moveToFirst()) {
                do {
                    // Get the record Column Index
                    String value = c.getString(c.getColumnIndex(VENUE));


                    MyObject myObject = new MyObject(value);

                    recordsList.add(myObject);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {

        }
        return recordsList;
    }

    /**
     * Same as readsermon() but over PREACHER: up to five matches, newest first.
     */
    @NonNull
    public List<MyObject> readpreachers(String preacher) {

        List<MyObject> recordsList = new ArrayList<>();
        String preacher_query = "";
        preacher_query += "SELECT * FROM " + DATABASE_TABLE;
        preacher_query += " WHERE " + PREACHER + " LIKE ?";
        preacher_query += " ORDER BY " + KEY_ROWID + " DESC";
        preacher_query += " LIMIT 0,5";

//Cursor point to a location in your results
        try {
            c = mDb.rawQuery(preacher_query, new String[]{"%" + preacher + "%"});

//Move to the first row in your results

            if (c.moveToFirst()) {
                do {
                    // Get the record Column Index
                    String value = c.getString(c.getColumnIndex(PREACHER));


                    MyObject myObject = new MyObject(value);

                    recordsList.add(myObject);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {

        }
        return recordsList;
    }

}
