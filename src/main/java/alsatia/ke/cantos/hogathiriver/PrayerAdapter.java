/*
 * Binds a list of Prayer items to rows of the prayers_row layout and loads each poster's picture
 * with Picasso from the server address plus the church_domain preference. Tapping a picture shows
 * it enlarged in a dialog. Tapping a row's pray button starts a postPrayed task, which POSTs the
 * prayer id, the owner's email and the stored user_email to postprayer.php and reports the JSON
 * reply in a dialog. Confirming a success adds the prayer id to prayed and redraws the list, which
 * disables that button. NameFilter swaps data between originalList and the prayers whose testimony
 * contains the search text.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class PrayerAdapter extends ArrayAdapter<Prayer> implements Filterable {
    /**
     * The rows shown now; every position passed to getView and postPrayed indexes this list, which
     * NameFilter replaces with its results.
     */
    @NonNull
    List<Prayer> data = new ArrayList<>();
    Context context;
    Typeface typeface;
    /**
     * prayer and holder are overwritten on each getView call, so they only ever hold the row bound
     * last.
     */
    Prayer prayer;
    ViewHolder holder;
    String server;
    String user;
    /**
     * Filled in getView with the displayed text of the row bound last; title holds the upper-cased
     * form.
     */
    String testimony;
    String title;
    Integer pos;
    // ids of the prayers prayed for here, whose pray buttons stay disabled
    HashSet<String> prayed = new HashSet<>();
    SharedPreferences settings;
    /**
     * A copy taken in the constructor. Filtering searches this copy, and the empty search restores
     * it, so later changes to data are not seen here.
     */
    private ArrayList<Prayer> originalList;
    private Activity activity;
    private Filter filter;

    public PrayerAdapter(@NonNull Activity activity, int resource, @NonNull ArrayList<Prayer> prayers) {
        super(activity, resource, prayers);
        this.activity = activity;
        context = this.activity.getApplicationContext();

        // Loaded once and applied to every TextView of each newly inflated row.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/robotcon.ttf");
        this.data = prayers;
        // Supplies church_domain for the image and post URLs and user_email for the post body.
        settings =  activity.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        originalList = new ArrayList<>();
        originalList.addAll(data);
        // Base address; full URLs are server + church_domain + a path, e.g. server + domain +
        // "/profilepics/" + image file name.
        server = context.getResources().getString(R.string.server);
    }


    @Override
    public int getCount() {
        // Follows data, so after a search the list shows only the filtered size.
        return data.size();

    }

    @NonNull
    @Override
    public Filter getFilter() {

        // Created on first request and then reused, so one NameFilter serves every search.
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }


    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; the only taps handled are the pray button and the
        // picture listeners set in getView.
        return false;
    }

    @Override
    @NonNull
    public View getView(final int position, View view, ViewGroup parent) {
        // Read from data, which after a search is the filtered list, not originalList.
        prayer = data.get(position);
        View row = view;
        //For holder
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.prayers_row, null);


            holder = new ViewHolder();
            holder.title = row.findViewById(R.id.title);
            holder.title.setTypeface(typeface);


            holder.testimony = row.findViewById(R.id.testimony);
            holder.testimony.setTypeface(typeface);
            holder.user = row.findViewById(R.id.user);
            holder.user.setTypeface(typeface);
            holder.time = row.findViewById(R.id.time);
            holder.time.setTypeface(typeface);
            holder.likes = row.findViewById(R.id.likes);
            holder.likes.setTypeface(typeface);
            holder.user_image = row.findViewById(R.id.user_image);

            holder.pray = row.findViewById(R.id.pray);
            holder.pray.setTag(position);

            row.setTag(holder);
            //inflating view if it is Null
        } else {
            holder = (ViewHolder) row.getTag();

        }

        // Shown in upper case, so "healing" displays as "HEALING".
        holder.title.setText(prayer.getTitle().toUpperCase());
        title=holder.title.getText().toString();

        // getDate converts the server time string, or shows its fallback when parsing fails.
        holder.time.setText(getDate(prayer.getTime()));

        holder.user.setText("~" + prayer.getUser());
        user=holder.user.getText().toString();
        holder.testimony.setText(prayer.getTestimony());
        testimony=holder.testimony.getText().toString();

        // Set on every bind because a recycled row may still carry the disabled state of another
        // prayer.
        holder.pray.setEnabled(!prayed.contains(prayer.getId()));
        // The literal text "null" and the empty string both mean no picture, and the blank
        // drawable is shown.
        if (data.get(position).getImage().equals("null") || data.get(position).getImage().compareTo("") == 0 || data.get(position).getImage().length() == 0) {
            Picasso.with(getContext()).load(R.drawable.blank).into(holder.user_image);
        } else {

            Picasso.with(getContext()).load(server + settings.getString("church_domain","") + "/profilepics/" + data.get(position).getImage().toString()).into(holder.user_image);
        }


        // Replaced on every bind so the listener carries this row's position, which postPrayed
        // uses to index data.
        holder.pray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new postPrayed().execute(position);
            }
        });

        holder.user_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog gets a transparent background, is centred, and has dimming cleared so
                // the list behind stays undarkened.
                final Dialog nagDialog = new Dialog(getContext());
                nagDialog.setContentView(R.layout.fullimage);
                nagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = nagDialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.CENTER;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
                ImageView imgLogo = nagDialog.findViewById(R.id.imgDisplay);
                TextView name = nagDialog.findViewById(R.id.name);
                name.setText(data.get(position).getUser());

                if (data.get(position).getImage().equals("null") || data.get(position).getImage().compareTo("") == 0 || data.get(position).getImage().length() == 0) {
                    Picasso.with(getContext()).load(R.drawable.blank).into(imgLogo);
                } else {
                    Picasso.with(getContext()).load(server + settings.getString("church_domain","") + "/profilepics/" + data.get(position).getImage().toString()).into(imgLogo);
                }
                nagDialog.show();

            }
        });
        return row;
    }


    /**
     * onPreExecute shows a progress dialog on the UI thread, doInBackground sends the post and
     * stores the reply text in resulta, and onPostExecute parses it, shows the outcome and
     * dismisses the progress dialog.
     */
    final class postPrayed extends AsyncTask<Integer, Void, Void> {
        String resulta;
        JSONObject json_data;
        HttpURLConnection con;
        String query;
        ProgressDialog mProgressDialog;
        // each task keeps the position it was started for
        Integer pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable by the user; onPostExecute dismisses it whatever the outcome.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setMessage("..A moment please..");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setIndeterminateDrawable(getContext().getDrawable(R.drawable.customprogress));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Kept in the field so the dialog handlers in onPostExecute refer to the same prayer.
            pos = params[0];
            settings =  activity.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);

            // Form-encoded body, e.g. prayedfor=<owner email>&id=<prayer id>&prayed=<own email>,
            // with values escaped by Uri.Builder.
            query = new Uri.Builder()
                    .appendQueryParameter("prayedfor", data.get(pos).getEmail())
                    .appendQueryParameter("id", data.get(pos).getId())
                    .appendQueryParameter("prayed", settings.getString("user_email",""))
                    .build()
                    .getEncodedQuery();
            Log.e("Status", data.get(pos).getId() + data.get(pos).getEmail() + settings.getString("user_email",""));
            try {

                // Same base as the picture URLs, ending in /postprayer.php.
                URL url = new URL(server + settings.getString("church_domain","") + "/postprayer.php");

                con = (HttpURLConnection) url.openConnection();

                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");

                con.setRequestProperty("Accept-Language", "UTF-8");

                // Enables a request body; getOutputStream then sends the query as the POST
                // content.
                con.setDoOutput(true);

                //Write data
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                writer.write(query);

                writer.flush();
                writer.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }
            // Reading is a separate try. If either step throws, resulta stays null, and
            // onPostExecute then fails to parse and reaches its catch, which tells the user.
            try {
                // Each reply line is appended with "\n", so resulta holds the whole body for JSON
                // parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuilder sb = new StringBuilder();
                String line;


                while ((line = reader.readLine()) != null) {

                    // Append server response in string
                    sb.append(line).append("\n");
                }


                resulta = sb.toString();
                reader.close();
                con.disconnect();

                Log.e("pass 2", "connection success ");

            } catch (Exception e) {
                Log.e("Fail 2", e.toString());
            }
            // The task returns nothing; onPostExecute reads the reply from resulta.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            String s = resulta;
            try {
                json_data = new JSONObject(s);
                // optBoolean yields false when "error" is missing or not a boolean, so such a
                // reply is treated as success.
                Boolean error = json_data.optBoolean("error");
                if (!error) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    LinearLayout linear = new LinearLayout(activity);
                    linear.setOrientation(LinearLayout.VERTICAL);
                    alert.setView(linear);

                    alert.setTitle("Success");
                    alert.setMessage("We alerted " + data.get(pos).getUser() + " that you prayed");
                    alert.setIcon(R.drawable.succ);

                    alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(@NonNull final DialogInterface dialog, int id) {

                            // The id is recorded only in the Ok handler, so the button is disabled
                            // only after the user presses Ok.
                            prayed.add(data.get(pos).getId());
                            // Redrawing runs getView again, where the prayed check turns this
                            // prayer's button off.
                            notifyDataSetChanged();
                            dialog.cancel();

                        }
                    });

                    alert.show();

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    LinearLayout linear = new LinearLayout(activity);
                    linear.setOrientation(LinearLayout.VERTICAL);
                    alert.setView(linear);

                    alert.setTitle("Submission failed!");
                    alert.setMessage("Retry later");
                    alert.setIcon(R.drawable.e);
                    Log.e("Fail 3", "Value " + error);

                    alert.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(@NonNull final DialogInterface dialog, int id) {

                            // retry for the same prayer
                            new PrayerAdapter.postPrayed().execute(pos);

                            dialog.cancel();

                        }
                    });

                    alert.show();
                }

            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
                Toast.makeText(activity, "Submission failed! Retry later", Toast.LENGTH_LONG).show();
            }

            // Runs after either dialog is shown or the toast, so the progress dialog closes while
            // the result stays on screen.
            mProgressDialog.dismiss();
        }


    }

    private String getDate(String time) {
        // Returned unchanged when time is null or does not match the input pattern.
        String date = "00-00-0000 00:00";
        try {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The server time is read as GMT-5 and shown in the device zone, so a stored 10:00
            // appears as 15:00 on a device set to UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-5:00"));
            Date netDate = (sdf.parse(time));
            sdf = new SimpleDateFormat("E, dd-MM-yyyy HH:mm", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getDefault());
            date = sdf.format(netDate);
        } catch (Exception ignored) {
        }
        return date;
    }


    /**
     * Views of one inflated row, kept in the row's tag so recycled rows need no lookups; likes
     * only gets the typeface here.
     */
    public static class ViewHolder {
        public TextView title, testimony, user, time, likes;
        public ImageView user_image;
        public Button pray;
    }

    /**
     * performFiltering runs on a worker thread and publishResults on the UI thread, which is where
     * data is swapped.
     */
    private class NameFilter extends Filter {
        @NonNull
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so it matches the lower-cased testimony, making the search
            // case-insensitive.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {

                List<Prayer> filteredItems = new ArrayList<Prayer>();

                // Keeps originalList order; e.g. "heal" matches a testimony beginning "Healing for
                // my mother".
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    Prayer item = originalList.get(i);

                    if (item.getTestimony().toLowerCase().contains(constraint))
                        filteredItems.add(item);

                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty search returns originalList itself, so data becomes that list and every
                // prayer shows again.
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {

            // Runs on the UI thread. When nothing matches, data becomes the empty result and the
            // list is only invalidated.
            notifyDataSetInvalidated();
            if (results.count == 0) {
                data = (ArrayList<Prayer>) results.values;
                notifyDataSetInvalidated();
            } else {
                data = (ArrayList<Prayer>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
