/*
 * Turns pages of tagged text lines into receipt bitmaps and sends them to a Bluetooth printer
 * through PrinterConnector. loadMacAddress either connects to the address found on the first page
 * or starts a scan, and printing starts only when the connector calls onConnecting. For each page,
 * printLines renders the page's tables, sizes a bitmap from measureHeight, draws each line at a
 * running vertical offset, then binarizes and prints the bitmap. measureHeight counts rows and
 * pixels from the same tags and step sizes that drawing uses.
 */
package app.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import app.bluetooth.ConnectionCallback;
import app.bluetooth.PrinterConnector;
import app.bluetooth.ReceiptCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReceiptPrinter  implements PrinterConnector.PrinterCallback{
    private final PrinterConnector printer ;
    /**
     * List of pages, each an ArrayList of strings. A tag inside a string, such as /header/,
     * selects how that line is drawn. The list is held from construction until onConnecting prints
     * it.
     */
    private ArrayList lines;
    private final Activity activity;
    /**
     * Stays empty when the first page has no /macAddress/ line; that case selects scanning instead
     * of a direct connection.
     */
    String macAddress = "";
    ConnectionCallback callback ;

    /**
     * Registers this object as the connector's callback at once, so later connection events reach
     * onError, onSuccess and onConnecting.
     */
    public ReceiptPrinter(Activity activity, ArrayList list, ConnectionCallback callback) {
        this.activity = activity;
        this.lines = list;
        this.callback = callback;
        printer = new PrinterConnector(activity);
        printer.setCallback(this);
    }
    /**
     * Base plus one step per row; for example 30 + 10 * 32 = 350.
     */
    public static int calculateHeight(int baseHeight , int lineHeight, int itemsCount) {
        Log.d("itemsCount : "+itemsCount, "+++++calculateHeight+++++: "+(baseHeight + (itemsCount * lineHeight)) );
        return  baseHeight + (itemsCount * lineHeight);
    }
    /**
     * Expects bracketed rows joined by "], [". For example "[a, b], [c, d]" loses its first and
     * last characters to become "a, b], [c, d", splits into rows "a, b" and "c, d", and then into
     * cells. Cells split only on a comma followed by one space. Input shorter than two characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String[][] parseTable(String input) {
        // Remove the outer brackets and split by "], ["
        String[] rows = input.substring(1, input.length() - 1).split("\\], \\[");
        String[][] table = new String[rows.length][];

        for (int i = 0; i < rows.length; i++) {
            table[i] = rows[i].split(", ");
        }
        return table;
    }
    private void printBitmap(Bitmap bitmap){
        printer.printBitmap(bitmap);
    }
    /**
     * Estimates a page's pixel height by counting text rows and adding image, wrap and rise
     * offsets. Tags are tested with contains in this order, so a line holding two tags is counted
     * by the first branch that matches.
     */
    public static int measureHeight(ArrayList list, int baseHeight, int lineHeight) {
        int rowCount = 0;
        int imagesHeight = 0;
        int rises = 0;
        for (String line : (ArrayList<String>) list) {
            if (line.toString().contains("/header/")) {
                // Wrapped at 30 characters when longer, as drawn.
                String headerText = line.toString().replace("/header/", "");
                // For example, a header that wraps into 2 rows of at most 30 characters counts 2.
                rowCount += headerText.length() > 30 ? wrapText(headerText, 30).length : 1;
                Log.d("header : ", "header : " + (rowCount));
            } else if (line.toString().contains("/line/")) {
                rowCount++;
                Log.d("line : ", "line : " + (rowCount));
            } else if (line.toString().contains("/center/")) {
                String centerText = line.toString().replace("/center/", "");
                if (centerText.length() > 30) {
                    String[] centerTextSplit = wrapText(centerText, 30);
                    for (String splitPart : centerTextSplit) {
                        rowCount++;
                    }
                    Log.d("center : ", "center : " + (rowCount));
                } else {
                    rowCount++;
                }
            } else if (line.toString().contains("/logoBase64/")) {
                String logoBase64 = line.toString().replace("/logoBase64/", "");
                byte[] decodedBytes = Base64.decode(logoBase64, Base64.DEFAULT);
                Bitmap logoBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                Bitmap bitmap = BitmapScaler.scaleBitmap(logoBitmap, 360);
                // bitmap lines height
                imagesHeight += bitmap.getHeight();
                Log.d("logoBase64 : ", "logoBase64 : " + (rowCount));
            } else if (line.toString().contains("/customBase64/")) {
                String customBase64 = line.toString().replace("/customBase64/", "");
                byte[] decodedBytes = Base64.decode(customBase64, Base64.DEFAULT);
                Bitmap customBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                Bitmap bitmap = BitmapScaler.scaleBitmap(customBitmap, 280);
                // bitmap lines height
                imagesHeight += bitmap.getHeight();
                Log.d("customBase64 : ", "customBase64 : " + (rowCount));
            } else if (line.toString().contains("/centerSpace/")) {
                // Two rows for each text row, because drawing adds an extra 32-pixel gap before
                // this text.
                String centerSpaceText = line.toString().replace("/centerSpace/", "");
                if (centerSpaceText.length() > 30) {
                    String[] centerSpaceTextSplit = wrapText(centerSpaceText, 30);
                    for (String splitPart : centerSpaceTextSplit) {
                        rowCount++;
                        rowCount++;
                    }
                } else {
                    rowCount++;
                    rowCount++;
                }
            } else if (line.toString().contains("/chargeCard/")) {
                rowCount++;
            }else if (line.toString().contains("/smallText/")) {
                rowCount++;
            }else if (line.toString().contains("/smallCenter/")) {
                rowCount++;
                String smallCenterText = line.toString().replace("/smallCenter/", "");
                if (smallCenterText.length() > 50) {
                    // Each wrapped row after the first is drawn 20 pixels lower.
                    imagesHeight += (wrapText(smallCenterText, 50).length - 1) * 20;
                }
            }else if (line.toString().contains("/bigText/")) {
                rowCount++;
            }else if (line.toString().contains("/tableView/")) {
                rowCount++;
            }else if (line.toString().contains("/tableViewCenter/")) {
                rowCount++;
            }else if (line.toString().contains("/lineSolid/")) {
                rowCount++;
            }else if (line.toString().contains("/lineSolidBetween/")) {
                // Drawing moves back 48 and then forward by the shared 32-pixel step, a net rise
                // of 16. So this tag removes 16 pixels instead of adding a row.
                int lineSolidBetweenRise = 16;
                rises = rises + lineSolidBetweenRise;
            }else if (line.toString().contains("/base64Qr/")) {
                // Reserves 7 rows, 224 pixels at the 32-pixel step.
                rowCount += 7;
            }else if (line.toString().contains("/macAddress/")) {
                // Address lines are never drawn, so they take no space; continue also skips the
                // log below.
                continue;
            }else if (line.toString().contains("/logoBase64/")) {
                continue;
            }else if (line.toString().contains("/customBase64/")) {
                continue;
            }else if (line.toString().contains("/tableBase64/")) {
                // The caller adds the rendered table's height; this is the row step drawn after it.
                rowCount++;
            }
            else {
                // A /description/ line is drawn without its tag.
                String descriptionText = line.toString().replace("/description/", "");
                if (descriptionText.length() > 30) {
                    String[] descriptionTextSplit = wrapText(descriptionText, 30);
                    for (String splitPart : descriptionTextSplit) {
                        rowCount++;
                    }

                } else {
                    rowCount++;
                }
            }
            Log.d("imageSpace : ", "imageSpace : " + (imagesHeight));
        }

        // At 20 rows or more every row counts 2 pixels more, for example 34 instead of 32, which
        // adds 40 pixels for 20 rows.
        if(rowCount >=20){
            lineHeight = lineHeight + 2;
        }
        // Example: base 30, one logo (110), one /lineSolidBetween/ (16) and 20 rows at 34 give 30
        // - 16 + 110 + 680 = 804.
        return calculateHeight(baseHeight - rises + imagesHeight, lineHeight, rowCount);
    }
    /**
     * Greedy word wrap: words join with single spaces until the next word would exceed the limit.
     * A word longer than the limit gets a row to itself and is not broken. For example "aaa bbb
     * ccc" with limit 7 gives "aaa bbb" and "ccc".
     */
    public static String[] wrapText(String text, int maxCharsPerLine) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split("\\s+"); // Split text into words
        StringBuilder line = new StringBuilder();
        int lineLength = 0;

        for (String word : words) {
            if (lineLength > 0 && lineLength + word.length() > maxCharsPerLine) {
                lines.add(line.toString());
                line = new StringBuilder(word);
                lineLength = word.length();
            } else {
                if (lineLength > 0) {
                    line.append(" ");
                    lineLength++;
                }
                line.append(word);
                lineLength += word.length();
            }
        }

        // Empty text splits into one empty word that adds nothing, so the result is an empty
        // array.
        if (line.length() > 0) {
            lines.add(line.toString());
        }

        return lines.toArray(new String[0]);
    }
    @Override
    public void onError(String string) {
        callback.onError(string);
    }
    @Override
    public void onSuccess() {
        callback.onDone();
    }
    /**
     * Printing starts here, so the pages given to the constructor are what gets printed once the
     * connector reports it is connecting.
     */
    @Override
    public void onConnecting() {
        printLines(lines);
    }
    public void printLines(ArrayList lines) {
        for (int i=0;i<lines.size();i++){
            // Both table totals restart for each page, since every page becomes its own bitmap.
            int tablesHeight = 0;
            int tableHeight = 0;
            // The page's height includes the height of each of its own tables, and each
            // /tableBase64/ line draws the next of them, in order.
            ArrayList<Bitmap> tableBitmaps = new ArrayList<>();
            ArrayList pageLines = (ArrayList) lines.get(i);
            for (String item : (ArrayList<String>) pageLines) {
                // Tables are rendered in a first pass because their heights are needed before the
                // page bitmap can be created.
                if (item.toString().contains("/tableBase64/")) {
                    String tableString = item.toString().replace("/tableBase64/", "");
                    // Parse the String into a 2D array
                    String[][] table = parseTable(tableString);
                    System.out.println(Arrays.deepToString(table));
                    Bitmap tableBitmap = TableRenderer.render(table);
                    tableBitmaps.add(tableBitmap);

                    tableHeight = tableBitmap.getHeight();
                    tablesHeight += tableHeight;
                }
            }
            // Base 30 matches the starting offset below and 32 matches the shared row step.
            // measureHeight counts one row per table, and the table pixel heights are added here.
            int pageHeight = tablesHeight + measureHeight(pageLines,30, 32);
            int width = 0 ;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;

            // paper width of 58 mm converted to pixels
            float paperWidthInPixels = displayMetrics.densityDpi * 58.0f / 25.4f;

            Log.d("width","width: "+width );
            Log.d("paperWidthInPixels","paperWidthInPixels: "+ paperWidthInPixels);
            Log.d("densityDpi","densityDpi: "+ paperWidthInPixels);

            Log.d("bitmapWidth","bitmapWidth: "+ paperWidthInPixels);
            // The width is fixed at 380 pixels and does not depend on the display metrics read
            // above.
            Bitmap bitmap = Bitmap.createBitmap(380, pageHeight, Bitmap.Config.ARGB_4444); // حافظه کمتر ولي مقدار کيفيت رنگ کمتر ميشود
            Canvas canvas = new Canvas(bitmap);

            ReceiptCanvas receiptCanvas = new ReceiptCanvas(canvas,activity);

            // The background is painted before any line so later drawing lands on top of it.
            receiptCanvas.drawBackground(bitmap);

            // Text and Line drawing
            int startPoint = 30;

            Iterator<String> it=pageLines.iterator();
            while (it.hasNext()) {
                String lineText=it.next();

                // Reset for every line, because several branches below change the text size.
                receiptCanvas.setTextSize(26);

                // Both image branches continue past the shared 32-pixel step, so an image advances
                // the offset by its height alone, 110.
                if (lineText.toString().contains("/logoBase64/")) {
                    String logoBase64 = lineText.toString().replace("/logoBase64/", "");
                    byte[] decodedBytes = Base64.decode(logoBase64, Base64.DEFAULT);
                    Bitmap logoBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    Bitmap bitmapLogo = BitmapScaler.scaleBitmap(logoBitmap, 360);

                    startPoint += bitmapLogo.getHeight();
                    receiptCanvas.drawImage(bitmapLogo, 0);
                    continue;
                }
                if (lineText.toString().contains("/customBase64/")) {
                    String customBase64 = lineText.toString().replace("/customBase64/", "");
                    byte[] decodedBytes = Base64.decode(customBase64, Base64.DEFAULT);
                    Bitmap customBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    Bitmap bitmapCustom = BitmapScaler.scaleBitmap(customBitmap, 280);
                    // The grayscaled copy is drawn, while the offset uses the scaled bitmap's
                    // height; grayscale is expected to keep the size.
                    Bitmap grayBitmap = printer.grayscale(bitmapCustom);

                    startPoint += bitmapCustom.getHeight();
                    receiptCanvas.drawImage(grayBitmap, 0);
                    continue;
                }
                if (lineText.toString().contains("/tableBase64/")) {
                    // Tables are taken in the order the first pass rendered them. Both passes test
                    // the same tag, so each /tableBase64/ line gets its own bitmap.
                    Bitmap tableBitmap = tableBitmaps.remove(0);
                    tableHeight = tableBitmap.getHeight();
                    receiptCanvas.drawTable(tableBitmap,startPoint);
                    startPoint += tableHeight;
                } else if (lineText.toString().contains("/header/")) {
                    String startHeaderText = lineText.toString();
                    receiptCanvas.setTextSize(32);
                    startHeaderText = startHeaderText.replace("/header/", "");
                    // Each wrapped row advances 32. The final -32 cancels the shared step, so 3
                    // rows move the offset 96 in total.
                    if(startHeaderText.length() > 30){
                        String[] startHeaderTextSplit = wrapText(startHeaderText, 30);
                        for (String splitPart : startHeaderTextSplit) {
                            receiptCanvas.drawCenteredText(splitPart, startPoint);
                            startPoint += 32;
                        }
                        startPoint -= 32;
                    }else {
                        receiptCanvas.drawCenteredText(startHeaderText, startPoint);
                    }


                } else if (lineText.toString().contains("/line/")) {
                    String linePrint = lineText.toString();
                    receiptCanvas.setTextSize(26);
                    // The tag is replaced by a dashed rule, and any other text on the line stays
                    // around it.
                    linePrint = linePrint.replace("/line/", "- - - - - - - - - - - - - - - - - - - - - - - - - - - -");
                    receiptCanvas.drawCenteredText(linePrint,startPoint);
                } else if (lineText.toString().contains("/lineSolid/")) {
                    receiptCanvas.drawSolidLine(startPoint);
                } else if (lineText.toString().contains("/lineSolidBetween/")) {
                    // Combined with the shared +32 this is a net rise of 16, matching the 16 that
                    // measureHeight subtracts.
                    startPoint -= 48;
                } else if (lineText.toString().contains("/macAddress/")) {
                    // Skips the shared step so address lines take no vertical space.
                    continue;
                } else if (lineText.toString().contains("/chargeCard/")) {
                    String chargeCardText = lineText.toString();
                    receiptCanvas.setTextSize(34);
                    chargeCardText = chargeCardText.replace("/chargeCard/", "");
                    receiptCanvas.drawCenteredText(chargeCardText,startPoint);
                } else if (lineText.toString().contains("/smallText/")) {
                    String smallTextPrint = lineText.toString();
                    receiptCanvas.setTextSize(22);
                    smallTextPrint = smallTextPrint.replace("/smallText/", "");
                    receiptCanvas.drawText(smallTextPrint,startPoint);
                } else if (lineText.toString().contains("/bigText/")) {
                    String bigTextPrint = lineText.toString();
                    receiptCanvas.setTextSize(30);

                    bigTextPrint = bigTextPrint.replace("/bigText/", "");
                    receiptCanvas.drawText(bigTextPrint,startPoint);
                } else if (lineText.toString().contains("/smallCenter/")) {
                    String smallCenterText = lineText.toString();
                    receiptCanvas.setTextSize(18);
                    smallCenterText = smallCenterText.replace("/smallCenter/", "");
                    if(smallCenterText.length() > 50){
                        String[] centerTextSplit = wrapText(smallCenterText, 50);
                        for (String splitPart : centerTextSplit) {
                            receiptCanvas.drawCenteredText(splitPart, startPoint);
                            // Small rows are spaced 20 apart. With the final -20 and the shared
                            // +32, 3 rows move the offset 40 + 32 = 72.
                            startPoint += 20;
                        }
                        startPoint -= 20;
                    }else {
                        receiptCanvas.drawCenteredText(smallCenterText, startPoint);
                    }
                } else if (lineText.toString().contains("/center/")) {
                    String centerText = lineText.toString();
                    receiptCanvas.setTextSize(28);
                    centerText = centerText.replace("/center/", "");
                    if(centerText.length() > 30){
                        String[] centerTextSplit = wrapText(centerText, 30);
                        for (String splitPart : centerTextSplit) {
                            receiptCanvas.drawCenteredText(splitPart, startPoint);
                            startPoint += 32;
                        }
                        startPoint -= 32;
                    }else {
                        receiptCanvas.drawCenteredText(centerText, startPoint);
                    }
                } else if (lineText.toString().contains("/centerSpace/")) {
                    String centerSpaceText = lineText.toString();
                    receiptCanvas.setTextSize(26);
                    centerSpaceText = centerSpaceText.replace("/centerSpace/", "");
                    // Extra gap before the text, so a single-row /centerSpace/ line moves the
                    // offset 64 in total.
                    startPoint += 32;
                    if(centerSpaceText.length() > 30){
                        String[] centerSpaceTextSplit = wrapText(centerSpaceText, 30);
                        for (String splitPart : centerSpaceTextSplit) {
                            receiptCanvas.drawCenteredText(splitPart, startPoint);
                            startPoint += 32;
                        }
                        startPoint -= 32;
                    }else {
                        receiptCanvas.drawCenteredText(centerSpaceText, startPoint);
                    }
                } else if (lineText.toString().contains("/description/")) {
                    String descriptionText = lineText.toString();
                    descriptionText = descriptionText.replace("/description/", "");
                    if(descriptionText.length() > 30){
                        String[] descriptionTextSplit = wrapText(descriptionText, 30);
                        for (String splitPart : descriptionTextSplit) {
                            receiptCanvas.drawBodyText(splitPart, startPoint);
                            startPoint += 32;
                        }
                        startPoint -= 32;
                    }else {
                        receiptCanvas.drawBodyText(descriptionText, startPoint);
                    }
                } else if (lineText.toString().contains("/tableView/")) {
                    String tableViewText = lineText.toString();
                    tableViewText = tableViewText.replace("/tableView/", "");
                    receiptCanvas.drawTableRow(tableViewText,startPoint, 20);
                } else if (lineText.toString().contains("/tableViewCenter/")) {
                    String tableViewText = lineText.toString();
                    tableViewText = tableViewText.replace("/tableViewCenter/", "");
                    receiptCanvas.drawTableRowCentered(tableViewText,startPoint, 20);
                } else {
                    String bodyText = lineText.toString();
                    if (bodyText.length() > 30) {
                        String[] bodyTextSplit = wrapText(bodyText, 30);
                        for (String splitPart : bodyTextSplit) {
                            receiptCanvas.drawBodyText(splitPart, startPoint);
                            startPoint += 32;
                        }
                        startPoint -= 32;
                    } else {
                        receiptCanvas.drawBodyText(bodyText, startPoint);
                    }
                }
                startPoint += 32;
            }

            // The page is binarized before printing, and one bitmap is sent per page in page
            // order.
            Bitmap imageBitmap = printer.binarize(bitmap);
            printBitmap(imageBitmap);
        }


    }
    /**
     * Only the first page is searched; a later address line overwrites an earlier one. The page
     * list must not be empty, or get(0) throws.
     */
    void loadMacAddress(){
            for (String line : (ArrayList<String>)lines.get(0)) {
                if (line.toString().contains("/macAddress/")) {
                    macAddress = line.toString().replace("/macAddress/", "");
                }
            }
        if (macAddress.isEmpty()) {
            printer.enableBluetoothAndScan();
        } else {
            printer.connect(macAddress);
        }
    }

}
