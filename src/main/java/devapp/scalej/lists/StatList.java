/*
 * Binds rows of a statistics list for one phone number: the date, a status label from
 * StatusHelper, SMS and call counts as text, and a share button. The number given to the
 * constructor and the row's message text are passed to Share.share when the share button is
 * tapped.
 */
package devapp.scalej.lists;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import devapp.scalej.R;
import devapp.scalej.dataHelper.StatusHelper;
import devapp.scalej.help.Share;

/**
 *
 * класс, используемый для обработки элементов адаптера
 */

public class StatList implements SimpleAdapter.ViewBinder {
    
    private Context context;
    /**
     * The same number is passed to Share.share for the share button of every row bound with this
     * binder.
     */
    private String tel;
    
    public StatList(Context context, String tel) {
        this.context = context;
        this.tel = tel;
    }
    
    @Override
    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {
        boolean bound = false;
        switch (view.getId()) {
            case R.id.date:
                TextView txt_date = (TextView) view;
                // String.valueOf accepts any object, so the date may be stored as a number or as a
                // string.
                txt_date.setText(String.valueOf(data));
                bound = true;
                break;

            case R.id.status:
                // Unboxes an Integer from the adapter data; -1 gives an empty label.
                String txt_status = StatusHelper.getStatus(context, (int) data);
                TextView txt_status_view = (TextView) view;
                txt_status_view.setText(txt_status);
                bound = true;
                break;

            case R.id.count_sms:
                TextView txt_sms = (TextView) view;
                // The counts must already be Strings in the adapter data; an Integer here would
                // throw ClassCastException.
                String txt_sms_s = (String) data;
                txt_sms.setText(txt_sms_s);
                bound = true;
                break;
            case R.id.count_call:
                TextView txt_call = (TextView) view;
                String txt_call_s = (String) data;
                txt_call.setText(txt_call_s);
                bound = true; // данные связаны с TextView и отработаны
                break;

            case R.id.share:

                // Captured as final so the listener created for this bind shares this row's
                // message; rebinding a recycled row sets a new listener with the new message.
                final String message = (String) data;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Sends a fixed title and store link along with the row's message; the
                        // view's context is cast to Activity, so the list must be shown with an
                        // Activity as its context.
                        Share.share(tel,
                                "Шкала Иванова",
                                message,
                                "https://play.google.com/store/apps/details?id=devapp.scalej",
                                (Activity) view.getContext());

                    }
                });
                bound = true; // данные связаны с TextView и отработаны
                break;
        }
        return bound;
    }
    
    
}
