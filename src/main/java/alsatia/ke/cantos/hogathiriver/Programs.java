/*
 * Loads a church's program list from a server and shows it in a ListView inside a fragment. On
 * view creation it builds the endpoint from the server string resource plus the stored church
 * domain, then starts FetchDataTask on a background thread. The task POSTs to that URL, parses the
 * JSON array body into Event objects and reports back through the FetchEventListener callbacks,
 * which the fragment itself implements. onFetchComplete binds the list to ProgramAdapter, and
 * onFetchFailure hides the spinner and shows the message.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the task's listener, so both callbacks run on the UI thread from
 * onPostExecute.
 */
public class Programs extends Fragment implements FetchEventListener {


    int page;
    ListView listView;
    ImageView back;
    JSONObject json_data;

    ProgressBar mProgressBar;

    String query,resulta;
    String url,server;

    TextView tv;

    String checkstatus;
    ArrayList<NameValuePair> nameValuePairs;
    ProgramAdapter adapter;
    @NonNull
    Boolean flag_loading = false;
    Eventss.FetchDataTask task;
    SharedPreferences settings;
    ProgressDialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.content_programs, container, false);

        server=getResources().getString(R.string.server);
        // The church domain saved in the private "mypreferences" file selects which server path is
        // queried.
        settings = getActivity().getSharedPreferences("mypreferences", Context.MODE_PRIVATE);


        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar1);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
        // The URL is server plus domain plus "/programs.php". With no saved domain the default is
        // the empty string, so the URL becomes server + "/programs.php".
        url = server + settings.getString("church_domain", "")+"/programs.php";

        page=20;
        // The spinner is shown after execute returns. Either onFetchComplete or onFetchFailure
        // hides it again.
        new FetchDataTask(this,page).execute(url);
        mProgressBar.setVisibility(ProgressBar.VISIBLE);



        return rootView;
    }


    @Override
    public void onFetchComplete(ArrayList<Event> data) {
        // app should call this method when
        // the task has completed

        // dismiss the progressbar after
        // receiving  response from server
        try {
            // Guards against the callback arriving before the progress bar field has been set.
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);

            }

            // custom ArrayAdapter used to display the
            // contents in the ListView
            adapter = new ProgramAdapter(getContext(), R.layout.listitem, data);
            // updating listview

            listView = (ListView) getView().findViewById(R.id.clist);
            // When the parsed JSON array has zero elements, the adapter is empty and this empty
            // view is shown instead of the list.
            listView.setEmptyView(getView().findViewById(R.id.empty));
            listView.setAdapter(adapter);


            // listening to single listitem click
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
                    LinearLayout layout = (LinearLayout) view;

                    // The adapter returns the Event built for the tapped row in onPostExecute.
                    final Event data = (Event) parent.getItemAtPosition(position);



                    Toast.makeText(getContext(),"hhdh",Toast.LENGTH_LONG).show();



                }
            });


        }
        catch (Exception e){

        }



    }

    @Override
    public void onFetchFailure(String msg) {
        // if the server returned an error, then
        // dismiss the progressbar
        if (mProgressBar != null) {
            // Hides the spinner before the toast so the screen does not stay in a loading state.
            mProgressBar.setVisibility(View.GONE);
        }

        // display the error message in a toast, unless the screen was left meanwhile
        if (getContext() != null)
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Performs the HTTP fetch off the UI thread and converts the body to Events. The msg field
     * carries the failure reason from doInBackground to onPostExecute.
     */
    final class FetchDataTask extends AsyncTask<String, Void, String> {
        private final FetchEventListener listener;
        /**
         * Written on the worker thread and read in onPostExecute. AsyncTask runs these in order,
         * so the value set in doInBackground is visible there.
         */
        private String msg;
        int page;



        public FetchDataTask(FetchEventListener listener, int page) {
            this.listener = listener;
            this.page = page;
        }

        @Nullable
        @Override
        protected String doInBackground(@Nullable String... urls) {
            if (urls == null) {
                return null;
            }

            // Only the first URL is fetched, and any extra arguments are ignored.
            final String url = urls[0];
            try {

                HttpClient httpClient = new DefaultHttpClient();
                // The POST is sent with no body, so the server receives no parameters.
                HttpPost httpPost = new HttpPost(url);

                HttpResponse response = httpClient.execute(httpPost);

                //Fetch the response entity from the response object
                HttpEntity httpEntity = response.getEntity();

                // A response without an entity is reported as a failure rather than as an empty
                // list.
                if (httpEntity == null) {
                    msg = "No response from server";
                    return null;
                }

                InputStream is = httpEntity.getContent();
                return streamToString(is);
            } catch (final IOException e) {
                // Covers failures both in executing the request and in reading the body inside
                // streamToString.
                msg = "No Network Connection";
                return null;
            }




        }

        @Override
        protected void onPostExecute(@Nullable String result) {

            // A null result means doInBackground failed, so it is forwarded as a failure and
            // parsing is skipped.
            if (result == null) {
                // msg is set in the doInBackground method
                if (listener != null) {
                    // send message to UI and display failure message
                    listener.onFetchFailure(msg);
                }
                return;
            }

            try {
                Log.d("Result",result);
                // The top-level body must be a JSON array. An object or plain text throws
                // JSONException and becomes the "Invalid Server Response" failure.
                JSONArray jsonArray = new JSONArray(result);
                ArrayList<Event> data = new ArrayList<Event>();
                Event program = null;




                for (int i = 0; i < jsonArray.length(); i++) {

                    // Each element must be an object with all seven keys. getString throws on a
                    // missing key, so one bad element fails the whole list rather than skipping
                    // it.
                    JSONObject object = jsonArray.getJSONObject(i);
                    program = new Event();
                    program.setName(object.getString("ename"));
                    program.setDesc(object.getString("des"));
                    program.setVenue(object.getString("evenue"));
                    program.setTime(object.getString("time"));
                    program.setTfrom(object.getString("tfrom"));
                    program.setTto(object.getString("tto"));
                    program.setImage(object.getString("eposter"));



                    data.add(program);
                }

                // Delivers the complete list only after every element has parsed.
                if (listener != null) {
                    listener.onFetchComplete(data);
                }

            } catch (JSONException e) {
                msg = "Invalid Server Response,Retry!";
                if (listener != null) {
                    listener.onFetchFailure(msg);
                }
            }
        }




        @Nullable
        private ListView findViewById(int progress_bar) {
            return null;
        }

        /**
         * Parses the input with the first pattern as midnight in the fixed GMT-04:00 zone, then
         * formats it with a weekday name in the device zone. In zones behind GMT-04:00, that
         * instant falls on the previous calendar day, so the output can shift back one day. Any
         * parse error returns the "00-00-0000 00:00" placeholder.
         */
        public String getDate(String strFileDate) {
            String lastUpdatedDate= "00-00-0000 00:00";
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyy");
                sdf1.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));

                Date date1 = sdf1.parse(strFileDate);
                SimpleDateFormat sdfs=new SimpleDateFormat("E, dd-MM-yyyy");
                sdfs.setTimeZone(TimeZone.getDefault());
                lastUpdatedDate=sdfs.format(date1);
            } catch (Exception fe) {
            }

            return lastUpdatedDate;
        }
        /**
         * Reads the stream line by line and appends "\n" after every line, so a non-empty body
         * always ends with a newline. The stream is closed in finally, and IOExceptions propagate
         * to doInBackground. Decoding uses the platform default charset.
         */
        public String streamToString(@NonNull InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            String line;

            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            try {
                while ((line = br.readLine()) != null) {

                    sb.append(line + "\n");
                }
            } catch (final IOException e) {
                throw e;
            } finally {
                try {
                    is.close();
                } catch (final IOException e) {
                    throw e;
                }
            }

            return sb.toString();
        }

        protected Context getApplicationContext() {
            return null;
        }
    }



}
