/*
 * Settings screen that keeps the user's choices in PreferenceHelper and prunes stored history in
 * the app's SQLite tables. onCreate restores saved state into the spinner, check boxes and period
 * label, then attaches listeners that write each change straight back to preferences. The spinner
 * position sets periodSec, which deleteHistory turns into a cutoff measured back from the current
 * Unix time. A date-range deletion runs as a chain: pickDate opens the date picker, onReceiveDate
 * sets the day and opens the time picker, onReceiveTime sets hour and minute, and deletePeriod
 * then removes rows outside fromDate..toDate and saves that range. A rightward swipe closes the
 * screen.
 */
package devapp.scalej;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;
import devapp.scalej.dateTimePickers.DatePickerFragment;
import devapp.scalej.dateTimePickers.TimePickerFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Implements both picker callbacks; each receives a type of FROM_TYPE or TO_TYPE that says which
 * end of the range to update.
 */
public class SettingsActivity extends ActionBarActivity implements TimePickerFragment.OnReceiveTimeListener, DatePickerFragment.OnReceiveDateListener {

    private Spinner spinner;
    private String[] periodStr;
    /**
     * Passed to the picker fragments through newInstance and echoed back in the callbacks.
     */
    public static final int FROM_TYPE = 0;
    public static final int TO_TYPE = 1;
    /**
     * Index into period_items, persisted under LAST_PERIOD and mapped to seconds by getPeriodSec,
     * where position 0 means -1.
     */
    public int positionSpinner = 0;

    /**
     * X of the last ACTION_DOWN, compared on ACTION_UP against SWIPE_THRESHOLD in MotionEvent.getX
     * units.
     */
    private float _downX;
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Ends of the range that deletePeriodHistory keeps. They start at the current moment and are
     * replaced by a saved range only when both saved values are nonzero.
     */
    private DateTime fromDate;
    private DateTime toDate;
    /**
     * Seconds of history to keep. A value of -1 turns deleteHistory into a no-op. It stays zero
     * until the spinner listener first runs.
     */
    private long periodSec;
    /**
     * One hour in seconds, the unit for getPeriodSec and for the label choice in deleteHistory.
     */
    private static long HOUR = 3600L;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before getLastPeriod runs, so the fields still hold the current time when no
        // range is saved, and the picker callbacks always have a DateTime to modify.
        fromDate = new DateTime();
        toDate = new DateTime();
        setContentView(R.layout.activity_settings);

