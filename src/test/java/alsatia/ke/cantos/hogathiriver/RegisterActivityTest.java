/*
 * Drives RegisterActivity under Robolectric against the server that ServerTest runs, checking the
 * area list, the order of the form's checks, the dialog for each registration reply and the
 * offline attempt count. Every test starts with open(), which waits for the area list to arrive.
 * fill() then writes a form that passes every check, and check() or submit() tap Register and read
 * the dialog that follows. The first test also follows the new member into LoginActivity and into
 * an administrator's member list, so it depends on the members the server already holds.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {

    /** Opens the screen and waits for fetchareas.php to fill the spinner's list. */
    static RegisterActivity open() throws Exception {
        // setupActivity runs create, start and resume, so the area fetch has begun; the list holds
        // only the placeholder until the reply is in, so a size above one means the areas have
        // arrived.
        final RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        waitFor(() -> activity.areas.size() > 1);
        return activity;
    }

    /** A form that passes every check. */
    static void fill(RegisterActivity a, String first, String phone) {
        a.fname.setText(first);
        a.lname.setText("Otieno");
        a.email.setText("peter.otieno@mail.example");
        a.phone.setText(phone);
        a.password.setText("peter123");
        a.cpassword.setText("peter123");
        // The position is looked up in areas because it lines up with the spinner's adapter, where
        // index 0 is the placeholder.
        a.aspinner.setSelection(a.areas.indexOf("Riverside"));
        a.term.setChecked(true);
    }

    static String message(AlertDialog dialog) {
        // Reads the body text of the dialog through its Robolectric shadow.
        return shadowOf(dialog).getMessage().toString();
    }

    /** Taps Register and returns the message of the dialog it shows. */
    static String check(RegisterActivity a) {
        a.register.performClick();
        // The latest alert dialog is whatever Register just opened: a validation message, or the
        // confirmation once every field passes.
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Taps Register, then Proceed, and waits for RegisterUserTask's dialog with the given message. */
    static AlertDialog submit(RegisterActivity a, final String expected) throws Exception {
        a.register.performClick();
        // The positive button of the confirmation is what starts the registration request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the progress dialog closing alone can be seen before the
        // reply dialog is shown, and the message alone could match a dialog from an earlier step.
        waitFor(() -> !a.mProgressDialog.isShowing() && expected.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void registersAndHandsOverToLogin() throws Exception {
        // The confirmation names the church stored under church_name, so it is set before the
        // screen opens and read back as "Hope Chapel".
        LoginActivityTest.settings().edit().putString("church_name", "Hope Chapel").commit();
        RegisterActivity activity = open();
        assertFalse(activity.isFinishing());
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < activity.aspinner.getAdapter().getCount(); i++) {
            shown.add(activity.aspinner.getAdapter().getItem(i));
        }
        // The adapter holds the placeholder and then the five areas in alphabetical order, six
        // entries in all, which the spinner's own count confirms next.
        assertEquals(Arrays.asList("-Select Your Area-", "Eastlands", "Hillview", "Riverside", "Town Centre", "Westgate"),
                shown);
        assertEquals(6, activity.aspinner.getCount());
        fill(activity, "Peter", "0722000111");
        assertEquals("Proceed to Register under Hope Chapel ?", check(activity));
        AlertDialog done = submit(activity,
                "You are now Registered!\nYou will be notified once your account is activated.");
        // The negative button of the success dialog leads on to login; idling the main looper lets
        // the click's posted work run before the started intent is read.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The phone typed at registration arrives prefilled in the login screen's cellphone field.
        assertEquals("0722000111", ((EditText) next.findViewById(R.id.cellphone)).getText().toString());

        // an administrator sees the new member marked new, on the members' second page
        AllMembersTest.signIn("admin@church.example", "1");
        final AllMembers members = Robolectric.setupActivity(AllMembers.class);
        final ListView list = members.findViewById(R.id.clist);
        // Before the refresh the title reads 10; waiting for 13 after onRefresh shows the later
        // fetch has landed, and the new member is then the last row, index 12.
        waitFor(() -> AllMembersTest.title(members).equals("Members (10)"));
        members.onRefresh();
        waitFor(() -> AllMembersTest.title(members).equals("Members (13)"));
        assertEquals("Peter Otieno", AllMembersTest.name(list, 12));
        assertEquals(R.drawable.newm, AllMembersTest.icon(list, 12));
    }

    @Test
    public void checksEachFieldInOrder() throws Exception {
        // Each field is filled only after its message is seen, so the assertions show the checks
        // run in order: first name, last name, email, phone, passwords, area, terms.
        RegisterActivity a = open();
        assertEquals("First name must be entered", check(a));
        a.fname.setText("Peter");
        assertEquals("Last name must be entered", check(a));
        a.lname.setText("Otieno");
        a.email.setText("peter.otieno");
        assertEquals("The Email address you entered is invalid", check(a));
        a.email.setText("peter.otieno@mail.example");
        a.phone.setText("call me");
        assertEquals("The cellphone number you entered is invalid", check(a));
        a.phone.setText("0722000111");
        a.password.setText("peter123");
        // A one-character mismatch and, next, an empty pair both give the same message, so
        // matching empty passwords are refused too.
        a.cpassword.setText("peter12");
        assertEquals("The Password does not match the confirmation password or no password was given ", check(a));
        a.password.setText("");
        a.cpassword.setText("");
        assertEquals("The Password does not match the confirmation password or no password was given ", check(a));
        a.password.setText("peter123");
        a.cpassword.setText("peter123");
        // With the spinner still on the placeholder, the area counts as missing.
        assertEquals("Area must be specified.if your area is not listed ,kindly contact the Church.", check(a));
        a.aspinner.setSelection(a.areas.indexOf("Riverside"));
        assertEquals("You must agree to the terms and conditions in the End User License Agreement.", check(a));
    }

    @Test
    public void showsADialogForEachReplyCode() throws Exception {
        RegisterActivity a = open();
        // A blank first name passes the length check but is sent trimmed: the server refuses it.
        fill(a, "   ", "0722000111");
        // submit waits for the message "Retry"; the title is what marks this dialog as the
        // refusal.
        assertEquals("Registration failed!", shadowOf(submit(a, "Retry")).getTitle().toString());

        // The next reply carries the maintenance notice; the switch is turned off again before the
        // following case.
        maintenance(true);
        fill(a, "Peter", "0722000111");
        submit(a, "Kindly note that the system is on maintenance mode. We will be back shortly.\nWe regret any inconveniences");
        maintenance(false);

        // With the server stopped no reply dialog appears, only a toast once the progress dialog
        // closes, so submit can't be used and the steps are done by hand.
        stopServer();
        fill(a, "Peter", "0722000111");
        a.register.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !a.mProgressDialog.isShowing());
        assertEquals("Registration failed! Retry", ShadowToast.getTextOfLatestToast());
        startServer();

        fill(a, "Peter", "0711000002");
        // 0711000002 gets the already-registered reply, whose negative button also opens
        // LoginActivity.
        AlertDialog known = submit(a, "Your Email ID or Phone Number is already registered.\nProceed to Login.");
        known.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Unlike a finished registration, this route to login carries no cellphone extra.
        assertNull(login.getStringExtra("cellphone"));
    }

    @Test
    public void countsAttemptsWithoutNetwork() throws Exception {
        RegisterActivity a = open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow now reports the active network as a disconnected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        fill(a, "Peter", "0722000111");
        a.register.performClick();
        // Advancing the main looper by a second of its clock runs the posted and delayed work
        // before the snackbar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No Internet Connection(1 attempt)", snackbar(a));
        // The snackbar's action tries again; the count goes from 1 to 2 and "attempt" becomes
        // "attempts".
        a.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No Internet Connection(2 attempts)", snackbar(a));
    }

    static String snackbar(RegisterActivity a) {
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Turns the server stand-in's maintenance switch (its [church] maintenance setting) on or off. */
    static void maintenance(boolean on) throws Exception {
        // The running server is the first element of the Object array kept in the system property
        // "churchserver.running".
        Object server = ((Object[]) System.getProperties().get("churchserver.running"))[0];
        // The write is made holding the server object's monitor, so it is ordered with any code
        // that locks the same object.
        synchronized (server) {
            // getDeclaredField finds the field whatever its access, and setAccessible lets it be
            // written even when it is private.
            java.lang.reflect.Field f = server.getClass().getDeclaredField("maintenance");
            f.setAccessible(true);
            f.setBoolean(server, on);
        }
    }
}
