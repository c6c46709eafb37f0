/*
 * Holds a generated puzzle image, the answer text expected for it and the image size in pixels;
 * MathCaptcha fills all four in its constructor.
 */
package devapp.scalej.captcha;

import android.graphics.Bitmap;

/**
 * A picture of a problem and the answer that solves it.
 */
public abstract class Captcha {

    public Bitmap image;
    public String answer;
    public int width;
    public int height;
}
