/*
 * Sends the registration form to the church's profiles endpoint off the main thread and reports
 * the server's reply. onPreExecute, on the UI thread, shows the progress dialog, clears the
 * previous response and encodes the form fields into activity.query. doInBackground POSTs that
 * body and stores the raw reply in activity.resulta, and onPostExecute parses it and picks a
 * dialog by its integer code. The three steps share state only through fields of the owning
 * RegisterActivity, so they rely on AsyncTask running them in that order.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class RegisterUserTask extends AsyncTask<Void, Void, Void> {
    /**
     * The activity whose views are read and whose fields carry the query, connection, response and
     * dialog between steps.
     */
    final RegisterActivity activity;

    RegisterUserTask(RegisterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Replaces the activity's shared dialog with one for this request; onPostExecute dismisses
        // it on every path.
        activity.mProgressDialog = new ProgressDialog(activity);
        activity.mProgressDialog.setMessage("Registering user..A moment please");
        activity.mProgressDialog.setIndeterminate(false);
        activity.mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.mProgressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.customprogress));
        activity.mProgressDialog.setCancelable(true);
        activity.mProgressDialog.show();
        // Cleared so a reply kept from an earlier attempt cannot be parsed if this run fails
        // before reading.
        activity.resulta = null;


        SharedPreferences settings = activity.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        // The view values are read here because onPreExecute runs on the UI thread. Text fields
        // are trimmed, the area is sent exactly as shown in the spinner, and deviceid is the
        // stored "key" entry, or empty text when absent.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("fname", activity.fname.getText().toString().trim())
                .appendQueryParameter("sname", activity.lname.getText().toString().trim())
                .appendQueryParameter("email", activity.email.getText().toString().trim())
                .appendQueryParameter("cellphone", activity.phone.getText().toString().trim())
                .appendQueryParameter("deviceid", settings.getString("key", ""))
                .appendQueryParameter("area", activity.aspinner.getSelectedItem().toString())
                .appendQueryParameter("password", activity.password.getText().toString().trim());
        // getEncodedQuery yields the percent-encoded form body, e.g. fname "Ann" and sname "O K"
        // give a body starting "fname=Ann&sname=O%20K".
        activity.query = builder.build().getEncodedQuery();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try{
            // No separator is inserted: the URL is server, then church_domain (empty if unset),
            // then "/profiles.php", so any slash between the first two must come from the stored
            // values.
            String link=activity.server+ activity.settings.getString("church_domain", "")+ "/profiles.php";
            URL url = new URL(link);
            activity.con = (HttpURLConnection) url.openConnection();
            activity.con.setRequestMethod("POST");
            activity.con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            activity.con.setRequestProperty("Accept-Language", "UTF-8");
            activity.con.setDoOutput(true);
            OutputStreamWriter out = new OutputStreamWriter(activity.con.getOutputStream());
            out.write(activity.query);
            out.flush();
            out.close();
            android.util.Log.e("pass 1", "connection success ");
        } catch (Exception e) {
            // Any failure while opening or writing ends the task with resulta still null.
            android.util.Log.e("Fail 1", e.toString());
            return null;
        }

        // Runs only if sending worked. If reading fails, the error is only logged, leaving
        // resulta null.
        try
        {
            // Each line is kept with a trailing newline, so a one-line reply {"code":1} is stored
            // as that text plus "\n", which still parses as JSON.
            BufferedReader reader = new BufferedReader(new InputStreamReader(activity.con.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while((line = reader.readLine()) != null)
            {
                sb.append(line + "\n");
            }
            activity.resulta = sb.toString();
            reader.close();
            // The connection is disconnected only after a successful read.
            activity.con.disconnect();
            android.util.Log.e("pass 2", "connection success ");
        }
        catch(Exception e)
        {
            android.util.Log.e("Fail 2", e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // resulta stays null when the request failed
        android.util.Log.e("results",String.valueOf(activity.resulta));
        try
        {
            // A null or non-JSON body, or a missing integer "code", throws here. The catch tells
            // the user that the registration failed, and the progress dialog closes.
            activity.json_data = new JSONObject(activity.resulta);
            int code=(activity.json_data.getInt("code"));

            // Code 1 is success, 0 a plain failure and 4 maintenance mode; every other value is
            // treated as an already-registered account.
            if(code==1)
            {
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                LinearLayout parent = new LinearLayout(activity);
                parent.setOrientation(LinearLayout.VERTICAL);
                ad.setView(parent);
                // The success dialog cannot be dismissed, so the user leaves only through Login to
                // Continue.
                ad.setCancelable(false);
                ad.setTitle("Success");
                ad.setMessage("You are now Registered!\nYou will be notified once your account is activated.");
                ad.setIcon(R.drawable.succ);
                ad.setNegativeButton("Login to Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes the trimmed phone number to LoginActivity as the cellphone extra,
                        // then finishes this screen so Back does not return to the form.
                        Intent i = new Intent(activity, LoginActivity.class).putExtra("cellphone", activity.phone.getText().toString().trim());
                        activity.startActivity(i);
                        activity.finish();
                    }
                });
                ad.show();

            }else if(code==0){
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                LinearLayout parent = new LinearLayout(activity);
                parent.setOrientation(LinearLayout.VERTICAL);
                ad.setView(parent);
                ad.setTitle("Registration failed!");
                ad.setMessage("Retry");
                ad.setIcon(R.drawable.e);
                android.util.Log.e("Fail 3", "Value"+code);
                ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                ad.show();
            }else if(code==4){
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                LinearLayout parent = new LinearLayout(activity);
                parent.setOrientation(LinearLayout.VERTICAL);
                ad.setView(parent);
                ad.setTitle("Sorry");
                ad.setMessage("Kindly note that the system is on maintenance mode. We will be back shortly.\nWe regret any inconveniences" );
                ad.setIcon(R.drawable.info);
                ad.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                ad.show();
            }
            else{
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                LinearLayout parent = new LinearLayout(activity);
                parent.setOrientation(LinearLayout.VERTICAL);
                ad.setView(parent);
                ad.setTitle("Information");
                ad.setMessage("Your Email ID or Phone Number is already registered.\nProceed to Login." );
                ad.setIcon(R.drawable.info);
                android.util.Log.e("Fail 3", "Value"+code);
                ad.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Unlike the success path, no cellphone extra is passed to LoginActivity.
                        Intent i = new Intent(activity,LoginActivity.class);
                        activity.startActivity(i);
                        activity.finish();
                    }
                });

                ad.show();
            }
        }
        catch(Exception e)
        {
            android.util.Log.e("Fail 3", e.toString());
            Toast.makeText(activity, "Registration failed! Retry", Toast.LENGTH_LONG).show();
        }
        // The result dialogs are shown before this dismissal, so they stay up while the progress
        // spinner goes away.
        activity.mProgressDialog.dismiss();

    }
}
