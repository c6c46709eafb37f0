/*
 * Drives the settings screen under Robolectric and checks each control by its effect on stored
 * data: the period dialog, the delete buttons, the auto-remove option and the SMS and call
 * checkboxes. Rows are seeded through DataHelper with dates in seconds before now(). hoursAgo
 * reads them back as rounded hour offsets, so each assertion compares a short string. Most steps
 * idle the main looper, because dialogs, fragments and listeners deliver their work through it.
 */
package devapp.scalej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AppTest {

    /**
     * Builds the activity through create, start and resume, then idles the main looper so that
     * work it posted runs before the test reads views or the database.
     */
    private SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A call and an SMS of contact 1 at each of the given hours before now.
     */
    private static void history(long... hoursAgo) {
        // Each offset gives one call and one SMS at the same date, so both tables hold matching
        // rows; dates are seconds, as pick multiplies them by 1000 to get milliseconds.
        for (long hours : hoursAgo) {
            DataHelper.insertCall("1", String.valueOf(now() - hours * HOUR));
            DataHelper.insertSms(null, "1", String.valueOf(now() - hours * HOUR));
        }
    }

    /**
     * The hours before now of the stored rows of a table, rounded.
     */
    private static String hoursAgo(String table) {
        // Rows come newest first, so rows stored 2 and 30 hours ago give "2 30", and an empty
        // table gives an empty string; rounding absorbs the seconds that pass between storing and
        // reading.
        Cursor cursor = DataHelper.getDb(app()).query(table, null, null, null, null, null, "date DESC");
        StringBuilder hours = new StringBuilder();
        while (cursor.moveToNext()) {
            hours.append(Math.round((now() - cursor.getLong(cursor.getColumnIndex("date"))) / (double) HOUR)).append(' ');
        }
        cursor.close();
        return hours.toString().trim();
    }

    @Test
    public void periodDialogSavesShowsAndEmptiesStatuses() {
        // A status row for contact 1, so the test can show that choosing a period empties
        // statusTable.
        ContentValues cv = new ContentValues();
        cv.put("cid", 1);
        cv.put("status", 3);
        DataHelper.getDb(app()).insert("statusTable", null, cv);
        SettingsActivity activity = open();
        assertEquals(activity.getString(R.string.three_days), ((TextView) activity.findViewById(R.id.period_value)).getText().toString());

        activity.findViewById(R.id.period).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.day7).performClick();
        // 168 is 7 × 24, so the period preference holds a count of hours as a string.
        assertEquals("168", PreferenceHelper.get(activity, PreferenceHelper.PERIOD, ""));
        assertEquals(activity.getString(R.string.seven_days), ((TextView) activity.findViewById(R.id.period_value)).getText().toString());
        assertEquals(0, DataHelper.getDb(app()).query("statusTable", null, null, null, null, null, null).getCount());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void deleteHistoryDropsRowsOlderThanTheSpinnersPeriod() {
        history(2, 30);
        SettingsActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // Index 2 is the entry the toast names as after_day; idling lets the spinner's selection
        // callback, which Android posts, run before the delete click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.delete_history).performClick();
        // The 30-hour row is older than a day and goes; the 2-hour row stays, in both tables.
        assertEquals("2", hoursAgo("call"));
        assertEquals("2", hoursAgo("sms"));
        assertEquals(activity.getString(R.string.deleted_history, activity.getString(R.string.after_day)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoRemoveDropsOldHistoryAtTheNextStart() {
        history(2, 30);
        SettingsActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        activity.findViewById(R.id.autoRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pruning is checked only after MainActivity is created, and create() alone is enough
        // for it to happen.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals("2", hoursAgo("call"));
    }

    /**
     * Sets a control to the instant hoursAgo before now: the click shows the datePicker fragment,
     * and confirming it shows the timePicker fragment, so the two are filled in that order.
     * Fragments commit through the main looper, hence the idle after each click. Seconds are not
     * set, which is harmless against rows hours apart.
     */
    private static void pick(SettingsActivity activity, int control, long hoursAgo) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis((now() - hoursAgo * HOUR) * 1000);
        activity.findViewById(control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment date = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dateDialog = (DatePickerDialog) date.getDialog();
        dateDialog.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment time = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog timeDialog = (TimePickerDialog) time.getDialog();
        timeDialog.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        timeDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletePeriodKeepsOnlyThePickedRange() {
        history(5, 30, 60);
        SettingsActivity activity = open();
        // The range runs from 50 to 10 hours ago: the 60-hour row lies before it and the 5-hour
        // row after it, so only the 30-hour row survives.
        pick(activity, R.id.from, 50);
        pick(activity, R.id.to, 10);
        activity.findViewById(R.id.delete_period).performClick();
        assertEquals("30", hoursAgo("call"));
        assertEquals("30", hoursAgo("sms"));
    }

    @Test
    public void smsAndCallCheckboxesChangeWhatTheProfileCounts() throws Exception {
        ProfileActivityTest.trackedContact();
        ActivityController<ProfileActivity> before = ProfileActivityTest.open(new Intent().putExtra("id", "1"));
        assertEquals("1/0 2/0", ProfileActivityTest.counts(before.get()));
        before.pause();

        SettingsActivity activity = open();
        activity.findViewById(R.id.checkbox_sms).performClick();
        activity.findViewById(R.id.checkbox_call).performClick();
        // A new profile is opened after both checkboxes are clicked, and its counts change from
        // "1/0 2/0" to "0/2 0/1".
        ActivityController<ProfileActivity> after = ProfileActivityTest.open(new Intent().putExtra("id", "1"));
        assertEquals("0/2 0/1", ProfileActivityTest.counts(after.get()));
        after.pause();
    }

    @Test
    public void rightSwipeCloses() {
        SettingsActivity activity = open();
        // A press at x=10 and a release at x=160 on the same y make a 150-pixel move to the right,
        // which finishes the activity.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 10, 0));
        assertTrue(activity.isFinishing());
    }
}
