/*
 * Collects a new user's registration details, checks them on the device and hands the submission
 * to RegisterUserTask. onCreate loads the server base URL and shared preferences, starts fetching
 * the area list, then binds the form views. The area spinner's adapter is backed by the same areas
 * list that fetchAreas fills when its response arrives. Pressing register runs a chain of checks
 * in which the first failure shows an error dialog and stops. Only when all checks pass and a
 * connection is present does a confirm dialog start the task, which reads the form views and
 * writes its results back into this activity's fields.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    TextView t1, t2, t3, t4, t5, t6, termview, tvarea;
    EditText fname, lname, phone, email, password, cpassword;
    Spinner aspinner;
    /**
     * Set by RegisterUserTask.doInBackground to the POST connection it opens; json_data below is
     * filled by its onPostExecute.
     */
    HttpURLConnection con;
    JSONObject json_data;
    View parentLayout;
    /**
     * Shared by fetchAreas and RegisterUserTask; each assigns a new dialog here before showing it
     * and dismisses it from its own completion path.
     */
    ProgressDialog mProgressDialog;
    CheckBox term;
    Button register;

    /**
     * server is the base URL from string resources that every request path is appended to; resulta
     * (raw response body) and query (URL-encoded form body) are written by RegisterUserTask.
     */
    String server, result,resulta,churchcheck,data,regId,query;
    ConnectionDetector cd;
    /**
     * Counts register presses that found no connection, for the Snackbar text; nothing resets it,
     * so it keeps growing across retries while this activity lives.
     */
    public int count = 0;
    /**
     * Backs areaAdapter directly, so adding names and then calling notifyDataSetChanged is how
     * fetched areas reach the spinner.
     */
    ArrayList<String> areas;
    Typeface typeface;
    /**
     * Preferences file "mypreferences", read here for church_name and by RegisterUserTask for
     * church_domain.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    ArrayAdapter areaAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        server = getResources().getString(R.string.server);
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        editor = settings.edit();

        typeface = Typeface.createFromAsset(getAssets(),"fonts/robotcon.ttf");

        areas = new ArrayList<String>();
        // fetchAreas runs before the layout and areaAdapter exist; this works because Volley
        // delivers the response on the main thread, which cannot happen until onCreate returns,
        // and by then both are set.
        fetchAreas();

        setContentView(R.layout.activity_register);
        parentLayout = findViewById(android.R.id.content);
        // The token service starts only when Play services report success; otherwise
        // checkPlayServices has already shown a resolution dialog or finished the activity.
        if(checkPlayServices()){
            Intent intent = new Intent(this, MyFirebaseInstanceIDService.class);
            startService(intent);
        }

        setTitle("Create Account");

        fname = (EditText)findViewById(R.id.fname);
        fname.setTypeface(typeface);
        lname = (EditText)findViewById(R.id.lname);
        lname.setTypeface(typeface);
        termview = (TextView)findViewById(R.id.viewterms);
        termview.setTypeface(typeface);
        tvarea = (TextView)findViewById(R.id.tvarea);
        tvarea.setTypeface(typeface);
        t1 = (TextView)findViewById(R.id.t1);
        t1.setTypeface(typeface);t2 = (TextView)findViewById(R.id.t2);
        t2.setTypeface(typeface);
        t3 = (TextView)findViewById(R.id.t3);
        t3.setTypeface(typeface);t4 = (TextView)findViewById(R.id.t4);
        t4.setTypeface(typeface);
        t5 = (TextView)findViewById(R.id.t5);
        t5.setTypeface(typeface);t6 = (TextView)findViewById(R.id.t6);
        t6.setTypeface(typeface);
        term = (CheckBox)findViewById(R.id.term);
        phone = (EditText)findViewById(R.id.phone);
        phone.setTypeface(typeface);
        email = (EditText)findViewById(R.id.email);
        email.setTypeface(typeface);
        password = (EditText)findViewById(R.id.password);
        password.setTypeface(typeface);
        cpassword = (EditText)findViewById(R.id.cpassword);
        cpassword.setTypeface(typeface);
        aspinner = (Spinner)findViewById(R.id.area);
        // The placeholder goes in at index 0 and stays first after sorting because '-' orders
        // before letters and digits, e.g. ["-Select Your Area-", "Beta", "Alpha"] sorts to
        // ["-Select Your Area-", "Alpha", "Beta"]. The register check compares against this exact
        // text.
        areas.add(0, "-Select Your Area-");
        Collections.sort(areas);
        areaAdapter = new ArrayAdapter (this, R.layout.genderspinner, areas);
        aspinner.setAdapter(areaAdapter);
        areaAdapter.notifyDataSetChanged();

        termview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page, built from server, in whatever app handles ACTION_VIEW
                // for that URL.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(server+"/tentofglory/agreement.html"));
                startActivity(intent);
            }
        });
        register = (Button)findViewById(R.id.register);
        register.setTypeface(typeface);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Both patterns run on trimmed text and are computed up front, though only the
                // email and phone branches read them.
                Boolean cph = Patterns.PHONE.matcher(phone.getText().toString().trim()).matches();
                Boolean cem = Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches();

                // Checks run in a fixed order and only the first failure is reported: first name,
                // last name, email, phone, password, area, then terms. Each error dialog just
                // cancels itself, leaving the typed input in place.
                if (fname.length()==0){
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("First name must be entered" );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                }else if (lname.length()==0){
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("Last name must be entered" );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                } else if(cem.equals(false)) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("The Email address you entered is invalid" );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                } else if(cph.equals(false)) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("The cellphone number you entered is invalid" );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                }else if(!((password.getText().toString()).equals(cpassword.getText().toString())&&(password.length()!=0))){
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("The Password does not match the confirmation password or no password was given " );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                }else if((aspinner.getSelectedItem().toString().compareTo("-Select Your Area-")==0)||(aspinner.getSelectedItem().toString().length()==0)){
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("Area must be specified.if your area is not listed ,kindly contact the Church." );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();

                }else if (!term.isChecked()){
                    AlertDialog.Builder ad = new AlertDialog.Builder(RegisterActivity.this);
                    LinearLayout parent = new LinearLayout(RegisterActivity.this);
                    parent.setOrientation(LinearLayout.VERTICAL);
                    ad.setView(parent);
                    ad.setTitle("Error");
                    ad.setMessage("You must agree to the terms and conditions in the End User License Agreement." );
                    ad.setIcon(R.drawable.e);
                    ad.setNegativeButton("Back To Registration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

                    ad.show();
                }else{
                    // Connectivity is tested only after every check passes, with a new
                    // ConnectionDetector on each press.
                    cd = new ConnectionDetector(getApplicationContext());
                    if(cd.isConnectingToInternet()){
                        // The confirm dialog names the church stored under church_name (empty text
                        // if unset). Only Proceed creates and runs a new RegisterUserTask, so each
                        // confirmation sends one request.
                        new AlertDialog.Builder(RegisterActivity.this)
                                .setTitle("Confirm")
                                .setMessage("Proceed to Register under "+settings.getString("church_name", "")+" ?")
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        RegisterUserTask myuserTask =new RegisterUserTask(RegisterActivity.this);
                                        myuserTask.execute();

                                    }
                                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();

                    }else{
                        // Without a connection, count picks singular or plural wording: the first
                        // failure reads "No Internet Connection(1 attempt)", the second "(2
                        // attempts)".
                        RegisterActivity.this.count = RegisterActivity.this.count + 1 ;
                        String attempts = null;
                        if (RegisterActivity.this.count > 1) {
                            attempts = " attempts)";
                        } else {
                            attempts = " attempt)";
                        }
                        Snackbar.make(v, "No Internet Connection(" +
                                String.valueOf(RegisterActivity.this.count) + attempts, Snackbar.LENGTH_LONG)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // RETRY re-runs the whole click handler, so validation
                                        // repeats and count rises again if still offline.
                                        RegisterActivity.this.register.performClick();
                                    }
                                }).show();
                    }
                }

            }
        });


    }
    @Override
    public void onBackPressed() {
        // The positive button, labelled Cancel, only closes the dialog; the negative Back button
        // finishes this activity and then ends the whole process with status 1.
        new AlertDialog.Builder(RegisterActivity.this)
                .setTitle("Confirm Exit")
                .setMessage("Exit Church App?")
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                RegisterActivity.this.finish();
                System.exit(1);
            }
        }).show();

    }

    /**
     * Returns true only when Play services report SUCCESS. On any other result it returns false,
     * after either showing the library's resolution dialog (request code 7) for a user-fixable
     * problem or logging and finishing this activity.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode))
            {
                googleApiAvailability.getErrorDialog(RegisterActivity.this, resultCode, 7/*PLAY_SERVICES_RESOLUTION_REQUEST*/)
                        .show();
            }
            else
            {
                android.util.Log.i("l", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void fetchAreas() {
        // Replaces mProgressDialog with a cancelable spinner that stays up until the request's
        // success or error callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Fetching Areas..A moment please");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setIndeterminateDrawable(this.getResources().getDrawable(R.drawable.customprogress));
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // The query string carries no parameters; this JsonArrayRequest constructor issues a GET
        // and expects a top-level JSON array.
        String url = server+"/hogathiriver/fetchareas.php?";

        JsonArrayRequest req = new JsonArrayRequest(url,

                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(@NonNull JSONArray response) {
                        // Parsing json
                        if (response.length()>0){
                            for (int i = 0; i < response.length(); i++) {
                                // Each element should be an object with an AreaName string; one
                                // that is not is skipped without notice, and the remaining names
                                // are still added.
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    android.util.Log.v("name", obj.getString("AreaName"));
                                    areas.add(obj.getString("AreaName"));

                                } catch (JSONException e) {
                                }
                            }
                            // Sorting after appending keeps the spinner alphabetical with the
                            // placeholder still first; notifying the adapter makes the spinner
                            // show the new rows.
                            Collections.sort(areas);
                            areaAdapter.notifyDataSetChanged();
                        }
                        mProgressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error the list keeps only the placeholder, so the area
                // check rejects every submission from this screen.
                mProgressDialog.dismiss();
                Snackbar.make(parentLayout,"Could Not Load Church Details", Snackbar.LENGTH_LONG).show();
            }
        });
        // The request goes on the app-wide queue held by MyApplication; nothing here cancels it.
        MyApplication.getInstance().addToRequestQueue(req);
    }
}
