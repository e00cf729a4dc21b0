/*
 * Same shape as FetchEventListener, with success receiving a list of Event objects.
 */
package alsatia.ke.cantos.hogathiriver;

import java.util.ArrayList;

public interface FetchProgramListener {

    public abstract void onFetchComplete(ArrayList<Event> programs);

    public abstract void onFetchFailure(String msg);

}
