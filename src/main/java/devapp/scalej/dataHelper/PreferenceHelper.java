/*
 * Wraps one SharedPreferences file, named by SHARED_NAME, in static calls: each save overload
 * opens the file, puts one value and writes it synchronously with commit, and each getter reads
 * one key with a fixed or caller-given default. Keys and period values are public constants shared
 * with callers, so both sides must use the same constant. One getter reads through an Activity
 * kept by init instead of a Context argument, so init must run before it. getPeriodLabel turns a
 * stored period hour string into a localized label.
 */
package devapp.scalej.dataHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import devapp.scalej.R;

/**
 *
 * Класс используется для сохранения, получения данных в/из SharedPreference
 */

public class PreferenceHelper {
    
    /**
     * Periods are hour counts stored as strings: 3 × 24 = 72, 7 × 24 = 168, 30 × 24 = 720.
     * getPeriodLabel switches on these exact strings.
     */
    public static final String THREE_DAYS = "72";
    public static final String SEVEN_DAYS = "168";
    public static final String THIRTY_DAYS = "720";
    /**
     * HOUR and DAY follow the same hour-count scheme as the periods above: 1 hour and 24 hours.
     */
    public static final String HOUR = "1";
    public static final String DAY = "24";
    
    /**
     * The type written under a key must match the getter used to read it; SharedPreferences throws
     * ClassCastException when, for example, a key saved with putLong is read with getString.
     */
    public static final String LAST_CHECK_DATE = "last_check_date";
    public static final String LAST_PERIOD = "last_period";
    public static final String PERIOD = "period";
    
    public static final String FROM_DATE = "from_Date";
    public static final String TO_DATE = "to_Date";
    
    public static final String AUTO_REMOVE_HISTORY = "auto_remove_history";
    
    public static final String SHARED_NAME = "SettingsApp";
    public static final String CALL = "call_\u0441c";
    public static final String SMS = "sms_\u0441c";
    
    /**
     * Kept only for get(String, String), which has no Context parameter; it stays null until init
     * runs and then holds the last Activity passed in.
     */
    private static Activity act;
    
    public static void init(Activity activity) {
        act = activity;
    }
    
    /**
     * commit writes to disk before returning and returns a success flag that this method does not
     * check.
     */
    public static void save(Context context, String key, String value) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putString(key, value);
        ed.commit();
        
    }
    
    public static void save(Context context, String key, long value) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putLong(key, value);
        ed.commit();
    }
    
    public static void save(Context context, String key, int value) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(key, value);
        ed.commit();
    }
    
    public static void save(Context context, String key, boolean value) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(key, value);
        ed.commit();
    }
    
    /**
     * A missing key gives an empty string rather than null.
     */
    public static String get(Context context, String key) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getString(key, "");
    }
    
    /**
     * A missing key gives 0, which looks the same as a stored 0; contains tells the two cases
     * apart.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getLong(key, 0);
    }
    
    public static int getInt(Context context, String key) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getInt(key, 0);
    }
    
    public static boolean getBoolean(Context context, String key, boolean default_val) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getBoolean(key, default_val);
    }
    
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getBoolean(key, false);
    }
    
    public static String get(Context context, String key, String default_val) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getString(key, default_val);
        
    }
    
    /**
     * Reads through the Activity saved by init; before init, act is null and this call throws
     * NullPointerException.
     */
    public static String get(String key, String default_val) {
        SharedPreferences sPref = act.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.getString(key, default_val);
    }
    
    public static boolean contains(Context context, String key) {
        SharedPreferences sPref = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return sPref.contains(key);
    }
    
    /**
     * Only the five hour strings are mapped; any other value, such as "48", falls through the
     * switch and is returned unchanged. A null period throws NullPointerException, since switching
     * on a String calls its hashCode.
     */
    public static String getPeriodLabel(Context context, String period) {
        switch (period) {
            case HOUR:
                period = context.getString(R.string.hour);
                break;
            
            case THREE_DAYS:
                period = context.getString(R.string.three_days);
                break;
            
            case DAY:
                period = context.getString(R.string.day);
                break;
            
            case SEVEN_DAYS:
                period = context.getString(R.string.seven_days);
                break;
            
            case THIRTY_DAYS:
                period = context.getString(R.string.thirty_days);
                break;
        }
        return period;
    }
    
    
}
