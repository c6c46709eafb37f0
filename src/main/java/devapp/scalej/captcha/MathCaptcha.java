/*
 * Builds the whole puzzle in the constructor: two random numbers, a random operator, the answer as
 * text, and the question drawn in black on a white bitmap of the given size.
 */
package devapp.scalej.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * A sum, difference or product of two random numbers, drawn as text.
 */
public class MathCaptcha extends Captcha {

    public enum MathOptions {
        PLUS_MINUS_MULTIPLY
    }

    public MathCaptcha(int width, int height, MathOptions options) {
        this.width = width;
        this.height = height;
        Random random = new Random();
        // nextInt(10) gives 0 to 9, so a and b both range from 1 to 10.
        int a = random.nextInt(10) + 1;
        int b = random.nextInt(10) + 1;
        String sign;
        switch (random.nextInt(3)) {
            case 0:
                sign = "+";
                answer = String.valueOf(a + b);
                break;
            case 1:
                sign = "−";
                // The answer can be negative and ranges from -9 to 9; for example a=3 and b=7 give
                // "-4".
                answer = String.valueOf(a - b);
                break;
            default:
                sign = "×";
                // Products range from 1 to 100.
                answer = String.valueOf(a * b);
                break;
        }
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The text is half the bitmap height and sits centred with its baseline two-thirds down;
        // for 300×120 that is 60-pixel text at x=150, y=80.
        paint.setTextSize(height / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(a + " " + sign + " " + b + " = ?", width / 2, height * 2 / 3, paint);
    }
}
