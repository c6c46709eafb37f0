/*
 * Shows no screen: onCreate deletes every tracked contact whose stored number equals the intent's
 * number, shows a toast, returns to the main list and finishes. The id and number arrays are
 * paired by index.
 */
package devapp.scalej;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import devapp.scalej.dataHelper.DataHelper;

/**
 * Opened when the alarm's countdown runs out: stops tracking the contact with the intent's number.
 */
public class RemoveActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened first because the static DataHelper calls below read from it.
        DataHelper.getDb(this);
        String tel = getIntent().getStringExtra(ProfileActivity.EXTRA_TEL);
        // Both arrays follow the order of the sj table.
        String[] ids = DataHelper.getSelectContacts();
        String[] numbers = DataHelper.getDataSelectPhoneNumbers();
        for (int i = 0; i < numbers.length; i++) {
            // Rows with no stored number are skipped; if the same number is tracked under several
            // ids, each of them is deleted. A null extra matches no row.
            if (numbers[i] != null && numbers[i].equals(tel)) {
                DataHelper.deleteContact(ids[i]);
            }
        }
        Toast.makeText(getApplicationContext(), R.string.contact_removed, Toast.LENGTH_LONG).show();
        // Back to the main list, closing the removed contact's profile that lies below.
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Finished right away, as this activity only does its work in onCreate.
        finish();
    }
}
