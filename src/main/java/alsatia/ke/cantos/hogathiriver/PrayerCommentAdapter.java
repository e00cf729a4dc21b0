/*
 * Binds PrayerComment items to rows of the prayercomment_row layout. Each row shows the commenter
 * with a "~" prefix, the comment text, a converted time and the commenter's picture, loaded with
 * Picasso from server, church_domain and the profilepics path. When randombg in the default
 * preferences is on, each newly inflated row gets a colour picked at random from the event_bg
 * array. Tapping a picture opens it enlarged in a dialog. NameFilter replaces data with the
 * comments from originalList whose text contains the search string, or with originalList itself
 * for an empty string.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class PrayerCommentAdapter extends ArrayAdapter<PrayerComment> implements Filterable {
    /**
     * The comments shown now; getView, getItem and getCount all read this list, which NameFilter
     * replaces.
     */
    @NonNull
    List<PrayerComment> data = new ArrayList<>();
    ViewHolder holder;
    String user;
    String testimony;
    String title;
    String server;

    LinearLayout bg;
    private String[] bgColors;
    PrayerComment comment;
    SharedPreferences settings;
    private Activity activity;
    Context context;
    /**
     * A copy of the constructor list that every search scans and that an empty search restores.
     */
    private ArrayList<PrayerComment> originalList;
    private Filter filter;
    /**
     * Filled with 100 false entries in the constructor, independent of how many comments there
     * are.
     */
    private ArrayList<Boolean> clickStatus;
    int likestatus;
    int post;
    /**
     * Default shared preferences, separate from the "mypreferences" file in settings; getView
     * reads randombg from here.
     */
    SharedPreferences preferences;
    ProgressDialog mProgressDialog;
    JSONObject json_data;
    HttpURLConnection con;
    String query;
    String resulta;

    public PrayerCommentAdapter(@NonNull Activity activity, int resource, @NonNull ArrayList<PrayerComment> comments) {
        super(activity, resource, comments);
        this.activity = activity;
        clickStatus = new ArrayList<>();

        this.context = this.activity.getApplicationContext();
        server = context.getResources().getString(R.string.server);

        this.data = comments;
        // Holds church_domain, which forms part of every picture URL.
        settings = activity.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        originalList = new ArrayList<>();
        originalList.addAll(data);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Always exactly 100 entries, whatever the size of comments.
        for (int i = 0; i < 100; i++) {
            clickStatus.add(false);
            Log.e("size", String.valueOf(clickStatus.size()));
        }
    }

    /**
     * Picks a uniform index from 0 to length minus 1; an empty array makes nextInt throw
     * IllegalArgumentException.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PrayerComment getItem(int i) {
        // Reads data, so a position refers to the filtered list after a search.
        return data.get(i);
    }


    @NonNull
    @Override
    public Filter getFilter() {

        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }


    @Override
    public boolean isEnabled(int position) {
        // Rows are not selectable as list items; only the picture listener reacts to taps.
        return false;
    }

    @Override
    @NonNull
    public View getView(final int position, View view, ViewGroup parent) {
        comment = data.get(position);
        View rowView = view;
        //For holder
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.prayercomment_row, null);
            // configure view holder
            if (preferences.getBoolean("randombg", false)) {
                bg = rowView.findViewById(R.id.lyt);
                bgColors = context.getResources().getStringArray(R.array.event_bg);
                // Each array entry must be a colour string that Color.parseColor accepts, such as
                // "#FF8800", or it throws.
                bg.setBackgroundColor(Color.parseColor(getRandom(bgColors)));
            }
            holder = new ViewHolder();
            holder.testimony = rowView.findViewById(R.id.testimony);
            holder.user = rowView.findViewById(R.id.user);
            holder.time = rowView.findViewById(R.id.time);
            holder.user_image = rowView.findViewById(R.id.user_image);

            rowView.setTag(holder);
            //inflating view if it is Null
        } else {
            holder = (ViewHolder) rowView.getTag();

        }

        // getDate falls back to "00-00-0000 00:00" when the time cannot be parsed.
        holder.time.setText(getDate(comment.getTime()));

        holder.user.setText("~" + comment.getUser());
        user=holder.user.getText().toString();
        holder.testimony.setText(comment.getTestimony());
        testimony=holder.testimony.getText().toString();
        // The text "null" or an empty name means no picture, and the blank drawable is shown.
        if (data.get(position).getImage().equals("null") || data.get(position).getImage().compareTo("") == 0 || data.get(position).getImage().length() == 0) {
            Picasso.with(getContext()).load(R.drawable.blank).into(holder.user_image);
        } else {

            Picasso.with(getContext()).load(server + settings.getString("church_domain","") + "/profilepics/" + data.get(position).getImage().toString()).into(holder.user_image);
        }


        // Set on every bind so the listener carries this row's position for the enlarged view.
        holder.user_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        return rowView;
    }

    private String getDate(String time) {
        // Returned unchanged when time is null or does not fit the input pattern.
        String date = "00-00-0000 00:00";
        try {
            SimpleDateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Parsed as GMT-5 and shown in the device zone: a stored 10:00 displays as 15:00 on a
            // UTC device.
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
     * Views of one inflated row, stored in its tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView testimony, user, time;
        public ImageView user_image;
    }

    private class NameFilter extends Filter {
        @NonNull
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased to match the lower-cased comment text, so the search ignores case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {

                List<PrayerComment> filteredItems = new ArrayList<PrayerComment>();

                // Keeps originalList order, matching any comment whose text contains the string
                // anywhere.
                for (int i = 0, l = originalList.size(); i < l; i++) {
                    PrayerComment item = originalList.get(i);

                    if (item.getTestimony().toLowerCase().contains(constraint))
                        filteredItems.add(item);

                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // Hands back originalList itself, so an empty search shows every comment again.
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {

            // data becomes the result list, which is originalList itself for an empty constraint.
            // When nothing matches, the list is only invalidated.
            notifyDataSetInvalidated();
            if (results.count == 0) {
                data = (ArrayList<PrayerComment>) results.values;
                notifyDataSetInvalidated();
            } else {
                data = (ArrayList<PrayerComment>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
