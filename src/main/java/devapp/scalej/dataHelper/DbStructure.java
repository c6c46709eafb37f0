/*
 * Defines the schema of a local SQLite database: table and column name constants, CREATE TABLE
 * statements built from them, and the open helper that runs them. SQLiteOpenHelper calls onCreate
 * when the database file does not yet exist and onUpgrade when the stored version is lower than
 * DB_VERSION. The column constants are public so other code can build queries against the same
 * names used here.
 */
package devapp.scalej.dataHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 *
 * Класс содержит в себе всю структуру БД
 */

public class DbStructure extends SQLiteOpenHelper implements BaseColumns {
    
    private static final String DB_NAME = "sj.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and only the
     * sj table is rebuilt there.
     */
    private static final int DB_VERSION = 10;
    public static final String TABLE_SJ = "sj";
    public static final String TABLE_SMS = "sms";
    public static final String TABLE_CALL = "call";
    public static final String TABLE_COUNT = "ctmpt";
    public static final String TABLE_STS = "statusTable";
    /**
     * Several constants share the value "cid" or "date"; they name columns in different tables, so
     * equal strings do not clash. The status table also uses SJ_CONTACT_ID for its contact column.
     */
    public static final String SJ_CONTACT_ID = "cid";
    public static final String SJ_DATE = "date";
    public static final String SMS_CONTACT_ID = "cid";
    public static final String SMS_ID = "sid";
    public static final String SMS_DATE = "date";
    public static final String CALL_CONTACT_ID = "cid";
    public static final String SJ_PHONE_NUMBER = "number";
    public static final String CALL_DATE = "date";
    public static final String COUNT_TYPE = "ctype";
    public static final String COUNT_DATE = "date";
    /**
     * These are values written into the ctype column, not table names, even though they equal the
     * strings of TABLE_SMS and TABLE_CALL.
     */
    public static final String COUNT_TYPE_SMS = "sms";
    public static final String COUNT_TYPE_CALL = "call";
    public static final String STS_STATUS = "status";
    public static final String STS_DELAY = "delays";
    public static final String STS_PERIODS = "periods";
    
    /**
     * _ID comes from BaseColumns; declaring it INTEGER PRIMARY KEY makes it the rowid alias, so
     * inserts that omit it get an id assigned.
     */
    private static final String CREATE_TABLE_SJ = "CREATE TABLE "
            + TABLE_SJ
            + "(" + _ID + " INTEGER PRIMARY KEY" + ", "
            + SJ_DATE + " INTEGER" + ", "
            + SJ_PHONE_NUMBER + " CHAR" + ","
            + SJ_CONTACT_ID + " INTEGER)";
    
    private static final String CREATE_TABLE_SMS = "CREATE TABLE "
            + TABLE_SMS
            + "(" + _ID + " INTEGER PRIMARY KEY" + ", "
            + SMS_CONTACT_ID + " INTEGER" + ", "
            + SMS_ID + " INTEGER" + ", "
            + SMS_DATE + " INTEGER)";
    
    private static final String CREATE_TABLE_CALL = "CREATE TABLE "
            + TABLE_CALL
            + "(" + _ID + " INTEGER PRIMARY KEY" + ", "
            + CALL_CONTACT_ID + " INTEGER" + ", "
            + CALL_DATE + " INTEGER)";
    
    private static final String CREATE_TABLE_COUNT = "CREATE TABLE "
            + TABLE_COUNT
            + "(" + _ID + " INTEGER PRIMARY KEY" + ", "
            + COUNT_DATE + " INTEGER" + ", "
            + COUNT_TYPE + " STRING)";
    
    private static final String CREATE_TABLE_STS = "CREATE TABLE "
            + TABLE_STS
            + "(" + _ID + " INTEGER PRIMARY KEY" + ", "
            + SJ_CONTACT_ID + " INTEGER" + ", "
            + STS_PERIODS + " STRING" + ", "
            + STS_STATUS + " INTEGER" + ", "
            + STS_DELAY + " INTEGER)";
    
    /**
     * A null CursorFactory makes queries use the default cursor.
     */
    public DbStructure(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * Runs only when the database file is first created, so tables added to this method reach
     * existing installs only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SJ);
        db.execSQL(CREATE_TABLE_SMS);
        db.execSQL(CREATE_TABLE_CALL);
        db.execSQL(CREATE_TABLE_COUNT);
        db.execSQL(CREATE_TABLE_STS);
    }
    
    /**
     * Only sj is dropped and recreated, so its rows are lost on any version bump while the other
     * tables keep their data. DROP TABLE without IF EXISTS requires sj to exist, otherwise execSQL
     * throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE " + TABLE_SJ);
        db.execSQL(CREATE_TABLE_SJ);
    }
}
