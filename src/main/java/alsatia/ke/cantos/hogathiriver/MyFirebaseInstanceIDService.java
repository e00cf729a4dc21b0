package alsatia.ke.cantos.hogathiriver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Started by RegisterActivity. Asks Firebase for this device's token and keeps it under "key" in
 * "mypreferences", where RegisterUserTask reads it as the deviceid it sends. The service stops
 * itself once the answer is in.
 */
public class MyFirebaseInstanceIDService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            SharedPreferences settings = getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
                            settings.edit().putString("key", task.getResult().getToken()).apply();
                        } else {
                            android.util.Log.e("token", String.valueOf(task.getException()));
                        }
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
