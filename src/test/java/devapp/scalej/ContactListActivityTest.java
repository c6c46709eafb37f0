/*
 * Tests ContactListActivity: it lists the phone's contacts that are not yet tracked, filters them
 * by typed text, toggles tracking on a tap, and closes on OK or on a swipe to the right. start()
 * makes three contacts and tracks the third, so two rows are expected at first.
 */
package devapp.scalej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import devapp.scalej.dataHelper.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest extends AppTest {

    private ContactListActivity activity;
    private ListView list;

    private void start() {
        contact("1", "Анна", "+79001112233");
        contact("2", "Борис", "+79004445566");
        contact("3", "Вера", "+79007778899");
        DataHelper.insertContact("3", "+79007778899");
        activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list_contact);
        // Idling the looper lets the list load and lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the row's view, so it works only for rows the list has laid out.
     */
    private String name(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsUntrackedContactsAndFiltersByName() {
        start();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Анна", name(0));
        assertEquals("Борис", name(1));
        ((EditText) activity.findViewById(R.id.searchEditText)).setText("бор");
        // The typed text is a lower-case part of one name and must leave exactly that row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Борис", name(0));
    }

    @Test
    public void tapTracksThenUntracks() {
        start();
        View ok = activity.findViewById(R.id.button_ok);
        // OK stays hidden until at least one contact is picked.
        assertEquals(View.GONE, ok.getVisibility());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The new id is added after the already tracked one, and the number array keeps the same
        // order.
        assertArrayEquals(new String[]{"3", "2"}, DataHelper.getSelectContacts());
        assertArrayEquals(new String[]{"+79007778899", "+79004445566"}, DataHelper.getDataSelectPhoneNumbers());
        assertEquals(View.VISIBLE, ok.getVisibility());
        // A second tap on the same row stops tracking it again.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertArrayEquals(new String[]{"3"}, DataHelper.getSelectContacts());
    }

    @Test
    public void okAndRightSwipeCloseAndSettingsOpen() {
        start();
        activity.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A contact is picked first so that OK is visible and can be clicked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.button_ok).performClick();
        assertTrue(activity.isFinishing());

        ContactListActivity swiped = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        // A 50-pixel move to the left (200 to 150) must not close the screen.
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 10, 0));
        assertFalse(swiped.isFinishing());
        // A 150-pixel move to the right (10 to 160) must close it.
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 10, 0));
        assertTrue(swiped.isFinishing());
    }
}
