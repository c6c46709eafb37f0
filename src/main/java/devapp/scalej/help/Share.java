/*
 * Builds a plain-text ACTION_SEND intent and opens the system chooser with the same title, so the
 * user picks which app sends it.
 */
package devapp.scalej.help;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a period's text through the apps that take plain text.
 */
public class Share {

    public static void share(String tel, String title, String message, String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The link goes on its own line after the message; for example, message "a" and url "b"
        // give "a\nb".
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
        // SMS apps read the recipient from "address".
        intent.putExtra("address", tel);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
