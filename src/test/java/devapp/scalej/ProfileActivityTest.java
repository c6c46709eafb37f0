/*
 * Tests ProfileActivity on a contact tracked for 100 hours, which gives one finished 72-hour
 * period and a current one. It covers the name and per-period rows, that a period in its last hour
 * gets no rating or cached status, sharing, calling, and when the alarm opens. The rows appear
 * only after a background refresh, so counts() polls the list.
 */
package devapp.scalej;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTest {

    static final String TEL = "+79001112233";

    /**
     * A contact picked 100 hours ago: a finished 72-hour period and the current one.
     */
    static void trackedContact() {
        contact("1", "Анна", TEL);
        // The last check is set to now, and the events below go straight into the database.
        PreferenceHelper.save(app(), PreferenceHelper.LAST_CHECK_DATE, String.valueOf(now()));
        DataHelper.insertContact("1", TEL, now() - 100 * HOUR);
        // The first period runs from 100 to 28 hours ago: calls at 90 and 80 hours and the SMS at
        // 85 hours give "2/1". The current period has the call at 10 hours and the SMS at 5 and 4
        // hours, which gives "1/2".
        DataHelper.insertCall("1", String.valueOf(now() - 90 * HOUR));
        DataHelper.insertCall("1", String.valueOf(now() - 80 * HOUR));
        DataHelper.insertCall("1", String.valueOf(now() - 10 * HOUR));
        DataHelper.insertSms(null, "1", String.valueOf(now() - 85 * HOUR));
        DataHelper.insertSms(null, "1", String.valueOf(now() - 5 * HOUR));
        DataHelper.insertSms(null, "1", String.valueOf(now() - 4 * HOUR));
    }

    static ActivityController<ProfileActivity> open(Intent intent) {
        // Setting the class here lets callers pass a bare intent that holds only extras.
        intent.setClass(app(), ProfileActivity.class);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup();
    }

    /**
     * The calls and SMS shown in each row, newest period first, after the first refresh.
     */
    static String counts(ProfileActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list_stat);
        // Waits at most 60 times 50 ms, about three seconds, for the first row to appear.
        for (int i = 0; i < 60 && list.getChildCount() == 0; i++) {
            waitTicks(50);
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.count_call)).getText()).append('/')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.count_sms)).getText()).append(' ');
        }
        // For example "1/2 2/1", with the last space trimmed.
        return rows.toString().trim();
    }

    @Test
    public void showsNameAndOneRowPerPeriod() throws Exception {
        trackedContact();
        PreferenceHelper.save(app(), PreferenceHelper.SMS, "100");
        ActivityController<ProfileActivity> controller = open(new Intent().putExtra("id", "1"));
        ProfileActivity activity = controller.get();
        assertEquals("Анна", ((TextView) activity.findViewById(R.id.full_name)).getText().toString());
        // The newest period comes first, so the current period's "1/2" comes before the finished
        // one's "2/1".
        assertEquals("1/2 2/1", counts(activity));
        controller.pause();
    }

    @Test
    public void aPeriodInItsFinalHourIsNotYetRated() throws Exception {
        contact("1", "Анна", TEL);
        // Rounds now down to a whole hour; picking 71 hours before that puts the end of the first
        // 72-hour period less than an hour away. At 10:25, for example, the pick is 71 hours
        // before 10:00, so the period ends at 11:00.
        long hour = now() - now() % HOUR;
        DataHelper.insertContact("1", TEL, hour - 71 * HOUR);
        ActivityController<ProfileActivity> controller = open(new Intent().putExtra("id", "1"));
        counts(controller.get());
        // The entry at index 1 must carry status -1, and no status is cached in statusTable.
        assertEquals(-1, DataHelper.dataStat.get(1).get("status"));
        Cursor cached = DataHelper.getDb(app()).query("statusTable", null, null, null, null, null, null);
        assertEquals(0, cached.getCount());
        cached.close();
        controller.pause();
    }

    @Test
    public void shareSendsTheRowsTextAndCallDialsTheNumber() throws Exception {
        trackedContact();
        ActivityController<ProfileActivity> controller = open(new Intent().putExtra("id", "1"));
        ProfileActivity activity = controller.get();
        counts(activity);
        ListView list = (ListView) activity.findViewById(R.id.list_stat);
        // Row 1 is the finished period.
        list.getChildAt(1).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share puts the row's text first and then a newline and the link, so the sent text starts
        // with the row's share string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith((String) DataHelper.dataStat.get(1).get("share")));
        // Share puts the number under "address", where SMS apps read the recipient.
        assertEquals(TEL, send.getStringExtra("address"));

        activity.findViewById(R.id.sendCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // ACTION_CALL carries a tel: URI whose scheme-specific part is the number itself.
        assertEquals(TEL, call.getData().getSchemeSpecificPart());
        controller.pause();
    }

    @Test
    public void alarmOpensOnlyWhenAStatusWasPassedAndNothingCame() {
        trackedContact();
        ActivityController<ProfileActivity> noStatus = open(new Intent().putExtra("id", "1"));
        // Without a status extra, opening the profile starts nothing.
        assertNull(shadowOf(noStatus.get()).getNextStartedActivity());
        noStatus.pause();

        // A passed status with a call-and-SMS total of 0 must open the alarm, carrying the number
        // that AlarmActivity later hands to RemoveActivity.
        ActivityController<ProfileActivity> passed = open(new Intent().putExtra("id", "1")
                .putExtra("status", 2).putExtra(DataHelper.EXTRA_SUM_CALL_SMS, 0));
        Intent alarm = shadowOf(passed.get()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(TEL, alarm.getStringExtra(ProfileActivity.EXTRA_TEL));
        passed.pause();
    }
}
