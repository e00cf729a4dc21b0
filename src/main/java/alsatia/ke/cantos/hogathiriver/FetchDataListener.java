/*
 * Callback pair, without arguments, for reporting a fetch's success or failure.
 */
package alsatia.ke.cantos.hogathiriver;

public interface FetchDataListener {

    public abstract void onFetchComplete();

    public abstract void onFetchFailure();
}
