/*
 * Shows the church's leaders in a list that cannot be tapped. onCreateView builds the fetchleaders
 * URL from the server string and the stored church_domain, binds a LeadersAdapter to mGridData and
 * starts AsyncHttpTask. The task downloads the body off the main thread, and parseResult appends
 * one LeaderItem per JSON element to mGridData. onPostExecute then either passes that list to the
 * adapter or shows a failure toast, hiding the progress bar in both cases.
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

public class Leaders extends Fragment{

    SharedPreferences settings;
    private ListView LView;
    private ProgressBar mProgressBar;
    TextView title; // title textview
    private MediaPlayer mediaPlayer;
    private String FEED_URL;
    private ArrayList<LeaderItem> mGridData;
    private LeadersAdapter lAdapter;
    private ImageView play;
    private String server;
    private boolean intialStage = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        server = getResources().getString(R.string.server);

        settings = getContext().getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        FEED_URL = server + settings.getString("church_domain", "") + "/fetchleaders.php";
        View rootView = inflater.inflate(R.layout.leaders, container, false);
        LView = (ListView) rootView.findViewById(R.id.clist);
        mProgressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBar1);

        mGridData = new ArrayList<LeaderItem>();
        lAdapter = new LeadersAdapter(getActivity(), R.layout.leader_row,
                mGridData);
        LView.setAdapter(lAdapter);

        // The task is started before the progress bar is set up. Its result is delivered on the
        // main thread, so it cannot arrive until onCreateView returns, and by then the bar is
        // visible.
        AsyncHttpTask obj = new AsyncHttpTask();
        obj.execute(FEED_URL);

        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.customprogress));
        mProgressBar.setVisibility(View.VISIBLE);
        // Focus, clicks and the enabled state are all turned off and no item listener is set, so
        // rows are display-only.
        LView.setFocusable(false);
        LView.setFocusableInTouchMode(false);
        LView.setClickable(false);
        LView.setEnabled(false);
        LView.setOnItemClickListener(null);
        return rootView;
    }

    /**
     * Joins the lines with nothing between them, so line breaks in the body are dropped;
     * whitespace between JSON tokens does not affect parsing.
     */
    String streamToString(@NonNull InputStream stream) throws IOException {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                stream));
        String line;
        String result = "";

        while ((line = bufferReader.readLine()) != null) {
            result += line;
        }

        // Close Stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }

    /**
     * Runs on the background thread and appends to mGridData. The leader name comes from lname and
     * the position from the key postion. A JSONException stops the loop, keeps the items already
     * added, and still lets doInBackground report success. A non-object element makes
     * optJSONObject return null, and the resulting NullPointerException reaches doInBackground's
     * catch, giving result 0.
     */
    private void parseResult(String result) {
        try {
            JSONArray response = new JSONArray(result);

            JSONObject post = null;
            for (int i = 0; i < response.length(); i++) {
                post = response.optJSONObject(i);
                LeaderItem item = new LeaderItem();
                item.setLeader(post.getString("lname"));
                item.setPosition(post.getString("postion"));
                item.setDescription(post.getString("description"));
                item.setContact(post.getString("contact"));
                item.setImage(post
                        .getString("image"));

                mGridData.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Download the leaders JSON from URL
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        @Override
        @NonNull
        protected Integer doInBackground(String... params) {
            // result stays 0 for a non-200 status or any exception, including one thrown out of
            // parseResult, and becomes 1 only after parsing returns.
            Integer result = 0;
            try {
                // Create Apache HttpClient
                HttpClient httpclient = new DefaultHttpClient();

                // Create URL
                HttpGet httpGet = new HttpGet(params[0]);
                // Make Http call with url
                HttpResponse httpresponse = httpclient.execute(httpGet);


                // Check status OK (200 Success)
                if (httpresponse.getStatusLine().getStatusCode() == 200) {

                    String response = streamToString(httpresponse.getEntity()
                            .getContent());
                    parseResult(response);
                    result = 1; // Successful

                } else { // Status Code Others
                    result = 0; // Fail
                }

            } catch (Exception e) {
                Log.d("kk", String.valueOf(e.getLocalizedMessage()));
            }
            return result;
        }

        @Override
        protected void onPostExecute(@NonNull Integer result) {

            // A result of 1 hands the filled list to the adapter; anything else shows a toast, if
            // the screen is still shown, and leaves the list empty.
            if (result == 1) {
                lAdapter.setGridData(mGridData);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), "Failed to fetch Leaders!",
                        Toast.LENGTH_SHORT).show();
            }
            mProgressBar.setVisibility(View.GONE);
        }
    }

}
