/*
 * Started service that uploads unsaved notes. Each onStartCommand starts a thread that runs
 * backupNotes and then calls stopSelf with that start's id. backupNotes opens NotesDbAdapter,
 * walks the rows it returns for backup, and POSTs each as a form-encoded body to the church's
 * backupnotes.php, with the stored user email as the username. It marks a note only after a good
 * reply, and it closes the cursor and the database once every row has been tried.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends every note not yet backed up to backupnotes.php, as Notes' backup does, and marks those
 * the server accepted. The work runs on its own thread and the service stops when it is done.
 */
public class Sync extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                backupNotes();
                stopSelf(startId);
            }
        }).start();
        // With START_NOT_STICKY the service is not restarted if its process is killed; unsent
        // notes keep backedup=0 for the next start.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service, so binding returns no binder.
        return null;
    }

    /**
     * Uploads each row with backedup=0. Only a reply with "code" equal to 1 marks the row, so a
     * failed note is sent again next time.
     */
    void backupNotes() {
        // Uses the same preferences file and keys as Usage, so notes go to the same church server
        // path and user.
        SharedPreferences settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        String server = getResources().getString(R.string.server);
        NotesDbAdapter sqlcon = new NotesDbAdapter(this);
        sqlcon.open();
        Cursor cursor = sqlcon.fetchNotesforBackup();
        try {
            // On an empty cursor moveToFirst returns false and the loop is skipped, so no request
            // is sent when nothing needs backing up.
            if (cursor.moveToFirst()) {
                do {
                    // Uri.Builder percent-encodes each value, so spaces or an & in a note body do
                    // not split the form fields.
                    String query = new Uri.Builder()
                            .appendQueryParameter("series", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERIES)))
                            .appendQueryParameter("sermon", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERMON)))
                            .appendQueryParameter("preacher", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.PREACHER)))
                            .appendQueryParameter("body", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.BODY)))
                            .appendQueryParameter("venue", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.VENUE)))
                            .appendQueryParameter("datea", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.DATEA)))
                            .appendQueryParameter("datem", cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.DATEM)))
                            .appendQueryParameter("username", settings.getString("user_email", ""))
                            .build().getEncodedQuery();
                    // The row id is kept so setBackedup can mark this note once the server
                    // answers.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(NotesDbAdapter.KEY_ROWID));
                    try {
                        // The URL is rebuilt for each note from the server string, the stored
                        // church_domain and the script name; an empty church_domain gives server +
                        // "/backupnotes.php".
                        URL phpurl = new URL(server + settings.getString("church_domain", "") + "/" + "backupnotes.php");
                        HttpURLConnection con = (HttpURLConnection) phpurl.openConnection();
                        con.setRequestMethod("POST");
                        con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                        con.setRequestProperty("Accept-Language", "UTF-8");
                        // setDoOutput allows a request body; writing the body and then reading the
                        // reply sends the POST.
                        con.setDoOutput(true);

                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        wr.write(query);
                        // Flushed but not closed before getInputStream; the request completes when
                        // the reply is read.
                        wr.flush();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer sb = new StringBuffer();
                        String line;
                        // Lines are joined with newlines, and JSONObject parsing ignores that
                        // whitespace.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        reader.close();

                        // A reply that is not JSON or has no code throws JSONException, which the
                        // catch below logs like a network failure, leaving the note unmarked for
                        // the next run.
                        if (new JSONObject(sb.toString()).getInt("code") == 1) {
                            sqlcon.setBackedup(id);
                        } else {
                            Log.e("sync", "Could not back up note " + id);
                        }
                    } catch (Exception e) {
                        // Caught for each note separately, so one failed upload does not stop the
                        // rest.
                        Log.e("sync", e.toString());
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor and the database are released even if a column
            // lookup throws.
            cursor.close();
            sqlcon.close();
        }
    }
}
