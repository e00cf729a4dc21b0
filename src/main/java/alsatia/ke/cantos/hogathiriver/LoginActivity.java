/*
 * Signs a member in. onCreate either skips straight to the DashBoard when a user_email is already
 * stored or sets up the form, and the login button checks the input before calling login. login
 * POSTs to the church's login.php through the shared Volley queue and branches on the numeric code
 * in the JSON reply. On success it stores user_email and user_role for the DashBoard and for later
 * launches. Each failure ends in a dialog or toast and leaves the form open for another try.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A device that has signed in before (a stored user_email) goes straight to the
 * DashBoard; otherwise the member signs in with cellphone and password, or follows the link to
 * registration.
 */
public class LoginActivity extends AppCompatActivity {

    EditText cellphone, password;
    Button login;
    TextView register;
    /**
     * A new dialog is made on each attempt and dismissed in both the success and error callbacks.
     */
    ProgressDialog mProgressDialog;
    SharedPreferences settings;
    String server;
    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences("mypreferences", MODE_PRIVATE);
        // Any non-empty stored email counts as signed in, without contacting the server.
        if (settings.getString("user_email", "").length() != 0) {
            startActivity(new Intent(this, DashBoard.class));
            // finish stops back from the DashBoard returning here, and the return skips building a
            // form for an activity that is already closing.
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        setTitle("Login");
        server = getResources().getString(R.string.server);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/robotcon.ttf");

        cellphone = (EditText) findViewById(R.id.cellphone);
        cellphone.setTypeface(typeface);
        // RegisterUserTask passes the number just registered.
        if (getIntent().getStringExtra("cellphone") != null) {
            cellphone.setText(getIntent().getStringExtra("cellphone"));
        }
        password = (EditText) findViewById(R.id.password);
        password.setTypeface(typeface);

        register = (TextView) findViewById(R.id.register);
        register.setTypeface(typeface);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing here means back from registration does not lead back to this screen.
                finish();
            }
        });

        login = (Button) findViewById(R.id.login);
        login.setTypeface(typeface);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the check, so input of only spaces counts as
                // empty; the trimmed text is also what gets sent, password included.
                if (cellphone.getText().toString().trim().length() == 0 || password.getText().toString().trim().length() == 0) {
                    showDialog("Error", "Cellphone number and password must be entered", R.drawable.e);
                } else {
                    login(cellphone.getText().toString().trim(), password.getText().toString().trim());
                }
            }
        });
    }

    /**
     * POSTs cellphone and password to login.php. Code 1 stores user_email and user_role and opens
     * the DashBoard; 2 is a wrong password, 3 an account not yet activated and 0 an unknown number.
     */
    private void login(final String phone, final String pass) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Logging in..A moment please");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.customprogress));
        // Back can dismiss the spinner, but the request stays queued and its callbacks still run.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();

        // When no church_domain is stored, the URL is just the server string followed by
        // /login.php.
        String url = server + settings.getString("church_domain", "") + "/login.php";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so every branch clears the spinner, a parse
                        // failure included.
                        mProgressDialog.dismiss();
                        try {
                            JSONObject json_data = new JSONObject(response);
                            // getInt throws when code is missing, which ends in the catch below as
                            // an invalid response. A code other than 0 to 3 gets the generic retry
                            // dialog.
                            int code = json_data.getInt("code");
                            if (code == 1) {
                                // Both getString calls run before apply, so a reply lacking email
                                // or role throws and nothing is stored. apply writes to disk
                                // later, but the new values are readable at once, so the
                                // DashBoard's user_role check sees them.
                                settings.edit()
                                        .putString("user_email", json_data.getString("email"))
                                        .putString("user_role", json_data.getString("role"))
                                        .apply();
                                startActivity(new Intent(LoginActivity.this, DashBoard.class));
                                finish();
                            } else if (code == 2) {
                                showDialog("Error", "The password you entered is incorrect.", R.drawable.e);
                            } else if (code == 3) {
                                showDialog("Information", "Your account is not yet activated.\nYou will be notified once your account is activated.", R.drawable.info);
                            } else if (code == 0) {
                                showDialog("Error", "No account is registered with this cellphone number.\nCreate an account to continue.", R.drawable.e);
                            } else {
                                showDialog("Login failed!", "Retry", R.drawable.e);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), "Invalid Server Response,Retry!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Connection error.Could not log in", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("cellphone", phone);
                params.put("password", pass);
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Shows a one-button alert with the given title, text and icon, and the Ok button only cancels
     * it.
     */
    private void showDialog(String title, String message, int icon) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        ad.setView(parent);
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setIcon(icon);
        ad.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        ad.show();
    }
}
