package app.printer;

import android.graphics.Bitmap;

/**
 * The output height is always 110. Landscape images keep width i; others get i times the
 * width/height ratio, e.g. 200x400 with i=360 gives ratio 0.5, so 180x110.
 */
public abstract class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int i) {
        float width = (float) bitmap.getWidth() / bitmap.getHeight();
        if (!(width > 1.0f)) {
            i = (int) (i * width);
        }
        return Bitmap.createScaledBitmap(bitmap, i, 110, true);
    }
}
