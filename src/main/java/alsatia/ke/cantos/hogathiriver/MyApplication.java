/*
 * Application subclass that keeps a static reference to itself and one lazily built Volley
 * RequestQueue for the whole process. At start it writes default church_domain and church_name
 * values into "mypreferences" only where those keys are absent, so values saved later are kept. It
 * then calls StudyPLans.setDailyReminder.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app-wide Volley queue and fills the church settings that every URL and several dialogs
 * read, where they are unset.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        SharedPreferences settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // contains checks only for the key, not the value, so a saved empty string is kept rather
        // than replaced by the default.
        if (!settings.contains("church_domain")) {
            editor.putString("church_domain", "hogathiriver");
        }
        if (!settings.contains("church_name")) {
            editor.putString("church_name", "The Church");
        }
        editor.apply();
        StudyPLans.setDailyReminder(this);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use from the application context, so it outlives any one
        // activity, and later calls reuse the same queue.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