        // The position is read before the adapter exists so that setSelection below can restore
        // it.
        positionSpinner = PreferenceHelper.getInt(this, PreferenceHelper.LAST_PERIOD);
        getLastPeriod();
        periodStr = getResources().getStringArray(R.array.period_items);
        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> adapter = new
                ArrayAdapter<>(this, android.R.layout.simple_spinner_item, periodStr);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(positionSpinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PreferenceHelper.save(SettingsActivity.this, PreferenceHelper.LAST_PERIOD, position);
                positionSpinner = position;
                periodSec = getPeriodSec(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        CheckBox autoRemove = (CheckBox) findViewById(R.id.autoRemove);
        autoRemove.setChecked(PreferenceHelper.getBoolean(this, PreferenceHelper.AUTO_REMOVE_HISTORY));
        autoRemove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceHelper.save(SettingsActivity.this, PreferenceHelper.AUTO_REMOVE_HISTORY, isChecked);
            }
        });

        // Shows the saved period, or THREE_DAYS when none is stored.
        setPeriodText(PreferenceHelper.get(this, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS));


        // A single builder is reused for every click. Each click inflates a fresh view, so the
        // dialog always reflects the currently stored period.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Activity activity = this;
        LinearLayout period = (LinearLayout) findViewById(R.id.period);
        period.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_period, null);
                // The radio button is pre-checked before the listener below is attached, so
                // restoring the current choice neither saves the period nor wipes statusTable.
                switch (PreferenceHelper.get(activity, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS)){
                    case PreferenceHelper.DAY: ((RadioButton) dialogView.findViewById(R.id.day )).setChecked(true); break;
                    case PreferenceHelper.THREE_DAYS: ((RadioButton) dialogView.findViewById(R.id.day3 )).setChecked(true); break;
                    case PreferenceHelper.SEVEN_DAYS: ((RadioButton) dialogView.findViewById(R.id.day7 )).setChecked(true); break;
                    case PreferenceHelper.THIRTY_DAYS: ((RadioButton) dialogView.findViewById(R.id.day30 )).setChecked(true); break;
                }

                builder.setView(dialogView);
                final AlertDialog OptionDialog = builder.create();
                OptionDialog.show();
                RadioGroup radiogroup = (RadioGroup) dialogView.findViewById(R.id.period_time);

                final SQLiteDatabase db = DataHelper.getDb(getApplicationContext());
                radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each of the four choices saves its period key, refreshes the label,
                        // empties statusTable and closes the dialog. For example, tapping day7
                        // stores SEVEN_DAYS. A checkedId of -1 (group cleared) only shows a toast.
                        switch (checkedId) {
                            case -1:
                                Toast.makeText(getApplicationContext(), "Не выбрано", Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.day:
                                Toast.makeText(getApplicationContext(), getString(R.string.day),
                                        Toast.LENGTH_SHORT).show();
                                PreferenceHelper.save(activity, PreferenceHelper.PERIOD, PreferenceHelper.DAY);
                                setPeriodText(PreferenceHelper.DAY);
                                db.delete("statusTable", null, null);
                                OptionDialog.dismiss();
                                break;
                            case R.id.day3:
                                Toast.makeText(getApplicationContext(), getString(R.string.three_days),
                                        Toast.LENGTH_SHORT).show();
                                PreferenceHelper.save(activity, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS);
                                setPeriodText(PreferenceHelper.THREE_DAYS);
                                db.delete("statusTable", null, null);
                                OptionDialog.dismiss();
                                break;
                            case R.id.day7:
                                Toast.makeText(getApplicationContext(), getString(R.string.seven_days),
                                        Toast.LENGTH_SHORT).show();
                                PreferenceHelper.save(activity, PreferenceHelper.PERIOD, PreferenceHelper.SEVEN_DAYS);
                                setPeriodText(PreferenceHelper.SEVEN_DAYS);
                                db.delete("statusTable", null, null);
                                OptionDialog.dismiss();
                                break;
                            case R.id.day30:
                                Toast.makeText(getApplicationContext(), getString(R.string.thirty_days),
                                        Toast.LENGTH_SHORT).show();
                                PreferenceHelper.save(activity, PreferenceHelper.PERIOD, PreferenceHelper.THIRTY_DAYS);
                                setPeriodText(PreferenceHelper.THIRTY_DAYS);
                                db.delete("statusTable", null, null);
                                OptionDialog.dismiss();
                                break;

                        }
                    }
                });
            }
        });
        final CheckBox checkbox_sms = (CheckBox) findViewById(R.id.checkbox_sms);
        // The SMS box is checked only when the stored value is "100". The default "0" leaves it
        // unchecked, and unchecking stores "--" rather than the default.
        checkbox_sms.setChecked(PreferenceHelper.get(this, "sms_\u0441c", "0").equals("100"));
        checkbox_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox_sms.isChecked())
                    PreferenceHelper.save(activity, "sms_\u0441c", "100");
                else
                    PreferenceHelper.save(activity, "sms_\u0441c", "--");

            }
        });
        final CheckBox checkbox_call = (CheckBox) findViewById(R.id.checkbox_call);
        // The default here is "100", so the call box starts checked when nothing has been stored
        // yet.
        checkbox_call.setChecked(PreferenceHelper.get(this, "call_\u0441c", "100").equals("100"));
        checkbox_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox_call.isChecked())
                    PreferenceHelper.save(activity, "call_\u0441c", "100");
                else
                    PreferenceHelper.save(activity, "call_\u0441c", "--");

            }
        });
    }

    private void setPeriodText(String period) {
        TextView tv = (TextView) findViewById(R.id.period_value);
        // getPeriodLabel turns the stored period key into the displayed text.
        tv.setText(PreferenceHelper.getPeriodLabel(this, period));
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // ACTION_DOWN has no break, so it continues into the ACTION_UP code. There getX equals
        // _downX, so deltaX is 0 and nothing happens. For example, down at 50 and up at 200 gives
        // deltaX 150, which exceeds 100, so the activity finishes. Up at 10 gives -40, which is
        // ignored. A long leftward swipe is also ignored because deltaX must be positive.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = evt.getX();
            case MotionEvent.ACTION_UP:
                float deltaX = evt.getX() - _downX;
                if (Math.abs(deltaX) > SWIPE_THRESHOLD) {
                    if (deltaX > 0) {
                        Log.d("renderContactList", "swipe");
                        finish();
                    }
                }
        }
        // Returning true consumes every touch event the activity receives, including moves.
        return true; // обрабатываем все события
    }

    /**
     * Button handler; it uses the periodSec of the current spinner selection.
     */
    public void deleteHistory(View v) {
        deleteHistory(this, periodSec);
    }

    /**
     * Keeps only the last periodSec seconds, with cutoff = now - periodSec. Older sms and call
     * rows are deleted and ctmpt is emptied entirely. In sj, rows whose date is older are not
     * removed; their date is raised to the cutoff. For example, periodSec 86400 at now 1000000
     * gives a cutoff of 913600.
     */
    public static void deleteHistory(Context context, long periodSec) {
        SQLiteDatabase db = DataHelper.getDb(context);

        if (periodSec != -1) {
            long timePeriod = getTimeSecNow() - periodSec;
            db.delete("sms", "date<?", new String[]{String.valueOf(timePeriod)});
            db.delete("call", "date<?", new String[]{String.valueOf(timePeriod)});
            db.delete("ctmpt", null, null);
            ContentValues cv = new ContentValues();
            cv.put("date", timePeriod);
            db.update("sj", cv, "date<?", new String[]{String.valueOf(timePeriod)});
            // The label stays empty for any periodSec other than the four getPeriodSec values, so
            // the toast is formatted with "".
            String period = "";
            if (periodSec == HOUR)
                period = context.getString(R.string.after_hour);
            else if (periodSec == HOUR * 24)
                period = context.getString(R.string.after_day);
            else if (periodSec == HOUR * 24 * 7)
                period = context.getString(R.string.after_week);
            else if (periodSec == HOUR * 24 * 7 * 4)
                period = context.getString(R.string.after_month);
            Toast.makeText(context, String.format(context.getString(R.string.deleted_history), period), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Date.getTime is milliseconds since the Unix epoch whatever the calendar's zone, so dividing
     * by 1000 gives epoch seconds, the unit the date columns are compared in.
     */
    public static long getTimeSecNow() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentLocalTime = cal.getTime();
        return currentLocalTime.getTime() / 1000;
    }

    @Override
    public void onReceiveDate(int type, int year, int month, int day) {
        // Joda months run 1 to 12, so the incoming month is treated as zero-based and shifted: 0
        // becomes January.
        month++;
        Log.d("TEST", type+ " " + year);
        if (type == FROM_TYPE) {
            fromDate = fromDate.withYear(year);
            fromDate = fromDate.withMonthOfYear(month);
            fromDate = fromDate.withDayOfMonth(day);
        } else if (type == TO_TYPE) {
            toDate = toDate.withYear(year);
            toDate = toDate.withMonthOfYear(month);
            toDate = toDate.withDayOfMonth(day);
        }
        // The time picker gets the same type, so onReceiveTime updates the same end of the range.
        // Seconds and milliseconds keep whatever the DateTime already held, because no setter
        // touches them.
        DialogFragment newFragment = TimePickerFragment.newInstance(type);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    @Override
    public void onReceiveTime(int type, int hourOfDay, int minute) {
        if (type == FROM_TYPE) {
            fromDate = fromDate.withHourOfDay(hourOfDay);
            fromDate = fromDate.withMinuteOfHour(minute);
        } else if (type == TO_TYPE) {
            toDate = toDate.withHourOfDay(hourOfDay);
            toDate = toDate.withMinuteOfHour(minute);
        }
    }

    /**
     * The OR condition deletes everything before fromDate or after toDate, so only rows dated
     * within [from, to] inclusive survive; getMillis/1000 matches the seconds stored in date.
     * statusTable is emptied, and the range is then saved so that onCreate can restore it.
     */
    public void deletePeriodHistory() {
        SQLiteDatabase db = DataHelper.getDb();
        db.delete("sms", "date<? OR date >?",
                new String[]{String.valueOf(fromDate.getMillis() / 1000), String.valueOf(toDate.getMillis() / 1000)});
        db.delete("call", "date<? OR date >?",
                new String[]{String.valueOf(fromDate.getMillis() / 1000), String.valueOf(toDate.getMillis() / 1000)});
        db.delete("statusTable", null, null);
        saveLastPeriod();
    }

    public void saveLastPeriod() {
        PreferenceHelper.save(this, PreferenceHelper.FROM_DATE, fromDate.getMillis());
        PreferenceHelper.save(this, PreferenceHelper.TO_DATE, toDate.getMillis());
    }

    public void getLastPeriod() {
        // If either stored value is zero, both fields keep the current time set in onCreate.
        long mFromDate = PreferenceHelper.getLong(this, PreferenceHelper.FROM_DATE);
        long mToDate = PreferenceHelper.getLong(this, PreferenceHelper.TO_DATE);
        if (mFromDate != 0 && mToDate != 0) {
            fromDate = new DateTime(mFromDate);
            toDate = new DateTime(mToDate);
        }
    }

    public void deletePeriod(View view) {
        deletePeriodHistory();
    }

    /**
     * The from and to controls open the date picker, which then opens the time picker.
     */
    public void pickDate(View view) {
        // Any view other than R.id.from is treated as the to control.
        DatePickerFragment.newInstance(view.getId() == R.id.from ? FROM_TYPE : TO_TYPE)
                .show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Maps spinner positions 1 to 4 to one hour, one day, one week and four weeks in seconds
     * (3600, 86400, 604800, 2419200). Position 0 and any other index give -1, which deleteHistory
     * treats as keep everything.
     */
    public static long getPeriodSec(int position) {
        long l = -1;
        switch (position) {
            case 1:
                l = HOUR;
                break;
            case 2:
                l = HOUR * 24;
                break;
            case 3:
                l = HOUR * 24 * 7;
                break;
            case 4:
                l = HOUR * 24 * 7 * 4;
                break;
        }
        return l;
    }

}
