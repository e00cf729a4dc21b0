/*
 * Sets and clears wall-clock alarms that broadcast a TextMessage to AlertSenderService. schedule
 * copies the message's name, phone, text and id into the intent extras. cancel rebuilds a
 * PendingIntent matching the scheduled one and removes it.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlertScheduler {

    public void schedule(Context context, TextMessage alert, long alertTime) {
        // delegate work to alarm manager
        Intent intent = new Intent(context, AlertSenderService.class);
        // add extras so that AlertSenderService can start working
        intent.putExtra("name", alert.getName());
        intent.putExtra("number", alert.getPhone());
        intent.putExtra("message", alert.getMessage());
        intent.putExtra("id", alert.getId());

        // The request code is the alert id cast to int, so each id has its own alarm. Scheduling
        // the same id again updates the extras through FLAG_UPDATE_CURRENT and replaces the
        // earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, (int) alert.getId(),intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alertTime is epoch milliseconds, and RTC_WAKEUP wakes the device to deliver the
        // broadcast.
        alarm.set(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
    }

    public void cancel(Context context, TextMessage alert) {
        Intent intent = new Intent(context, AlertSenderService.class);
        // PendingIntent matching ignores extras, so the same target class and request code are
        // enough to find the scheduled alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, (int) alert.getId(),intent, 0);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }
}
