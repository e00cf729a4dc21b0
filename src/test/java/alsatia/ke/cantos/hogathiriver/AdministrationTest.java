/*
 * Drives the Administration activity under Robolectric against a running test server. It checks
 * that alerts are sent at once or scheduled, that areas are added, and that the statistics,
 * utilization, last-access and prayer screens open. Each test signs in by writing user_email and
 * user_role into the "mypreferences" shared preferences before the activity starts, picks a menu
 * row by position, and waits for the server's reply before asserting. Server-side effects are read
 * back by reflection through state and server; UI outcomes are read from the latest dialog, toast
 * or alarm that Robolectric's shadows record. lastAlert and alertAlarms are static because
 * AlertSenderServiceTest reuses them.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdministrationTest extends ServerTest {

    /** A list of the running stand-in's state (it lives in another class loader). */
    @SuppressWarnings("unchecked")
    static <T> List<T> server(String list) throws Exception {
        // The cast is unchecked because reflection cannot give the field's element type. Callers
        // choose T, and a wrong choice fails only when an element is read.
        return (List<T>) state(list);
    }

    /**
     * Reads a field of the server object by name. The system property "churchserver.running" holds
     * an Object array whose first element is that object, and setAccessible lets a private field
     * be read. System properties are shared by the whole JVM, so the value can be reached
     * whichever class loader loaded this test.
     */
    static Object state(String field) throws Exception {
        Object s = ((Object[]) System.getProperties().get("churchserver.running"))[0];
        Field f = s.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(s);
    }

    /**
     * Returns the most recent alert the server recorded, or null before any has arrived, so tests
     * can poll for lastAlert() != null. Each alert is a map with keys such as type, target,
     * message and sender.
     */
    static Map<String, String> lastAlert() throws Exception {
        List<Map<String, String>> alerts = server("alerts");
        return alerts.isEmpty() ? null : alerts.get(alerts.size() - 1);
    }

    /**
     * Returns the newest AlertDialog's message as a string, or null if no AlertDialog has been
     * shown. String.valueOf turns a null message into the text "null", not null.
     */
    static String alertMessage() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Whether a TextView under v shows text (a Snackbar's text, for one). */
    static boolean shows(View v, String text) {
        // Depth-first search: a TextView matches on its exact text, a ViewGroup matches if any
        // descendant does, and the first match ends the walk.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The alarms set for AlertSenderService (MyApplication also sets the study plan's). */
    static List<ShadowAlarmManager.ScheduledAlarm> alertAlarms() {
        // The shadow lists every alarm set through AlarmManager. This keeps only those whose
        // PendingIntent names AlertSenderService, so other alarms do not change the counts the
        // tests assert.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm x : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(x.operation).getSavedIntent().getComponent().getClassName()
                    .equals(AlertSenderService.class.getName())) out.add(x);
        }
        return out;
    }

    /**
     * Linear scan with equals, so Strings match by content; it checks whether a spinner offers a
     * value.
     */
    static boolean holds(Adapter adapter, Object item) {
        for (int i = 0; i < adapter.getCount(); i++) if (item.equals(adapter.getItem(i))) return true;
        return false;
    }

    /**
     * commit() writes the sign-in synchronously, so it is in place before setupActivity takes the
     * activity through create, start and resume. Role "1" is the role these tests give an
     * administrator.
     */
    private Administration open(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", email).putString("user_role", "1").commit();
        return Robolectric.setupActivity(Administration.class);
    }

    private static void click(Administration a, int position) {
        // The same number is used as child index, adapter position and row id, which holds only
        // while the first laid-out row is position 0.
        a.listView.performItemClick(a.listView.getChildAt(position), position, position);
    }

    private static void touch(View v) {
        // A single ACTION_DOWN at (0,0) with zero times is enough for listeners that act on the
        // down event, as the date and time fields here do; no ACTION_UP follows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /**
     * Menu row 1 opens the Send Alert dialog. It is ready once the recipient spinner holds the 4
     * group entries fetched from the server, with "ALL MEMBERS" first.
     */
    private Administration openSendAlert() throws Exception {
        final Administration a = open("admin@church.example");
        click(a, 1);
        waitFor(() -> a.spinner.getAdapter().getCount() == 4);
        return a;
    }

    @Test
    public void sendsAlertNowToAGroup() throws Exception {
        Administration a = openSendAlert();
        assertEquals("ALL MEMBERS", a.spinner.getAdapter().getItem(0));
        // Spinner position 2 is what the server receives as the target "2", so a group is
        // identified by its position.
        a.spinner.setSelection(2);
        a.description.setText("Guild meets on Friday");
        a.submit.performClick();
        // Waiting for the success message before reading lastAlert stops the reads from racing the
        // request.
        waitFor(() -> "Alert was sent successfully!".equals(alertMessage()));
        assertEquals("groups", lastAlert().get("type"));
        assertEquals("2", lastAlert().get("target"));
        assertEquals("Guild meets on Friday", lastAlert().get("message"));
    }

    @Test
    public void alertThatCannotBeSentIsNotShownAsSent() throws Exception {
        Administration a = openSendAlert();
        // The server is stopped after the groups have loaded, so only the send fails. The progress
        // dialog is still the newest alert dialog, which shows no success dialog replaced it.
        stopServer();
        a.spinner.setSelection(2);
        a.description.setText("Guild meets on Friday");
        a.submit.performClick();
        waitFor(() -> "Alert could not be sent. Retry later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sending Alert..A moment please", alertMessage());

        // the groups did not load: nobody to send to, and no crash
        Administration b = open("admin@church.example");
        click(b, 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Connection error"));
        b.description.setText("Guild meets on Friday");
        b.submit.performClick();
        assertEquals("No recipients loaded. Retry later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendAlertRefusesShortMessageAndSendsToAnArea() throws Exception {
        final Administration a = openSendAlert();
        // "ok" has two characters and is rejected as too short before anything is sent; the final
        // count of 1 alert confirms nothing went out.
        a.description.setText("ok");
        a.submit.performClick();
        assertEquals("Message cannot be empty or very short", ShadowToast.getTextOfLatestToast());

        // The areas button in the dialog swaps the spinner to area names; position 1 is sent
        // upper-cased as "HILLVIEW".
        a.alertDialog.findViewById(R.id.areas).performClick();
        waitFor(() -> "Eastlands".equals(a.spinner.getAdapter().getItem(0)));
        a.spinner.setSelection(1);
        a.description.setText("Hillview cell group meets at six");
        a.submit.performClick();
        waitFor(() -> lastAlert() != null);
        assertEquals("areas", lastAlert().get("type"));
        assertEquals("HILLVIEW", lastAlert().get("target"));
        assertEquals(1, server("alerts").size());

        // Send Alerts again opens with Groups checked: the next alert goes to a group
        click(a, 1);
        waitFor(() -> "ALL MEMBERS".equals(a.spinner.getAdapter().getItem(0)));
        a.spinner.setSelection(2);
        a.description.setText("Guild meets on Friday");
        a.submit.performClick();
        waitFor(() -> server("alerts").size() == 2);
        assertEquals("groups", lastAlert().get("type"));
        assertEquals("2", lastAlert().get("target"));
    }

    @Test
    public void schedulesAlertAndOpensScheduledAlerts() throws Exception {
        Administration a = openSendAlert();
        a.spinner.setSelection(1);
        a.description.setText("Youth meeting tonight");
        // Schedule opens a dialog with date and time fields, and touching each field opens its
        // picker. A picker's result is written back only after the main looper runs the button's
        // callback, hence the idle() after each one.
        a.schedule.performClick();
        EditText date = ShadowDialog.getLatestDialog().findViewById(R.id.new_text_date);
        EditText time = ShadowDialog.getLatestDialog().findViewById(R.id.new_text_time);
        touch(date);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes zero-based months, hence Calendar.MARCH. The field shows "March 04"
        // without a year, yet the alarm below carries 2030.
        dp.updateDate(2030, Calendar.MARCH, 4);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(time);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 18:05 in 24-hour form is displayed as "6:05 PM".
        tp.updateTime(18, 5);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("March 04", date.getText().toString());
        assertEquals("6:05 PM", time.getText().toString());

        ((ViewGroup) date.getParent()).getChildAt(2).performClick();

        // Clicking the third child of the date field's parent, the dialog's confirm control, must
        // store the alert, set exactly one alert alarm and start ScheduledAlerts.
        assertEquals(1, alertAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alertAlarms().get(0);
        // Formatting the trigger time in the default time zone gives "2030-03-04 18:05", so the
        // alarm is set for the local wall-clock time built from the picked date and time.
        assertEquals("2030-03-04 18:05", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
                .format(alarm.getTriggerAtMs()));
        List<TextMessage> stored = new MessagesDB(a).getUnsentMessages();
        assertEquals(1, stored.size());
        // The stored phone field holds the spinner position followed by the group name in
        // brackets, "1(YOUTH FELLOWSHIP)"; AlertSenderServiceTest passes "2(WOMEN GUILD)" in the
        // same form.
        assertEquals("1(YOUTH FELLOWSHIP)", stored.get(0).getPhone());
        assertEquals("Youth meeting tonight", stored.get(0).getMessage());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ScheduledAlerts.class.getName(), next.getComponent().getClassName());
        // ScheduledAlerts is built from the exact intent Administration started, so whatever that
        // intent carries reaches the confirmation it shows.
        final ScheduledAlerts s = Robolectric.buildActivity(ScheduledAlerts.class, next).setup().get();
        waitFor(() -> shows(s.getWindow().getDecorView(), "Your alert has been scheduled"));
    }

    @Test
    public void scheduleNeedsMessageDateAndTime() throws Exception {
        Administration a = openSendAlert();
        // Schedule runs its own check: "ok" is refused with a different toast text from the send
        // path.
        a.description.setText("ok");
        a.schedule.performClick();
        assertEquals("Message cannot be empty", ShadowToast.getTextOfLatestToast());

        a.description.setText("Youth meeting tonight");
        a.schedule.performClick();
        final Dialog d = ShadowDialog.getLatestDialog();
        EditText date = d.findViewById(R.id.new_text_date);
        ((ViewGroup) date.getParent()).getChildAt(2).performClick();
        // Confirming with no date or time shows the error inside the dialog, and neither an alarm
        // nor a new activity may follow.
        waitFor(() -> shows(d.getWindow().getDecorView(), "Please fill out all of the fields."));
        assertTrue(alertAlarms().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Menu row 3 opens the area input dialog, and the name is typed and submitted. The dialog is
     * returned so a caller can check whether it stayed open.
     */
    private Dialog addArea(Administration a, String name) {
        click(a, 3);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputet)).setText(name);
        input.findViewById(R.id.submit).performClick();
        return input;
    }

    @Test
    public void addsAreaThatRegistrationOffers() throws Exception {
        Administration a = open("admin@church.example");
        addArea(a, "kitengela");
        // For the input "kitengela" the server list holds "Kitengela"; RegisterActivity then
        // fetches the areas afresh and must offer it.
        waitFor(() -> "The new area has been added.".equals(alertMessage()));
        assertTrue(server("areas").contains("Kitengela"));

        final RegisterActivity r = Robolectric.setupActivity(RegisterActivity.class);
        waitFor(() -> holds(r.aspinner.getAdapter(), "Kitengela"));
    }

    @Test
    public void addAreaRefusesEmptyNameAndReportsExistingAndFailedAreas() throws Exception {
        Administration a = open("admin@church.example");
        // An empty name is refused before any request, and the input dialog stays showing so the
        // name can be corrected.
        Dialog input = addArea(a, "");
        assertEquals("A valid area name should be supplied!", alertMessage());
        assertTrue(input.isShowing());

        // "riverside" is reported as already existing. A name of only spaces gets the "Error
        // occurred." message after a wait, unlike the immediate empty-name message, and the area
        // count stays at 5.
        addArea(a, "riverside");
        waitFor(() -> "Area could not be added. It already exists in the database.".equals(alertMessage()));
        addArea(a, "   ");
        waitFor(() -> alertMessage().startsWith("Error occurred.Area could not be added."));
        assertEquals(5, server("areas").size());
    }

    @Test
    public void statisticsShowServerFiguresAndOpenUtilizationAndLastAccess() throws Exception {
        Administration a = open("admin@church.example");
        // Menu row 6 opens a dialog listing 13 figures. Figures 0 and 7 must match the server's
        // member and prayer counts, and item 7 begins with a newline as the text is built.
        click(a, 6);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist) != null);
        Adapter figures = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist)).getAdapter();
        assertEquals(13, figures.getCount());
        assertEquals("Members registered: " + server("members").size(), figures.getItem(0));
        assertEquals("\nPrayers requests made: " + server("prayers").size(), figures.getItem(7));

        click(a, 7);
        Intent data = shadowOf(a).getNextStartedActivity();
        assertEquals(Data.class.getName(), data.getComponent().getClassName());
        // Row 7 opens Data with the email extra "all" instead of one member's address; row 8 opens
        // AllMembersLastAccess.
        assertEquals("all", data.getStringExtra("email"));
        click(a, 8);
        assertEquals(AllMembersLastAccess.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prayerRequestsOpenOnlyForTheAdministrator() throws Exception {
        Administration a = open("admin@church.example");
        click(a, 0);
        assertEquals(Prayers.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        final Administration m = open("admin@ministry.example");
        click(m, 0);
        assertNull(shadowOf(m).getNextStartedActivity());
        waitFor(() -> shows(m.getWindow().getDecorView(),
                "You do not have the rights to view personal prayer request"));
    }
}
