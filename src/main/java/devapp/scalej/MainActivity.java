/*
 * Shows the tracked contacts in a list bound to the shared DataHelper.dataSelectContact rows, and
 * sends taps to the profile, contact-picking and settings screens. onCreate opens the database and
 * preferences, stores a first last-check time, may delete old history, and wires the adapter to
 * the list. onResume then reloads the rows, refreshes the adapter and starts MyService. The static
 * adapter lets notifyDataChanged run from elsewhere, and the method does nothing until onCreate
 * has run once.
 */
package devapp.scalej;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;
import devapp.scalej.lists.ContactList;

import java.util.Map;

/**
 * The app's start: the tracked contacts with their status. Starts the background scan.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Static so that notifyDataChanged can reach it without an activity reference; it holds the
     * adapter of the most recently created MainActivity.
     */
    public static SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Both helpers are set up before any DataHelper or PreferenceHelper call below reads from
        // them.
        DataHelper.getDb(this);
        PreferenceHelper.init(this);
        // The first scan starts from here when no call or SMS is stored yet.
        if (!PreferenceHelper.contains(this, PreferenceHelper.LAST_CHECK_DATE)) {
            // The time is stored as a string of seconds and written only when the key is missing,
            // so later launches keep the earlier value.
            PreferenceHelper.save(this, PreferenceHelper.LAST_CHECK_DATE, String.valueOf(SettingsActivity.getTimeSecNow()));
        }
        if (PreferenceHelper.getBoolean(this, PreferenceHelper.AUTO_REMOVE_HISTORY)) {
            // Runs on every launch while the option is on, removing history older than the last
            // chosen period converted to seconds.
            SettingsActivity.deleteHistory(this, SettingsActivity.getPeriodSec(PreferenceHelper.getInt(this, PreferenceHelper.LAST_PERIOD)));
        }

        final MainActivity activity = this;
        // The list is filled in onResume.
        String[] from = {"avatar", "name", "status", "status", "id"};
        adapter = new SimpleAdapter(this,
                DataHelper.dataSelectContact,
                R.layout.item_contact_list,
                from, new int[]{R.id.avatar, R.id.name, R.id.status, R.id.graph, R.id.del_button});
        adapter.setViewBinder(new ContactList(this));
        ListView list = (ListView) findViewById(R.id.list_select_contact);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so this is the tapped row.
                Map<String, Object> m = DataHelper.dataSelectContact.get(position);
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("id", (String) m.get(DataHelper.ATTRIBUTE_CONTACT_ID));
                // The int casts need every row to hold Integer values under the total-count and
                // status keys.
                intent.putExtra(DataHelper.EXTRA_SUM_CALL_SMS, (int) m.get(DataHelper.ATTRIBUTE_COUNT_TOTAL));
                intent.putExtra("status", (int) m.get(DataHelper.ATTRIBUTE_STATUS));
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ContactListActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingsActivity.class));
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows change after contact picking and after scans.
        DataHelper.getSelectedContacts(this);
        notifyDataChanged();
        // Runs on every resume; when MyService is already running, Android delivers a new
        // onStartCommand to it instead of making a second instance.
        startService(new Intent(this, MyService.class));
    }

    public static void notifyDataChanged() {
        // Null until the first onCreate, for example when a scan finishes before the list exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
