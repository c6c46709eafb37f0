/*
 * Keeps a SQLite store of selected contacts and their logged calls and SMS, reads phone rows from
 * the device address book, and turns logged events into per-window counts. All state is static:
 * getDb(Context) must run first, because it saves the context and opens the database handle that
 * the queries, inserts and stat methods use. Insert methods record selections and events with
 * epoch-second dates. The stat methods copy one contact's call and SMS dates into the ctmpt table
 * and walk them in date order in windows of delay hours, filling dataStat or dataStatTmp with one
 * map per window, newest first. The contact methods match provider rows against the sj table and
 * fill dataContact or dataSelectContact, which callers read after the call returns.
 */
package devapp.scalej.dataHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;

import devapp.scalej.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DataHelper {

    /**
     * Keys of the row maps built below; callers read the shared lists through these same keys.
     */
    public static final String ATTRIBUTE_SHARE_TEXT = "share";
    public static final String ATTRIBUTE_COUNT_CALL = "count_call";
    public static final String ATTRIBUTE_COUNT_SMS = "count_sms";
    public static final String ATTRIBUTE_COUNT_TOTAL = "total";
    public static final String ATTRIBUTE_DATE = "date";
    public static final String ATTRIBUTE_STATUS = "status";
    public static final String ATTRIBUTE_IS_SELECTED = "is_selected";
    public static final String ATTRIBUTE_PHONE = "phone";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_NAME = "name";
    public static final String ATTRIBUTE_CONTACT_ID = "id";
    public static final String EXTRA_SUM_CALL_SMS = "sum_call_sms";

    /**
     * Set by getDb(Context) and read by getDb(), by the stat methods' resource lookups and by the
     * last-date fallbacks; it stays null until getDb(Context) has run.
     */
    private static Context context;

    /**
     * Filled by getUnSelectedContacts and getContacts. Each call clears and refills it only when
     * the provider returns rows, so an empty provider result leaves the previous list in place.
     */
    public static ArrayList<Map<String, Object>> dataContact = new ArrayList<>(100);
    /**
     * Filled by getSelectedContacts, one row per selected number with counts summed from dataStat.
     */
    public static ArrayList<Map<String, Object>> dataSelectContact = new ArrayList<>(10);
    /**
     * Per-window rows from statDateProfile, newest first; each call replaces the whole list, so it
     * holds only the last contact processed.
     */
    public static ArrayList<Map<String, Object>> dataStat = new ArrayList<>(10);
    /**
     * Per-window rows from statDate and statDate_old, newest first, with the newest row's status
     * overwritten with -1.
     */
    public static ArrayList<Map<String, Object>> dataStatTmp = new ArrayList<>(10);

    private static DbStructure data;

    /**
     * Opened by getDb(Context) and reused. The sj queries below use it with no null check, while
     * inserts, deletes and stat methods return early when it is null.
     */
    private static SQLiteDatabase db;

    /**
     * Saves the given context on every call, but builds the helper and opens the database only on
     * the first call; later calls return the cached handle. If opening for writing throws
     * SQLiteException, the readable handle is kept instead.
     */
    public static SQLiteDatabase getDb(Context cnt) {
        context = cnt;
        if (data == null) {
            data = new DbStructure(context);
        }

        if (db == null) {
            try {
                db = data.getWritableDatabase();
            } catch (SQLiteException e) {
                db = data.getReadableDatabase();
            }
        }
        return db;
    }

    /**
     * Unlike getDb(Context), this builds a new helper and reopens the database on every call,
     * replacing the cached handle. It relies on the context saved by an earlier getDb(Context)
     * call.
     */
    public static SQLiteDatabase getDb() {
        data = new DbStructure(context);

        try {
            db = data.getWritableDatabase();
        } catch (SQLiteException e) {
            db = data.getReadableDatabase();
        }

        return db;
    }

    /**
     * Returns one (cid, date) pair per sj row, both read as strings. Date is the epoch-second
     * value written by insertContact. No filter or order is given, so pairs come back in the
     * database's row order.
     */
    public static List<Pair<String, String>> getSelectListContacts() {
        Cursor cursor = db.query("sj", null, null, null, null, null, null);

        List<Pair<String, String>> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Pair<String, String> entry = new Pair<>(
                    cursor.getString(cursor.getColumnIndex("cid")),
                    cursor.getString(cursor.getColumnIndex("date"))
            );
            result.add(entry);
        }
        cursor.close();
        return result;
    }

    /**
     * Collects the cid of every sj row; sizing the array from the row count fills each slot once.
     * The contact methods test Phone._ID values for membership in this array.
     */
    public static String[] getSelectContacts() {
        Cursor cursor = db.query("sj", null, null, null, null, null, null);
        String[] selectContentId = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            selectContentId[i] = cursor.getString(cursor.getColumnIndex("cid"));
            i++;
        }
        cursor.close();
        return selectContentId;
    }

    /**
     * Builds one map per sj row with the stored number under ATTRIBUTE_PHONE and the cid under
     * ATTRIBUTE_CONTACT_ID.
     */
    public static ArrayList<Map<String, Object>> getDataSelectContactWithPhone() {
        Cursor cursor = db.query("sj", null, null, null, null, null, null);
        ArrayList<Map<String, Object>> listPhone = new ArrayList<>();
        while (cursor.moveToNext()) {
            Map<String, Object> m = new HashMap<>();
            m.put(ATTRIBUTE_PHONE, cursor.getString(cursor.getColumnIndex("number")));
            m.put(ATTRIBUTE_CONTACT_ID, cursor.getString(cursor.getColumnIndex("cid")));
            listPhone.add(m);
        }
        cursor.close();
        return listPhone;
    }

    /**
     * Same walk as getSelectContacts but over the number column. getUnSelectedContacts uses it to
     * hide numbers that are already stored, even under another id.
     */
    public static String[] getDataSelectPhoneNumbers() {
        Cursor cursor = db.query("sj", null, null, null, null, null, null);
        String[] selectContentPhone = new String[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            selectContentPhone[i] = cursor.getString(cursor.getColumnIndex("number"));
            i++;
        }
        cursor.close();
        return selectContentPhone;
    }

    /**
     * Records a selection dated now. It does nothing when the database is not open.
     */
    public static void insertContact(String contact_id, String contactPhone) {
        if (db == null)    return;
        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        // Seconds, not milliseconds: the stat methods compare this column with
        // System.currentTimeMillis() / 1000 and round it down to whole hours.
        cv.put("date", (int) (System.currentTimeMillis() / 1000));

        cv.put("number", contactPhone);
        db.insert("sj", null, cv);
    }

    /**
     * Same as above with a caller-supplied date. The value must already be epoch seconds within
     * int range, because the cast keeps only the low 32 bits of the long.
     */
    public static void insertContact(String contact_id, String contactPhone, long last_date) {
        if (db == null)    return;
        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        cv.put("date", (int) last_date);
        cv.put("number", contactPhone);
        db.insert("sj", null, cv);
    }

    /**
     * Logs one call for the contact at the current time in epoch seconds. The GMT calendar does
     * not change the value, since epoch time is the same in every zone.
     */
    public static void insertCall(String contact_id) {
        if (db == null)    return;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        cv.put("date", (int) (currentLocalTime.getTime() / 1000));
        db.insert("call", null, cv);
    }

    /**
     * Logs a call with a caller-supplied date string, stored as given. The calendar value is only
     * printed beside it in the log.
     */
    public static void insertCall(String contact_id, String date) {
        if (db == null)    return;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        Log.d("TIMETTT", date);
        Log.d("TIMETTT", String.valueOf(currentLocalTime.getTime() / 1000));
        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        cv.put("date", date);
        db.insert("call", null, cv);
    }

    /**
     * Logs an SMS dated now unless a row with the same sid already exists, so repeated scans of
     * one message add it once.
     */
    public static void insertSms(String sms_id, String contact_id) {
        if (db == null)    return;
        Cursor cursor = db.query("sms", null, "sid =? ",
                new String[]{sms_id}, null, null, null);
        int found = cursor.getCount();
        cursor.close();
        if (found > 0) {
            return;
        }

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        cv.put("sid", sms_id);
        cv.put("date", (int) (currentLocalTime.getTime() / 1000));
        db.insert("sms", null, cv);
    }

    /**
     * Variant with a supplied date. A null sms_id skips the duplicate check and leaves sid unset,
     * so every such call inserts a new row; a non-null id is deduplicated as above.
     */
    public static void insertSms(String sms_id, String contact_id, String date) {
        System.out.println("insertSms " + contact_id);
        if (db == null)    return;
        if (sms_id != null){
            Cursor cursor = db.query("sms", null, "sid =? ",
                    new String[]{sms_id}, null, null, null);
            int found = cursor.getCount();
            cursor.close();
            if (found > 0) {
                return;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("cid", contact_id);
        if (sms_id != null){
            cv.put("sid", sms_id);
        }

        cv.put("date", date);
        db.insert("sms", null, cv);
    }

    /**
     * Removes the contact's selection and all of its logged calls and SMS, matching on cid in each
     * of the three tables.
     */
    public static void deleteContact(String contact_id) {
        Log.d("DateHelper", "DeleteContact");
        if (db == null)    return;
        db.delete("sj", "cid = ?", new String[]{contact_id});
        db.delete("call", "cid = ?", new String[]{contact_id});
        db.delete("sms", "cid = ?", new String[]{contact_id});
    }

    /**
     * Earlier form of statDate. The first window starts at the earliest logged event rather than
     * the selection date, and nothing is built when no events exist. The share text ends with a
     * fixed resource string instead of the computed status.
     */
    public static void statDate_old(String contact_id, int delay) {
        if (db == null)    return;
        // Hours to seconds: a delay of 72 gives 259200.
        int dateDelay = delay * 3600;
        int count_call = 0;
        int count_sms = 0;
        dataStatTmp.clear();
        Map<String, Object> m;
        // ctmpt is shared scratch space that every stat method empties and refills, so two stat
        // runs must not overlap.
        db.delete("ctmpt", null, null);
        String ctype;
        // Calls are included while their preference reads "100" (the default). SMS are included
        // only when their preference reads "100", and that preference defaults to "0".
        if (PreferenceHelper.get("call_\u0441c", "100").equals("100")) {
            Cursor cursor = db.query("call", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "call");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        if (PreferenceHelper.get("sms_\u0441c", "0").equals("100")) {
            Cursor cursor = db.query("sms", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "sms");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        int eventDate;
        // A single date-sorted query over ctmpt merges calls and SMS into one time-ordered stream.
        Cursor cursor = db.query("ctmpt", null, null, null, null, null, "date ASC ");
        if (cursor.getCount() != 0) {
            cursor.moveToNext();
            // Formats in the device's default time zone, so the same window reads differently in
            // another zone.
            DateFormat periodFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            eventDate = cursor.getInt(cursor.getColumnIndex("date"));
            // Floor to the hour: 8434 becomes 8434 - 1234 = 7200, so windows start on whole hours.
            eventDate = eventDate - eventDate % 3600;
            int beginDate = eventDate;
            int timeNow = (int) (System.currentTimeMillis() / 1000);
            timeNow = timeNow - timeNow % 3600;
            // Count calls and SMS per period of "delay" hours
            while (true) {
                // Counts events until one lies past the window end. That event stays under the
                // cursor and is tested again for the next window. The end bound is inclusive, so
                // an event exactly at beginDate + dateDelay counts in the earlier window.
                if ((cursor.getPosition() < cursor.getCount()) && (eventDate <= beginDate + dateDelay)) {
                    do {
                        eventDate = cursor.getInt(cursor.getColumnIndex("date"));
                        if (!(eventDate <= beginDate + dateDelay)) {
                            break;
                        }

                        ctype = cursor.getString(cursor.getColumnIndex("ctype"));
                        if (ctype.compareTo("call") == 0) {
                            count_call++;
                        }
                        if (ctype.compareTo("sms") >= 0) {
                            count_sms++;
                        }
                    } while (cursor.moveToNext());
                }
                // A window that starts more than an hour after the current hour produces no row,
                // but beginDate still advances.
                if (!(beginDate > timeNow + 3600)) {
                    // Appending "000" turns seconds into milliseconds as text: 7200 becomes
                    // 7200000.
                    Date periodStart = new Date(Long.parseLong(beginDate + "000"));
                    Date periodEnd = new Date(Long.parseLong((beginDate + dateDelay) + "000"));
                    m = new HashMap<>();
                    m.put(ATTRIBUTE_DATE, periodFormat.format(periodStart) + " - " + periodFormat.format(periodEnd));
                    m.put(ATTRIBUTE_COUNT_CALL, String.valueOf(count_call));
                    m.put(ATTRIBUTE_COUNT_SMS, String.valueOf(count_sms));
                    m.put(ATTRIBUTE_STATUS, StatusHelper.get(count_call, count_sms));
                    m.put(ATTRIBUTE_SHARE_TEXT, String.format(
                            context.getString(R.string.share_text),
                            periodFormat.format(periodStart),
                            periodFormat.format(periodEnd),
                            String.valueOf(count_call),
                            String.valueOf(count_sms),
                            context.getString(R.string.demo_status)));
                    dataStatTmp.add(m);
                    // Counts reset only when a row is written; after a skipped window they carry
                    // over into the next one.
                    count_call = 0;
                    count_sms = 0;
                }
                beginDate = beginDate + dateDelay;
                if (beginDate >= timeNow + dateDelay) {
                    break;
                }

            }
            // The list becomes newest first, and the newest row's status is replaced with -1.
            Collections.reverse(dataStatTmp);
            m = dataStatTmp.get(0);
            m.put(ATTRIBUTE_STATUS, -1);
            dataStatTmp.set(0, m);
        } else {
            cursor.close();
            return;
        }
        cursor.close();
    }

    /**
     * Fills dataStatTmp with one row per window of delay hours for the contact, ending with the
     * window that holds the current hour. Unlike statDateProfile, it computes every status afresh
     * and writes nothing to statusTable. The share text carries the status text for each window's
     * counts.
     */
    public static void statDate(String contact_id, int delay) {
        if (db == null)    return;
        int dateDelay = delay * 3600;
        int count_call = 0;
        int count_sms = 0;
        dataStatTmp.clear();
        Map<String, Object> m;
        db.delete("ctmpt", null, null);
        String ctype;
        int eventDate;

        if (PreferenceHelper.get("call_\u0441c", "100").equals("100")) {
            Cursor cursor = db.query("call", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "call");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        if (PreferenceHelper.get("sms_\u0441c", "0").equals("100")) {
            Cursor cursor = db.query("sms", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "sms");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        // The cursor is moved to its first row here, and the window walk below starts from that
        // position.
        Cursor cursor = db.query("ctmpt", null, null, null, null, null, "date ASC ");
        cursor.moveToNext();
        DateFormat periodFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        // The first window starts at the contact's selection date when an sj row exists, otherwise
        // at the earliest logged event.
        Cursor c = db.query("sj", null, "cid=?", new String[]{contact_id}, null, null, null);
        if(c.getCount() > 0){
            c.moveToNext();
            eventDate = c.getInt(c.getColumnIndex("date"));
        }else{
            eventDate = cursor.getInt(cursor.getColumnIndex("date"));
        }

        c.close();

        eventDate = eventDate - eventDate % 3600;
        int beginDate = eventDate;
        int timeNow = (int) (System.currentTimeMillis() / 1000);
        timeNow = timeNow - timeNow % 3600;
        // Count calls and SMS per period of "delay" hours
        do {
            // Only the upper bound is tested, so events dated before the first window's start are
            // counted in the first window. The event that ends the inner loop stays current for
            // the next window.
            if ((cursor.getPosition() < cursor.getCount()) && (cursor.getCount() > 0) && (eventDate <= beginDate + dateDelay)) {
                do {
                    eventDate = cursor.getInt(cursor.getColumnIndex("date"));
                    if ((eventDate > beginDate + dateDelay)) {
                        break;
                    }

                    ctype = cursor.getString(cursor.getColumnIndex("ctype"));
                    if (ctype.equals("call")) {
                        count_call++;
                    }
                    if (ctype.equals("sms")) {
                        count_sms++;
                    }
                } while (cursor.moveToNext());
            }
            // Stops without a row once a window starts more than an hour past the current hour.
            if ((beginDate > timeNow + 3600)) {
                break;
            }
            Date periodStart = new Date(Long.parseLong(beginDate + "000"));
            Date periodEnd = new Date(Long.parseLong((beginDate + dateDelay) + "000"));
            m = new HashMap<>();
            m.put(ATTRIBUTE_DATE, periodFormat.format(periodStart) + " - " + periodFormat.format(periodEnd));
            m.put(ATTRIBUTE_COUNT_CALL, String.valueOf(count_call));
            m.put(ATTRIBUTE_COUNT_SMS, String.valueOf(count_sms));
            m.put(ATTRIBUTE_STATUS, StatusHelper.get(count_call, count_sms));
            m.put(ATTRIBUTE_SHARE_TEXT, String.format(
                    context.getString(R.string.share_text),
                    periodFormat.format(periodStart),
                    periodFormat.format(periodEnd),
                    String.valueOf(count_call),
                    String.valueOf(count_sms),
                    StatusHelper.getStatus(context, StatusHelper.get(count_call, count_sms))));
            dataStatTmp.add(m);
            count_call = 0;
            count_sms = 0;

            // With the current hour at 360000 and a delay of 3 (10800 s), a window starting at
            // 349200 gives a row. beginDate then becomes 360000, the loop runs once more for the
            // window that holds now, and it stops at 370800, which is not below 370800.
            beginDate = beginDate + dateDelay;
        }while ((beginDate < timeNow + dateDelay));
        // The newest row's status is overwritten with -1 whatever its counts were.
        Collections.reverse(dataStatTmp);
        m = dataStatTmp.get(0);
        m.put(ATTRIBUTE_STATUS, -1);
        dataStatTmp.set(0, m);

        cursor.close();
    }

    /**
     * Same window walk as statDate, but it fills dataStat and tags each row with contactPhone. A
     * finished window's status is read from statusTable, or computed and stored there the first
     * time. A finished window therefore keeps its first status even if events for it are logged
     * later.
     */
    public static void statDateProfile(String contact_id, int delay, String contactPhone) {
        if (db == null)    return;
        int dateDelay = delay * 3600;
        int count_call = 0;
        int count_sms = 0;
        dataStat.clear();
        Map<String, Object> m;
        db.delete("ctmpt", null, null);
        String ctype;
        int eventDate;

        if (PreferenceHelper.get("call_\u0441c", "100").equals("100")) {
            Cursor cursor = db.query("call", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "call");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        if (PreferenceHelper.get("sms_\u0441c", "0").equals("100")) {
            Cursor cursor = db.query("sms", null, "cid = ?", new String[]{contact_id}, null, null, "date ASC ");
            while (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("date",
                        cursor.getInt(cursor.getColumnIndex("date")));
                cv.put("ctype", "sms");
                db.insert("ctmpt", null, cv);
            }
            cursor.close();
        }

        Cursor cursor = db.query("ctmpt", null, null, null, null, null, "date ASC ");
        cursor.moveToNext();
        DateFormat periodFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        Cursor c = db.query("sj", null, "cid=?", new String[]{contact_id}, null, null, null);
        if(c.getCount() > 0){
            c.moveToNext();
            eventDate = c.getInt(c.getColumnIndex("date"));
        }else{
            eventDate = cursor.getInt(cursor.getColumnIndex("date"));
        }

        c.close();

        eventDate = eventDate - eventDate % 3600;
        int beginDate = eventDate;
        int timeNow = (int) (System.currentTimeMillis() / 1000);
        timeNow = timeNow - timeNow % 3600;
        // Count calls and SMS per period of "delay" hours
        do {
            if ((cursor.getPosition() < cursor.getCount()) && (cursor.getCount() > 0) && (eventDate <= beginDate + dateDelay)) {
                do {
                    eventDate = cursor.getInt(cursor.getColumnIndex("date"));
                    if ((eventDate > beginDate + dateDelay)) {
                        break;
                    }

                    ctype = cursor.getString(cursor.getColumnIndex("ctype"));
                    if (ctype.equals("call")) {
                        count_call++;
                    }
                    if (ctype.equals("sms")) {
                        count_sms++;
                    }
                } while (cursor.moveToNext());
            }
            if ((beginDate > timeNow + 3600)) {
                break;
            }
            Date periodStart = new Date(Long.parseLong(beginDate + "000"));
            Date periodEnd = new Date(Long.parseLong((beginDate + dateDelay) + "000"));
            m = new HashMap<>();
            // This text is both the row's date label and part of the statusTable key.
            String date_str = periodFormat.format(periodStart) + " - " + periodFormat.format(periodEnd);
            // A period that has not finished yet keeps -1.
            int stat = -1;

            // Completed periods keep the status stored on first calculation
            if((beginDate + dateDelay) <= timeNow){
                // The lookup matches on the formatted window text plus cid. A window is found
                // again on later calls only while its start time, delay and time zone produce the
                // same text.
                Cursor cursorS = db.query("statusTable", null, "periods=? AND cid =?",
                        new String[]{date_str, contact_id}, null, null, null);
                if(cursorS.getCount() > 0){
                    cursorS.moveToNext();
                    stat = cursorS.getInt(cursorS.getColumnIndex("status"));
                }else{
                    stat = StatusHelper.get(count_call, count_sms);
                    ContentValues cv = new ContentValues();
                    cv.put("status", stat);
                    cv.put("periods", date_str);
                    // Stored in seconds, for example 259200 for 72 hours; it is not part of the
                    // lookup.
                    cv.put("delays", dateDelay);
                    cv.put("cid", contact_id);
                    db.insert("statusTable", null, cv);
                }
                cursorS.close();
            }

            m.put(ATTRIBUTE_DATE, date_str);
            m.put(ATTRIBUTE_COUNT_CALL, String.valueOf(count_call));
            m.put(ATTRIBUTE_COUNT_SMS, String.valueOf(count_sms));
            m.put(ATTRIBUTE_STATUS,  stat);
            m.put(ATTRIBUTE_PHONE,  contactPhone);
            // The status text is built from the row's own status, so unfinished windows pass -1.
            m.put(ATTRIBUTE_SHARE_TEXT, String.format(
                    context.getString(R.string.share_text),
                    periodFormat.format(periodStart),
                    periodFormat.format(periodEnd),
                    String.valueOf(count_call),
                    String.valueOf(count_sms),
                    StatusHelper.getStatus(context, (int) m.get(ATTRIBUTE_STATUS))));
            dataStat.add(m);
            count_call = 0;
            count_sms = 0;

            beginDate = beginDate + dateDelay;
        }while ((beginDate < timeNow + dateDelay));
        // Newest first: index 0 is the current period and index 1 the last completed one. In a
        // period's final hour the next period is index 0 and the unfinished one, still -1, index 1.
        Collections.reverse(dataStat);

        cursor.close();
    }

    /**
     * Lists address-book numbers of unselected contacts whose display name contains query,
     * ignoring case. A row is skipped when its Phone._ID is a stored cid, its normalized number is
     * already stored, or the same number or id was already listed here, so each number appears at
     * most once. Columns are read by their position in the projection: 0 id, 1 name, 2 photo URI,
     * 3 normalized number.
     */
    public static void getUnSelectedContacts(Context context, String query) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (phones.getCount() > 0) {
            dataContact.clear();
            Map<String, Object> m;
            // Both selection arrays are read once before the loop, and each contains call scans
            // them linearly.
            String[] selectListContactId = getSelectContacts();
            String[] dataSelectContactPhones = getDataSelectPhoneNumbers();
            ArrayList<String> listedPhones = new ArrayList<>();
            ArrayList<String> listedIds = new ArrayList<>();
            while (phones.moveToNext()) {
                String phone = phones.getString(3);
                // Rows without a normalized number are left out, as in every listing method here.
                if (phone != null) {
                    if (!(phones.getString(1).toLowerCase().indexOf(query.toLowerCase()) >= 0)) {
                        continue;
                    }
                    if (!Arrays.asList(selectListContactId).contains(phones.getString(0))
                            && !Arrays.asList(dataSelectContactPhones).contains(phones.getString(3))
                            && !listedPhones.contains(phones.getString(3))
                            && !listedIds.contains(phones.getString(0))) {
                        m = new HashMap<>();
                        m.put(ATTRIBUTE_PHONE, phones.getString(3));
                        m.put(ATTRIBUTE_AVATAR, phones.getString(2));
                        m.put(ATTRIBUTE_NAME, phones.getString(1));
                        m.put(ATTRIBUTE_STATUS, -1);
                        m.put(ATTRIBUTE_CONTACT_ID, phones.getString(0));
                        // Always "0" here, since ids found in the selection were excluded above.
                        m.put(ATTRIBUTE_IS_SELECTED, (Arrays.asList(selectListContactId).contains(phones.getString(0))) ? "1" : "0");
                        dataContact.add(m);
                        listedPhones.add(phones.getString(3));
                        listedIds.add(phones.getString(0));
                    }
                }
            }
        }
        phones.close();
    }

    /**
     * Same as the overload above, without the name filter.
     */
    public static void getUnSelectedContacts(Context context) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (phones.getCount() > 0) {
            dataContact.clear();
            Map<String, Object> m;
            String[] selectListContactId = getSelectContacts();
            String[] dataSelectContactPhones = getDataSelectPhoneNumbers();
            ArrayList<String> listedPhones = new ArrayList<>();
            ArrayList<String> listedIds = new ArrayList<>();
            while (phones.moveToNext()) {
                String phone = phones.getString(3);
                if (phone != null) {
                    if (!Arrays.asList(selectListContactId).contains(phones.getString(0))
                            && !Arrays.asList(dataSelectContactPhones).contains(phones.getString(3))
                            && !listedPhones.contains(phones.getString(3))
                            && !listedIds.contains(phones.getString(0))) {
                            m = new HashMap<>();
                            m.put(ATTRIBUTE_PHONE, phones.getString(3));
                            m.put(ATTRIBUTE_AVATAR, phones.getString(2));
                            m.put(ATTRIBUTE_NAME, phones.getString(1));
                            m.put(ATTRIBUTE_STATUS, -1);
                            m.put(ATTRIBUTE_CONTACT_ID, phones.getString(0));
                            m.put(ATTRIBUTE_IS_SELECTED, (Arrays.asList(selectListContactId).contains(phones.getString(0))) ? "1" : "0");
                            dataContact.add(m);
                            listedPhones.add(phones.getString(3));
                            listedIds.add(phones.getString(0));
                        }
                    }
                }

        }
        phones.close();
    }

    /**
     * Builds a row for each address-book number whose Phone._ID is a selected cid. For each one it
     * runs statDateProfile with the period preference as hours, then derives the counts from
     * dataStat. That call overwrites dataStat each time, so afterwards dataStat holds the last
     * contact's windows.
     */
    public static void getSelectedContacts(Activity context) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (phones.getCount() > 0) {
            dataSelectContact.clear();
            Map<String, Object> m;
            String[] selectListContactId = getSelectContacts();
            while (phones.moveToNext()) {
                String phone = phones.getString(3);
                if (phone != null) {
                    if (Arrays.asList(selectListContactId).contains(phones.getString(0))) {
                        m = new HashMap<>();
                        m.put(ATTRIBUTE_PHONE, phones.getString(3));
                        m.put(ATTRIBUTE_AVATAR, phones.getString(2));
                        m.put(ATTRIBUTE_NAME, phones.getString(1));
                        statDateProfile(phones.getString(0), Integer.valueOf(PreferenceHelper.get(context, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS)), "phone");
                        // With no windows, counts and status are 0; with a single window, counts
                        // are 0 and status is -1.
                        if(dataStat.size() < 1){
                            m.put(ATTRIBUTE_COUNT_CALL, 0);
                            m.put(ATTRIBUTE_COUNT_SMS, 0);
                            m.put(ATTRIBUTE_COUNT_TOTAL, 0);
                            m.put(ATTRIBUTE_STATUS, 0);
                        }else if(dataStat.size() == 1){
                            m.put(ATTRIBUTE_COUNT_CALL, 0);
                            m.put(ATTRIBUTE_COUNT_SMS, 0);
                            m.put(ATTRIBUTE_COUNT_TOTAL, 0);
                            m.put(ATTRIBUTE_STATUS, -1);
                        }else{
                            // Calls and SMS add up the two newest windows, while the total uses
                            // index 1 alone. For example, calls "2" and "1" with SMS "3" and "0"
                            // at index 1 and 0 give 3 calls, 3 SMS and a total of 5. dataStat
                            // stores counts as strings, so they are parsed here and stored back as
                            // Integers.
                            Map<String, Object> dataStatPrev = dataStat.get(1);
                            Map<String, Object> dataStatCurrent = dataStat.get(0);

                            m.put(ATTRIBUTE_COUNT_CALL, Integer.valueOf((String)dataStatPrev.get(ATTRIBUTE_COUNT_CALL)) + Integer.valueOf((String)dataStatCurrent.get(ATTRIBUTE_COUNT_CALL)));
                            m.put(ATTRIBUTE_COUNT_SMS, Integer.valueOf((String)dataStatPrev.get(ATTRIBUTE_COUNT_SMS)) + Integer.valueOf((String)dataStatCurrent.get(ATTRIBUTE_COUNT_SMS)));
                            m.put(ATTRIBUTE_COUNT_TOTAL, Integer.valueOf((String)dataStatPrev.get(ATTRIBUTE_COUNT_CALL)) + Integer.valueOf((String)dataStatPrev.get(ATTRIBUTE_COUNT_SMS)));
                            // The status comes from index 1, the last completed period (-1 in
                            // a period's final hour, when index 1 is still in progress).
                            m.put(ATTRIBUTE_STATUS, dataStatPrev.get(ATTRIBUTE_STATUS));
                        }
                        m.put(ATTRIBUTE_CONTACT_ID, phones.getString(0));
                        m.put(ATTRIBUTE_IS_SELECTED, (Arrays.asList(selectListContactId).contains(phones.getString(0))) ? "1" : "0");
                        dataSelectContact.add(m);
                    }
                }
            }
        }
        phones.close();
    }

    /**
     * Lists every address-book number, selected or not, and marks selected ones with "1" under
     * ATTRIBUTE_IS_SELECTED. Unlike getUnSelectedContacts, it keeps repeated numbers.
     */
    public static void getContacts(Context context) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (phones.getCount() > 0) {
            dataContact.clear();
            Map<String, Object> m;
            String[] selectListContactId = DataHelper.getSelectContacts();
            while (phones.moveToNext()) {
                String phone = phones.getString(3);
                if (phone != null) {
                        m = new HashMap<>();

                        m.put(ATTRIBUTE_PHONE, phones.getString(3));
                        m.put(ATTRIBUTE_AVATAR, phones.getString(2));
                        m.put(ATTRIBUTE_NAME, phones.getString(1));
                        m.put(ATTRIBUTE_STATUS, -1);
                        m.put(ATTRIBUTE_CONTACT_ID, phones.getString(0));
                        m.put(ATTRIBUTE_IS_SELECTED, (Arrays.asList(selectListContactId).contains(phones.getString(0))) ? "1" : "0");

                        dataContact.add(m);
                }
            }
        }
        phones.close();
    }

    /**
     * Returns the newest call date as text by sorting ascending and reading the last row. With no
     * calls it falls back to the stored last-check preference, and with no open database it
     * returns "0".
     */
    public static String getLastCallDate() {
        if (db == null)    return "0";
        Cursor cursor = db.query("call", null, null, null, null, null, "date ASC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return PreferenceHelper.get(context, PreferenceHelper.LAST_CHECK_DATE);
        }
        cursor.moveToLast();
        String date = cursor.getString(cursor.getColumnIndex("date"));
        cursor.close();
        return date;
    }

    /**
     * Same as getLastCallDate, over the sms table.
     */
    public static String getLastSmsDate() {
        if (db == null)    return "0";
        Cursor cursor = db.query("sms", null, null, null, null, null, "date ASC");
        if (cursor.getCount() == 0) {
            cursor.close();
            return PreferenceHelper.get(context, PreferenceHelper.LAST_CHECK_DATE);
        }
        cursor.moveToLast();
        String date = cursor.getString(cursor.getColumnIndex("date"));
        cursor.close();
        return date;
    }

}
