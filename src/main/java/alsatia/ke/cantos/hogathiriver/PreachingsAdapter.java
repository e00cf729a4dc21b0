/*
 * Adapter that turns PreachingItem objects into list rows. Rows come from mGridData, which
 * setGridData replaces before redrawing the list. getView inflates a row only when no recycled one
 * is offered and keeps its six text views in a ViewHolder stored in the view's tag. The typeface
 * is loaded once in the constructor and applied to the title, preacher and date of each new row.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row adapter for the online preachings. getItem and getCount read mGridData, so the list shows
 * nothing until setGridData hands it the fetched items.
 */
public class PreachingsAdapter extends ArrayAdapter<PreachingItem> {
    private Activity mContext;
    private int layoutResourceId;
    /**
     * Starts as an empty list of its own; the constructor's list goes only to the ArrayAdapter
     * parent, while getItem, getCount and getView read this field.
     */
    private ArrayList<PreachingItem> mGridData = new ArrayList<>();
    Typeface typeface;

    public PreachingsAdapter(@NonNull Activity mContext, int layoutResourceId, @NonNull ArrayList<PreachingItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        // Loaded once per adapter, so every row shares one Typeface instead of reading the asset
        // again for each row.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/robotcon.ttf");
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it appear after the next
     * notifyDataSetChanged; the call here redraws the list at once.
     */
    public void setGridData(ArrayList<PreachingItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public PreachingItem getItem(int position) {
        // Position must be below getCount(), because the value is read straight from mGridData.
        return mGridData.get(position);
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PreachingItem item = mGridData.get(position);
        ViewHolder holder;
        // Inflation and the findViewById lookups run only for a fresh row; a recycled row brings
        // its ViewHolder in the tag, and the typeface set here stays on its views.
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.title.setTypeface(typeface);
            holder.preacher = (TextView) convertView.findViewById(R.id.preacher);
            holder.preacher.setTypeface(typeface);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.date.setTypeface(typeface);
            holder.streams = (TextView) convertView.findViewById(R.id.streams);
            holder.downloads = (TextView) convertView.findViewById(R.id.downloads);
            holder.likes = (TextView) convertView.findViewById(R.id.likes);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on both paths, so a recycled row keeps no text from the item it
        // showed before.
        holder.title.setText(item.getTitle());
        holder.preacher.setText(item.getPreacher());
        holder.date.setText(item.getPdate());
        // Each count is joined to a fixed word, so 12 streams reads "12 Streams"; the word stays
        // plural even for 1.
        holder.streams.setText(item.getStreams() + " Streams");
        holder.downloads.setText(item.getDownloads() + " Downloads");
        holder.likes.setText(item.getLikes() + " Likes");
        return convertView;
    }

    /**
     * Caches the six row views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView title;
        TextView preacher;
        TextView date;
        TextView streams;
        TextView downloads;
        TextView likes;
    }
}
