/*
 * Renders members together with the app area each one last used and when. getView binds each
 * Member from fitems into a recycled row through ViewHolder, converting the module key with
 * moduleName and the timestamp with accessDate, and loads the profile picture with Picasso from
 * the church's profilepics folder or a blank placeholder. Two preference stores feed it: the
 * private mypreferences file supplies church_domain and the default preferences supply the
 * randombg switch.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class LastAccessAdapter extends ArrayAdapter<Member> implements Filterable{

    private List<Member> fitems;
    SharedPreferences preference,settings;
    private Filter filter;
    Context context;
    Typeface typeface;
    RelativeLayout bg;
    String server;
    private String[] bgColors;
    ProgressBar mProgressBar;
    HttpURLConnection con;
    JSONObject json_data;
    ProgressDialog mProgressDialog;
    String resulta;
    String query;
    String testimony;
    String value;
    String title;
    Member member;
    String user;
    private ArrayList<Member> original;
    public static class ViewHolder {
        public TextView status;
        public TextView name;
        public ImageView user_image;
        public TextView module;
        RelativeLayout bg;
    }

    /**
     * fitems is kept by reference and backs both ArrayAdapter and getCount, so changes a caller
     * makes to that list appear after the adapter is notified. The font is loaded from assets once
     * per adapter rather than once per row.
     */
    public LastAccessAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Member> fitems) {
        super(context, resource,fitems);
        this.settings=context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        this.original = new ArrayList<Member>();
        this.fitems = fitems;
        original.addAll(fitems);
        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/robotcon.ttf");
        this.preference = PreferenceManager.getDefaultSharedPreferences(this.context);
        server = this.context.getResources().getString(R.string.server);
    }

    /**
     * Picks a uniform index from 0 to length minus one; an empty array makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];

    }

    @Override
    @NonNull
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public int getCount() {
        return fitems.size();
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // member is a field overwritten on every call, so its value only holds for the row
        // currently being bound.
        member = fitems.get(position);
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            convertView = li.inflate(R.layout.memberaccesslist_row, null);

            // The random colour is applied only when a row is first inflated, so a recycled row
            // keeps the colour it got then. With randombg off, the layout's own background stays.
            if (preference.getBoolean("randombg", false)) {
                bg = (RelativeLayout) convertView.findViewById(R.id.main);

                bgColors = context.getResources().getStringArray(R.array.event_bg);

                String randomAndroidColor = getRandom(bgColors);

                bg.setBackgroundColor(Color.parseColor(randomAndroidColor));
            }

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.name.setTypeface(typeface);
            viewHolder.module = (TextView) convertView.findViewById(R.id.module);
            viewHolder.module.setTypeface(typeface);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.status.setTypeface(typeface);
            viewHolder.user_image = (ImageView) convertView
                    .findViewById(R.id.list_image);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A module of sermon shows Accessed MP3 Sermons; an unknown key shows Accessed Could not
        // figure out.
        viewHolder.module.setText("Accessed " + moduleName(member.getModule()));
        viewHolder.name.setText(member.getFName() + " " + member.getLName());
        // An unparseable time yields an empty status line rather than an exception.
        viewHolder.status.setText(accessDate(member.getLastAccesstime()));
        // A picture is loaded only for an image name that is neither the text null nor empty.
        // Otherwise the bundled blank drawable is set, which also replaces any picture left on a
        // recycled row.
        if (!(member.getImage().equals("null")) && member.getImage().compareTo("") != 0 && member.getImage().length() != 0) {
            Picasso.with(getContext()).load(server + settings.getString("church_domain", "") + "/profilepics/" + member.getImage().toString())
                    .into(viewHolder.user_image);
        } else {
            Picasso.with(getContext()).load(R.drawable.blank).into(viewHolder.user_image);
        }

        // Keeping the child views non-focusable lets the ListView row itself receive item clicks.
        viewHolder.name.setFocusable(false);
        viewHolder.status.setFocusable(false);
        viewHolder.user_image.setFocusable(false);
        viewHolder.module.setFocusable(false);
        return convertView;
    }

    /**
     * Parses text in year-month-day hour:minute:second form and reformats it as the abbreviated
     * weekday, then day, abbreviated month, year and time. A ParseException is swallowed and the
     * empty string is returned.
     */
    public String accessDate(String date) {
        String parsedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            java.util.Date d = sdf.parse(date);
            SimpleDateFormat sdf2 = new SimpleDateFormat(
                    "EEE , dd-MMM-yyy HH:mm:ss");
            parsedDate = sdf2.format(d);
        } catch (ParseException ex) {
        }
        return parsedDate;
    }

    /**
     * Maps a module key to its display label by exact, case-sensitive match; anything unmatched
     * gets the default label. A null module makes the String switch throw NullPointerException.
     */
    public String moduleName(String module) {
        String md = "";
        switch (module) {
            case "alerts":
                md = "Alerts";
                break;
            case "event":
                md = "Events";
                break;
            case "profile":
                md = "Member Profiles";
                break;
            case "bible":
                md = "The Bible";
                break;
            case "sermon":
                md = "MP3 Sermons";
                break;
            case "notes":
                md = "Notes";
                break;
            case "testimony":
                md = "Testimonies";
                break;
            case "groups":
                md = "Groups";
                break;
            case "prayer":
                md = "Prayers";
                break;
            case "giving":
                md = "Giving Options";
                break;
            case "social media":
                md = "Social Media";
                break;
            case "study":
                md = "Bible Study Plan";
                break;
            case "contact":
                md = "Church Contacts";
                break;
            case "churchdetails":
                md = "The Church/Church Details";
                break;
            default:
                md = "Could not figure out";
                break;
        }

        return md;

    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever items are inserted or removed in
        // fitems.
        return position;
    }
}
