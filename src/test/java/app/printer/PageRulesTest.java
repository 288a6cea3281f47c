/*
 * Checks the sizing and image rules applied before bytes reach the printer: page height, text
 * wrapping, table parsing and rendering, logo scaling, binarizing and raster packing. Heights are
 * measured from a base of 30 with a row step of 32, and the bitmap helper builds small ARGB images
 * from listed pixels, filled row by row, so single pixels and bits can be checked.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import app.bluetooth.PrinterConnector;
import app.command.CommandEnums;
import app.command.PrinterCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PageRulesTest {

    private static Bitmap bitmap(int width, int height, int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Test
    public void measureHeightCountsRowsImagesAndRises() {
        ArrayList<String> page = new ArrayList<>(Arrays.asList("/macAddress/AA:BB:CC:DD:EE:FF", "/header/Shop",
                "/tableBase64/[a, b]", "/lineSolidBetween/", "/centerSpace/x", "one two three four five six seven eight"));
        // 1 header + the row after the table + 2 centerSpace + 2 wrapped rows, 16 pixels risen
        assertEquals(30 - 16 + 6 * 32, ReceiptPrinter.measureHeight(page, 30, 32));
        // a long header wraps to 2 rows; long small text wraps to 2 rows 20 pixels apart
        ArrayList<String> wrapped = new ArrayList<>(Arrays.asList("/header/Grand Opening Sale Receipt Of The Day",
                "/smallCenter/Thank you for shopping with us, please come again very soon"));
        // That is 146: the base 30, three full steps of 32 and the one 20-pixel step between the
        // small rows.
        assertEquals(30 + 3 * 32 + 20, ReceiptPrinter.measureHeight(wrapped, 30, 32));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only the logo's size matters here: BitmapScaler brings it to the height of 110 added
        // below.
        Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<String> rows = new ArrayList<>(Collections.nCopies(20, "/line/"));
        rows.add("/logoBase64/" + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // 20 rows or more take 2 pixels more each; the logo adds its scaled 110
        assertEquals(30 + 110 + 20 * 34, ReceiptPrinter.measureHeight(rows, 30, 32));
    }

    @Test
    public void wrapTextAndParseTable() {
        // No wrapped line may pass 7 characters, so ccc moves down; each bracketed group becomes a
        // row, its cells split on ", ".
        assertArrayEquals(new String[]{"aaa bbb", "ccc"}, ReceiptPrinter.wrapText("aaa bbb ccc", 7));
        assertArrayEquals(new String[][]{{"a", "b"}, {"c", "d"}}, ReceiptPrinter.parseTable("[a, b], [c, d]"));
    }

    @Test
    public void tableRendererIs380WideKeepsItsShapeAndSizesCellsByChunks() {
        Bitmap one = TableRenderer.render(new String[][]{{"a"}});
        assertEquals(380, one.getWidth());
        // OR-ing in full alpha compares the colour alone.
        assertEquals(Color.BLACK, one.getPixel(0, 0) | 0xFF000000);
        // twice the columns on the same 380 pixels: half the height
        assertEquals(one.getHeight() / 2.0, TableRenderer.render(new String[][]{{"a", "a"}}).getHeight(), 1);
        // a row is as tall as its longest cell, however many long cells it holds
        String chunk = "12345678901234567890";
        // three runs to 45 characters, past two 20-character chunks, while chunk fills just one,
        // so only the longer cell should count.
        String three = chunk + chunk + "12345";
        assertEquals(TableRenderer.render(new String[][]{{three, chunk}}).getHeight(),
                TableRenderer.render(new String[][]{{three, three}}).getHeight());
        // a column is as wide as its widest cell, whichever row comes first
        String wide = "WWWWWWWWWWWWWWWWWWWW";
        String narrow = "iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii";
        assertEquals(TableRenderer.render(new String[][]{{narrow}, {wide}}).getHeight(),
                TableRenderer.render(new String[][]{{wide}, {narrow}}).getHeight());
    }

    @Test
    public void scaleBitmapKeepsHeight110() {
        // A 200 by 400 image comes out 180 by 110 and a 400 by 200 one 360 by 110: the height is
        // 110 whatever the shape.
        Bitmap tall = BitmapScaler.scaleBitmap(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888), 360);
        Bitmap wide = BitmapScaler.scaleBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 360);
        assertEquals(Arrays.asList(180, 110, 360, 110),
                Arrays.asList(tall.getWidth(), tall.getHeight(), wide.getWidth(), wide.getHeight()));
    }

    @Test
    public void binarizeSplitsAtTheMeanRed() {
        PrinterConnector connector = new PrinterConnector(RuntimeEnvironment.getApplication());
        // The mean red of 0 and 200 is 100, so 0 turns black and 200 white; a lone pixel of 90
        // equals its own mean and turns white.
        Bitmap mixed = connector.binarize(bitmap(2, 1, Color.rgb(0, 0, 0), Color.rgb(200, 200, 200)));
        assertEquals(Arrays.asList(Color.BLACK, Color.WHITE), Arrays.asList(mixed.getPixel(0, 0), mixed.getPixel(1, 0)));
        assertEquals(Color.WHITE, connector.binarize(bitmap(1, 1, Color.rgb(90, 90, 90))).getPixel(0, 0));
    }

    @Test
    public void printBitmapPacksDarkPixelsLeftmostBitFirst() {
        int w = Color.WHITE;
        int k = Color.BLACK;
        // Ten pixels wide needs 2 bytes a row; only the first pixel of row 0 and the last pixel of
        // row 1 are black.
        Bitmap image = bitmap(10, 2, k, w, w, w, w, w, w, w, w, w, w, w, w, w, w, w, w, w, w, k);
        byte[] command = PrinterCommands.printBitmap(0, image, CommandEnums.Mode.Threshold, CommandEnums.Alignment.Left, 576);
        // Header GS v 0 with m 0, 2 bytes a row and 2 rows; x 0 sets 0x80 in row 0's first byte,
        // and x 9 falls in byte 1 at bit 0x80 >> 1, which is 0x40.
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, (byte) 0x80, 0, 0, 0x40}, command);
        // cut to the page width
        assertEquals(8 + 2, PrinterCommands.printBitmap(0, image, CommandEnums.Mode.Threshold, CommandEnums.Alignment.Left, 8).length);
    }
}
