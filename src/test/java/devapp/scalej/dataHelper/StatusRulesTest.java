/*
 * Checks StatusHelper's bounds and thresholds, and that DataHelper.statDateProfile gives a
 * finished period a status that stays fixed over repeated calls. get is checked only against
 * ranges, twenty times over, since its result may differ between calls.
 */
package devapp.scalej.dataHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import devapp.scalej.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusRulesTest extends AppTest {

    @Test
    public void moreContactGivesHigherStatusAndGraph() {
        for (int i = 0; i < 20; i++) {
            assertTrue(StatusHelper.get(1, 2) <= 3);
            int busy = StatusHelper.get(20, 10);
            assertTrue(busy >= 16 && busy <= 25);
        }
        // A status of -1 maps to an empty string, and graph levels step between 5 and 6, reaching
        // 5 at 25.
        assertEquals("", StatusHelper.getStatus(app(), -1));
        assertEquals(0, StatusHelper.getGraph(0));
        assertEquals(1, StatusHelper.getGraph(5));
        assertEquals(2, StatusHelper.getGraph(6));
        assertEquals(5, StatusHelper.getGraph(25));
    }

    @Test
    public void finishedPeriodsKeepTheirFirstStatusAndTheCurrentOneHasNone() {
        DataHelper.insertContact("1", "+79001112233", now() - 100 * HOUR);
        for (int i = 0; i < 10; i++) {
            DataHelper.insertCall("1", String.valueOf(now() - 90 * HOUR));
        }
        PreferenceHelper.init(Robolectric.buildActivity(Activity.class).get());
        // With 72-hour periods, the calls from 90 hours ago fall in the finished period at index
        // 1, while index 0, the running period, reports -1.
        DataHelper.statDateProfile("1", 72, "phone");
        Object first = DataHelper.dataStat.get(1).get(DataHelper.ATTRIBUTE_STATUS);
        assertEquals(-1, DataHelper.dataStat.get(0).get(DataHelper.ATTRIBUTE_STATUS));
        for (int i = 0; i < 10; i++) {
            DataHelper.statDateProfile("1", 72, "phone");
            assertEquals(first, DataHelper.dataStat.get(1).get(DataHelper.ATTRIBUTE_STATUS));
        }
    }
}
