/*
 * Inflates fragment_mission and shows the mission string resource twice: parsed by Html.fromHtml
 * into a TextView, and as raw HTML loaded into a WebView with no base URL and UTF-8 encoding.
 */
package alsatia.ke.cantos.hogathiriver;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class Mission extends Fragment
{
    TextView tv;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_mission, container, false);
        // The same unparsed string feeds both views, so edits to the resource change both.
        String missionString = getString(R.string.mission);
        Spanned mySpanned= Html.fromHtml(missionString);
        ((TextView) (v.findViewById(R.id.textView))).setText(mySpanned);
        ((WebView)(v.findViewById(R.id.webView))).loadDataWithBaseURL(null, missionString, "text/html", "utf-8", null);
        return v;
    }
}
