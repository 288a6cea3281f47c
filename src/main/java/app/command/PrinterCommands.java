package app.command;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * ESC/POS commands, each as the bytes to send.
 */
public abstract class PrinterCommands {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /**
     * ESC @: clears the buffer and resets the printer's settings.
     */
    public static byte[] initializePrinter() {
        return new byte[]{ESC, '@'};
    }

    /**
     * ESC d n: prints the buffer and feeds n lines.
     */
    public static byte[] feedLines(int n) {
        return new byte[]{ESC, 'd', (byte) n};
    }

    /**
     * GS V m n: with m = 66, feeds n lines and then cuts partially.
     */
    public static byte[] cutPaper(int m, int n) {
        return new byte[]{GS, 'V', (byte) m, (byte) n};
    }

    /**
     * GS a n: sets which statuses the printer sends back by itself.
     */
    public static byte[] byteCommand(int n) {
        return new byte[]{GS, 'a', (byte) n};
    }

    /**
     * GS v 0 m xL xH yL yH, then the raster: one bit a dot, most significant bit leftmost, 1 for
     * black. The image starts at the left edge and is cut to pageWidth dots.
     */
    public static byte[] printBitmap(int m, Bitmap bitmap, CommandEnums.Mode mode,
                                     CommandEnums.Alignment alignment, int pageWidth) {
        int width = Math.min(bitmap.getWidth(), pageWidth);
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] command = new byte[8 + rowBytes * height];
        command[0] = GS;
        command[1] = 'v';
        command[2] = '0';
        command[3] = (byte) m;
        command[4] = (byte) rowBytes;
        command[5] = (byte) (rowBytes >> 8);
        command[6] = (byte) height;
        command[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                if (gray < 128) {
                    command[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return command;
    }
}
