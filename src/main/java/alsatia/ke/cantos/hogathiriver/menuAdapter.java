/*
 * BaseAdapter over a list of AdmItem menu entries. getCount, getItem and getView all read
 * rowItems, and an item's id is its position. getView inflates a row only when none is recycled,
 * keeps its three views in a ViewHolder tag and fills them from the entry at that position.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists menu entries, each an icon with a title and a description under it.
 */
public class menuAdapter extends BaseAdapter {
    Activity context;
    /**
     * Held as given, not copied, so changes to the list appear once notifyDataSetChanged is called
     * on the adapter.
     */
    List<AdmItem> rowItems;
    Typeface typeface;

    public menuAdapter(Activity context, List<AdmItem> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotcon.ttf");
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int i) {
        return rowItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an entry's id changes when entries before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with false lets the row take its layout params from admitem_row
            // without adding it to the list here.
            view = inflater.inflate(R.layout.admitem_row, viewgroup, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.adm_image);
            holder.txtTitle = (TextView) view.findViewById(R.id.adm_title);
            // The typeface is set only when the row is made, and recycled rows keep it.
            holder.txtTitle.setTypeface(typeface);
            holder.txtDesc = (TextView) view.findViewById(R.id.adm_desc);
            holder.txtDesc.setTypeface(typeface);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Read after the holder is ready, so both the fresh and the recycled path fill the same
        // views from this entry.
        AdmItem item = rowItems.get(i);
        holder.imageView.setImageResource(item.getImage());
        holder.txtTitle.setText(item.getTitle());
        holder.txtDesc.setText(item.getDesc());
        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView txtTitle;
        TextView txtDesc;
    }
}
