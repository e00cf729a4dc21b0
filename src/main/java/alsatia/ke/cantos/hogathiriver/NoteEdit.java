/*
 * Lets the user write a sermon note and keeps it in the notes database. For a new note, a dialog
 * that cannot be dismissed by back collects series, sermon, preacher and venue, with autocomplete
 * lists. After that, the body is saved with today's date each time the screen pauses or saves its
 * state. mRowId is null until a row exists: the first save inserts and later saves update body and
 * date. The can flag, set by the delete and cancel confirmations, stops every later save.
 * LineEditText draws ruled lines under text, and the four get methods turn adapter query results
 * into name arrays.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoteEdit extends AppCompatActivity {

    private EditText mBodyText;
    private TextView mTitleText;
    private TextView mDateText;
    public static int numTitle=1;
    private NotesDbAdapter mDbHelper;
    private TextView title;
    private TextView verse;
    private TextView tvseries;
    private TextView tvsermon;
    private TextView tvpreacher;
    private TextView tvvenue;
    Typeface typeface;
    String seriest,sermont,venuet,preachert;

    /**
     * Row id of the note being edited. It comes from saved state, then from intent extras, or from
     * the id that createNote returns on the first insert.
     */
    @Nullable
    private Long mRowId;
    /**
     * Cursor on the note's row from the latest populateFields. The activity manages it after
     * startManagingCursor, and the delete path closes it.
     */
    @Nullable
    private Cursor note;
    /**
     * Static, so these values outlive the activity and are shared by every instance. curDate is
     * set in onCreate and is written with each insert and update.
     */
    public static String curText="";
    public static String curDate="";
   CustomAutoCompleteView preacher,sermon,venue,series;
    ArrayAdapter<String> sermonAdapter,venueAdapter,seriesAdapter;
    ArrayAdapter<String> preacherAdapter;
    AlertDialog alertDialog;
    /**
     * Counts how often the sermon dialog was opened. onResume calls populateFields again right
     * after onCreate, and this stops a second dialog.
     */
    int count=0;
    /**
     * Placeholder entries that the four dropdown adapters start with before any search.
     */
    @NonNull
    String[] sermons={"Please search..."};
    @NonNull
    String[] venues={"Please search..."};
    @NonNull
    String[] serieses={"Please search..."};
    @NonNull
    String[] preachers={"Please search..."};
    /**
     * Once true, saveState writes nothing, so a cancelled or deleted note is not saved again by
     * the following pause.
     */
    boolean can=false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDbHelper = new NotesDbAdapter(this);
        mDbHelper.open();
        setContentView(R.layout.note_edit);
        setTitle("Sermon Notes");

         typeface=Typeface.createFromAsset(getAssets(),"fonts/robotcon.ttf");
        mTitleText = (TextView) findViewById(R.id.title);
        mTitleText.setTypeface(typeface);
        mBodyText = (EditText) findViewById(R.id.body);
        mBodyText.setTypeface(typeface);
        mDateText = (TextView)findViewById(R.id.notelist_date);
        long milis=System.currentTimeMillis();
        Date date = new Date(milis);
        // Day and month have no leading zeros, so day 5 of month 3 shows as 5/3/ followed by the
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("d'/'M'/'y");
        curDate= sdf.format(date);
        mDateText.setText(""+curDate);

        // Saved state takes priority, so a recreated activity reloads its row instead of opening
        // the sermon dialog again.
        mRowId = (savedInstanceState == null) ? null :
                (Long) savedInstanceState.getSerializable("_id");
        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            // Bundle.getLong yields 0 when the key is absent, so extras without an id give 0 here,
            // not null.
            mRowId = extras != null ? extras.getLong("_id")
                    : null;
        }

        // Fills the fields from the row, or opens the sermon dialog when there is no row yet.
        populateFields();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving before the id is stored means a note inserted by this call keeps its new id
        // across recreation.
        saveState();
        outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause saves, including the one caused by finish(), so leaving the screen in any
        // way writes the body unless can is set.
        saveState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For an existing row this fetches a fresh cursor and overwrites the title and body with
        // what is stored.
        populateFields();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is opened in onCreate and closed only here, so every save and fetch must
        // happen between these two calls.
        mDbHelper.close();
    }

  /**
   * Edit text that draws a green line under each text line, and also under the empty lines that
   * fill the view's height.
   */
  public static class   LineEditText extends android.support.v7.widget.AppCompatEditText
    {
        private Rect mRect;
        private Paint mPaint;

        // This constructor is used by LayoutInflater
        public LineEditText(@NonNull Context context, AttributeSet attrs)
        {
            super(context, attrs);

            // Creates a Rect and a Paint object, and sets the style and color
            // of the Paint object.
            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(Color.GREEN);
        }

        /**
         * Draws a ruled line under each line of text.
         */
        @Override
        protected void onDraw(@NonNull Canvas canvas)
        {
            // Number of lines that fit in the visible height of the View.
            int count = getHeight() / getLineHeight();

            // Uses the actual count of lines of text if it is larger.
            if (getLineCount() > count)
            {
                count = getLineCount();
            }

            // Gets the baseline coordinates of the first line of text in the
            // View.
            int baseline = getLineBounds(0, mRect);

            // For each line, draws a line under the line of text.
            for (int i = 0; i < count; i++)
            {
                // Drawn one pixel below the baseline, then moved down one line height per step.
                canvas.drawLine(mRect.left, baseline + 1, mRect.right,
                        baseline + 1, mPaint);
                baseline += getLineHeight();
                // Passes the View's canvas to the superclass' onDraw() method.
                super.onDraw(canvas);
            }
        }
    }

  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.noteedit_menu,menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                    // finish() then causes onPause, which calls saveState again. Once a row
                    // exists, that second call is only an update.
                    saveState();
                    finish();
                return super.onOptionsItemSelected(item);
            case R.id.delete:
                // In this dialog the positive button, labelled Cancel, only dismisses it. The
                // negative button, labelled Yes, deletes the row.
                new android.app.AlertDialog.Builder(NoteEdit. this).setTitle("Delete") .setMessage("Proceed to delete ?")
                        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The managed cursor on this row is closed and cleared before the
                                // row is deleted and the activity finishes. The can flag keeps
                                // the pause that follows from saving the note again.
                                if (note != null) {
                                    note.close();
                                    note = null;
                                }

                                if (mRowId != null)
                                    mDbHelper.deleteNote(mRowId);
                                can = true;
                                finish();
                            }
                        }).show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void populateFields() {
        if (mRowId != null) {
            // Reads the sermon column into the title and the body column into the editor. curText
            // keeps a copy of the stored body.
            note = mDbHelper.fetchNote(mRowId);
            startManagingCursor(note);
            mTitleText.setText(note.getString(
                    note.getColumnIndexOrThrow("sermon")));
            mBodyText.setText(note.getString(
                    note.getColumnIndexOrThrow("body")));
            curText=note.getString(
                    note.getColumnIndexOrThrow("body"));

        }else {
         // count is raised right after the first call, so a new note shows the dialog once per
         // activity instance.
         if (count==0) {
             sermon();
             count++;
         }
        }

    }
