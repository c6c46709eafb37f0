/*
 * Lets the user pick contacts from a searchable list, with each tap toggling a contact's selection
 * in DataHelper storage. The list is a SimpleAdapter over DataHelper.dataContact. Its rows are
 * maps holding id, avatar, name, phone and an is_selected flag stored as the string "1" or "0".
 * Typing in the search box reloads that data for the query and refreshes the adapter, which sits
 * in a static field so the static notifyDataChanged can reach it. A settings icon opens
 * SettingsActivity, and the OK button or a rightward swipe closes the screen.
 */
package devapp.scalej;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.lists.AllContactList;

import java.util.Map;

public class ContactListActivity extends ActionBarActivity {

    /**
     * Minimum horizontal travel, in pixels, before a touch counts as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    public static SimpleAdapter adapter;
    public EditText searchEditText;
    /**
     * X position of the last ACTION_DOWN, read again when the finger lifts.
     */
    private float _downX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        final ContactListActivity activity = this;

        searchEditText = (EditText) findViewById(R.id.searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads the unselected contacts filtered by the current text on every keystroke,
                // then tells the adapter to redraw.
                DataHelper.getUnSelectedContacts(getApplicationContext(), s.toString());
                notifyDataChanged();
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // The data is loaded before the adapter is built on it.
        DataHelper.getUnSelectedContacts(this);
        renderContactList();
        notifyDataChanged();
        ImageView add_settings = (ImageView) findViewById(R.id.button_settings);
        add_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // ACTION_DOWN falls through into the ACTION_UP branch, but there deltaX is 0, so only an
        // up event can finish. Example: down at x=50 and up at x=200 gives deltaX 150 > 100, which
        // closes the screen; a leftward move of the same size does nothing.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = evt.getX();
            case MotionEvent.ACTION_UP:
                float currentX = evt.getX();
                float deltaX = currentX - _downX;
                if (Math.abs(deltaX) > SWIPE_THRESHOLD) {
                    if (deltaX > 0) {
                        Log.d("renderContactList", "swipe");
                        finish();
                    }

                }
            default:
                break;
        }
        // Every touch event is reported as consumed.
        return true;
    }

    private void renderContactList() {

        // Map keys read for each row, paired in order with the view ids below; is_selected is
        // bound to the whole item view.
        String[] from = {"avatar", "name", "phone", "is_selected"};

        adapter = new SimpleAdapter(this,
                DataHelper.dataContact,
                R.layout.item_all_contact_list,
                from, new int[]{R.id.avatar, R.id.name, R.id.phone, R.id.item});

        // AllContactList decides how each value is drawn, including the selection state of the
        // item.
        adapter.setViewBinder(new AllContactList());
        final ListView list = (ListView) findViewById(R.id.list_contact);
        list.setAdapter(adapter);

        final Button button_ok = (Button) findViewById(R.id.button_ok);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("renderContactList", "click " + String.valueOf(position));
                // position indexes DataHelper.dataContact directly, because the adapter shows that
                // list in the same order with no header rows.
                Map<String, Object> m = DataHelper.dataContact.get(position);
                Log.d("selectedContact", (String)m.get("id"));
                // Selection is a string flag. "1" becomes "0" and the contact is deleted from
                // storage; "0" becomes "1" and the contact's id and phone are inserted. Any other
                // value leaves the row unchanged.
                if (m.get("is_selected").equals("1")) {
                    m.put("is_selected", "0");
                    DataHelper.deleteContact((String)m.get("id"));
                } else if (m.get("is_selected").equals("0")) {
                    m.put("is_selected", "1");
                    DataHelper.insertContact((String)m.get("id"), (String)m.get("phone"));
                    // OK appears once any contact has been selected and is not hidden again on
                    // deselection.
                    button_ok.setVisibility(View.VISIBLE);
                }
                DataHelper.dataContact.set(position, m);
                notifyDataChanged();
            }
        });


    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Static so other code can refresh the list; it does nothing while the adapter is null.
     */
    public static void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }





}
