/*
 * Base class for the Robolectric tests. Before each test it clears DataHelper's static database
 * and lists, registers PhoneDataProvider and reopens the database. Its helpers insert contacts,
 * calls and SMS through the content resolver, with times given in seconds like now(). waitTicks
 * lets code driven by Timer deliver what it posts to the main thread.
 */
package devapp.scalej;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import devapp.scalej.dataHelper.DataHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import phone.PhoneDataProvider;

/**
 * Gives each test a fresh database and the phone-data stand-in, and fills the stand-in.
 */
public abstract class AppTest {

    /**
     * Seconds in one hour; all test times are in seconds, matching now().
     */
    protected static final long HOUR = 3600;

    @Before
    public void freshApp() throws Exception {
        // DataHelper keeps its database in static fields that outlive a test.
        for (String name : new String[]{"db", "data"}) {
            // Setting both static fields to null makes the getDb call below build a new database
            // instead of reusing the last test's.
            Field field = DataHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // clear() empties the shared lists in place, so anything holding them sees the same, now
        // empty, objects.
        DataHelper.dataContact.clear();
        DataHelper.dataSelectContact.clear();
        DataHelper.dataStat.clear();
        // Registered before the database opens and before any helper inserts rows.
        PhoneDataProvider.register();
        DataHelper.getDb(app());
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    protected static void contact(String id, String name, String number) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("display_name", name);
        // In ContactsContract, data1 is the phone number and data4 the normalized number; both get
        // the same value here.
        cv.put("data4", number);
        cv.put("data1", number);
        app().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, cv);
    }

    protected static void call(String number, long dateSec, int type) {
        ContentValues cv = new ContentValues();
        cv.put("number", number);
        // The call log stores milliseconds, so the seconds argument is multiplied by 1000; every
        // call lasts 60 seconds.
        cv.put("date", dateSec * 1000);
        cv.put("duration", 60);
        // type takes a CallLog.Calls constant such as INCOMING_TYPE, MISSED_TYPE or OUTGOING_TYPE.
        cv.put("type", type);
        app().getContentResolver().insert(Uri.parse("content://call_log/calls"), cv);
    }

    protected static void sms(String number, long dateSec) {
        ContentValues cv = new ContentValues();
        cv.put("address", number);
        cv.put("date", dateSec * 1000);
        // Every SMS goes to the inbox, with the date stored in milliseconds.
        app().getContentResolver().insert(Uri.parse("content://sms/inbox"), cv);
    }

    /**
     * Waits for Timer ticks on their own thread, then runs what they posted to the main looper.
     */
    protected static void waitTicks(long millis) throws InterruptedException {
        // The sleep gives the Timer thread time to fire, since its ticks run off the main thread.
        Thread.sleep(millis);
        // Robolectric's main looper is paused, so the runnables the ticks posted run only when it
        // is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
