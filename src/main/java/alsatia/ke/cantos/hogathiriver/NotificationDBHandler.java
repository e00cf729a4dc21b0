/*
 * Stores notifications in one SQLite table of message, arrival time and seen time, with an
 * auto-increment id, and offers insert, read, update and delete. updateSTime and
 * deleteNotification pick rows whose ntime text equals the given string exactly, so arrival time
 * acts as the key. getUnreadNotificationCount counts rows whose seen time contains "NOT". Most
 * methods get their own connection from the helper. The db field is used only by open() and
 * close(), so close() needs open() to have run first.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationDBHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Annoucements";
    private static final String TABLE_NOTIFICATIONS = "notification";

    private static final String N_ID = "nid";
    private static final String NTIME = "ntime";
    private static final String NMSG = "msg";
    private static final String STIME = "stime";

    SQLiteDatabase db;
    public NotificationDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


    }

    // Creating Tables
    @Override
    public void onCreate(@NonNull SQLiteDatabase db) {
        // The columns are id, msg, ntime and stime, in that order. Every value except the id is
        // stored as text.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + N_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NMSG + " TEXT,"
                + NTIME + " TEXT,"
                + STIME + " TEXT)";

        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        Log.d("CREATE TABLE NOTIFICATIONS", "Create Table Successfully");
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);

        // Create tables again
        onCreate(db);
        Log.d("RECREATE TABLE", "RECreate Table Successfully");
    }




    /**************************** INSERTING NOTIFICATIONS ****************************/
    void addNotification(@NonNull Notification not) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id is left out, so SQLite assigns the next value.
        ContentValues values = new ContentValues();
        values.put(NTIME, not.getTime());
        values.put(NMSG, not.getMessage());
        values.put(STIME, not.getSTime());
        // Inserting Row
        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close(); // Closing database connection
        Log.d("INSERT", "Insert Successfully to Notifications");
    }


    @NonNull
    public List<String> getTime() {
        List<String> timeList = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM notification ORDER BY "+NTIME+" desc";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                timeList.add(cursor.getString(cursor.getColumnIndex(NTIME)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return timeList;
    }

    public int updateSTime(@NonNull String ntime) {
        Date date = new Date();
        // The pattern gives a short weekday name, then day-month-year, then hours:minutes in
        // brackets, in the device's default locale. This text replaces whatever seen time the row
        // held.
        SimpleDateFormat myFormat = new SimpleDateFormat("E, dd-MM-yyyy [HH:mm]");

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(STIME,myFormat.format(date));

        // Returns the number of rows whose ntime equals the argument. That is zero when none
        // match, and more than one when several rows share the same arrival time.
        return db.update(TABLE_NOTIFICATIONS, values, NTIME + " = ?", new String[] {ntime});
    }

    public void deleteNotification(String ntime) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIFICATIONS, NTIME + " = ?", new String[]{ntime});
        db.close();
    }

    public void deleteAllNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + TABLE_NOTIFICATIONS);
        db.close();
    }


    public int getNotificationCount() {
        // The count comes from loading every row into a cursor and reading its size.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int totrows = cursor.getCount();
        cursor.close();

        // return count
        return totrows;
    }
    public int getUnreadNotificationCount() {
        // SQLite LIKE ignores ASCII case. Any seen time containing "not" in any case is counted,
        // including the "NOT YET" marker.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS+" where "+STIME+" LIKE '%"+"NOT"+"%'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int totrows = cursor.getCount();
        cursor.close();

        // return count
        return totrows;
    }
    /*************** END NOTIFICATION**************************/


    @Nullable
    public Cursor selectQuery(String sQuery) {
        // Any failure is only printed and yields null. Callers must check for null and close a
        // returned cursor themselves.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sQuery, null);
        } catch (Exception e) {
            System.out.println("DATABASE ERROR " + e);
        }
        return cursor;
    }

    public void open() throws SQLException {
        db = this.getWritableDatabase();
    }
    @Override
    public void close() {

        db.close();

    }
}
