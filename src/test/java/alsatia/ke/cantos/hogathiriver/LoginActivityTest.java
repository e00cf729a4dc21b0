/*
 * Covers LoginActivity's sign-in paths against the test server, with the shared "mypreferences"
 * file as the observable result. A successful cellphone and password login stores the user's email
 * and role and starts DashBoard. A stored email skips the form entirely. Refused logins each raise
 * a titled dialog and store nothing. The login() helper fills the form, taps Login and waits for a
 * dialog carrying a given message, so one activity can be driven through several attempts in a
 * row.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /**
     * Opens the same preferences file the app reads, so tests can seed a stored user or read back
     * what sign-in wrote.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE);
    }

    /** Types the password (and the cellphone, unless null), taps Login and waits for a dialog with message. */
    static AlertDialog login(LoginActivity activity, String phone, String pass, final String message) throws Exception {
        // A null phone leaves the cellphone field as it is, for example filled from the intent
        // extra.
        if (phone != null) {
            ((EditText) activity.findViewById(R.id.cellphone)).setText(phone);
        }
        ((EditText) activity.findViewById(R.id.password)).setText(pass);
        activity.findViewById(R.id.login).performClick();
        // Earlier attempts leave their dialogs behind, so the wait matches the exact expected
        // message and not just any dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void signsInAndOpensDashBoard() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.cellphone)).setText("0711000001");
        ((EditText) activity.findViewById(R.id.password)).setText("admin123");
        activity.findViewById(R.id.login).performClick();
        // The activity finishes itself after a successful login, so finishing is the signal that
        // sign-in completed.
        waitFor(activity::isFinishing);
        assertEquals(DashBoard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored value is the account's email returned for the cellphone, not the number that
        // was typed, and the role for this account is "1".
        assertEquals("admin@church.example", settings().getString("user_email", ""));
        assertEquals("1", settings().getString("user_role", ""));
    }

    @Test
    public void storedUserGoesStraightToDashBoard() {
        // Committed before the activity is created, so the stored user is already there when
        // LoginActivity checks at start-up.
        settings().edit().putString("user_email", "member.one@mail.example").putString("user_role", "0").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // No field was touched, so finishing at once shows the form was skipped.
        assertTrue(activity.isFinishing());
        assertEquals(DashBoard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSignInsGetDialogsAndTheLinkOpensRegistration() throws Exception {
        // The number comes in from registration, as RegisterUserTask passes it.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("cellphone", "0711000006"))
                .setup().get();
        // No number is typed, so the attempt relies on the cellphone prefilled from the intent.
        AlertDialog dialog = login(activity, null, "ruth123",
                "Your account is not yet activated.\nYou will be notified once your account is activated.");
        assertEquals("Information", shadowOf(dialog).getTitle().toString());
        dialog = login(activity, "0711000002", "wrong", "The password you entered is incorrect.");
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The third refusal, an unknown number, is checked only through its message; its title is
        // left unchecked.
        login(activity, "0799999999", "member123",
                "No account is registered with this cellphone number.\nCreate an account to continue.");
        // After three refused attempts no email has been stored, so the empty default is returned.
        assertEquals("", settings().getString("user_email", ""));

        activity.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
