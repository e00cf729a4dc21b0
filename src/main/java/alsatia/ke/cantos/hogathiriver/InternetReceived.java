/*
 * Reacts to connectivity broadcasts by checking whether any network reports CONNECTED, and starts
 * the Sync service when one is seen after a disconnected or initial state. onReceive ignores the
 * returned boolean, so only the logging and the service start have any effect.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InternetReceived extends BroadcastReceiver {
    DashBoard db;
    private boolean isConnected = false;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.v("Broadcaster", "Receieved notification about network status");
        isNetworkAvailable(context);
    }

    private boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int index = 0; index < allNetworkInfo.length; index++) {
                    if (allNetworkInfo[index].getState() == NetworkInfo.State.CONNECTED) {
                        // isConnected belongs to this receiver object, so Sync starts once per
                        // change to connected seen by that instance. A fresh instance begins at
                        // false and starts Sync on its first connected check.
                        if (!isConnected) {
                            Log.v("Broadcaster", "Now you are connected to Internet!");
                            isConnected = true;
                            context.startService(new Intent(context, Sync.class));
                        }
                        return true;
                    }
                }
            }
        }
        Log.v("Broadcaster", "You are not connected to Internet!");
        isConnected = false;
        return false;
    }
}
