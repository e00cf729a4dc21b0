/*
 * A text watcher that, on each change, asks the NoteEdit activity passed as context for new
 * sermon, series, venue and preacher lists filtered by the typed text. It then installs fresh
 * ArrayAdapters on NoteEdit's four autocomplete fields. Only onTextChanged does any work. The
 * context must be a NoteEdit, or the cast throws ClassCastException.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;

public class CustomAutoCompleteTextChangedListener implements TextWatcher {

	public static final String TAG = "CustomAutoCompleteTextChangedListener.java";
	Context context;
	
	public CustomAutoCompleteTextChangedListener(Context context){
		this.context = context;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence userInput, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(@NonNull CharSequence userInput, int start, int before, int count) {

		// if you want to see in the logcat what the user types
		Log.e(TAG, "User input: " + userInput);
		
		 // The cast gives access to NoteEdit's list and adapter fields, which this listener
		 // replaces directly.
		 NoteEdit noteEdit = (NoteEdit) context;
		  
        // update the adapater
        noteEdit.sermons = noteEdit.getSermons(userInput.toString());
        // All four lists are rebuilt from the same input, whichever field this watcher is attached
        // to.
        noteEdit.serieses = noteEdit.getSeries(userInput.toString());
        noteEdit.venues = noteEdit.getVenues(userInput.toString());
        noteEdit.preachers = noteEdit.getPreachers(userInput.toString());
        
        // notifyDataSetChanged runs on the old adapter before it is replaced. The field then shows
        // the new adapter built over the freshly fetched list.
        noteEdit.sermonAdapter.notifyDataSetChanged();
        noteEdit.sermonAdapter = new ArrayAdapter<String>(noteEdit,android.R.layout.simple_dropdown_item_1line,noteEdit.sermons);
        noteEdit.sermon.setAdapter(noteEdit.sermonAdapter);

        noteEdit.seriesAdapter.notifyDataSetChanged();
        noteEdit.seriesAdapter = new ArrayAdapter<String>(noteEdit,android.R.layout.simple_dropdown_item_1line,noteEdit.serieses);
        noteEdit.series.setAdapter(noteEdit.seriesAdapter);

        noteEdit.venueAdapter.notifyDataSetChanged();
        noteEdit.venueAdapter = new ArrayAdapter<String>(noteEdit,android.R.layout.simple_dropdown_item_1line,noteEdit.venues);
        noteEdit.venue.setAdapter(noteEdit.venueAdapter);

        noteEdit.preacherAdapter.notifyDataSetChanged();
        noteEdit.preacherAdapter = new ArrayAdapter<String>(noteEdit,android.R.layout.simple_dropdown_item_1line,noteEdit.preachers);
        noteEdit.preacher.setAdapter(noteEdit.preacherAdapter);
	}

}
