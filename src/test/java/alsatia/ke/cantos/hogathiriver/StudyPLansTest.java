package alsatia.ke.cantos.hogathiriver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyPLansTest extends ServerTest {

    /** Today's reading of plan version 1, 2 or 3, read straight from the shipped file. */
    static String today(int version) throws Exception {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        return Files.readAllLines(Paths.get("src/main/assets/plans.txt")).get(day - 1).split("\\|")[version];
    }

    static String shown(StudyPLans plans) {
        return text(plans.getWindow().getDecorView(), R.id.plan) + ": "
                + text(plans.getWindow().getDecorView(), R.id.reading);
    }

    @Test
    public void showsTodaysReadingOfChosenPlan() throws Exception {
        StudyPLans plans = Robolectric.buildActivity(StudyPLans.class, fromDashBoard(8, StudyPLans.class)).setup().get();
        assertEquals("Book Order: " + today(2), shown(plans));
    }

    @Test
    public void planDbHelperGivesEachPlansReadingForEveryDay() {
        PlanDbHelper helper = new PlanDbHelper(RuntimeEnvironment.getApplication());
        helper.openDataBase();
        assertEquals("Genesis 49-50; Job 1|Genesis 49-50; Exodus 1|Genesis 32-34; Matthew 17",
                helper.getDayDevotion(16, 1) + "|" + helper.getDayDevotion(16, 2) + "|" + helper.getDayDevotion(16, 3));
        assertEquals("Malachi 2-4; Psalms 149-150", helper.getDayDevotion(366, 3));
        for (int day = 1; day <= 366; day++) {
            for (int version = 1; version <= 3; version++) {
                assertEquals(true, helper.getDayDevotion(day, version).length() > 0);
            }
        }
        assertEquals("", helper.getDayDevotion(367, 1));
    }

    @Test
    public void dailyAlarmSetAtStartNotifiesTodaysReadingAndOpensStudyPlans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));

        alarm.operation.send();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notes.size() == 1);
        Notification n = notes.getNotification(1);
        assertEquals(today(2), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StudyPLans.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void reminderAndScreenFollowPlanchoiceAndPlanremind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        String[][] choices = {{"2000", "Chronological", "1"}, {"1000", "Classical", "3"}};
        for (String[] c : choices) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("planchoice", c[0]).commit();
            new AlertPlanService().onReceive(app, new Intent(app, AlertPlanService.class));
            String reading = today(Integer.parseInt(c[2]));
            assertEquals(reading, notes.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(c[1] + ": " + reading, shown(Robolectric.setupActivity(StudyPLans.class)));
        }
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit().putBoolean("planremind", false).commit();
        new AlertPlanService().onReceive(app, new Intent(app, AlertPlanService.class));
        assertEquals(0, notes.size());
    }
}
