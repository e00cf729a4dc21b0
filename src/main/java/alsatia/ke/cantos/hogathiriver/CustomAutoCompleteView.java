/*
 * Extends the support library's auto-complete text view with the standard constructors, passing
 * every argument through to the parent, and changes only how filtering is started.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView
{
    public CustomAutoCompleteView(@NonNull final Context context)
    {
        super(context);
    }
 
// this is how to disable AutoCompleteTextView filter
    protected void performFiltering(final CharSequence text, final int keyCode)
    {
        // The typed text is discarded, so the parent filters with an empty constraint whatever the
        // user has entered.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }

    protected void replaceText(final CharSequence text)
    {
        super.replaceText(text);
    }

    public CustomAutoCompleteView(@NonNull final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomAutoCompleteView(@NonNull final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
