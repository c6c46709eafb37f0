/*
 * Scans the device call log and SMS inbox for events from selected contacts and records them
 * through DataHelper. As an AsyncTask, it opens the database and runs check on a worker thread.
 * check reads calls and received messages newer than the last stored ones, oldest first. It hands
 * each one to insertIntoDb or insertSms, which search all phone data rows and store the event only
 * for a selected contact whose row id and number match. Providers report milliseconds, but dates
 * are stored in seconds. checkLastCallMonth separately answers whether a number appeared in the
 * call log within the configured period.
 */
package devapp.scalej;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;

import java.util.List;

public class PhoneCallListener extends AsyncTask<Void, Void, String> {

    private static final long MONTH = 2592000000L;
    private static final String TAG = "MyService";
    /**
     * Static, so the context from the most recently constructed task is the one every instance
     * uses.
     */
    private static Context context;

    PhoneCallListener(Context ctx) {
        context = ctx;
    }

    @Override
    protected String doInBackground(Void... params) {
        DataHelper.getDb(context);
        check(context);
        return null;
    }

    public static void check(Context context) {
        checkCall(context);
        checkSms(context);
    }

    public static void checkCall(Context context) {

        Uri uriCallURI = Uri.parse("content://call_log/calls");

        // The stored date is in seconds; multiplying by 1000 gives ms, and +1000 skips the rest of
        // that second. Example: a stored 1000 gives "date > 1001000", so a call logged at 1000500
        // ms, stored as 1000, is not read again.
        String lastCallDate = String.valueOf(Long.valueOf(DataHelper.getLastCallDate())*1000+1000);

        Cursor cur = context.getContentResolver().query(uriCallURI,
                null, "date > " + lastCallDate, null, "date ASC");
        Log.d(TAG, "CALL " + lastCallDate);

        if (cur.getCount() > 0) {

            while (cur.moveToNext()) {
                String num = cur.getString( cur.getColumnIndex( CallLog.Calls.NUMBER ) );
                String callDate = cur.getString( cur.getColumnIndex( CallLog.Calls.DATE ) );
                // The type column is read as text and parsed to compare with the CallLog
                // constants.
                int type = Integer.parseInt( cur.getString( cur.getColumnIndex( CallLog.Calls.TYPE) ) ) ;
                Log.d(TAG, "CALL " + num + " " + type +" 1");

                // Only incoming and missed calls are recorded; outgoing and other types are
                // skipped.
                if (type == CallLog.Calls.INCOMING_TYPE || type == CallLog.Calls.MISSED_TYPE) {
                    insertIntoDb(context, num, String.valueOf(Long.valueOf(callDate) / 1000));
                }
            }
        }
        Log.d(TAG, "CALL ");
        cur.close();

    }

    public static boolean checkLastCallMonth(Context context, String tel) {

        // The window starts at now minus the PERIOD preference taken as hours, with THREE_DAYS as
        // the default; a value of 72, for example, reaches back 72 hours.
        long time = System.currentTimeMillis() - Long.valueOf(PreferenceHelper.get(context, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS)) * 60 * 60 * 1000;

        Log.d("lastCall", "CALL "+ time);
        Cursor cur = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                null, "date > " + String.valueOf(time), null, "date DESC");

        if (cur.getCount() > 0) {

            while (cur.moveToNext()) {
                String num = cur.getString( cur.getColumnIndex( CallLog.Calls.NUMBER ) );

                // Substring match: a stored tel counts if it contains the logged number anywhere.
                // Calls of any type qualify. A hidden caller's empty number matches no one.
                if (num.isEmpty() || !(tel.contains(num))) continue;
                // The cursor is closed before the early return, since the close below is then
                // skipped.
                cur.close();
                return true;
            }
        }
        Log.d("lastCall", "CALL ");
        cur.close();
        return false;
    }

    public static void checkSms(Context context) {

        Log.d(TAG, "SMS " );
        // Same seconds-to-ms conversion and one-second skip as for calls.
        String lastSmsDate = String.valueOf(Long.valueOf(DataHelper.getLastSmsDate())*1000+1000);
        // Only the inbox is read, so sent messages are never recorded.
        Uri inboxURI = Uri.parse("content://sms/inbox/");
        Cursor c = context.getContentResolver().query(inboxURI, null, "date > " + lastSmsDate, null, "date ASC");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                String num = c.getString(c.getColumnIndex("address"));
                String smsDate = c.getString( c.getColumnIndex( "date" ) );
                Log.d(TAG, "SMS " + num);
                String messageId = c.getString(c.getColumnIndex("_id"));

                // The message _id is passed along with the sender and the date in seconds.
                insertSms(context, messageId, num, String.valueOf(Long.valueOf(smsDate)/1000 ));
            }
        }
        Log.d(TAG, "SMS ");
        c.close();
    }

    public static void insertSms(Context context, String sms_id, String number, String date) {

        // Each pair holds a selected contact's id and a start time in seconds; events before that
        // time are not stored for it.
        List<Pair<String, String>> selectedIds = DataHelper.getSelectListContacts();

        // The projection order fixes the indexes used below: 0 _ID, 1 name, 2 photo, 3 normalized
        // number, 4 raw number.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        ContactsContract.Contacts.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC" );
        if (cursor.getCount() > 0) {
            System.out.println("insertSms " + number);
            while (cursor.moveToNext()) {
                String phone = cursor.getString(3);
                // Rows without a normalized number are skipped even if their raw number would
                // match.
                if (phone == null) {
                    continue;
                }
                for (Pair<String, String> pair: selectedIds) {
                    // The row's _ID must equal the pair's id, the number must equal either number
                    // column exactly, and the date must not precede the pair's start. A sender in
                    // normalized form matches column 3; one in display formatting can match only
                    // column 4.
                    if(  ( pair.first.equals(cursor.getString(0))  ) && (  (number.equals(cursor.getString(3)) )|| (number.equals(cursor.getString(4)) ) ) && (Long.valueOf(date) >= Long.valueOf(pair.second))) {

                        DataHelper.insertSms(sms_id, cursor.getString(0), date);
                        Log.d(TAG, "SMS db OK!!!!"+cursor.getString(3));

                    }
                }
            }
        }
        cursor.close();
    }


    public static void insertIntoDb(Context context, String number, String date) {
        // Opens the database here as well, since this public method can be called outside
        // doInBackground.
        DataHelper.getDb(context);

        List<Pair<String, String>> selectedIds = DataHelper.getSelectListContacts();

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        ContactsContract.Contacts.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                },
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC" );
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String phone = cursor.getString(3);
                if (phone == null) {
                    continue;
                }
                for (Pair<String, String> pair: selectedIds) {
                    // Same match rule as insertSms: data-row id, either number form exactly, and a
                    // date at or after the pair's start time.
                    if((pair.first.equals(cursor.getString(0)) ) && ( (number.equals(cursor.getString(3))) || (number.equals(cursor.getString(4)) ) ) && (Long.valueOf(date) >= Long.valueOf(pair.second))) {

                        DataHelper.insertCall(cursor.getString(0), date);
                        Log.d(TAG, "db OK!!!!"+cursor.getString(3));
                    }
                }
            }
        }
        cursor.close();

    }
}
