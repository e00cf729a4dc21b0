/*
 * SQLite store behind the scheduled-alert screens. addTextMessage inserts a row with sent = 0,
 * markMessageSent sets it to 1 by id, and deleteMessage removes it. The two list methods split the
 * table on that flag. Each public method opens its own database handle and closes it before
 * returning, so callers hold no connection between calls.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the scheduled alerts. A row starts unsent (sent = 0); AlertSenderService marks it sent
 * once the alarm has fired.
 */
public class MessagesDB extends SQLiteOpenHelper {

    /**
     * Raising this version makes onUpgrade run on the next open. That drops the messages table and
     * recreates it empty, discarding every stored alert, sent or not.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ScheduledMessages";
    private static final String TABLE_MESSAGES = "messages";

    private static final String M_ID = "id";
    private static final String M_NAME = "name";
    private static final String M_PHONE = "phone";
    private static final String M_MESSAGE = "message";
    private static final String M_DATE = "date";
    private static final String M_SENT = "sent";

    public MessagesDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so a cancelled alert's
        // id is never handed to a later one. sent defaults to 0 even if an insert leaves it out.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + "("
                + M_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + M_NAME + " TEXT,"
                + M_PHONE + " TEXT,"
                + M_MESSAGE + " TEXT,"
                + M_DATE + " TEXT,"
                + M_SENT + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    /**
     * Stores the message as unsent and returns its row id, or -1 if the insert failed.
     */
    public long addTextMessage(TextMessage message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_NAME, message.getName());
        values.put(M_PHONE, message.getPhone());
        values.put(M_MESSAGE, message.getMessage());
        values.put(M_DATE, message.getDate());
        values.put(M_SENT, 0);
        // The returned id is the AUTOINCREMENT value. Callers keep it on the TextMessage, and
        // markMessageSent and deleteMessage later find the row by it.
        long id = db.insert(TABLE_MESSAGES, null, values);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed: 1, or 0 when no row has that id.
     */
    public int markMessageSent(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(M_SENT, 1);
        // The id arrives as text and is bound as a ? argument. SQLite applies the column's INTEGER
        // affinity to it, so an id of "5" matches row 5.
        int rows = db.update(TABLE_MESSAGES, values, M_ID + " = ?", new String[]{id});
        db.close();
        return rows;
    }

    public void deleteMessage(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that no longer exists changes no rows and raises no error, so a repeated
        // cancel is harmless here.
        db.delete(TABLE_MESSAGES, M_ID + " = ?", new String[]{Long.toString(id)});
        db.close();
    }

    /**
     * The alerts still waiting for their alarm, in the order they were scheduled.
     */
    public List<TextMessage> getUnsentMessages() {
        return getMessages(false);
    }

    /**
     * The alerts already sent, in the order they were scheduled.
     */
    public List<TextMessage> getSentMessages() {
        return getMessages(true);
    }

    private List<TextMessage> getMessages(boolean sent) {
        List<TextMessage> messages = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // sent is bound as "1" or "0". Ordering by id gives insertion order, because AUTOINCREMENT
        // ids only grow.
        Cursor cursor = db.query(TABLE_MESSAGES, null, M_SENT + " = ?",
                new String[]{sent ? "1" : "0"}, null, null, M_ID);
        // Each row becomes a TextMessage built from name, phone, message and date. It then gets
        // its row id, so the caller can later mark or delete exactly that row.
        while (cursor.moveToNext()) {
            TextMessage message = new TextMessage(
                    cursor.getString(cursor.getColumnIndex(M_NAME)),
                    cursor.getString(cursor.getColumnIndex(M_PHONE)),
                    cursor.getString(cursor.getColumnIndex(M_MESSAGE)),
                    cursor.getString(cursor.getColumnIndex(M_DATE)));
            message.setId(cursor.getLong(cursor.getColumnIndex(M_ID)));
            messages.add(message);
        }
        cursor.close();
        db.close();
        return messages;
    }
}
