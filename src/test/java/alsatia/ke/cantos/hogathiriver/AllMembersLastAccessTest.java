/*
 * Opens AllMembersLastAccess the way an administrator does, through row 8 of the Administration
 * menu, and checks each row's name, last module and formatted time against the server's data. The
 * title's count, "Last Access Time(4)", signals that loading has finished, so the rows are read
 * only after it appears.
 */
package alsatia.ke.cantos.hogathiriver;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllMembersLastAccessTest extends ServerTest {

    @Test
    public void listsEachMembersLastModuleAndTime() throws Exception {
        // commit() writes the sign-in synchronously, so Administration finds an administrator when
        // it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit()
                .putString("user_email", "admin@church.example").putString("user_role", "1").commit();
        Administration administration = Robolectric.setupActivity(Administration.class);
        ListView menu = administration.findViewById(R.id.olist);
        // The row view is built from the adapter rather than taken from the laid-out children, so
        // the click does not depend on what has been laid out.
        menu.performItemClick(menu.getAdapter().getView(8, null, menu), 8, 8);
        Intent opened = shadowOf(administration).getNextStartedActivity();
        final AllMembersLastAccess activity = Robolectric.buildActivity(AllMembersLastAccess.class, opened).setup().get();
        final TextView title = activity.findViewById(R.id.action_bar_title);
        waitFor(() -> title.getText().toString().equals("Last Access Time(4)"));

        ListView list = activity.findViewById(R.id.clist);
        // Rows come in server order, not sorted by time. Each module is prefixed "Accessed", and
        // each time has a space before the comma after the day name.
        String[][] rows = {
                {"John Kamau", "Accessed Notes", "Wed , 02-Oct-2024 20:00:00"},
                {"Grace Wanjiru", "Accessed Member Profiles", "Sun , 06-Oct-2024 09:00:00"},
                {"Peter Otieno", "Accessed The Church/Church Details", "Sat , 28-Sep-2024 13:00:00"},
                {"Lucy Muthoni", "Accessed Church Contacts", "Sat , 05-Oct-2024 21:00:00"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.module)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.status)).getText().toString());
        }
    }
}
