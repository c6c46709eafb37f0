/*
 * A TextView that loads its font from the app's assets and paints its text with a vertical
 * gradient matching the view's height. The gradient is rebuilt on every size change until
 * setTextColor switches it off for good.
 */
package devapp.scalej.help;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the PFDinMedium font with blue gradient text. A colour set with setTextColor
 * replaces the gradient.
 */
public class PFdinMediumFontGradientBlue extends TextView {

    /**
     * Once setTextColor has cleared this, onSizeChanged no longer puts a gradient back.
     */
    private boolean gradient = true;

    public PFdinMediumFontGradientBlue(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PFDinMedium.ttf"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs from y=0 to the new height h, so it is rebuilt whenever the height
        // changes; CLAMP keeps the end colours past both ends.
        if (gradient) {
            getPaint().setShader(new LinearGradient(0, 0, 0, h, 0xFF4FC3F7, 0xFF0D47A1, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void setTextColor(int color) {
        gradient = false;
        // The shader has to be removed, or it would still paint the text over the new colour.
        getPaint().setShader(null);
        super.setTextColor(color);
    }
}
