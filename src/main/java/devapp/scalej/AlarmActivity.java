/*
 * Shows a full-screen countdown that the user can stop only by solving an arithmetic image
 * captcha. A timer fires once per second on its own thread and posts each tick to the UI thread.
 * Each tick counts down from 20, flashes the background between two drawables and turns the number
 * red for the last ten. A correct answer cancels the timer and closes the screen; reaching zero
 * forwards the launching intent, extras and all, to RemoveActivity. Back presses and touches
 * outside the window do not dismiss the screen.
 */
package devapp.scalej;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import devapp.scalej.captcha.Captcha;
import devapp.scalej.captcha.MathCaptcha;
import devapp.scalej.help.PFdinMediumFontGradientBlue;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmActivity extends ActionBarActivity {



    private Captcha captcha;
    /**
     * Next number to display; each tick shows it and then decrements it, so the ticks show 20 down
     * to 1.
     */
    private int seconds = 20;
    /**
     * Flips on every tick; false selects the normal background and true the red one, giving a
     * one-second flash.
     */
    private boolean sign = false;

    private String contact_id;
    private String tel;

    public static SimpleAdapter adapter;
    private Timer mTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        this.setFinishOnTouchOutside(false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        if (mTimer != null) {
            mTimer.cancel();
        }

        ImageView im = (ImageView) findViewById(R.id.captcha);
        Button btn = (Button) findViewById(R.id.btnOk);
        final EditText ans = (EditText) findViewById(R.id.answerText);
        captcha = new MathCaptcha(300,  100, MathCaptcha.MathOptions.PLUS_MINUS_MULTIPLY);
        im.setImageBitmap(captcha.image);
        // разворачиваем на весь imageview
        im.setLayoutParams(new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Plain string equality with the captcha's answer, so surrounding spaces or
                // leading zeros in the typed text count as wrong.
                if (ans.getText().toString().equals(captcha.answer)) {
                    // The timer is stopped before finishing so no further tick fires.
                    mTimer.cancel();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.wrong, Toast.LENGTH_LONG).show();
                }
            }
        });


        final PFdinMediumFontGradientBlue view   = (PFdinMediumFontGradientBlue) findViewById (R.id.countSeconds);
        final View alarm   = findViewById (R.id.alarm);
        mTimer = new Timer();
        TimerTask mMyTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the timer's thread; views and the seconds and sign fields
                // are touched only through the UI thread.
                AlarmActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the current value, then decrements it: the first tick shows 20 and
                        // leaves 19.
                        view.setText(String.valueOf(seconds--));
                        if (sign == true) {
                            alarm.setBackgroundResource(R.drawable.red_background);
                        } else {
                            alarm.setBackgroundResource(R.drawable.top_background);
                        }
                        // After the tick that shows 10, seconds is 9, so the text is red from 10
                        // downward.
                        if (seconds == 9) {
                            view.setTextColor(Color.parseColor("#ff0000"));
                        }
                        sign = !sign;
                        // The tick showing 1 leaves seconds at 0, about 20 s after start; the
                        // intent that opened this screen, with its extras, is then redirected to
                        // RemoveActivity.
                        if (seconds == 0) {
                            mTimer.cancel();
                            Intent intent = getIntent();
                            intent.setClass(getApplicationContext(), RemoveActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        };

        // The first tick runs at once, then one every 1000 ms.
        mTimer.schedule(mMyTimerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed or recreated screen must not count on and remove the contact.
        mTimer.cancel();
    }



    /*
     * We have to overwrite this method. Otherwise, the end user could
     * 'escape' the alert dialog window by pressing the BACK button...
     */
    @Override
    public void onBackPressed() {}
}
