/*
 * Shows the locally stored sermon notes in a list and syncs them with a church server over HTTP.
 * onCreate wires the views and calls fillData, which binds every row of the notes table to the
 * list through a cursor adapter; returning from the note editor refills it. Backup walks the rows
 * whose backedup flag is 0 and starts one BackupTask per row; each task posts its note and, when
 * the server answers code 1, flags that row as backed up. Restore posts the user's email, reads
 * back a JSON array and inserts each note not already present. The server resource, the
 * church_domain setting and the user_email setting together decide the endpoint and the account.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notes extends AppCompatActivity implements AdapterView.OnItemClickListener {


    private static final int DELETE_ID = Menu.FIRST;
    Typeface typeface;
    ListView lv;
    SimpleCursorAdapter notes;
    NotesDbAdapter sqlcon;
    ImageView back;
    /**
     * Base address from resources; each request URL is this value, then the church_domain setting,
     * a slash and the script name, so base S and domain D give S + D + "/backupnotes.php".
     */
    String server;
    RelativeLayout bg;
    private String[] bgColors;
    Usage use;
    String TAG = "service";
    ProgressDialog mProgressDialog;
    SharedPreferences settings;
    /**
     * Connection shared by the restore task and every backup task; each doInBackground assigns it
     * before writing the request and reads the reply from it.
     */
    HttpURLConnection con;
    JSONObject json_data;
    /**
     * query and resulta are written by whichever task ran last; RestoreTask uses them directly,
     * while BackupTask copies query into its own field and keeps its own resulta.
     */
    String query, message, error, resulta, http;
    int id;
    MenuItem menuItem;
    private NotesDbAdapter mDbHelper;
    TextView nback;
    /**
     * Backup cursor over rows with backedup=0; each BackupTask reads the row this cursor is on
     * when that task is started.
     */
    Cursor cursor;
    /**
     * Scratch fields filled from the current backup row in BackupTask.onPreExecute and used to
     * build that task's request.
     */
    String body, datea, datem, preacher, series, sermon, venue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();

        setCustomTitle("Sermon Notes");

        use = new Usage();
        use.sendUsage("notes", this);

        sqlcon = new NotesDbAdapter(this);
        // Opened because createNote and setBackedup write through the mDb handle that open sets;
        // the query methods fetch their own database handle.
        sqlcon.open();

        // Private preferences supply user_email, sent as the username, and church_domain, placed
        // in the URL.
        settings = getSharedPreferences("mypreferences", Notes.MODE_PRIVATE);
        server = getResources().getString(R.string.server);

        back = (ImageView) findViewById(
                getResources().getIdentifier("back", "id", getPackageName()));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                onBackPressed();
            }

        });
        setContentView(R.layout.activity_notes);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");

        // Banner shown by onResume only while some notes are unbacked; tapping it starts the
        // backup and hides it.
        nback = (TextView) findViewById(R.id.nback);
        nback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backData();
                nback.setVisibility(View.GONE);
            }
        });
        bg = (RelativeLayout) findViewById(R.id.lay);
        bgColors = getApplicationContext().getResources().getStringArray(R.array.event_bg);
        // Picks one colour string at random from the event_bg array for the layout background.
        bg.setBackgroundColor(Color.parseColor(getRandom(bgColors)));

        setTitle("My Sermon Notes");

        lv = (ListView) findViewById(R.id.list);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(
                ColorStateList.valueOf(getResources().getColor(R.color.appdarkyelo)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Notes.this, NoteEdit.class);
                // Request code 11 marks a new note; onActivityResult refills the list whatever the
                // code.
                startActivityForResult(i, 11);

            }
        });

        // Second adapter used only by fillData; fetchAllNotes asks for a readable database itself,
        // so this one needs no open call.
        mDbHelper = new NotesDbAdapter(this);

        fillData();

        // Long-press menus are enabled for the list; onCreateContextMenu adds no items of its own.
        registerForContextMenu(lv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // toBackup counts rows whose backedup column is 0, which includes notes edited through
        // updateNote since it resets the flag; the count is queried again for the banner text.
        if (sqlcon.toBackup() > 0) {
            nback.setVisibility(View.VISIBLE);
            nback.setTypeface(typeface);
            nback.setText("Click here to backup " + sqlcon.toBackup() + " Unbacked Up Sermon(s)");

        } else {
            nback.setVisibility(View.GONE);
        }
    }

    private void fillData() {
        // Get all of the notes from the database and create the item list
        final Cursor c = mDbHelper.fetchAllNotes();
        // Hands the cursor to the activity so it is deactivated, requeried and closed with the
        // activity lifecycle.
        startManagingCursor(c);

        // from and to pair up by index, so SERIES fills R.id.series, DATEM fills R.id.dom and
        // DATEA fills R.id.doa; both arrays must keep the same length and order.
        String[] from = new String[]{NotesDbAdapter.SERIES, NotesDbAdapter.SERMON,
                NotesDbAdapter.DATEM, NotesDbAdapter.DATEA, NotesDbAdapter.VENUE, NotesDbAdapter.PREACHER, NotesDbAdapter.BODY};
        int[] to = new int[]{R.id.series, R.id.sermon, R.id.dom, R.id.doa, R.id.venue, R.id.preacher, R.id.body};

        // Now create a cursor adapter and set it to display using our row
        notes =
                new SimpleCursorAdapter(this, R.layout.notes_row, c, from, to);
        // The listener set here is replaced by the one set below; a ListView keeps only the last,
        // so the activity's own onItemClick is not reached from the list.
        lv.setOnItemClickListener(this);
        lv.setEmptyView(findViewById(R.id.empty));
        // SimpleCursorAdapter needs an _id column, which SELECT * supplies from the table's
        // primary key.
        lv.setAdapter(notes);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                Intent i = new Intent(Notes.this, NoteEdit.class);

                // id is the row's _id as given by the cursor adapter, so the editor gets the
                // database key rather than the list position; code 22 marks an edit.
                i.putExtra("_id", id);
                startActivityForResult(i, 22);

            }
        });
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    private void toaster(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Refills for every request code and result, so new notes, edited notes and cancelled
        // edits all rebuild the list from a fresh cursor.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Each handled item still reaches the super call, whose result is returned.
        switch (id) {
            // The up arrow enabled in setupActionBar acts as the back button.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.backup:
                backData();
                break;
            case R.id.restore:
                restoreNotes();
                break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * nextInt(length) yields 0 to length-1, so a four-colour array gives an index from 0 to 3; an
     * empty array makes nextInt throw IllegalArgumentException.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    public void setCustomTitle(String title) {
        try {

            // getSupportActionBar can return null; the NullPointerException catch absorbs that and
            // a missing title view alike.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);

            TextView textTitle = (TextView) findViewById(getResources().getIdentifier("action_bar_title",
                    "id", getPackageName()));
            textTitle.setTypeface(typeface);
            textTitle.setText(title);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one BackupTask for each note with backedup=0. Each task reads its row from the shared
     * cursor.
     */
    public void backData() {
        nback.setVisibility(View.GONE);
        // Same rows that toBackup counts, those with backedup=0.
        cursor = sqlcon.fetchNotesforBackup();
        Log.e("back", "" + cursor.getCount());

        try {
            try {
                if (cursor.moveToFirst()) {

                    do {
                        // execute runs onPreExecute synchronously on this thread, so each task
                        // reads the row the cursor is on before moveToNext advances it; three
                        // pending rows queue three tasks, each holding its own row's query and id.
                        new BackupTask().execute();
                    } while (cursor.moveToNext());
                } else {
                    Toast.makeText(getApplicationContext(), "All Sermons Are Backed Up", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                }
                // Closing here leaves the tasks working, because each copied its row during
                // execute and none touches the cursor afterwards.
                cursor.close();
            } catch (Exception e) {
                // A failure while reading rows ends the loop early; tasks already started carry on
                // and the finally block still closes the cursor.
                String er = e.getMessage();
                Log.e("data", "data" + er);
                return;
            }
            try {
                // This is the activity's dialog field, not a backup dialog; each BackupTask shows
                // and dismisses its own, and any exception here is ignored.
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
        } finally {
            cursor.close();
        }
    }

    private void restoreNotes() {
        // Re-read so the current user_email and church_domain are used for this restore.
        settings = getSharedPreferences("mypreferences", Notes.MODE_PRIVATE);
        try {
            final class RestoreTask extends AsyncTask<Void, Void, Void> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    mProgressDialog = new ProgressDialog(Notes.this);

                    // Cleared so a failed download leaves null and the parse in onPostExecute
                    // fails into its catch instead of reusing an earlier reply.
                    resulta = null;
                    mProgressDialog.setMessage("Restoring sermons..A moment please");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();

                    // Builds the form body username=<email>, percent-encoded; getEncodedQuery
                    // returns it without a leading question mark, ready to POST.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("username", settings.getString("user_email", ""));
                    query = builder.build().getEncodedQuery();

                }

                @Override
                protected Void doInBackground(Void... arg0) {

                    try {
                        URL phpurl = new URL(server + settings.getString("church_domain", "") + "/" + "restorenotes.php");

                        con = (HttpURLConnection) phpurl.openConnection();
                        con.setRequestMethod("POST");


                        con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                        con.setRequestProperty("Accept-Language", "UTF-8");

                        // Output must be enabled before getOutputStream so the form is sent as the
                        // request body.
                        con.setDoOutput(true);

                        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                        wr.write(query);
                        wr.flush();
                        wr.close();
                        Log.e("pass 1", "connection success ");
                    } catch (Exception e) {
                        Log.e("Fail 1", e.toString());
                        // No request went out, so the reply step is skipped and resulta stays
                        // null.
                        return null;
                    }
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuffer sb = new StringBuffer();
                        String line = null;


                        // Keeps every line with a trailing newline; the JSON parser ignores that
                        // whitespace.
                        while ((line = reader.readLine()) != null) {
// Read Server Response
                            sb.append(line + "\n");

// Append Server Response To Content String
                        }

                        resulta = sb.toString();
                        reader.close();
                        con.disconnect();
                        Log.e("pass 2", "connection success ");

                    } catch (Exception e) {
                        Log.e("Fail 2", e.toString());

                    }

                    return null;

                }

                @Override
                protected void onPostExecute(Void result) {
                    mProgressDialog.dismiss();
                    try {

                        // Expects a top-level JSON array of note objects; a null or non-array
                        // reply throws and is logged as Fail 3 with nothing inserted.
                        JSONArray jar = new JSONArray(resulta);

                        for (int u = 0; u < jar.length(); u++) {
                            JSONObject jsonObject = jar.getJSONObject(u);

                            // similar counts local rows equal in series, sermon, preacher and
                            // body, with the server's sermon value under the key sermorn; a note
                            // is inserted only when the count is 0, so restoring twice adds
                            // nothing the second time.
                            if (sqlcon.similar(jsonObject.getString("series"), jsonObject.getString("sermorn"), jsonObject.getString("preacher"), jsonObject.getString("body")
                            ) == 0
                                    ) {
                                // Inserted with backedup=1 since the note came from the server, so
                                // it is not counted in the backup banner.
                                sqlcon.createNote(jsonObject.getString("series"), jsonObject.getString("sermorn"), jsonObject.getString("preacher"), jsonObject.getString("body"),
                                        jsonObject.getString("venue"), jsonObject.getString("datea"), jsonObject.getString("datem"), 1);
                                // The list is rebuilt after each insert; five new notes refill it
                                // five times.
                                fillData();
                                notes.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        Log.e("Fail 3", e.toString());
                    }

                }
            }
            new RestoreTask().execute();
        } catch (Exception e) {
            String er = e.getMessage();
            Log.e("data", "data" + er);
        }
    }

    /**
     * Sends one pending note and marks it backed up on success; it must be started while the
     * backup cursor sits on its row, since onPreExecute reads that row.
     */
    final class BackupTask extends AsyncTask<Void, Void, Void> {

        // The shared fields are overwritten by the next queued note, so each task keeps its own
        private String noteQuery;
        private int noteId;
        // and its own progress dialog and reply, so none stays up and no reply is read for another note
        private ProgressDialog mProgressDialog;
        private String resulta;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the current row into the activity's shared fields, which the next task started
            // will overwrite.
            series = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERIES));
            sermon = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERMON));
            preacher = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.PREACHER));
            body = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.BODY));
            venue = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.VENUE));
            datea = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.DATEA));
            datem = cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.DATEM));
            // Primary key of the row, later handed to setBackedup through noteId.
            id = cursor.getInt(cursor.getColumnIndexOrThrow(NotesDbAdapter.KEY_ROWID));
            // Assigns this task's own dialog field, which hides the activity field of the same
            // name.
            mProgressDialog = new ProgressDialog(Notes.this);

            mProgressDialog.setIndeterminate(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage("Backing up " + cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERMON)) + "..A moment please");
            mProgressDialog.setCancelable(false);

            mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));

            mProgressDialog.show();

            Log.e("back", "" + cursor.getString(cursor.getColumnIndexOrThrow(NotesDbAdapter.SERIES)));
            // Uri.Builder percent-encodes each value, so an & or = inside a note body does not
            // split the form fields.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("series", series)
                    .appendQueryParameter("sermon", sermon)
                    .appendQueryParameter("preacher", preacher)
                    .appendQueryParameter("body", body)
                    .appendQueryParameter("venue", venue)
                    .appendQueryParameter("datea", datea)
                    .appendQueryParameter("datem", datem)
                    .appendQueryParameter("username", settings.getString("user_email", ""));
            query = builder.build().getEncodedQuery();
            noteQuery = query;
            noteId = id;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                URL phpurl = new URL(server + settings.getString("church_domain", "") + "/" + "backupnotes.php");

                con = (HttpURLConnection) phpurl.openConnection();
                con.setRequestMethod("POST");

                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");

                con.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                // Writes this task's copy rather than the shared query, which a later task may
                // already have replaced.
                wr.write(noteQuery);
                wr.flush();
                wr.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
                // Nothing was sent, so this task's resulta stays null and onPostExecute fails into
                // its catch.
                return null;
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = null;


                while ((line = reader.readLine()) != null) {
// Read Server Response
                    sb.append(line + "\n");

// Append Server Response To Content String
                }

                resulta = sb.toString();
                reader.close();
                con.disconnect();
                Log.e("pass 2", "connection success ");


            } catch (Exception e) {
                Log.e("Fail 2", e.toString());

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Expects an object with an integer code; only code 1 marks the row, and any other
                // code leaves backedup at 0 so the note is counted and sent again next time.
                json_data = new JSONObject(resulta);
                if (json_data.getInt("code") == 1) {
                    Log.e("pass 3", "Backed up");
                    // Uses this task's saved id; the shared id field may already belong to another
                    // note.
                    sqlcon.setBackedup(noteId);
                } else {
                    Log.e("fail 3", " Could not Back up");
                }
            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
                mProgressDialog.dismiss();
            }
            mProgressDialog.dismiss();


        }
    }

}
