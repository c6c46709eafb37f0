/*
 * Binds one contact row for a SimpleAdapter: the row background from a "1" flag, the avatar from a
 * URI string with a fallback icon, and the name and phone as text. Returning true tells
 * SimpleAdapter the view is handled, while false for any other view id lets the adapter apply its
 * default binding.
 */
package devapp.scalej.lists;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import devapp.scalej.R;

/**
 *
 * класс, используемый для обработки элементов адаптера
 */

public class AllContactList implements SimpleAdapter.ViewBinder {
    
    @Override
    public boolean setViewValue(View view, Object data,
                                String textRepresentation) {
        boolean bound = false;
        switch (view.getId()) {
            case R.id.item:
                // Only the exact string "1" gives the green background; any other value, including
                // "0", gets the grey one.
                if (data.equals("1")) {
                    
                    view.setBackgroundResource(R.drawable.selector_green_item_background);
                    
                } else {
                    
                    view.setBackgroundResource(R.drawable.selector_grey_item_background);
                }
                bound = true;
                break;
            
            case R.id.avatar:
                final ImageView im = (ImageView) view;
                
                // Any non-null value is treated as a URI string; only null goes straight to the
                // default icon.
                if (data != null) {
                    
                    Uri imgUri = Uri.parse((String) data);
                    im.setImageURI(imgUri);
                    
                    // Runs after the current UI message, once setImageURI has finished; if no
                    // drawable could be loaded from the URI, getDrawable is null and the default
                    // icon is set instead.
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
                System.out.println(data);
                TextView txt_name = (TextView) view;
                String txt_ns = (String) data;
                txt_name.setText(txt_ns);
                bound = true;
                break;
            // Name and phone values are cast to String, so the adapter data for these keys must be
            // Strings or the cast throws ClassCastException.
            case R.id.phone:
                TextView txt_phone = (TextView) view;
                String txt_ps = (String) data;
                txt_phone.setText(txt_ps);
                bound = true; // данные связаны с TextView и отработаны
                break;
        }
        return bound;
    }
}
