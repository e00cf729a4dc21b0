/*
 * RecyclerView adapter that shows a list of TextMessage items, one TextMessageViewHolder per item.
 * The list can be filled, cleared or pruned by id through the public methods, and each of these
 * calls notifyDataSetChanged so the view redraws. onBindViewHolder writes each message's phone,
 * name, text and date into the holder's four TextViews, using a font loaded from assets.
 */
package alsatia.ke.cantos.hogathiriver;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScheduledAlertsAdapter extends RecyclerView.Adapter<ScheduledAlertsAdapter.TextMessageViewHolder>{
    private List<TextMessage> textMessages;
    UpperFirstWord upperFirstWord = new UpperFirstWord();
    Typeface typeface;

    /**
     * Keeps the caller's list itself, so later addMessages, clearMessages and removeItem calls
     * change that same list.
     */
    public ScheduledAlertsAdapter(List<TextMessage> textMessages) {
        this.textMessages = textMessages;
    }

    /**
     * Starts with an empty list so addMessages can append to it.
     */
    public ScheduledAlertsAdapter() {
        this.textMessages = new ArrayList<>();
    }

    public void addMessages(List<TextMessage> textMessages) {
        this.textMessages.addAll(textMessages);
        notifyDataSetChanged();
        upperFirstWord = new UpperFirstWord();
    }
    public void clearMessages() {
        this.textMessages.clear();
        notifyDataSetChanged();
    }

    public TextMessage getItem(int position) {
        return textMessages.get(position);
    }

    /**
     * Drops entries whose getId equals id, then refreshes the whole list rather than a single row.
     */
    public void removeItem(long id) {
        for (int i = 0; i < getItemCount(); ++i) {
            if (textMessages.get(i).getId() == id) {
                textMessages.remove(i);
            }

        }
        notifyDataSetChanged();

    }

    @Override
    public TextMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_message_view, parent, false);
        return new TextMessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TextMessageViewHolder holder, final int position) {
        typeface = Typeface.createFromAsset(holder.name.getContext().getAssets(), "fonts/robotcon.ttf");
        final TextMessage tm = textMessages.get(position);
        // When the phone text holds a bracket, only the part after the first "(" is shown, with
        // ")" removed, so "Alerts (Water)" shows as "Water"; otherwise the whole text is shown
        // uppercased.
        if(tm.getPhone().contains("(")){
            holder.name.setText(tm.getPhone().substring(tm.getPhone().indexOf("(") + 1).replace(")", ""));
        }
        else{
            holder.name.setText(tm.getPhone().toUpperCase());
        }

        // The phone view shows the alert category, taken from the message name and passed through
        // CapsFirst.
        holder.phone.setText("Alert category: "+upperFirstWord.CapsFirst(tm.getName()));
        holder.message.setText(tm.getMessage());
        holder.date.setText(tm.getDate());
        holder.name.setTypeface(typeface);
        holder.phone.setTypeface(typeface);
        holder.message.setTypeface(typeface);
        holder.date.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return textMessages.size();
    }

    public static class TextMessageViewHolder extends RecyclerView.ViewHolder {

        protected TextView name;
        protected TextView phone;
        protected TextView message;
        protected TextView date;

        public TextMessageViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tmName);
            phone = (TextView) itemView.findViewById(R.id.tmPhone);
            message = (TextView) itemView.findViewById(R.id.tmMessage);
            date = (TextView) itemView.findViewById(R.id.tmDate);

        }
    }

}
