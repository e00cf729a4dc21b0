/*
 * Adapts a list of LeaderItem rows to a layout. Each row shows the leader's name, position,
 * description and contact, parsed as HTML and drawn in a font loaded from assets, plus a photo
 * fetched by Picasso. The constructor reads the server string and the shared preferences once, and
 * getView joins them with the item's image name to build the photo address. Rows are recycled
 * through a ViewHolder kept in each view's tag, and setGridData swaps in a new list and redraws.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class LeadersAdapter extends ArrayAdapter<LeaderItem> {
    private Context mContext;
    private int layoutResourceId;
    /**
     * getCount and getItem read only this list. The list passed to the constructor goes only to
     * the superclass, so the count stays zero until setGridData is called.
     */
    private ArrayList<LeaderItem> mGridData = new ArrayList<>();
    LeaderItem item;
    private boolean playPause;
    ViewHolder holder;
    ProgressDialog mProgressDialog;
    private MediaPlayer mediaPlayer;
    HttpURLConnection con;
    JSONObject json_data;
    String resulta,query,server;
    Typeface typeface;

    SharedPreferences settings;

    private boolean intialStage= true;

    public LeadersAdapter(@NonNull Context mContext, int layoutResourceId, @NonNull ArrayList<LeaderItem> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        server = mContext.getResources().getString(R.string.server);
        mProgressDialog = new ProgressDialog(mContext);
        // Holds church_domain, the path segment placed between the server string and /profilepics/
        // in each photo address.
        settings = mContext. getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminateDrawable(getContext().getDrawable(R.drawable.customprogress));
        mProgressDialog.setCancelable(true);
        // One Typeface is created here and shared by every row's text views, so the asset is not
        // loaded per row.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/robotcon.ttf");
    }

    public void setGridData(ArrayList<LeaderItem> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public LeaderItem getItem(int position) {
        return mGridData.get(position);
    }

    @Override
    public int getCount() {
        return mGridData.size();
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        item = mGridData.get(position);
        holder = new ViewHolder();
        if (convertView == null) {
            // The context must be an Activity; any other Context makes this cast throw
            // ClassCastException when the first row is inflated.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
            holder.leader = (TextView) convertView.findViewById(R.id.lname);
            holder.leader.setTypeface(typeface);
            holder.position = (TextView) convertView.findViewById(R.id.position);
            holder.position.setTypeface(typeface);
            holder.description = (TextView)convertView.findViewById(R.id.description);
            holder.description.setTypeface(typeface);
            holder.contact= (TextView) convertView.findViewById(R.id.contact);
            holder.contact.setTypeface(typeface);
            holder.image= (ImageView)convertView.findViewById(R.id.image);
            // The holder is stored in the tag, so a recycled view that comes back as convertView
            // skips the findViewById lookups and font setup.
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.leader.setText(Html.fromHtml(item.getLeader()));
        holder.position.setText(Html.fromHtml(item.getPosition()));
        holder.description.setText(Html.fromHtml(item.getDescription()));
        holder.contact.setText(Html.fromHtml(item.getContact()));

        // An image name that is empty or equal to the text "null" falls back to the blank
        // drawable. Otherwise, for server S, church_domain D and image p.jpg, Picasso loads S + D
        // + "/profilepics/p.jpg".
        if(!((item.getImage()).equals("null")) && !(item.getImage().compareTo("") == 0) && (item.getImage().length() != 0))
        {
            Picasso.with(getContext()).load(server+settings.getString("church_domain", "")+"/profilepics/" + item.getImage().toString()).into(holder.image);
        }
        else
        {
            // Loading the placeholder explicitly also replaces any photo left in a recycled
            // ImageView.
            Picasso.with(getContext()).load(R.drawable.blank).into(holder.image);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView contact;
        TextView description;
        ImageView image;
        TextView leader;
        TextView position;
    }
}
