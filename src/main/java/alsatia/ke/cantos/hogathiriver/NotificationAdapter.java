/*
 * Shows stored notifications as list rows, latest seen time first, and reuses inflated rows
 * through a holder kept in each view's tag. The constructor sorts and then reverses the caller's
 * list in place, so the caller sees the new order too. getView then reads items by position from
 * that same list. Unread items, whose seen time is exactly "NOT YET", get a closed-envelope icon
 * and an empty seen-time field.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationAdapter  extends BaseAdapter{
    Typeface typeface;
    Notification not;
    List <Notification> rowItems;

    @Nullable
    private LayoutInflater mLayoutInflater = null;

    private Activity mContext;

    public NotificationAdapter(Activity context, List<Notification> rowItems) {
        this.rowItems = rowItems;
        mContext = context;
        typeface= Typeface.createFromAsset(mContext.getAssets(), "fonts/robotcon.ttf");
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Newest first: sort by seen time, then reverse
        Collections.sort(rowItems, new Comparator<Notification>() {
            @Override
            public int compare(@NonNull Notification a, @NonNull Notification b) {
                // The comparison is on the raw text, not a parsed time. Every item needs a
                // non-null seen time, or compareTo throws. After the reverse, the list is in
                // descending text order.
                return a.getSTime().compareTo(b.getSTime());

            }
        });
        Collections.reverse(rowItems);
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
        // indexOf finds the first element equal to the item at i, so the id is i unless an earlier
        // element counts as equal to it.
        return rowItems.indexOf(getItem(i));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {

        View v;
        CompleteListViewHolder viewHolder;
        // The current item is kept in a field that every getView call overwrites, so it only holds
        // during one call.
        not=(Notification)getItem(i);

        // A null view means there is no row to recycle, so a row is inflated and its holder is
        // stored as the tag. Otherwise the tag set on an earlier call gives back the holder
        // without new view lookups.
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.annoucerow, null);
            viewHolder=new CompleteListViewHolder(v);
            v.setTag(viewHolder);
        }else{
            v=view;
            viewHolder=(CompleteListViewHolder)v.getTag();
        }




        // The open icon and seen time are set first on every bind because a recycled row may still
        // show the closed state of the row it held before.
        viewHolder.imageView.setImageResource(R.drawable.msgopen);
        viewHolder.txtDesc.setText(not.getTime());
        viewHolder.txtDesc.setTypeface(typeface);
        viewHolder.index.setText(not.getSTime());
        viewHolder.index.setTypeface(typeface);
        viewHolder.txtTitle.setText(not.getMessage());
        viewHolder.txtTitle.setTypeface(typeface);
        // Unread notifications show a closed envelope and no seen time
        if(not.getSTime().compareTo("NOT YET")==0){
            viewHolder.index.setText("");
            viewHolder.imageView.setImageResource(R.drawable.msgclosed);
        }



        return v;
    }
    public void remove(Object object) {
    }

    /**
     * Holds the four child views that are found once when a row is inflated.
     */
    class  CompleteListViewHolder {

        private TextView txtTitle;
        private TextView txtDesc;
        private TextView index;
        private ImageView imageView;
        public TextView mTVItem;

        public CompleteListViewHolder(@NonNull View view) {
            txtTitle = (TextView) view.findViewById(R.id.artist);
            txtDesc = (TextView) view.findViewById(R.id.title);
            index = (TextView) view.findViewById(R.id.index);
            imageView = (ImageView) view.findViewById(R.id.list_image);
        }

    }
}
