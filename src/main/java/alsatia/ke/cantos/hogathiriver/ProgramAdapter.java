package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Lists the church's programs. A program arrives with the same fields as an event, so its rows are
 * built exactly as EventAdapter builds them.
 */
public class ProgramAdapter extends EventAdapter {

    public ProgramAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Event> programs) {
        super(context, resource, programs);
    }
}
