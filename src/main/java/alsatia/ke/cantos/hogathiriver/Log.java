package alsatia.ke.cantos.hogathiriver;

import android.os.Build;

/**
 * Wraps android.util.Log and stays silent unless enabled. A suppressed call returns 0.
 */
public class Log {

    /**
     * Set to true in order to turn on logging.
     */
    public static boolean on = false;

    private static boolean debug = false;
    private static boolean error = false;
    private static boolean warning = false;

    /**
     * A product name containing "sdk" turns every level on.
     */
    private static boolean emulator = Build.PRODUCT.contains("sdk");

    // Each level only logs when logging is on, the level flag is set, or on an emulator.
    public static int d(String tag, String msg) {
        return (on || debug || emulator) ? android.util.Log.d(tag, msg) : 0;
    }

    public static int e(String tag, String msg) {
        return (on || error || emulator) ? android.util.Log.e(tag, msg) : 0;
    }

    public static int w(String tag, String msg) {
        return (on || warning || emulator) ? android.util.Log.w(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return (on || error || emulator) ? android.util.Log.e(tag, msg, tr) : 0;
    }

    /**
     * A null argument leaves the current setting unchanged.
     */
    public static void setOn(Boolean on) {
        if(on != null) {
            Log.on = on;
        }
    }
}
