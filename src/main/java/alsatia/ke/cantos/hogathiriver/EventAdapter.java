package alsatia.ke.cantos.hogathiriver;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows each event in the row layout it is given: name, description, venue, time, dates and the
 * poster, which is hidden when the event has none.
 */
public class EventAdapter extends ArrayAdapter<Event> {
    Context context;
    int resource;
    Typeface typeface;
    String server;
    SharedPreferences settings;
    SharedPreferences preference;

    public EventAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Event> events) {
        super(context, resource, events);
        this.context = context;
        this.resource = resource;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotcon.ttf");
        settings = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        preference = PreferenceManager.getDefaultSharedPreferences(context);
        server = context.getResources().getString(R.string.server);
    }

    /**
     * An empty array makes nextInt(0) throw.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        Event event = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            // As in the other lists, the random background is picked when a row is first inflated.
            if (preference.getBoolean("randombg", false)) {
                String[] bgColors = context.getResources().getStringArray(R.array.event_bg);
                convertView.setBackgroundColor(Color.parseColor(getRandom(bgColors)));
            }
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTypeface(typeface);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.description.setTypeface(typeface);
            holder.venue = (TextView) convertView.findViewById(R.id.venue);
            holder.venue.setTypeface(typeface);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time.setTypeface(typeface);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.date.setTypeface(typeface);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(event.getName());
        holder.description.setText(event.getDesc());
        holder.venue.setText("Venue: " + event.getVenue());
        holder.time.setText("Time: " + event.getTime());
        holder.date.setText("From " + event.getTfrom() + " to " + event.getTto());

        // The poster is a file under the church's profilepics folder. An empty name or the literal
        // "null" hides the image view, so a recycled row never shows an earlier poster.
        if (!event.getImage().equals("null") && event.getImage().length() != 0) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(getContext())
                    .load(server + settings.getString("church_domain", "") + "/profilepics/" + event.getImage())
                    .into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached views of one row, kept as the row's tag.
     */
    public static class ViewHolder {
        public TextView name, description, venue, time, date;
        public ImageView image;
    }
}
