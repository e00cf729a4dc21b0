package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that the signed-in member opened a module, which feeds the usage chart and
 * the last-access list. The reply is not read.
 */
public class Usage {

    /**
     * POSTs module and email (the stored user_email) to usage.php. The request goes through the
     * Volley queue, so it runs off the main thread; a failure is only logged.
     */
    public void sendUsage(final String module, Context context) {
        SharedPreferences settings = context.getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
        final String email = settings.getString("user_email", "");
        String url = context.getResources().getString(R.string.server) + settings.getString("church_domain", "") + "/usage.php";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        android.util.Log.v("usage", module + " " + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.e("usage", module + " " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("module", module);
                params.put("email", email);
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(req);
    }
}
