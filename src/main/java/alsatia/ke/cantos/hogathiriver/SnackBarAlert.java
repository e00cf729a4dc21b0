package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows a short message in a Snackbar. Without a view to anchor to, the activity's content view
 * is used.
 */
public class SnackBarAlert {
    private Activity activity;

    public SnackBarAlert(Activity activity) {
        this.activity = activity;
    }

    public void show(View view, String message) {
        if (view == null) {
            view = activity.findViewById(android.R.id.content);
        }
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
