/*
 * Tests the scan that MyService runs: only incoming and missed calls and inbox SMS from tracked
 * numbers, dated after both the last check and the start of tracking, are stored, and a second
 * scan stores only new events. Each scan's result is checked after service.task.get() has waited
 * for it to finish.
 */
package devapp.scalej;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest extends AppTest {

    /**
     * Counts every row of a table in the app database, closing the cursor before it returns.
     */
    private static int rows(String table) {
        Cursor cursor = DataHelper.getDb(app()).query(table, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void scanRecordsIncomingAndMissedCallsAndInboxSmsOfTrackedContacts() throws Exception {
        contact("1", "Анна", "+79001112233");
        contact("2", "Борис", "+79004445566");
        // Last check 20 hours ago, tracking since 10 hours ago: events from 15 hours ago fall
        // after the check but before tracking began, so they are skipped.
        PreferenceHelper.save(app(), PreferenceHelper.LAST_CHECK_DATE, String.valueOf(now() - 20 * HOUR));
        DataHelper.insertContact("1", "+79001112233", now() - 10 * HOUR);
        call("+79001112233", now() - 5 * HOUR, CallLog.Calls.INCOMING_TYPE);
        call("+79001112233", now() - 4 * HOUR, CallLog.Calls.MISSED_TYPE);
        call("+79001112233", now() - 3 * HOUR, CallLog.Calls.OUTGOING_TYPE);
        call("+79001112233", now() - 15 * HOUR, CallLog.Calls.INCOMING_TYPE);
        call("+79004445566", now() - 2 * HOUR, CallLog.Calls.INCOMING_TYPE);
        sms("+79001112233", now() - 5 * HOUR);
        sms("+79001112233", now() - 15 * HOUR);
        sms("+79004445566", now() - 2 * HOUR);

        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        service.task.get();
        // Calls: the incoming one from 5 hours ago and the missed one from 4 hours ago are kept;
        // the outgoing call, the one from 15 hours ago and the untracked number's call are not.
        // SMS: only the one from 5 hours ago.
        assertEquals(2, rows("call"));
        assertEquals(1, rows("sms"));

        // A later scan starts after the last stored event, so nothing is recorded twice.
        shadowOf(Looper.getMainLooper()).idle();
        sms("+79001112233", now() - HOUR);
        // Called directly, with a null intent and a new start id, the way Android delivers a
        // repeated start.
        service.onStartCommand(null, 0, 2);
        service.task.get();
        assertEquals(2, rows("call"));
        // Only the new SMS is added; the calls and the first SMS are not stored again.
        assertEquals(2, rows("sms"));
    }
}
