/*
 * Shows one member's profile, fetched from a server, and lets the viewer act on it: admins can
 * change the member's activation and role, and signed-in users can change their own status text
 * and profile photo. onCreate builds base_url from the email extra and starts getUser, whose
 * onPostExecute copies the response into the activity's String fields and then calls
 * onFetchComplete, which fills the views and wires the remaining click handlers. userRights,
 * UpdateStatusTask and UpdatePhotoTask each POST a form-encoded body held in the shared query
 * field through the shared con connection, collect the reply into resulta and read its "code"
 * value to choose a dialog. A new photo arrives through selectImage and onActivityResult, is drawn
 * into user_image, and UpdatePhotoTask reads it back from that view to base64-encode it.
 */
package alsatia.ke.cantos.hogathiriver;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailedProfile extends AppCompatActivity implements FetchDataListener {
    /**
     * Member values copied from the fetch reply by getUser.onPostExecute; onFetchComplete and the
     * confirm dialogs dereference fname, lname, mail, image, active, role and the other fields, so
     * they are only usable after the fetch has finished.
     */
    String user_email, u_gender, imagename,
            u_address, u_highlight, phonestatus, u_group, m_status, already,
            server, mail, image, encodedurl, resulta, fname, lname, operation, active, activatedby, activatedtime, rightsby, rightstime, role, m_groups, phonenum, status,proffession,base_url;
    TextView name, group, address, highlight, gender, mstatus, tstatus;
    public TextView email, location, phone;
    Button activate, deactivate, admin, memberb;
    LinearLayout adm;
    RelativeLayout call_options;
    SharedPreferences settings;
    /**
     * Connection shared by all four background tasks: each one assigns it in its first try block
     * (send) and reads from it in its second (receive).
     */
    HttpURLConnection con;
    /**
     * mProgressDialog is replaced in each task's onPreExecute and dismissed in that task's
     * onPostExecute.
     */
    ProgressDialog dialog, mProgressDialog;
    TextView prog;
    ProgressBar progressBar, progressBarstatus, mProgressBar;
    /**
     * Holds the "value" argument from the last userRights run, which its onPostExecute reads to
     * word the "already" message.
     */
    String value, user;
    TextView editprofile, groups, proffesion, editstatus;
    /**
     * Form-encoded request body; it is built on the UI thread before a task's doInBackground
     * writes it as the POST body.
     */
    String query;
    ImageView back;
    public ImageView chat;
    private Filter filter;
    /**
     * Target percentage for the profile-completeness animation in onFetchComplete, which animates
     * from 0 to this value.
     */
    int complete = 0;
    Typeface typeface;
    SearchView searchView;
    ListView listView;
    int page;
    ImageView stat;
    public ImageView calls, user_image;
    Context context;
    private Bitmap bitmap, profilepic;
    @Nullable
    String selectedImagePath;
    Uri mImageUri;
    /**
     * Request code for the gallery pick; the camera capture uses the literal 3333 in both
     * selectImage and onActivityResult.
     */
    int SELECT_FILE = 1;
    @Nullable
    File destination;
    private String bgColors[];
    @NonNull
    String key = "ant";
    /**
     * Parsed reply of the latest rights, status or photo task; each onPostExecute reads "code"
     * from it.
     */
    JSONObject json_data, json;
    RelativeLayout bg;
    String testimony, title;
    @NonNull
    String pickeddate = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Picks one element with Random.nextInt(array.length), so each index is equally likely; an
     * empty array makes nextInt throw IllegalArgumentException.
     */
    public static String getRandom(@NonNull String[] array) {
        int rnd = new Random().nextInt(array.length);
        return array[rnd];
    }

    /**
     * Created in onCreate.
     */
    UpperFirstWord ucase;

    /**
     * Reformats a server timestamp in "yyyy-MM-dd HH:mm:ss" form into "since " plus a weekday,
     * day-month-year and hours:minutes; both formatters use the device time zone, so the clock
     * time is carried over unchanged.
     */
    @NonNull
    private String getDate(@NonNull String date) {
        String result = " ";
        try {
            // The all-zero timestamp marks a time that was never set, so the caller's status text
            // gets nothing appended after the status word.
            if (date.compareTo("0000-00-00 00:00:00") == 0) {
                result = "";
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                formatter.setTimeZone(TimeZone.getDefault());
                Date dte = formatter.parse(date);
                SimpleDateFormat curFormater = new SimpleDateFormat("E, dd-MM-yyyy HH:mm", Locale.getDefault());
                curFormater.setTimeZone(TimeZone.getDefault());
                result = "since " + curFormater.format(dte);
            }
        } catch (Exception e) {}
        return result;
    }
    SharedPreferences preference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar and its custom title view are set up before the back view is looked up by
        // name.
        setupActionBar();
        ucase=new UpperFirstWord();
        setCustomTitle("Member Profile");
       // Resolved through getIdentifier by resource name rather than through R.id; tapping it
       // behaves like the system back button.
       back = (ImageView) findViewById(getResources().getIdentifier("back","id",getPackageName()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setContentView(R.layout.profilescreenrow2);
        // Server base address from resources; every request URL is this plus the stored
        // church_domain plus a script name.
        server = this.getResources().getString(R.string.server);

        context = this.getApplicationContext();
        // One typeface loaded from assets is applied to every text view and button below.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/robotcon.ttf");
        // Email of the member to show, passed by the starting activity as the "user_email" extra.
        try { user_email = getIntent().getStringExtra("user_email");
        } catch (Exception e) {}
        imagename="";
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        // Uri.encode percent-escapes the email so reserved characters survive in the query; for
        // example "ann+1" becomes "ann%2B1", giving server + domain +
        // "/fetchamember.php?email=ann%2B1".
        base_url = server + settings.getString("church_domain", "") + "/fetchamember.php?email=" + Uri.encode(user_email);
        name = (TextView) findViewById(R.id.tvName);
        // Placeholder text that onFetchComplete replaces with the member's name.
        name.setText("Profile is Loading...");
        name.setTypeface(typeface);
        activate = (Button) findViewById(R.id.activate);
        activate.setTypeface(typeface);
        deactivate = (Button) findViewById(R.id.deactivate);
        deactivate.setTypeface(typeface);
        memberb = (Button) findViewById(R.id.member);
        memberb.setTypeface(typeface);
        admin = (Button) findViewById(R.id.admn);
        admin.setTypeface(typeface);
        adm = (LinearLayout) findViewById(R.id.admin);
        call_options = (RelativeLayout) findViewById(R.id.op_icons);
        proffesion = (TextView) findViewById(R.id.tvProffession);
        proffesion.setTypeface(typeface);
        groups = (TextView) findViewById(R.id.groups);
        groups.setTypeface(typeface);
        editprofile = (TextView) findViewById(R.id.tvEditPhoto);
        editprofile.setTypeface(typeface);
        editstatus = (TextView) findViewById(R.id.tvEditStatus);
        editstatus.setTypeface(typeface);
        group = (TextView) findViewById(R.id.tvGroup);
        group.setTypeface(typeface);
        highlight = (TextView) findViewById(R.id.tvhiglight);
        highlight.setTypeface(typeface);
        address = (TextView) findViewById(R.id.tvAddress);
        address.setTypeface(typeface);
        user_image = (ImageView) findViewById(R.id.ciProfilePic);
        stat = (ImageView) findViewById(R.id.mystats);
        phone = (TextView) findViewById(R.id.tvPhone);
        phone.setTypeface(typeface);
        prog = (TextView) findViewById(R.id.prog);
        prog.setTypeface(typeface);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBarstatus=(ProgressBar)findViewById(R.id.progress_bar);
        email = (TextView) findViewById(R.id.tvEmail);
        email.setTypeface(typeface);
        gender = (TextView) findViewById(R.id.gender);
        gender.setTypeface(typeface);
        calls = (ImageView) findViewById(R.id.calls);
        tstatus = (TextView) findViewById(R.id.status);
        tstatus.setTypeface(typeface);
        mstatus = (TextView) findViewById(R.id.tvmstatus);
        mstatus.setTypeface(typeface);
        location = (TextView) findViewById(R.id.local);
        location.setTypeface(typeface);
        // Starts the profile fetch with this activity as its FetchDataListener; the dialogs wired
        // below read fname, lname and mail, which this fetch fills.
        new  getUser(DetailedProfile.this).execute();
        // Opens the Data screen for the loaded member, passing the email that came back from the
        // server rather than the one in the intent.
        stat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i=new Intent(DetailedProfile.this,Data.class);
                                        i.putExtra("email",mail);
                                        startActivity(i);
                                    }
                                });

   // After a Yes confirmation, asks the server to set the member's "active" flag to 1; the three
   // arguments become userRights' operation, value and target username.
   activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DetailedProfile.this)
                        .setMessage("Activate " + fname.toUpperCase()  + " " + lname.toUpperCase() + "'S Account?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new userRights().execute(
                                        "active",
                                        "1",
                                        mail

                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
// Same flow as activate, sending 0 for the "active" operation.
deactivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DetailedProfile.this)
                        .setMessage("Deactivate " + fname.toUpperCase()  + " " + lname.toUpperCase() + "'S Account?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new userRights().execute(
                                        "active",
                                        "0",
                                        mail

                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
       // Sets "urole" to 0, removing administrative rights; its counterpart, the admin button, is
       // wired in onFetchComplete.
       memberb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DetailedProfile.this)
                        .setMessage("Make " + fname.toUpperCase()  + " " + lname.toUpperCase() + " a member with NO administrative rights??")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new userRights().execute(
                                        "urole",
                                        "0",
                                        mail
                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Enables the up arrow only when the activity has an action bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    /**
     * Replaces the action bar's content with R.layout.actionbar and writes the title into its
     * "action_bar_title" view; a missing action bar or view raises a NullPointerException, which
     * is caught and printed.
     */
    public void setCustomTitle(String title) {
        try {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar);
            TextView titleView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", getPackageName()));
            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");
            titleView.setTypeface(myTypeface);
            titleView.setText(title);
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    @Override
    public void onFetchComplete() {


        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The admin panel shows only when the signed-in user's stored user_role is "1"; a missing
        // value defaults to "0" and hides it.
        if (settings.getString("user_role","0").compareTo("1")==0){
        adm.setVisibility(View.VISIBLE);
        }else{
            adm.setVisibility(View.GONE);
        }
        // Animates the bar's "progress" property from 0 to complete over 2000 ms with a
        // decelerating curve.
        ObjectAnimator anim=ObjectAnimator.ofInt(progressBarstatus,"progress",0,complete);
        anim.setDuration(2000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
        prog.setText("Profile is "+complete+"% complete");
        prog.setVisibility(View.GONE);
       // When the profile is the signed-in user's own, the call icons are hidden and the photo and
       // status edit links are shown; for anyone else they keep their layout defaults.
       if (mail.compareTo(settings.getString("user_email",""))==0){
            call_options.setVisibility(View.GONE);
            editprofile.setVisibility(View.VISIBLE);
            editstatus.setVisibility(View.VISIBLE);
        }
        // Confirms, then runs userRights with urole 1 to make the member an administrator.
        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(DetailedProfile.this)
                        .setMessage("Make " + fname.toUpperCase()  + " " + lname.toUpperCase() + " an Administrator?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new userRights().execute(
                                        "urole",
                                        "1",
                                        mail

                                );
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
        // Clears the previous pick before offering camera or gallery, so the new result sets both
        // afresh.
        editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImagePath = null;
                destination = null;
                selectImage();
            }
        });
        // The status editor dialog cannot be cancelled by touch or back, so it closes only through
        // the No choice or after the upload task finishes.
        editstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog mydialog = new Dialog(DetailedProfile.this);
                mydialog.setContentView(R.layout.status_submit);
                mydialog.setCancelable(false);
                mydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wmlp = mydialog.getWindow().getAttributes();
                wmlp.gravity = Gravity.CENTER;
                // Clearing FLAG_DIM_BEHIND keeps the profile behind the dialog at full brightness.
                wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                mydialog.getWindow().setAttributes(wmlp);
                Button submit = (Button) mydialog.findViewById(R.id.submit);
                submit.setTypeface(typeface);
                TextView header = (TextView) mydialog.findViewById(R.id.header);
                header.setTypeface(typeface);
                final EditText message = (EditText) mydialog.findViewById(R.id.message);
                message.setTypeface(typeface);
                mydialog.show();
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(DetailedProfile.this)
                                .setMessage("Submit status update?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Declared as a local class so it can use the final locals
                                        // message and mydialog: the typed text is both sent and
                                        // shown on success, and the dialog is closed when the task
                                        // ends.
                                        final class UpdateStatusTask extends AsyncTask<Void, Void, Void> {
                                            @Override
                                            protected void onPreExecute() {
                                                super.onPreExecute();
                                                mProgressDialog = new ProgressDialog(DetailedProfile.this);
                                                mProgressDialog.setMessage("Updating your status..A moment please");
                                                mProgressDialog.setIndeterminate(false);
                                                mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
                                                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                mProgressDialog.setCancelable(true);
                                                mProgressDialog.show();
                                                // This local settings shadows the field; its
                                                // user_email is the signed-in user, not the
                                                // displayed member, so the status is always written
                                                // to the viewer's own account.
                                                SharedPreferences settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
                                                // Uri.Builder is used only for form encoding:
                                                // getEncodedQuery yields
                                                // "email=...&what=status&message=..." with each
                                                // value percent-escaped, spaces included.
                                                Uri.Builder builder = new Uri.Builder()
                                                        .appendQueryParameter("email", settings.getString("user_email", ""))
                                                        .appendQueryParameter("what", "status")
                                                        .appendQueryParameter("message", message.getText().toString().trim());
                                                query = builder.build().getEncodedQuery();

                                            }


                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                try {
                                                    String myurl = server + settings.getString("church_domain", "") + "/updatestatusorimage.php";

                                                    URL url = new URL(myurl);
                                                    con = (HttpURLConnection) url.openConnection();
                                                    con.setRequestMethod("POST");
                                                    con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                                                    con.setRequestProperty("Accept-Language", "UTF-8");
                                                    con.setDoOutput(true);
                                                    //Send request
                                                    OutputStreamWriter newOSW = new OutputStreamWriter(con.getOutputStream());
                                                    newOSW.write(query);
                                                    newOSW.flush();
                                                    newOSW.close();
                                                    Log.e("pass 1", "connection success ");
                                                } catch (Exception e) {
                                                    Log.e("Fail 1", e.toString());
                                                }
                                                try {
                                                    // A failed connection or an HTTP error status makes
                                                    // getInputStream throw, which lands in the catch and
                                                    // is only logged.
                                                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                                    StringBuffer sb = new StringBuffer("");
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
                                                try {
                                                    json_data = new JSONObject(resulta);
                                                    int code = json_data.getInt("code");
                                                    if (code == 1) {
                                                        // onFetchComplete hides the highlight row when the
                                                        // member had no highlight, so it is made visible
                                                        // before the new text is set.
                                                        if(highlight.getVisibility()==View.GONE){
                                                            highlight.setVisibility(View.VISIBLE);
                                                        }
                                                        highlight.setText(message.getText().toString());
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                                                        LinearLayout layout = new LinearLayout(DetailedProfile.this);
                                                        layout.setOrientation(LinearLayout.VERTICAL);
                                                        builder.setView(layout);
                                                        builder.setTitle("Success");
                                                        builder.setMessage("Your status has been updated.");
                                                        builder.setIcon(R.drawable.succ);
                                                        // Add action buttons
                                                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        builder.show();
                                                    } else {
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                                                        LinearLayout layout = new LinearLayout(DetailedProfile.this);
                                                        layout.setOrientation(LinearLayout.VERTICAL);
                                                        builder.setView(layout);
                                                        builder.setTitle("Update  failed!");
                                                        builder.setMessage("Retry");
                                                        builder.setIcon(R.drawable.e);
                                                        // Add action buttons
                                                        Log.e("Fail 3", "Value" + code+image);
                                                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        builder.show();
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("Fail 3", e.toString());
                                                }
                                                // Sits outside the try, so the editor dialog and
                                                // progress dialog close whatever the reply was.
                                                mydialog.dismiss();
                                                mProgressDialog.dismiss();

                                            }
                                        }

                                        new UpdateStatusTask().execute();

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining the confirmation also closes the editor,
                                        // discarding the typed text.
                                        mydialog.dismiss();
                                    }
                                }).show();
                    }
                });
            }
        });
        // The uppercased full name also becomes the custom action bar title, whose view is looked
        // up again by resource name.
        name.setText(fname.toUpperCase()  + " " + lname.toUpperCase());
        TextView headerTV = (TextView)findViewById(getResources().getIdentifier("action_bar_title", "id",getPackageName()));
        headerTV.setText(name.getText().toString());
        // The address also fills the location view; when it is empty that view keeps its layout
        // text.
        if(u_address.length()!=0){
            location.setText(u_address);
        }
       // An empty highlight hides the row; otherwise the text is shown.
       if(u_highlight.length() == 0 ) {
           highlight.setVisibility(View.GONE);
       }else{
           highlight.setVisibility(View.VISIBLE);
           highlight.setText(u_highlight);
       }
