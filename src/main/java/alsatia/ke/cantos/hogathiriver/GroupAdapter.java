/*
 * Shows a list of groups, one row per group, with its name, member count, creation time, and an
 * optional verse, description and picture. The list can be narrowed by group name. `data` is what
 * the rows show, and `originalList` is the snapshot every filter searches. A filter result
 * replaces `data`. The join button asks for confirmation and then runs `JoinGroupTask`. Its three
 * steps pass state through shared fields: `onPreExecute` clears `resulta`, `doInBackground` fills
 * `resulta` and `choice` from a form POST, and `onPostExecute` parses `resulta` to choose a result
 * dialog. The other button opens `GroupsDetails` with the group's fields.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class GroupAdapter  extends ArrayAdapter<Group> implements Filterable {
    @NonNull
    List<Group> data = new ArrayList<>();
    private Activity activity;
    private Filter filter;
    JSONObject json_data;
    HttpURLConnection con;
    String resulta = null;
    Context context;
    Group group;
    Typeface typeface;
    String user,title,testimony,query,server;
    /**
     * Copy of the posts taken at construction. Every filter pass searches this copy, so items
     * added to the passed list later are never found by a search.
     */
    private ArrayList<Group> originalList;
    SharedPreferences settings;
    ProgressDialog mProgressDialog;
    MyTaskParams params;
    int choice;
    SharedPreferences preference;

    public GroupAdapter(@NonNull Activity context, int resource, @NonNull ArrayList<Group> posts) {
        super(context, resource, posts);
        this.context = context;
        this.data = posts;
        // Loaded once per adapter and applied to each text view and button only when a row is
        // first inflated.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/robotcon.ttf");
        settings = context.getSharedPreferences("mypreferences",Context.MODE_PRIVATE);
        originalList = new ArrayList<>();
        originalList.addAll(posts);
        preference = PreferenceManager.getDefaultSharedPreferences(this.context );
        // URL prefix; request and image URLs are built as `server` + stored `church_domain` +
        // path.
        server = this.context.getResources().getString(R.string.server);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new GroupAdapter.NameFilter();
        return filter;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position stops rows from being selected or clicked as list
        // items; all interaction goes through the two buttons.
        return false;
    }

    EventAdapter.ViewHolder holder;
    String bgColors[];
    LinearLayout bg;
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row's Group goes into the shared group field. Click handlers below read
        // data.get(position) instead, so they follow the list as it stands when tapped.
        group = data.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_nrow,null);
            // The colour is picked only when a row view is inflated, so a recycled view keeps the
            // colour it got first. Entries of `event_bg` must be strings `Color.parseColor`
            // accepts, or it throws.
            if (preference.getBoolean("randombg", false)) {
                bg = (LinearLayout) convertView.findViewById(R.id.grow);
                bgColors = context.getResources().getStringArray(R.array.event_bg);
                bg.setBackgroundColor(Color.parseColor(getRandom(bgColors)));
            }
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTypeface(typeface);

            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.description.setTypeface(typeface);

            holder.members = (TextView) convertView.findViewById(R.id.members);
            holder.members.setTypeface(typeface);

            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.time.setTypeface(typeface);

            holder.group_image = (ImageView) convertView.findViewById(R.id.group_image);
            holder.group = (Button) convertView.findViewById(R.id.group);
            holder.group.setTypeface(typeface);

            holder.jgroup = (Button) convertView.findViewById(R.id.jgroup);
            holder.jgroup.setTypeface(typeface);

            holder.verse = (TextView) convertView.findViewById(R.id.verse);
            holder.verse.setTypeface(typeface);

            // Storing the holder as the tag lets recycled views skip the `findViewById` lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(group.getName().toUpperCase());
        holder.members.setText(group.getMembers()+" Members");
        // The raw server timestamp is reformatted by `getDate`, falling back to a placeholder if
        // it can't be parsed.
        holder.time.setText("Created on "+getDate(group.getTime()));


        // A verse counts as absent when it is empty or is the literal text "null"; the row then
        // collapses the view with GONE instead of showing blank space.
        if(data.get(position).getVerse().equals("null")||data.get(position).getVerse().compareTo("")==0||data.get(position).getVerse().length()==0){
            holder.verse.setVisibility(View.GONE);
        } else {
            holder.verse.setVisibility(View.VISIBLE);
            holder.verse.setText(group.getVerse());
        }
        if(data.get(position).getDescription().equals("null")||data.get(position).getDescription().compareTo("")==0||data.get(position).getDescription().length()==0){
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(group.getDescription());
        }

        // The image path is built as `server` + domain + "/profilepics/" + file name, and Picasso
        // fetches it off the UI thread into the view.
        if(!data.get(position).getImage().equals("null")&&!data.get(position).getImage().equals("")&&data.get(position).getImage().length()!=0) {
            holder.group_image.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(server+settings.getString("church_domain", "") + "/profilepics/" + data.get(position).getImage().toString()).into(holder.group_image);
        } else {
            holder.group_image.setVisibility(View.GONE);
        }

        // Listeners are set again on every `getView` call, replacing the previous ones, so a
        // recycled button acts on the position it now shows.
        holder.jgroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
        new AlertDialog.Builder(getContext())
                .setTitle("Confirm")
                .setMessage("Proceed to Join "+data.get(position).getName()+" group?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Choice 1 is sent as `user_option` and also selects the join wording in
                        // `onPostExecute`.
                        params = new MyTaskParams(1,data.get(position).getId());
                        JoinGroupTask task = new JoinGroupTask();
                        task.execute(params);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
        });

        holder.group.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes the group's name, description, chat id and id as extras for the detail
                // screen.
                @NonNull Intent intent = new Intent(context,GroupsDetails.class);
                intent.putExtra("title", data.get(position).getName());
                intent.putExtra("description", data.get(position).getDescription());
                intent.putExtra("cid", data.get(position).getChatId());
                intent.putExtra("id", data.get(position).getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text and reformats it as weekday, "dd-MM-yyyy HH:mm".
     */
    private String getDate(String string) {
        String desiredFormat = "00-00-0000 00:00";
        @NonNull SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        // Input is read as fixed GMT-5 and output uses the device zone, so the shown hour moves by
        // the difference between the two zones.
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT-5:00"));
        try
        {
            @NonNull Date date = inputFormat.parse(string);
            @NonNull SimpleDateFormat desiredFormatter = new SimpleDateFormat(
                    "E, dd-MM-yyyy HH:mm",Locale.getDefault());
            desiredFormatter.setTimeZone(TimeZone.getDefault());
            desiredFormat = desiredFormatter.format(date);
        }
        catch (Exception ignored) { }

        // If parsing throws, the unchanged placeholder "00-00-0000 00:00" is returned.
        return desiredFormat;}

    // Filter Class
    private class NameFilter extends Filter {
        @NonNull
        @Override
        protected FilterResults performFiltering(@NonNull CharSequence constraint) {

            // Lowercasing the constraint here and each name in the loop makes the `contains` check
            // case-insensitive.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if(constraint != null && constraint.toString().length() > 0)
            {
                @NonNull List<Group> filteredItems = new ArrayList<Group>();

                for(int i = 0, l = originalList.size(); i < l; i++)
                {
                    Group item = originalList.get(i);
                    if(item.getName().toLowerCase().contains(constraint))
                        filteredItems.add(item);

                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else
            {
                // An empty constraint returns `originalList` itself, not a copy, so afterwards
                // `data` and `originalList` are the same list.
                synchronized(this)
                {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, @NonNull FilterResults results) {
            // Runs on the UI thread. A result of 0 leaves an empty `data` and invalidates the
            // list; any other count refreshes the rows.
            notifyDataSetInvalidated();
            if (results.count == 0) {
                data = (ArrayList<Group>) results.values;
                notifyDataSetInvalidated();
            } else {
                data = (ArrayList<Group>) results.values;
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Sends the join request and reports the server's answer in a dialog; the progress dialog is
     * shown before the request and dismissed after the response is handled.
     */
    final class JoinGroupTask extends AsyncTask<MyTaskParams, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Sending request..");
            mProgressDialog.setIndeterminate(false);
            // `requestWindowFeature` has to run before `show`, which builds the dialog window.
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable progressDrawable = context.getDrawable(R.drawable.customprogress);
            mProgressDialog.setIndeterminateDrawable(progressDrawable);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            // Cleared before each request so a failed call leaves null, which `onPostExecute`
            // cannot parse, and the retry message is shown.
            resulta = null;
            Log.e("Status","");
        }
        @Override
        protected Void doInBackground(@NonNull MyTaskParams... params) {
            // The choice is stored in the choice field so that onPostExecute can pick the matching
            // message.
            choice = params[0].choice;
            String gid = params[0].group_id;
            // Form fields: the group id, the option (1 to join), and the username taken from the
            // stored `user_email`.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("group_id",gid)
                    .appendQueryParameter("user_option",String.valueOf(choice))
                    .appendQueryParameter("username",settings.getString("user_email",""));
            // The encoded query, for example "group_id=7&user_option=1&username=…", becomes the
            // POST body, not part of the URL.
            query = builder.build().getEncodedQuery();
            try {
                String url_select = server+settings.getString("church_domain","")+"/groupmembers.php";
                URL url = new URL(url_select);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                // Required before `getOutputStream` so the connection sends a request body.
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(query);
                wr.flush();
                wr.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }
            // Kept separate from the first try: if connecting failed, `con` may be null or
            // unusable, this read throws, is logged, and `resulta` stays null.
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                @NonNull StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    // Each line gets a newline appended, so the body stays line-separated;
                    // `JSONObject` ignores that whitespace.
                    buffer.append(line + "\n");
                }
                resulta = buffer.toString();
                reader.close();
                con.disconnect();
                Log.e("pass 2", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 2", e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                // A missing or non-JSON response throws here and skips every result dialog; the
                // catch asks the user to retry. The progress dialog is still dismissed below.
                json_data = new JSONObject(resulta);
                // `optInt` returns 0 when "code" is missing or not a number, which falls through
                // to the "Failed" dialog. Code 1 means success, 3 means the request was already
                // made, and any other value means failure.
                int code=(json_data.optInt("code"));
                if(code==1) {
                    @NonNull AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    alertDialogBuilder.setView(linearLayout);
                    alertDialogBuilder.setTitle("Success");
                    // Only choice 1 is sent from `getView`; any other value shows the cancellation
                    // wording.
                    if(choice==1){
                        alertDialogBuilder.setMessage("Thank you. Your request to join the group will be confirmed shortly.");
                    } else {
                        alertDialogBuilder.setMessage("Thank you. Your reservation is cancelled.");
                    }
                    alertDialogBuilder.setIcon(R.drawable.succ);
                    alertDialogBuilder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });
                    alertDialogBuilder.show();
                } else {
                    if(code==3){
                        @NonNull AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        alertDialogBuilder.setView(linearLayout);
                        alertDialogBuilder.setTitle("Information");
                        if(choice==1){
                            alertDialogBuilder.setMessage("You had already requested to join this group.");
                        } else {
                            alertDialogBuilder.setMessage("You had already cancelled your reservation in this Event.");
                        }
                        alertDialogBuilder.setIcon(R.drawable.info);
                        alertDialogBuilder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });
                        alertDialogBuilder.show();
                    } else {
                        @NonNull AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        LinearLayout linearLayout = new LinearLayout(context);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        alertDialogBuilder.setView(linearLayout);
                        alertDialogBuilder.setTitle("Failed");
                        alertDialogBuilder.setMessage("Kindly Retry.!");
                        alertDialogBuilder.setNegativeButton("Ok",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                            }
                        });
                        alertDialogBuilder.show();
                    }
                }
            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
                Toast.makeText(getContext(), "Kindly Retry.!", Toast.LENGTH_LONG).show();
            }
            // Placed after the try/catch, so the progress dialog closes on success, on a server
            // failure and on a parse error alike.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Returns one element chosen uniformly. `Random.nextInt` throws `IllegalArgumentException` for
     * an empty array.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }
    /**
     * Bundles the option and the group id for a single task execution.
     */
    private static class MyTaskParams {
        int  choice;
        String group_id;
        MyTaskParams(int choice,String group_id) {
            this.choice = choice;
            this.group_id = group_id;
        }
    }

    /**
     * Caches one row's views, held in the row's tag.
     */
    public static class ViewHolder{
        public TextView name,description,likes,members,time,verse;
        public ImageView group_image;
        public Button group, jgroup;
    }
}
