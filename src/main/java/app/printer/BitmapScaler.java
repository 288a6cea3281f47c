package app.printer;

import android.graphics.Bitmap;

/**
 * The output height is always 110. Landscape images keep the given width; others get that width
 * times the width/height ratio, e.g. 200x400 with width 360 gives ratio 0.5, so 180x110.
 */
public abstract class BitmapScaler {
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        if (!(ratio > 1.0f)) {
            width = (int) (width * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, 110, true);
    }
}
