package alsatia.ke.cantos.hogathiriver;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    @Test
    public void signsInAndOpensDashBoard() throws Exception {
        final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.cellphone)).setText("0711000002");
        ((EditText) activity.findViewById(R.id.password)).setText("member123");
        activity.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals("member.one@mail.example",
                activity.getSharedPreferences("mypreferences", 0).getString("user_email", ""));
    }
}
