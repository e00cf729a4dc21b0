/*
 * Callback for an event fetch: receives the parsed list or a failure message.
 */
package alsatia.ke.cantos.hogathiriver;

import java.util.ArrayList;

public interface FetchEventListener {

    public abstract void onFetchComplete(ArrayList<Event> events);

    public abstract void onFetchFailure(String msg);

}
