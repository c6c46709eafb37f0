/*
 * Robolectric tests of AlarmActivity: checking the answer, the countdown that ends in
 * RemoveActivity, and stopping the timer once the activity is destroyed. The private captcha and
 * seconds fields are read or set through reflection, to get the expected answer and to skip to the
 * last seconds. The countdown ticks on a Timer thread, so the tests wait with waitTicks, which
 * also runs what the ticks posted to the main looper.
 */
package devapp.scalej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import devapp.scalej.captcha.Captcha;
import devapp.scalej.dataHelper.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest extends AppTest {

    private static final String TEL = "+79001112233";

    /**
     * setup() runs create, start and resume, so the countdown is already running when this
     * returns.
     */
    private AlarmActivity open() {
        Intent intent = new Intent(app(), AlarmActivity.class).putExtra(ProfileActivity.EXTRA_TEL, TEL);
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    /**
     * Reflection is needed because the field is private; a renamed field throws
     * NoSuchFieldException here.
     */
    private static Object field(AlarmActivity activity, String name) throws Exception {
        Field field = AlarmActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /**
     * Runs the countdown's ticks, one a second, until the given number shows.
     */
    private static void tickTo(TextView count, String shown) throws InterruptedException {
        // Polls at most 60 times with 50 ms waits, about three seconds, and returns quietly on
        // timeout so the asserts that follow report the failure.
        for (int i = 0; i < 60 && !shown.equals(count.getText().toString()); i++) {
            waitTicks(50);
        }
    }

    @Test
    public void wrongAnswerKeepsItOpenAndRightAnswerClosesIt() throws Exception {
        AlarmActivity activity = open();
        EditText answer = (EditText) activity.findViewById(R.id.answerText);
        // A letter can never match the numeric answer, so this is always a wrong answer.
        answer.setText("x");
        activity.findViewById(R.id.btnOk).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.wrong), ShadowToast.getTextOfLatestToast());

        // The right answer is read from the activity's own captcha.
        answer.setText(((Captcha) field(activity, "captcha")).answer);
        activity.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownEndRemovesTheContact() throws Exception {
        contact("1", "Анна", TEL);
        contact("2", "Борис", "+79004445566");
        // Both contacts are tracked and the other one is inserted first, so after removal exactly
        // its id must remain.
        DataHelper.insertContact("2", "+79004445566");
        DataHelper.insertContact("1", TEL);
        AlarmActivity activity = open();
        // The countdown's last seconds, in place of twenty real ones.
        Field seconds = AlarmActivity.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        // Jumping to ten seconds left reaches the red phase without waiting twenty real seconds.
        seconds.setInt(activity, 10);
        TextView count = (TextView) activity.findViewById(R.id.countSeconds);
        tickTo(count, "10");
        assertEquals("10", count.getText().toString());
        // With ten seconds left the count should be red, with no gradient shader left on its
        // paint.
        assertEquals(Color.RED, count.getCurrentTextColor());
        assertNull(count.getPaint().getShader());
        // With one second left, the next tick ends the countdown.
        seconds.setInt(activity, 1);
        tickTo(count, "1");
        assertTrue(activity.isFinishing());

        Intent remove = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoveActivity.class.getName(), remove.getComponent().getClassName());
        assertEquals(TEL, remove.getStringExtra(ProfileActivity.EXTRA_TEL));
        // create() is enough, as RemoveActivity does all its work in onCreate.
        RemoveActivity removed = Robolectric.buildActivity(RemoveActivity.class, remove).create().get();
        assertArrayEquals(new String[]{"2"}, DataHelper.getSelectContacts());
        assertEquals(activity.getString(R.string.contact_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(removed.isFinishing());
        // The removed contact's profile below is closed on the way back to the main list.
        Intent main = shadowOf(removed).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP is what removes the activities stacked above MainActivity.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aDestroyedAlarmNoLongerCountsDown() throws Exception {
        Intent intent = new Intent(app(), AlarmActivity.class).putExtra(ProfileActivity.EXTRA_TEL, TEL);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, intent).setup();
        AlarmActivity activity = controller.get();
        TextView count = (TextView) activity.findViewById(R.id.countSeconds);
        // The first value shown proves the timer was running before the destroy.
        tickTo(count, "20");
        controller.pause().stop().destroy();
        Field seconds = AlarmActivity.class.getDeclaredField("seconds");
        seconds.setAccessible(true);
        // With one second left, a timer still running would finish and start RemoveActivity during
        // the wait below; the unchanged text and the lack of a started activity show that it
        // stopped.
        seconds.setInt(activity, 1);
        waitTicks(1500);
        assertEquals("20", count.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
