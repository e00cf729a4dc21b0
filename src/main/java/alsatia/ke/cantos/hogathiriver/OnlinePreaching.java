/*
 * Fetches a list of preachings as JSON from a church-specific address and shows them in a
 * non-clickable list. The fragment builds the address from the server resource and the saved
 * church domain, attaches an adapter to an empty list, then starts a background task. The task
 * downloads the text, parses each object into a PreachingItem appended to mGridData on the worker
 * thread, and returns 1 or 0. Back on the UI thread, that result decides whether the adapter gets
 * the list or a toast is shown. The progress bar stays visible from the task start until the
 * result arrives.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePreaching extends Fragment{

    private ListView LView;
    private ProgressBar mProgressBar;
    private ArrayList<PreachingItem> mGridData;
    private String FEED_URL ;
    private ImageView play;
    private String server;

    private MediaPlayer mediaPlayer;
    private boolean intialStage = true;


    private PreachingsAdapter pAdapter;
    SharedPreferences settings;
    PreachingItem item;
    TextView title;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        server=getResources().getString(R.string.server);
        settings = getContext().getSharedPreferences("mypreferences",Context.MODE_PRIVATE);

        // With no saved church_domain, the empty default joins the server string directly to
        // "/preachings.php".
        FEED_URL=server+settings.getString("church_domain","")+"/preachings.php";

        View view = inflater.inflate(R.layout.preachings, container, false);

        LView =(ListView) view.findViewById(R.id.clist);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));


        mGridData = new ArrayList<>();
        // The adapter starts with the same empty list that parseResult later fills.
        pAdapter = new PreachingsAdapter(getActivity(), R.layout.preachings_item_layout, mGridData);
        LView.setAdapter(pAdapter);

        new AsyncHttpTask().execute(FEED_URL);
        mProgressBar.setVisibility(View.VISIBLE);


        // The list takes no focus or clicks, and the null listener clears any item handler.
        LView.setFocusable(false);
        LView.setFocusableInTouchMode(false);
        LView.setClickable(false);
        LView.setOnItemClickListener(null);
        return  view;
    }

    /**
     * Lines are joined with no separator, so line breaks in the response are dropped. JSON
     * tolerates this because breaks between tokens are only whitespace. The reader decodes with
     * the platform default charset.
     */
    String streamToString(@NonNull InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(stream));
        String line;
        String result = "";
        while( (line = bufferedReader.readLine()) != null )
            result += line;

        if( stream!= null )

            stream.close();
        return result;

    }

    private void parseResult(String result) {
        try {

            // A JSONException, for example a missing "title" in the third object, is caught below.
            // Items already appended stay in mGridData, and the task still reports success.
            JSONArray posts = new JSONArray(result);
            JSONObject post = null;
            for (int i = 0; i < posts.length(); i++) {
                // optJSONObject returns null for an entry that is not an object. The getString on
                // null then throws NullPointerException, which is not a JSONException. It escapes
                // to doInBackground, which returns 0.
                post = posts.optJSONObject(i);
                PreachingItem item = new PreachingItem();
                item.setTitle(post.getString("title"));
                item.setPreacher(post.getString("by"));
                item.setId(post.getInt("preaching_id"));
                item.setPdate(post.getString("preached_on"));
                item.setStreams(post.getInt("streams"));
                item.setDownloads(post.getInt("downloads"));
                item.setLikes(post.getInt("likes"));
                mGridData.add(item);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {
        @Override
        @NonNull
        protected Integer doInBackground(String... params) {
            // The result stays 0 on a non-200 status or on any exception, such as a network
            // failure. It becomes 1 only when the body was read and parseResult returned.
            Integer result = 0;
            HttpResponse response;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // params[0] is the feed address passed to execute, and any further parameters are
                // ignored.
                HttpGet httpget = new HttpGet(params[0]);
                response = httpclient.execute(httpget);
                // Checking response
                if (response.getStatusLine().getStatusCode() == 200) {
                    String response1 = streamToString(response.getEntity().getContent());
                    parseResult(response1);
                    result = 1; // Successful

                } else {
                    result = 0; //"Failed
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into text so the log call still works.
                Log.d("kk", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }


        @Override
        protected void onPostExecute(@NonNull Integer result) {
            if (result == 1) {
                // The adapter receives the list only on success. On failure a toast is shown
                // instead while the screen is shown, and the progress bar is hidden in both cases.
                pAdapter.setGridData(mGridData);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "Failed to fetch Preachings!", Toast.LENGTH_SHORT).show();
            }
            mProgressBar.setVisibility(View.GONE);

        }
    }
}
