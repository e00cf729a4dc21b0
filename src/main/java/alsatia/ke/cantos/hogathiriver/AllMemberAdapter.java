/*
 * Adapts a list of members to rows that show a name, a status line and a profile picture, plus an
 * activity icon for one user role, and lets the list be narrowed by first name. original keeps the
 * list passed in while fitems holds what is displayed. Each filter pass searches original and
 * publishes a new list into fitems, which getCount and getView read. Tapping a row opens
 * DetailedProfile for that member's email.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class AllMemberAdapter extends ArrayAdapter<Member> implements
        Filterable {
    ProgressDialog mProgressDialog;
    private Filter filter;
    Member member;
    /**
     * Members currently displayed; starts as the same list as original and is replaced by each
     * filter result.
     */
    private List<Member> fitems;
    /**
     * Full member list that every filter pass searches.
     */
    private ArrayList<Member> original;
    Context context;
    Typeface typeface;
    SharedPreferences preference;
    String title;
    String value;
    String server;
    JSONObject json_data;
    SharedPreferences settings;
    HttpURLConnection con;
    String query;
    String resulta;
    String testimony;
    ProgressBar mProgressBar;

    public AllMemberAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Member> itemsArrayList) {
        super(context, resource, itemsArrayList);
        settings = context.getSharedPreferences("mypreferences",
                Context.MODE_PRIVATE);
        fitems = itemsArrayList;
        original = itemsArrayList;
        filter = new NameFilter();

        this.context = context;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/robotcon.ttf");
        preference = PreferenceManager.getDefaultSharedPreferences(
                this.context);
        server = this.context.getResources().getString(R.string.server);
    }

    private String[] bgColors;
    RelativeLayout bg;
    String user;

    /**
     * nextInt(length) gives an index from 0 to length-1, so each element is equally likely and the
     * array must not be empty.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    private class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is case-insensitive and finds the text anywhere in the first name, not only
            // at the start: "jo" matches both "John" and "Tojo". An empty constraint matches every
            // member.
            String prefix = constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();
            List<Member> allItems = original;
            int count = allItems.size();

            ArrayList<Member> nlist = new ArrayList<>(
                    count);
            Member item;

            for (int i = 0; i < count; i++) {
                item = allItems.get(i);
                String firstName = item.getFName().toLowerCase();

                if (firstName.contains(prefix)) {
                    nlist.add(item);
                }
            }

            filterResults.values = nlist;
            filterResults.count = nlist.size();

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Assigning a new list to fitems leaves original intact; notifyDataSetChanged makes
            // the list redraw with the new count.
            fitems = (ArrayList<Member>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, so the ListView asks getView only for positions inside fitems.
        return fitems.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        member = fitems.get(position);
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.memberlist_row, null);

            // The random background is set only when a row view is first inflated, so a recycled
            // view keeps the colour it already had and colours do not change while scrolling.
            if (preference.getBoolean("randombg", false)) {
                bg = (RelativeLayout) convertView.findViewById(R.id.main);
                bgColors = context.getResources().getStringArray(R.array.event_bg);
                bg.setBackgroundColor(Color.parseColor(getRandom(bgColors)));
            }

            holder = new ViewHolder();

            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTypeface(typeface);

            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.status.setTypeface(typeface);

            holder.user_image = (ImageView) convertView.findViewById(R.id.list_image);
            holder.active = (ImageView) convertView.findViewById(R.id.active);

            // The holder caches the child views on the row, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The activity icon shows only when the stored user_role is "1": active "1" gives act, "3"
        // gives newm, and any other value gives deact. For other roles the icon is hidden.
        if (settings.getString("user_role", "").compareTo("1") == 0) {
            if (fitems.get(position).getActive().compareTo("1") == 0) {
                holder.active.setImageResource(R.drawable.act);
            } else if (fitems.get(position).getActive().compareTo("3") == 0) {
                holder.active.setImageResource(R.drawable.newm);
            } else {
                holder.active.setImageResource(R.drawable.deact);
            }
        } else {
            holder.active.setVisibility(View.GONE);
        }

        holder.name.setText(fitems.get(position).getFName() + " " + fitems.get(position).getLName());
        holder.status.setText(member.getHigh());
        // An image value of the text "null" or an empty string shows the blank placeholder.
        // Otherwise the picture comes from the profilepics folder under the server and church
        // domain, so image "a.jpg" loads server + domain + "/profilepics/a.jpg".
        if (fitems.get(position).getImage().equals("null") || fitems.get(position).getImage().compareTo("") == 0 || fitems.get(position).getImage().length() == 0) {
            Picasso.with(getContext())
                    .load(R.drawable.blank)
                    .into(holder.user_image);
        } else {
            Picasso.with(getContext())
                    .load(server + settings.getString("church_domain", "") + "/profilepics/" + fitems.get(position).getImage().toString())
                    .into(holder.user_image);
        }

        // Child views are made non-focusable so focus stays with the row.
        holder.name.setFocusable(false);
        holder.status.setFocusable(false);
        holder.user_image.setFocusable(false);
        holder.active.setFocusable(false);

        // The listener reads fitems at click time, using the position captured for this bind; any
        // failure to start the profile screen is ignored.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent prof = new Intent(context,
                            DetailedProfile.class);
                    prof.putExtra("user_email", fitems.get(position).getMail());
                    context.startActivity(prof);
                } catch (Exception e) {
                }
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids refer to places in the current filtered list
        // rather than to members.
        return position;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView status;
        public ImageView user_image;
        public ImageView active;
        RelativeLayout bg;

    }

}
