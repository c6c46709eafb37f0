/*
 * A dialog fragment that opens on the current time and hands the picked time to its activity,
 * tagged with the int given to newInstance. The type is kept in the arguments Bundle, which is
 * restored when the fragment is recreated. The hosting activity must implement
 * OnReceiveTimeListener, or the cast in onTimeSet throws ClassCastException.
 */
package devapp.scalej.dateTimePickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import devapp.scalej.Const;

import java.util.Calendar;

/**
 * Time dialog; the pick goes to the hosting activity with the type the fragment was made with.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnReceiveTimeListener {
        void onReceiveTime(int type, int hourOfDay, int minute);
    }

    /**
     * Use this rather than the plain constructor, because onTimeSet reads the type back from the
     * arguments set here.
     */
    public static TimePickerFragment newInstance(int type) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt(Const.TYPE_STRING, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The device's 12- or 24-hour setting only changes how the clock is shown; the callback
        // always receives hourOfDay from 0 to 23.
        return new TimePickerDialog(getActivity(), this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * The type comes from the arguments set in newInstance.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((OnReceiveTimeListener) getActivity()).onReceiveTime(getArguments().getInt(Const.TYPE_STRING), hourOfDay, minute);
    }
}
