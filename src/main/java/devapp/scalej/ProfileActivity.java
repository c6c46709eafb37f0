/*
 * Shows one contact's profile and a periodically refreshed table of call and SMS statistics for
 * it. onCreate looks up the phone data row named by the "id" extra to get the name, avatar and
 * number. It also wires a direct-call button and may open AlarmActivity. onResume then starts a
 * timer that, every 10 s, runs a fresh PhoneCallListener scan and rebuilds DataHelper.dataStat for
 * the chosen period; onPause and onStop cancel it. The static stats adapter is created on the
 * first refresh, and later refreshes only notify it.
 */
package devapp.scalej;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import devapp.scalej.dataHelper.DataHelper;
import devapp.scalej.dataHelper.PreferenceHelper;
import devapp.scalej.lists.StatList;

import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends ActionBarActivity {

    private static final int SWIPE_THRESHOLD = 100;

    /**
     * Extra key under which the contact's number is passed to AlarmActivity.
     */
    public static final String EXTRA_TEL = "extra_tel";

    private float _downX;
    private String contact_id;
    /**
     * Normalized number from the contact row; stays null when no row matches the id.
     */
    private String tel;
    public static SimpleAdapter adapter;
    private Timer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        final ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // The id names a phone data row (Data._ID), matched against that column below.
        contact_id = getIntent().getStringExtra("id");
        int sumCallSms = getIntent().getIntExtra("sum_call_sms", 0);
        // Defaults to -1 when the extra is missing, which later rules out the alarm.
        int status = getIntent().getIntExtra("status", -1);


        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        ContactsContract.Data._ID,
                        ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER
                },
                ContactsContract.Data._ID + "=?",
                new String[] { String.valueOf(contact_id) },
                null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            TextView tv  = (TextView) findViewById (R.id.full_name);
            tv.setText(cursor.getString(1));
            // Column 3 is the normalized number, per the projection above.
            tel = cursor.getString(3);
            String avatar = cursor.getString(2);
            final ImageView im = (ImageView) findViewById (R.id.big_avatar);
            if (avatar != null && !avatar.equals("")) {
                Uri imgUri = Uri.parse(avatar);
                im.setImageURI(imgUri);
                // Posted so the check runs after setImageURI has had its chance; if no drawable
                // resulted, the default big icon is shown.
                im.post(new Runnable() {
                    public void run() {
                        Drawable drawable = im.getDrawable();
                        if (drawable == null) {
                            im.setImageResource(R.drawable.icon_a_big);
                        }
                    }
                });
            }

            final View sendCall = findViewById (R.id.sendCall);
            sendCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // ACTION_CALL dials straight away instead of opening the dialer; it needs the
                    // call permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", tel, null));
                    startActivity(intent);
                }
            });


        }
        cursor.close();
        final ProfileActivity activity          =   this;
        ImageView add_settings = (ImageView) findViewById (R.id.button_settings);
        add_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, SettingsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave);
            }
        });

        // The alarm opens only when a status extra was given and calls plus SMS total zero. For
        // example, status 0 with sum 0 opens it, while sum 3 or a missing status does not.
        if (status > -1 && sumCallSms == 0 ) {
            Intent intent_alert = new Intent(this, AlarmActivity.class);
            intent_alert.putExtra(EXTRA_TEL, tel);
            startActivity(intent_alert);
        }

    }



    @Override
    protected void onStart() {
        super.onStart();
        // The database and preferences are made ready before onResume reads the period.
        DataHelper.getDb(this);
        PreferenceHelper.init(this);
        Log.i("ProfileActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        final int period;
        DataHelper.getDb(this);
        PreferenceHelper.init(this);
        // The period is read once per resume, so a changed setting takes effect the next time the
        // screen resumes.
        period = Integer.valueOf(PreferenceHelper.get(this, PreferenceHelper.PERIOD, PreferenceHelper.THREE_DAYS));
        // Any timer left from an earlier resume is stopped so only one refresh loop runs.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // create a new one
        mTimer = new Timer();
        TimerTask mMyTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The refresh touches views, so it is moved from the timer thread to the UI
                // thread.
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderContactList(period);
                    }
                });
            }
        };
        // refresh every 10 s, starting after 0.5 s
        mTimer.schedule( mMyTimerTask, 500, 10000 );
        Log.i("ProfileActivity", "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling again after onPause has no further effect; purge drops the cancelled task.
        mTimer.cancel();
        mTimer.purge();
        Log.i("ProfileActivity", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTimer.cancel();
        mTimer.purge();
        Log.i("ProfileActivity", "onPause");
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Same swipe rule as the contact list: ACTION_DOWN falls through with deltaX 0, and only a
        // lift more than 100 px to the right closes the screen.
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
        return true;
    }

    private void renderContactList(final int period) {
        // The scan runs on a worker thread and is not awaited, so events it stores may only appear
        // in the next refresh 10 s later.
        PhoneCallListener phoneCallListener  = new PhoneCallListener(this);
        phoneCallListener.execute();
        final ListView list = (ListView) findViewById(R.id.list_stat);

        // Rebuilds DataHelper.dataStat for this contact over the period.
        DataHelper.statDateProfile(contact_id, period, "phone");
        // If the list already has an adapter, only a redraw is needed; a new or recreated screen
        // has none and builds one over dataStat.
        if (list.getAdapter()!=null)
        {
            adapter.notifyDataSetChanged();
        }
        else {
            String[] from = {"date", "count_call", "count_sms", "status", "share"};
            adapter = new SimpleAdapter(this,
                    DataHelper.dataStat,
                    R.layout.item_stat_in_profile,
                    from, new int[]{
                    R.id.date,
                    R.id.count_call,
                    R.id.count_sms,
                    R.id.status,
                    R.id.share
            });
            // StatList receives the contact's number for use when binding rows.
            adapter.setViewBinder(new StatList(getApplicationContext(), tel));
            list.setAdapter(adapter);
        }
    }

    /**
     * Does nothing while no adapter has been built.
     */
    public static void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
