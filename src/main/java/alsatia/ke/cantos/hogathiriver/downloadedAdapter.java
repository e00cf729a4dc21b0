/*
 * ArrayAdapter over AdmItem rows. The list passed in becomes the ArrayAdapter's own, so getItem
 * and getCount read it. getView fills each row with the item's image, title and description, and
 * it reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows for the downloaded sermon files. Each row is a RelativeLayout holding the icon, then the
 * file name, then the size and date; DownloadedSermons reads the name as the row's child 1.
 */
public class downloadedAdapter extends ArrayAdapter<AdmItem> {
    Typeface typeface;

    public downloadedAdapter(@NonNull Context context, @NonNull ArrayList<AdmItem> items) {
        super(context, R.layout.downloaded_row, items);
        // Loaded once and applied to the name and description of each newly inflated row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotcon.ttf");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AdmItem item = getItem(position);
        ViewHolder holder;
        // Only a fresh row is inflated and looked up; a recycled one brings its holder in the tag,
        // with the typeface already set.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.downloaded_row, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.list_image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTypeface(typeface);
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.desc.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getImage is used as a drawable resource id.
        holder.image.setImageResource(item.getImage());
        holder.name.setText(item.getTitle());
        // All three views are set on both paths, so a recycled row keeps nothing from its previous
        // item.
        holder.desc.setText(item.getDesc());
        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView desc;
    }
}
