/*
 * Inflates the about screen and shows the same about string resource twice. The TextView gets it
 * parsed from HTML into styled text, and the WebView gets the raw markup to render as a page.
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

public class About extends Fragment {

    public About() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView txt_about;
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        String str = getString(R.string.about);
        // Html.fromHtml turns tags in the resource into spans; str itself stays raw HTML for the
        // WebView below.
        Spanned about = Html.fromHtml(str);
        txt_about = (TextView) v.findViewById(R.id.textView);
        txt_about.setText(about);

        WebView view = (WebView) v.findViewById(R.id.webView);
        view.loadDataWithBaseURL(null, str , "text/html", "utf-8", null);

        return v;
    }



}
