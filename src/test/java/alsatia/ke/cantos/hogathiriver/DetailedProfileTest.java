/*
 * Exercises the profile screen for three viewers: a member viewing someone else, an administrator
 * changing another member's rights, and a member editing their own status and photo. open stores
 * the viewer's email and role, starts the screen for a profile email and waits for the name to
 * load. rights and confirm click a button, accept the confirmation alert and hand over to reply.
 * reply waits for the server's answer alert and returns it as "title: message". choosePhoto drives
 * the photo menu's gallery item.
 */
package alsatia.ke.cantos.hogathiriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailedProfileTest extends ServerTest {

    /**
     * This file is both the picture handed back from the gallery and the reference its uploaded
     * copy is compared against.
     */
    static final File PHOTO = new File("stubs/churchserver/images/profilepics/youth.png");

    @Test
    public void showsAMemberDialsAndOpensTheirStats() throws Exception {
        // A member (role "0") views the administrator's profile.
        DetailedProfile activity = open("member.one@mail.example", "0", "admin@church.example", "GRACE WANJIRU");
        assertEquals("GRACE WANJIRU", text(activity, R.id.action_bar_title));
        assertEquals("serving the Lord with gladness", text(activity, R.id.tvhiglight));
        assertEquals("Accountant", text(activity, R.id.tvProffession));
        assertEquals("Lives in Town Centre", text(activity, R.id.tvAddress));
        assertEquals("Works at Church Office", text(activity, R.id.tvGroup));
        assertEquals("Female", text(activity, R.id.gender));
        assertEquals("Married", text(activity, R.id.tvmstatus));
        assertEquals("admin@church.example", text(activity, R.id.tvEmail));
        assertEquals("Activated since Thu, 10-01-2019 09:00.\nAdministrator since Thu, 10-01-2019 09:05",
                text(activity, R.id.status));
        // A member viewing another profile gets neither the rights panel nor the status editor.
        assertEquals(View.GONE, activity.findViewById(R.id.admin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEditStatus).getVisibility());

        activity.findViewById(R.id.calls).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0711000001", dial.getDataString());
        activity.findViewById(R.id.mystats).performClick();
        Intent stats = shadowOf(activity).getNextStartedActivity();
        assertEquals(Data.class.getName(), stats.getComponent().getClassName());
        // The stats screen receives the viewed profile's email, not the viewer's.
        assertEquals("admin@church.example", stats.getStringExtra("email"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void administratorChangesAMembersRights() throws Exception {
        // An administrator viewing another member gets the rights panel.
        DetailedProfile activity = open("admin@church.example", "1", "ruth.achieng@mail.example", "RUTH ACHIENG");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.admin).getVisibility());
        assertEquals("Activate:1 Deactivate:1 Member:1 Admin:1 ", lines(activity.findViewById(R.id.admin)));
        String done = "Success: Change was committed and will be visible on reloading the page. It was ";
        // Each call clicks a button, accepts the alert and returns the server's answer. Replies
        // are compared in full with the shared prefix plus a final word.
        assertEquals(done + "deactivated.", rights(activity, R.id.activate, "Activate RUTH ACHIENG'S Account?"));
        // Passing null skips checking the question text.
        assertEquals("Success: We did not change settings.\nRuth's account is already activated",
                rights(activity, R.id.activate, null));
        assertEquals(done + "a member.", rights(activity, R.id.admn, "Make RUTH ACHIENG an Administrator?"));
        assertEquals(done + "an administrator.", rights(activity, R.id.member, null));
        assertEquals(done + "activated.", rights(activity, R.id.deactivate, null));
    }

    @Test
    public void rightsRefusedByTheServerFail() throws Exception {
        // the settings still say administrator, the server knows better
        DetailedProfile activity = open("member.one@mail.example", "1", "ruth.achieng@mail.example", "RUTH ACHIENG");
        // The stored role is "1", but the server answers with failure for this viewer.
        assertEquals("Failed!: Change was not committed.\nRetry later", rights(activity, R.id.activate, null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void editsOwnStatusAndPhoto() throws Exception {
        // Viewing one's own profile hides op_icons.
        DetailedProfile activity = open("member.one@mail.example", "0", "member.one@mail.example", "JOHN KAMAU");
        assertEquals(View.GONE, activity.findViewById(R.id.op_icons).getVisibility());

        activity.findViewById(R.id.tvEditStatus).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        ((EditText) status.findViewById(R.id.message)).setText("rejoicing always");
        status.findViewById(R.id.submit).performClick();
        // The status dialog's submit raises a confirmation. Accepting it sends the update, and the
        // new text then shows on the profile.
        assertEquals("Success: Your status has been updated.", confirm(activity, "Submit status update?"));
        assertEquals("rejoicing always", text(activity, R.id.tvhiglight));

        // from the gallery: a picked content Uri whose DATA column names the file
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The shadow resolver returns this cursor for the picked Uri. Only the DATA column has an
        // index (0), moveToFirst always succeeds, and every getString returns the photo's path.
        shadowOf(activity.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public int getColumnIndexOrThrow(String column) {
                return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return PHOTO.getAbsolutePath();
            }
        });
        // The gallery request is captured so that its result can be fed back below.
        ShadowActivity.IntentForResult gallery = choosePhoto(activity);
        // The newest alert is captured before the result arrives, so reply waits for a newer one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Delivers RESULT_OK with the picked Uri, as a gallery app returning would.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Success: Your profile photo has been updated.", reply(before));
        // the picture that reached the server is the one picked (a JPEG of it)
        byte[] sent = ((Map<String, byte[]>) AdministrationTest.state("uploads")).values().iterator().next();
        // One pixel from each image is compared. JPEG is lossy, so a small total channel
        // difference is allowed: got (200,100,50) against want (203,98,55) sums to 3+2+5=10, under
        // 12.
        int got = BitmapFactory.decodeByteArray(sent, 0, sent.length).getPixel(16, 16);
        int want = BitmapFactory.decodeFile(PHOTO.getAbsolutePath()).getPixel(16, 16);
        assertTrue(Math.abs(Color.red(got) - Color.red(want)) + Math.abs(Color.green(got) - Color.green(want))
                + Math.abs(Color.blue(got) - Color.blue(want)) < 12);

        // with no folder for the camera's picture, no camera opens and nothing crashes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ChurchApp").createNewFile());
        activity.findViewById(R.id.tvEditPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Photo
        // Null means no activity was started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    static DetailedProfile open(String user, String role, String email, final String name) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", user).putString("user_role", role).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedProfile.class).putExtra("user_email", email);
        final DetailedProfile activity = Robolectric.buildActivity(DetailedProfile.class, intent).setup().get();
        // The name arrives from the server asynchronously. Waiting for it means the profile has
        // loaded before any assertion runs.
        waitFor(() -> text(activity, R.id.tvName).equals(name));
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a rights button, says yes, and gives the server's reply as the dialog shows it. */
    static String rights(DetailedProfile activity, int button, String question) throws Exception {
        activity.findViewById(button).performClick();
        return confirm(activity, question);
    }

    static String confirm(DetailedProfile activity, String question) throws Exception {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (question != null) {
            assertEquals(question, shadowOf(ask).getMessage().toString());
        }
        // The positive button confirms the action and starts the request.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return reply(ask);
    }

    static String reply(final AlertDialog before) throws Exception {
        waitFor(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // The progress dialog shown during the request is also an AlertDialog, so it must be
            // skipped along with the alert that was already there.
            return latest != before && !(latest instanceof ProgressDialog);
        });
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(latest).getTitle() + ": " + shadowOf(latest).getMessage();
    }

    static ShadowActivity.IntentForResult choosePhoto(DetailedProfile activity) {
        activity.findViewById(R.id.tvEditPhoto).performClick();
        // Item 1 of the photo menu is the gallery. The request it starts is returned so that a
        // result can be sent back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Choose from Gallery
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
