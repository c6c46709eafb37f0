/*
 * Tests MainActivity with two phone contacts, one of them tracked, holding two calls in its first,
 * finished period. It checks the row's name and status text, the stored last-check time, that the
 * scan service starts, deletion through the confirm dialog, and the intents that open the profile,
 * contact picking and settings.
 */
package devapp.scalej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start. Also its run on this host: mvn test -Dtest=MainActivityTest
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        contact("1", "Анна", "+79001112233");
        contact("2", "Борис", "+79004445566");
        // Picked 100 hours ago: one finished 72-hour period with two calls, and the current one.
        DataHelper.insertContact("1", "+79001112233", now() - 100 * HOUR);
        // Both calls fall inside the first 72 hours after picking, which ended 28 hours ago.
        DataHelper.insertCall("1", String.valueOf(now() - 90 * HOUR));
        DataHelper.insertCall("1", String.valueOf(now() - 80 * HOUR));
        // setup() runs create, start and resume, so by now the rows are loaded and MyService has
        // been started.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.list_select_contact);
    }

    @Test
    public void startShowsTrackedContactsAndStartsTheScan() {
        MainActivity activity = start();
        ListView list = list(activity);
        // Only the tracked contact is listed, not the other phone contact.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.name);
        assertEquals("Анна", name.getText().toString());
        int status = (int) DataHelper.dataSelectContact.get(0).get(DataHelper.ATTRIBUTE_STATUS);
        TextView statusView = (TextView) list.getChildAt(0).findViewById(R.id.status);
        // The status number is an index into the statuses string array, and the row must show that
        // entry.
        assertEquals(activity.getResources().getStringArray(R.array.statuses)[status], statusView.getText().toString());
        // onCreate writes this because the key is not set in this test.
        assertTrue(PreferenceHelper.contains(activity, PreferenceHelper.LAST_CHECK_DATE));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void deleteButtonStopsTrackingAfterYes() {
        MainActivity activity = start();
        list(activity).getChildAt(0).findViewById(R.id.del_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive answer removes the contact, from both the list and the database.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(0, DataHelper.getSelectContacts().length);
    }

    @Test
    public void opensProfileWithItsExtrasContactPickingAndSettings() {
        MainActivity activity = start();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("id"));
        // The total of 2 equals the two calls stored in start().
        assertEquals(2, intent.getIntExtra(DataHelper.EXTRA_SUM_CALL_SMS, -1));
        // The row's status value goes to the profile unchanged.
        assertEquals(DataHelper.dataSelectContact.get(0).get(DataHelper.ATTRIBUTE_STATUS), intent.getIntExtra("status", -2));

        activity.findViewById(R.id.button_add).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheSettingsWordFallsThroughToTheSettingsControl() {
        MainActivity activity = start();
        // The second child of the button's parent is expected to be the settings label.
        View word = ((ViewGroup) activity.findViewById(R.id.button_settings).getParent()).getChildAt(1);
        assertEquals(activity.getString(R.string.settings), ((TextView) word).getText().toString());
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // The centre of the label, in window coordinates, is the point tapped.
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Dispatching through the decor view lets normal hit-testing choose which view gets the
        // tap, as a real touch would.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen must open even though the tap landed on the label, not on the
        // control.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
