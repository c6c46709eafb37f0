/*
 * Binds rows of the selected-contact list: avatar with a fallback icon, name, a status label and a
 * graph image both derived through StatusHelper from the same integer, and a delete button.
 * Tapping delete finds the row's position in the ListView, asks for confirmation, then deletes the
 * contact through DataHelper, removes the entry at that position from the shared
 * DataHelper.dataSelectContact list and refreshes through MainActivity. The ListView position must
 * match the index in dataSelectContact for the right entry to be removed.
 */
package devapp.scalej.lists;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import devapp.scalej.MainActivity;
import devapp.scalej.R;
import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.StatusHelper;

/**
 *
 * класс, используемый для обработки элементов адаптера
 */

public class ContactList implements SimpleAdapter.ViewBinder {
    
    /**
     * Used to load status labels and dialog strings; the dialog itself is built on the clicked
     * view's context.
     */
    private Context context;
    
    public ContactList(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {
        boolean bound = false;
        switch (view.getId()) {
            case R.id.avatar:
                final ImageView im = (ImageView) view;
                
                // Unlike the binder for the full contact list, an empty string also goes straight
                // to the default icon here.
                if (data != null && !data.equals("")) {
                    Uri imgUri = Uri.parse((String) data);
                    im.setImageURI(imgUri);
                    
                    // If nothing could be loaded from the URI, the drawable is still null after
                    // setImageURI and the default icon replaces it.
                    im.post(new Runnable() {
                        @Override
                        public void run() {
                            Drawable resource = im.getDrawable();
                            if (resource == null) {
                                im.setImageResource(R.drawable.icon_a_small);
                            }
                        }
                    });
                    
                } else {
                    im.setImageResource(R.drawable.icon_a_small);
                }
                bound = true;
                break;
            
            case R.id.name:
                TextView txt_name = (TextView) view;
                txt_name.setText((String) data);
                bound = true;
                break;
            
            case R.id.status:
                // The cast unboxes an Integer, so the adapter data for this key must be an
                // Integer; -1 shows an empty status.
                String txt_status = StatusHelper.getStatus(context, (int) data);
                TextView txt_status_view = (TextView) view;
                txt_status_view.setText(txt_status);
                bound = true;
                break;
            
            case R.id.graph:
                int graph_id = (int) data;
                // getGraph always returns 0 to 5, so each value lands on one of the six drawables:
                // a count of 12 gives (12 + 4) / 5 = 3 and shows status3.
                int status = StatusHelper.getGraph(graph_id);
                switch (status) {
                    case 0:
                        ((ImageView) view).setImageResource(R.drawable.status0);
                        break;
                    case 1:
                        ((ImageView) view).setImageResource(R.drawable.status1);
                        break;
                    case 2:
                        ((ImageView) view).setImageResource(R.drawable.status2);
                        break;
                    case 3:
                        ((ImageView) view).setImageResource(R.drawable.status3);
                        break;
                    case 4:
                        ((ImageView) view).setImageResource(R.drawable.status4);
                        break;
                    case 5:
                        ((ImageView) view).setImageResource(R.drawable.status5);
                        break;
                }
                bound = true;
                break;
            case R.id.del_button:
                // A new listener is set on each bind, and it does not capture a position; it looks
                // the position up at click time from the row's place in the ListView, so a
                // recycled row resolves to the row it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Requires the button to be a direct child of the row view and the row to
                        // be a direct child of the ListView; any other nesting makes these casts
                        // fail.
                        final View parentRow = (View) view.getParent();
                        final ListView listView = (ListView) parentRow.getParent();
                        final int position = listView.getPositionForView(parentRow);
                        
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        
                                        // Deletes from storage by the row's "id" value first, then
                                        // removes the same index from the in-memory list, then
                                        // asks the UI to refresh. The position was read when the
                                        // button was tapped, before the dialog was shown.
                                        DataHelper.deleteContact((String) DataHelper.dataSelectContact.get(position).get("id"));
                                        DataHelper.dataSelectContact.remove(position);
                                        MainActivity.notifyDataChanged();
                                        
                                        // view here is the tapped delete button from the enclosing
                                        // onClick.
                                        Toast.makeText(view.getContext(), context.getString(R.string.contact_removed), Toast.LENGTH_LONG).show();

                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                        // One listener serves both buttons and switches on which; the negative
                        // button changes nothing, so only a yes deletes.
                        builder.setMessage(context.getString(R.string.delete_from_question)).setPositiveButton(context.getString(R.string.yes), dialogClickListener)
                                .setNegativeButton(context.getString(R.string.no), dialogClickListener).show();
                    }
                });
                
                bound = true;
                break;
        }
        return bound;
    }
}
