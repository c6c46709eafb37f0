/*
 * A dialog fragment that opens on today's date and hands the picked date to its activity, tagged
 * with the int given to newInstance, so one activity can tell several date fields apart. The type
 * is kept in the arguments Bundle, which is restored when the fragment is recreated. The hosting
 * activity must implement OnReceiveDateListener, or the cast in onDateSet throws
 * ClassCastException.
 */
package devapp.scalej.dateTimePickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import devapp.scalej.Const;

import java.util.Calendar;

/**
 * Date dialog; the pick goes to the hosting activity with the type the fragment was made with.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Receives the type passed to newInstance along with the picked year, month and day.
     */
    public interface OnReceiveDateListener {
        void onReceiveDate(int type, int year, int month, int day);
    }

    /**
     * Use this rather than the plain constructor, because onDateSet reads the type back from the
     * arguments set here.
     */
    public static DatePickerFragment newInstance(int type) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(Const.TYPE_STRING, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog starts on the current date in the default time zone.
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month is 0-based, as DatePickerDialog gives it.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        ((OnReceiveDateListener) getActivity()).onReceiveDate(getArguments().getInt(Const.TYPE_STRING), year, month, day);
    }
}