// Tests the email view's current text, not mail; mail is written into the view only when that text
// is already non-empty.
if(email.getText().length()==0){
    email.setVisibility(View.GONE);
}else{email.setVisibility(View.VISIBLE);
    email.setText(mail);
}

        // The status line is built in two steps, activation then role; for example active "0" with
        // an all-zero activatedtime and role "0" gives "Deactivated " followed by ".\nMember since
        // ..." with the formatted rightstime.
        if (active.compareTo("1") == 0) {
            tstatus.setText("Activated " + getDate(activatedtime));
        } else {
            tstatus.setText("Deactivated " + getDate(activatedtime));
        }
        if (role.compareTo("1") == 0) {
            tstatus.setText(tstatus.getText().toString() + ".\nAdministrator " + getDate(rightstime));
        } else {
            tstatus.setText(tstatus.getText().toString() + ".\nMember " + getDate(rightstime));
        }
        // A phonestatus of "1" hides both the number and the call icon; any other value shows the
        // number.
        if (phonestatus.compareTo("1")==0) {
            phone.setVisibility(View.GONE);
            calls.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
            calls.setVisibility(View.VISIBLE);
            phone.setText(phonenum);
        }
        // ACTION_DIAL opens the dialer pre-filled with the shown number and does not place the
        // call itself, so no call permission is involved.
        calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    String telUri = "tel:" + phone.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(telUri));
                    startActivity(intent);
            }
        });

        // JSON nulls arrive through getString as the text "null", so each optional row is hidden
        // on that text or on an empty string; compareTo("") and length() test the same empty case.
        if (u_gender.equals("null") || u_gender.compareTo("")==0 || u_gender.length()==0) {
            gender.setVisibility(View.GONE);
        } else {
            gender.setVisibility(View.VISIBLE);
            gender.setText(u_gender);
        }
        if (m_status.equals("null") || m_status.compareTo("")==0 || m_status.length()==0) {
            mstatus.setVisibility(View.GONE);
        } else {
            mstatus.setVisibility(View.VISIBLE);
            mstatus.setText(m_status);
        }
        if (proffession.equals("null") || proffession.compareTo("")==0 || proffession.length()==0) {
            proffesion.setVisibility(View.GONE);
        } else {
            proffesion.setVisibility(View.VISIBLE);
            proffesion.setText(proffession);
        }

        if (u_address.equals("null") || u_address.compareTo("")==0 || u_address.length()==0) {
            address.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
            address.setText("Lives in " + u_address);
        }
        if (u_group.equals("null") || u_group.compareTo("")==0 || u_group.length()==0) {
            group.setVisibility(View.GONE);
        } else {
            group.setVisibility(View.VISIBLE);
            group.setText("Works at "+u_group);
        }
        // image is a file name under the domain's profilepics folder; with no name, the bundled
        // blank drawable is loaded instead.
        if (image.equals("null") || image.compareTo("")==0 || image.length()==0) {
            Picasso.with(context)
                    .load(R.drawable.blank)
                    .into(user_image);
        } else {
            Picasso.with(context)
                    .load(server + settings.getString("church_domain", "") + "/profilepics/" + image)
                    .into(user_image);
        }
        // Tapping the picture opens an undimmed dialog that loads the same image, or the blank
        // drawable, into a larger view.
        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                final Dialog mydialog = new Dialog(DetailedProfile.this);
                mydialog.setContentView(R.layout.fullimage);
                mydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wmlp = mydialog.getWindow().getAttributes();

                wmlp.gravity = Gravity.CENTER;
                wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                mydialog.getWindow().setAttributes(wmlp);
                ImageView picpath = (ImageView) mydialog.findViewById(R.id.imgDisplay);
                if (image.equals("null") || image.compareTo("")==0 || image.length()==0) {
                    Picasso.with(context)
                            .load(R.drawable.blank)
                            .into(picpath);
                } else {
                    Picasso.with(context)
                            .load(server + settings.getString("church_domain", "") + "/profilepics/"+image.toString())
                            .into(picpath);
                }
                mydialog.show();
            }
        });

    }


    @Override
    public void onFetchFailure() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
    }

    /**
     * Choices are matched by their label text, so changing a label also requires changing its
     * comparison; Take Photo uses request code 3333, which onActivityResult routes to grabImage.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Profile Picture");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    getimage(3333);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Choose Photo "), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates an output file first and passes its Uri as EXTRA_OUTPUT so the camera saves the full
     * image there; mImageUri keeps that Uri for grabImage, and if the file cannot be made the
     * camera is never started.
     */
    public void getimage(int imagePickerActivityRequestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            // The prefix carries the current time in "MM-dd-yy hh-mm-ss" form, and createTempFile
            // appends its own random part, so two shots in the same second still get distinct
            // files.
            file = createTemporaryFile("ChurchApp_" + DateFormat.format("MM-dd-yy hh-mm-ss", new Date().getTime()), ".jpg");
        } catch (Exception e) {
            Log.v("ProfileUpdates", "Can't create file to take picture!");
            Toast.makeText(getApplicationContext(), "Please check SD card! Image shot is impossible!", 10000).show();
            return;
        }
        mImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, imagePickerActivityRequestCode);
    }

    /**
     * mkdir creates only the last folder level under external storage; File.createTempFile needs a
     * prefix of at least three characters, which the caller's prefix always meets.
     */
    private File createTemporaryFile(@NonNull String part, String ext) throws Exception {
        File tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChurchApp/");
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == 3333) {
                grabImage(user_image);
            }
        }
    }

    /**
     * Turns the picked content Uri into a file path through the DATA column, then decodes the file
     * twice: first for its size only, then downsampled for display.
     */
    private void onSelectFromGalleryResult(@NonNull Intent data) {
        Uri selectedImageUri = data.getData();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        selectedImagePath = cursor.getString(column_index);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        // scale doubles while both halved dimensions stay at least 200; for a 1600x1200 image it
        // goes 1 to 2 (800 and 600) to 4 (400 and 300), then stops because 1200/4/2 = 150, so the
        // decoded bitmap is 400x300.
        final int REQUIRED_SIZE = 200;
        int scale = 1;
        while (options.outWidth / scale / 2 >= REQUIRED_SIZE && options.outHeight / scale / 2 >= REQUIRED_SIZE)
            scale *= 2;
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // The downsampled bitmap is drawn into user_image, and UpdatePhotoTask later encodes it
        // from that view rather than from the file.
        Bitmap bm = BitmapFactory.decodeFile(selectedImagePath, options);
        user_image.setImageBitmap(bm);
        new UpdatePhotoTask().execute();
    }
    
    /**
     * Loads the captured photo from mImageUri, draws it squashed or stretched to 400x400 without
     * keeping its aspect ratio, then uploads; a read failure shows a toast and skips the upload.
     */
    public void grabImage(@NonNull ImageView imageView) {
        // Notifies observers of mImageUri that its content has changed now that the camera has
        // written the file.
        this.getContentResolver().notifyChange(mImageUri, null);
        ContentResolver cr = this.getContentResolver();
        selectedImagePath = mImageUri.getPath().toString();
        Bitmap bitmap;
        try {
            bitmap = android.provider.MediaStore.Images.Media.getBitmap(cr, mImageUri);
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 400, 400, false));
            new UpdatePhotoTask().execute();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
            Log.d("ProfileUpdates", "Failed to load", e);
        }
    }

    /**
     * Sends a rights change for one member; execute takes the operation ("active" or "urole"), the
     * value ("1" or "0") and the member's email.
     */
    final class userRights extends AsyncTask<String, String, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(DetailedProfile.this);
            mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
            mProgressDialog.setMessage("Applying the user rights...A moment please");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            Log.e("Status", "");

        }

        @Override
        protected Void doInBackground(String... params) {

            // Saved in activity fields so onPostExecute can say which setting was already in
            // place.
            operation = params[0];
            value = params[1];
            // Prefixing with "" turns a null argument into the text "null"; loggedinuser comes
            // from preferences and names the user making the change.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("what", "" + operation)
                    .appendQueryParameter("value", "" + value)
                    .appendQueryParameter("username", "" + params[2])
                    .appendQueryParameter("loggedinuser", settings.getString("user_email", ""));
           query = builder.build().getEncodedQuery();
            try {
                // Uses the same two-step send and read as the other tasks, against the domain's
                // rights.php script.
                String myurl = server + settings.getString("church_domain", "") + "/rights.php";
                URL url = new URL(myurl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);

                OutputStreamWriter newOSW = new OutputStreamWriter(con.getOutputStream());
                newOSW.write(query);
                newOSW.flush();
                newOSW.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer("");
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
            try {
                json_data = new JSONObject(resulta);
                String code = json_data.optString("code");
                if (code.compareTo("1") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                    LinearLayout layout = new LinearLayout(DetailedProfile.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(layout);
                    builder.setTitle("Success");
                    // The server's "wasthat" text is appended directly after the success message,
                    // with no separator.
                    builder.setMessage("Change was committed and will be visible on reloading the page"+json_data.optString("wasthat"));
                    builder.setIcon(R.drawable.succ);
                    // Add action buttons
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                } else if (code.compareTo("3") == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                    LinearLayout layout = new LinearLayout(DetailedProfile.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(layout);
                    builder.setTitle("Success");
                    // Picks the wording from operation and value; for example urole with value "0"
                    // gives fname + " is already just a member (No administration rights)".
                    if(operation.compareTo("active")==0){
                        if (value.compareTo("1")==0){
                            already="'s account is already activated";
                        }else{
                            already="'s account is already deactivated";
                        }
                }else{
                        if (value.compareTo("1")==0){
                            already=" is already an administrator";
                        }else{
                            already=" is already just a member (No administration rights)";
                        }
                    }
                    builder.setMessage("We did not change settings.\n"+fname+already);
                    builder.setIcon(R.drawable.info);
                    // Add action buttons
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                    LinearLayout layout = new LinearLayout(DetailedProfile.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    builder.setView(layout);
                    builder.setTitle("Failed!");
                    builder.setMessage("Change was not committed.\nRetry later");
                    builder.setIcon(R.drawable.e);
                    // Add action buttons
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
            }

            // Runs after any outcome, including a parse error, and only dismisses a dialog that is
            // still showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches the member named in base_url and reports the result to the listener, which here is
     * the activity itself.
     */
    final class getUser extends AsyncTask<String, String, Void> {

        private final FetchDataListener listener;
        private String msg;

        public getUser(FetchDataListener listener) {
            this.listener = listener;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Log.e("Status", "");

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // The member's email travels in base_url; the body written below is the shared
                // query field, which this task does not build.
                String myurl = base_url;
                URL url = new URL(myurl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);

                OutputStreamWriter newOSW = new OutputStreamWriter(con.getOutputStream());
                newOSW.write(query);
                newOSW.flush();
                newOSW.close();
                Log.e("pass 1", "connection success ");

            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer("");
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
            try {

                // The reply is parsed as a JSON array of member records; each record overwrites
                // the same fields, so with several records the last one is what onFetchComplete
                // shows.
                JSONArray jArray = new JSONArray(resulta);
                if (resulta.length() > 0) {
                    try {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            Log.v("record", "" + resulta.length());
                            Log.v("data", "" + json_data.getString("fname"));
                            fname = json_data.getString("fname");
                            lname = json_data.getString("lname");
                            proffession = json_data.getString("proffession");
                            u_address = json_data.getString("address");
                            u_highlight = json_data.getString("high");
                            phonenum = json_data.getString("cellphone");
                            m_status = json_data.getString("status");
                            u_group = json_data.getString("cell");
                            mail= json_data.getString("email");
                            phonestatus = json_data.getString("phonestatus");
                            image = json_data.getString("image");
                            // m_status is first read from "status" and then overwritten here by
                            // "mstatus", so the displayed marital status comes from mstatus.
                            m_status = json_data.getString("mstatus");
                            u_gender = json_data.getString("gender");
                            active = json_data.getString("active");
                            role = json_data.getString("urole");
                            activatedby = json_data.getString("activatedby");
                            activatedtime = json_data.getString("activatetime");
                            rightsby = json_data.getString("givenrightsby");
                            rightstime = json_data.getString("rightstime");

                        }
                    } catch (Exception e) {
                        Log.e("Fail 3", e.toString());
                        // Rethrowing sends a missing key or malformed record to the outer catch,
                        // which reports failure instead of calling onFetchComplete with
                        // half-filled fields.
                        throw e;
                    }
                } else {
                    if (listener != null) {
                        listener.onFetchFailure();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onFetchComplete();
                }

            } catch (Exception e) {
                Log.e("Fail 3", e.toString());
                // The message is stored in msg; only the listener's onFetchFailure reaches the
                // user.
                msg = "Invalid Server Response,Retry!";
                if (listener != null) {
                    listener.onFetchFailure();
                }
            }

        }
    }
    /**
     * onPreExecute runs on the UI thread, so it reads the bitmap currently drawn in user_image,
     * base64-encodes it and builds the POST body before doInBackground sends it.
     */
    final class UpdatePhotoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                // The cast fails when the view's drawable is not a BitmapDrawable; the catch then
                // leaves imagename as it was, which is "" when no photo has been encoded yet.
                Bitmap image  = ((BitmapDrawable) user_image.getDrawable()).getBitmap();
                imagename = getStringImage(image);
            } catch (Exception e) {
                Log.v("Image Issues", e.getLocalizedMessage());
            }
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(DetailedProfile.this);
            mProgressDialog.setMessage("Updating your profile photo..A moment please");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
            SharedPreferences settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
            final Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("email", settings.getString("user_email", ""))
                    .appendQueryParameter("what", "photo");
                    // The image parameter is added only when encoding produced text, so the server
                    // can get a "photo" request without one.
                    if(imagename.compareTo("")!=0){
                        builder.appendQueryParameter("image", imagename);
                    }
            query = builder.build().getEncodedQuery();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same send-then-read steps as the other tasks, posting to the same script as the
                // status update, with "what" set to "photo".
                String myurl = server+settings.getString("church_domain","")+"/updatestatusorimage.php";

                URL url = new URL(myurl);
                con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
                con.setRequestProperty("Accept-Language", "UTF-8");
                con.setDoOutput(true);
                //Send request
                OutputStreamWriter newOSW = new OutputStreamWriter(con.getOutputStream());
                newOSW.write(query);
                newOSW.flush();
                newOSW.close();
                Log.e("pass 1", "connection success ");
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer sb = new StringBuffer("");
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
            try {
                json_data = new JSONObject(resulta);
                int code = json_data.getInt("code");
                if (code == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                        LinearLayout layout = new LinearLayout(DetailedProfile.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        builder.setView(layout);
                        builder.setTitle("Success");
                        builder.setMessage("Your profile photo has been updated.");
                        builder.setIcon(R.drawable.succ);
                        // Add action buttons
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailedProfile.this);
                        LinearLayout layout = new LinearLayout(DetailedProfile.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        builder.setView(layout);
                        builder.setTitle("Update  failed!");
                        builder.setMessage("Retry");
                        builder.setIcon(R.drawable.e);
                        // Add action buttons
                        Log.e("Fail 3", "Value" + code+image);
                        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    Log.e("Fail 3", e.toString());
                }
            // Outside the try, so the progress dialog closes on every outcome.
            mProgressDialog.dismiss();


        }
    }
    /**
     * Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which wraps lines every 76
     * characters; the newlines, '+', '/' and '=' are then percent-escaped by Uri.Builder when the
     * body is built.
     */
    public String getStringImage(@NonNull Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
