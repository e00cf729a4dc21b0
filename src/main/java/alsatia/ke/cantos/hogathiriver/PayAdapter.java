/*
 * Binds payment company rows: each Pay item gives a description, an upper-cased name and a logo
 * loaded from the server by image name. Rows are recycled, and the view lookups and font setup
 * happen once per inflated row and are kept in a ViewHolder tag. After that, getView only sets
 * text and starts an image load.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PayAdapter extends BaseAdapter {

    Context context;
    List<Pay> rowItems;
    Typeface typeface;
    Pay rowItem;
    String server;
    SharedPreferences settings;

    public PayAdapter(@NonNull Context context, List<Pay> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
        // The font is loaded once here and shared by every row this adapter inflates.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/robotcon.ttf");
        settings=context.getSharedPreferences("mypreferences",Context.MODE_PRIVATE);
        server=this.context.getResources().getString(R.string.server);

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
        // The id is the first index of an element equal to the item at i, which is i unless an
        // earlier element counts as equal.
        return rowItems.indexOf(getItem(i));
    }

    @Nullable
    @Override
    public View getView(int i, @Nullable View view, ViewGroup viewgroup) {

        rowItem = rowItems.get(i);
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if(view == null) {
            view =mInflater.inflate(R.layout.pay_row, null);
            viewHolder=new ViewHolder();
            viewHolder.txtTitle = (TextView) view.findViewById(R.id.artist);
            // The typeface is set only when a row is inflated. It stays on the view when the row
            // is recycled, so the else branch skips it.
            viewHolder.txtTitle.setTypeface(typeface);
            viewHolder.txtDesc = (TextView) view.findViewById(R.id.title);
            viewHolder.txtDesc.setTypeface(typeface);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.list_image);
            view.setTag(viewHolder);
            }
        else {
            viewHolder=(ViewHolder)view.getTag();
            }




        viewHolder.txtDesc.setText(rowItem.getDesc());
        // toUpperCase uses the default locale, and a null name would throw here.
        viewHolder.txtTitle.setText(rowItem.getName().toUpperCase());
        // The logo address is the server string, then "/paycompanies/", then the stored image
        // name. Picasso loads it off the UI thread, and reusing the same ImageView for a new row
        // replaces the earlier pending load.
        Picasso.with(context).load(server+"/paycompanies/"+rowItem.getImage()).into(viewHolder.imageView);

            return view;
    }
    private class ViewHolder {

        TextView txtTitle;
        TextView txtDesc;
        ImageView imageView;
    }


}
