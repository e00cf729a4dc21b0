/*
 * Handles a scheduled-alert broadcast by posting the alert to the church server and reporting the
 * outcome as a notification. onReceive copies the intent's name, number, message and id into
 * fields. Without an id it shows the failure notification at once; with one it holds the broadcast
 * open with goAsync and starts SendAlertTask. The task's background step POSTs an encoded body and
 * stores any reply text in resulta, which onPostExecute reads to choose between the failure and
 * success notifications. Both notifications use id 1, so a later one replaces an earlier one.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertSenderService extends BroadcastReceiver {
    Context context;

    /**
     * Reply body from the server; it stays null when no reply was read, and onPostExecute treats
     * that as a failed send.
     */
    String resulta;
    EditText description;
    EditText ttitle;
    SharedPreferences settings;
    TextView user_email;
    public int count = 0;
    ImageView back;
    Button submit;
    AlertDialog alertDialog;
    ProgressDialog mProgressDialog;
    JSONObject json_data;
    JSONArray json;
    List<String> groups;
    String query;
    String data;
    String message;
    String number;
    String name;
    HttpURLConnection con;
    String recipients;
    long id;
    String receiver;
    String server;
    String http;
    /**
     * Handle from goAsync that keeps the broadcast open after onReceive returns; onPostExecute
     * finishes it in its finally block.
     */
    PendingResult pendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared here so the null check in onPostExecute reflects only this broadcast's reply.
        resulta = null;
        name = intent.getStringExtra("name");
        number = intent.getStringExtra("number");
        message = intent.getStringExtra("message");
        server = context.getResources().getString(R.string.server);
        // -1 is the default when the intent carries no id; without an id the message cannot be
        // marked sent, so no request is made.
        id = intent.getLongExtra("id", -1);
        this.context = context;
        settings = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);


        if (id == -1) {
            notifyNotSent();
        } else {
            // Keeps the receiver alive until onPostExecute has finished the send.
            pendingResult = goAsync();
            new SendAlertTask().execute();
        }
    }

    private void notifyNotSent() {
        android.app.Notification notification = new android.app.Notification.Builder(this.context)
                .setContentTitle("HoG Alert Scheduler")
                .setContentText("Could not send scheduled alert")
                .setSmallIcon(R.drawable.icon)				    .build();

        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, notification);
    }

    final class SendAlertTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // For the "groups" type, number holds a group id followed by a bracketed label, and
            // only the text before "(" is sent as group_id: number "12(Youth Choir)" sends
            // group_id=12. Any other type sends number unchanged as area.
            if (name.compareTo("groups") == 0) {
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("group_id", number.substring(0, number.indexOf("(")))
                        .appendQueryParameter("message", message)
                        .appendQueryParameter("type", name)
                        .appendQueryParameter("member_id", settings.getString("user_email", ""));
                query = builder.build().getEncodedQuery();
                Log.e("rec", name + " " + number.substring(0, number.indexOf("(")) + " " + message);
            } else {
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("area", number)
                        .appendQueryParameter("message", message)
                        .appendQueryParameter("type", name)
                        .appendQueryParameter("member_id", settings.getString("user_email", ""));
                query = builder.build().getEncodedQuery();
                Log.e("rec", name + " " + number + " " + message);
            }

            try {
                // The endpoint is the server string resource, then the stored church_domain, then
                // the fixed script path.
                String the_url = server + settings.getString("church_domain", "") + "/fromgcm.php";
                URL url = new URL(the_url);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);
                // The encoded query string is written as the request body.
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(query);
                wr.flush();
                wr.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }

            // Any exception in the send or read step is only logged; if reading fails, resulta
            // keeps its null value and the send is reported as failed.
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                resulta = sb.toString();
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
            // receiver is the label used in the success text: the bracketed part for group
            // numbers, otherwise the number in upper case. Example: "12(Youth Choir)" gives "Youth
            // Choir", and the whitespace removal below then shows "YouthChoir".
            if (number.contains("(")) {
                receiver = number.substring(number.indexOf("(") + 1).replace(")", "");
            } else {
                receiver = number.toUpperCase();
            }

            // With no reply read, the failure notification is shown and the message stays unsent.
            try {
                if (resulta == null) {
                    notifyNotSent();
                    // Returning inside the try still runs the finally block, so the broadcast is
                    // finished on this path too.
                    return;
                }
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                android.app.Notification notification = new android.app.Notification.Builder(context)
                        .setContentTitle("HoG Alert Scheduler")
                        .setContentText("Alert sent to " + receiver.replaceAll("\\s+", ""))
                        .setSmallIcon(R.drawable.icon)
                        .setSound(alarmSound)
                        .build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(1, notification);

                // Reached only after a reply was read and the success notification posted; the id
                // from the intent identifies the stored message to mark.
                MessagesDB db = new MessagesDB(context);
                db.markMessageSent(Long.toString(id));
            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
            } finally {
                pendingResult.finish();
            }
        }
    }
}
