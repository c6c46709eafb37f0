package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's own contacts, call log and SMS inbox, which Robolectric has none of.
 * Rows given through insert() go into an in-memory SQLite table named by the URI's last path
 * segment (phones, calls, inbox); query() answers with the caller's projection, selection,
 * arguments and sort order.
 */
public class PhoneDataProvider extends ContentProvider {

    private static final String[] TABLES = {
            "phones(_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT, data4 TEXT, data1 TEXT)",
            "calls(_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, name TEXT, duration INTEGER, type INTEGER)",
            "inbox(_id INTEGER PRIMARY KEY, address TEXT, date INTEGER)"};

    private SQLiteDatabase db;

    /**
     * Serves the three authorities that the app reads, each from a provider of its own.
     */
    public static void register() {
        for (String authority : new String[]{"com.android.contacts", "call_log", "sms"}) {
            Robolectric.setupContentProvider(PhoneDataProvider.class, authority);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, while the device's contacts, call log and SMS providers
        // name one.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws here, whereas the device's call log and SMS providers delete the matching rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