/**
 * Builds and shows the dialog for a new note. Submit fills seriest, sermont, venuet and preachert,
 * which saveState needs for its first insert.
 */
private void sermon()
{   AlertDialog.Builder builder=new AlertDialog.Builder(this);
    View dialogView = getLayoutInflater().inflate(R.layout.sermon_requirements, null);
    builder.setView(dialogView);
    // With back disabled, the dialog closes only through a valid submit or the confirmed cancel
    // path.
    builder.setCancelable(false);
    title=(TextView)dialogView.findViewById(R.id.title);
    verse=(TextView)dialogView.findViewById(R.id.verse);
    tvseries=(TextView)dialogView.findViewById(R.id.tvseries);
    tvsermon=(TextView)dialogView.findViewById(R.id.tvsermon);
    tvpreacher=(TextView)dialogView.findViewById(R.id.tvpreacher);
    tvvenue=(TextView)dialogView.findViewById(R.id.tvvenue);
    title.setTypeface(typeface);
    verse.setTypeface(typeface);
    tvseries.setTypeface(typeface);
    tvvenue.setTypeface(typeface);
    tvpreacher.setTypeface(typeface);
    tvsermon.setTypeface(typeface);
    series=(CustomAutoCompleteView)dialogView.findViewById(R.id.series);
    preacher=(CustomAutoCompleteView)dialogView.findViewById(R.id.preacher);
    venue=(CustomAutoCompleteView)dialogView.findViewById(R.id.venue);
    sermon=(CustomAutoCompleteView)dialogView.findViewById(R.id.sermon);
    //AutoComplete
    sermon.addTextChangedListener(new CustomAutoCompleteTextChangedListener(NoteEdit.this));
    series.addTextChangedListener(new CustomAutoCompleteTextChangedListener(NoteEdit.this));
    venue.addTextChangedListener(new CustomAutoCompleteTextChangedListener(NoteEdit.this));
    preacher.addTextChangedListener(new CustomAutoCompleteTextChangedListener(NoteEdit.this));
    // Each adapter starts with the one placeholder entry from its array.
    sermonAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,sermons);
    seriesAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,serieses);
    venueAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,venues);
    preacherAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,preachers);
    sermon.setAdapter(sermonAdapter);
    series.setAdapter(seriesAdapter);
    venue.setAdapter(venueAdapter);
    preacher.setAdapter(preacherAdapter);
    alertDialog=builder.create();
    alertDialog.show();
    Button cancel=(Button)dialogView.findViewById(R.id.cancel);
    cancel.setTypeface(typeface);
    cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Yes sets can before starting the notes list and finishing. The pause that follows
            // therefore inserts nothing for this abandoned note.
            new android.app.AlertDialog.Builder(NoteEdit.this).setTitle("Cancel Note?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                can=true;
                    Intent intent=new Intent(NoteEdit.this,Notes.class);
                    startActivity(intent);

                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).show();

        }
    });
    Button submit=(Button)dialogView.findViewById(R.id.submit);
    submit.setTypeface(typeface);
    submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Trimmed values are kept in fields because saveState reads them later, when it
            // inserts the row.
            seriest=series.getText().toString().trim();
            sermont=sermon.getText().toString().trim();
            venuet=venue.getText().toString().trim();
            preachert=preacher.getText().toString().trim();
            // Preacher is checked first, then venue. Series and sermon may be left empty and are
            // saved as empty strings.
            if(preachert.length()==0)
            {
                android.app.AlertDialog.Builder builder2=new android.app.AlertDialog.Builder(NoteEdit.this);
                LinearLayout linearLayout=new LinearLayout(NoteEdit.this);

                linearLayout.setOrientation(LinearLayout.VERTICAL);
                builder2.setView(linearLayout);
                builder2.setTitle("Error");
                builder2.setMessage("Preacher's name must be provided.");
                builder2.setIcon(R.drawable.e);
                builder2.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder2.show();
            }
            else{
                if(venuet.length()==0)
                {
                    android.app.AlertDialog.Builder builder2=new android.app.AlertDialog.Builder(NoteEdit.this);
                    LinearLayout linearLayout=new LinearLayout(NoteEdit.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    builder2.setView(linearLayout);
                    builder2.setTitle("Error");
                    builder2.setMessage("Venue name must be provided.");
                    builder2.setIcon(R.drawable.e);
                    builder2.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    builder2.show();
                }else
                {
                    // The sermon name, upper-cased, becomes the note's visible title.
                    mTitleText.setText(sermont.toUpperCase());   //Add title to the note

                    // Once the dialog is no longer showing, the next saveState with no row
                    // performs the insert.
                    alertDialog.cancel();
                }
            }

        }
    });


}
    private void saveState() {

        String body = mBodyText.getText().toString();
        // The can flag is set when the user confirms cancelling the sermon dialog or deleting the
        // note. After that, no pause or state save writes a row, so an abandoned note leaves
        // nothing in the database.
        if(!can) {
            // A null row id means nothing is stored yet, so this call decides between an insert
            // and an update.
            if (mRowId == null) {
                // The first save with no row inserts the dialog's series, sermon, preacher and
                // venue with today's date, so none is inserted while the dialog is still open.
                if (alertDialog.isShowing()) {
                    return;
                }
                // Inserts the dialog's four values with the body and curDate, plus an empty string
                // and 0 for the last two columns.
                long id = mDbHelper.createNote(seriest, sermont, preachert, body, venuet, curDate, "", 0);
                // A non-positive id leaves mRowId null, so the next pause tries the insert again.
                if (id > 0) {
                    mRowId = id;
                }
            } else {
                // Only the body and date change on update. Series, sermon, preacher and venue stay
                // as first inserted.
                mDbHelper.updateNote(mRowId, body,curDate);
            }
        }

    }
    /**
     * Queries sermons that match sername and copies each result's objectName into an array of the
     * same size, in list order. An empty result gives an empty array.
     */
    @NonNull
    public String[] getSermons(String sername)
    {
        List<MyObject> list;
        String []names;
        list=mDbHelper.readsermon(sername);
        names=new String[list.size()];
        int i=0;
        for(MyObject o:list)
        {  names[i]=o.objectName;
            i++;
        }
        return names;
    }
    /**
     * Same steps as getSermons, over the series query.
     */
    @NonNull
    public String[] getSeries(String sername)
    {
        List<MyObject> list;
        String []names;
        list=mDbHelper.readseries(sername);
        names=new String[list.size()];
        int i=0;
        for(MyObject o:list)
        {  names[i]=o.objectName;
            i++;
        }
        return names;
    }
    /**
     * Same steps as getSermons, over the venue query.
     */
    @NonNull
    public String[] getVenues(String sername)
    {
        List<MyObject> list;
        String []names;
        list=mDbHelper.readvenues(sername);
        names=new String[list.size()];
        int i=0;
        for(MyObject o:list)
        {  names[i]=o.objectName;
            i++;
        }
        return names;
    }
    /**
     * Same steps as getSermons, over the preacher query.
     */
    @NonNull
    public String[] getPreachers(String sername)
    {
        List<MyObject> list;
        String []names;
        list=mDbHelper.readpreachers(sername);
        names=new String[list.size()];
        int i=0;
        for(MyObject o:list)
        {  names[i]=o.objectName;
            i++;
        }
        return names;
    }
}
