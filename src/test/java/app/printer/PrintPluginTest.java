/*
 * Drives PrintPlugin end to end under Robolectric: each test sends a printByAndroid call on the
 * printerpay channel, lets background work and the main looper run, then checks the reply and the
 * bytes written to a temporary file whose path is set as the printer.out property. The pages
 * helper wraps tagged lines as one page, and assertOnePagePrinted reads the file back as init, one
 * raster image, feed, cut and the status command. Other cases cover a bad address, Bluetooth off,
 * unknown methods, and picking a paired or found device in the dialog.
 */
package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.bluetooth.PrinterConnector;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintPluginTest {
    /**
     * The reply a print that has started sends back.
     */
    static final String PRINTING = "جاري عملية الطباعة";
    private File out;
    private Activity activity;
    private PrintPlugin plugin;
    private BinaryMessenger messenger;

    @Before
    public void setUp() throws Exception {
        out = File.createTempFile("printer", ".bin");
        out.deleteOnExit();
        // The bytes read back by these checks come from the file this property names.
        System.setProperty("printer.out", out.getPath());
        // each test binds its own service, so the binder an earlier test kept is dropped
        PrinterConnector.printerBinder = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new PrintPlugin();
        messenger = PrintPluginExample.attach(plugin, activity);
    }

    private static ArrayList<ArrayList<String>> pages(String... lines) {
        return new ArrayList<>(Collections.singletonList(new ArrayList<>(Arrays.asList(lines))));
    }

    /** Checks that the printer got one page: ESC @, a GS v 0 raster of 48-byte rows, feed, cut, then GS a 31. */
    private void assertOnePagePrinted() throws Exception {
        byte[] sent = Files.readAllBytes(out.toPath());
        // ESC @, then GS v 0 with m 0 and 48 bytes a row, which is 384 dots across.
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 48, 0}, Arrays.copyOf(sent, 8));
        // The raster's row count is little-endian in bytes 8 and 9.
        int rows = (sent[8] & 0xFF) | (sent[9] & 0xFF) << 8;
        int end = 10 + 48 * rows;
        // After the raster come ESC d 3, GS V 66 1, which feeds and cuts partially, then GS a 31,
        // and nothing more.
        assertArrayEquals(new byte[]{0x1B, 0x64, 3, 0x1D, 0x56, 66, 1, 0x1D, 0x61, 31},
                Arrays.copyOfRange(sent, end, sent.length));
        boolean black = false;
        // At least one raster byte must be non-zero, so something was drawn.
        for (int i = 10; i < end; i++) {
            black |= sent[i] != 0;
        }
        assertTrue(black);
    }

    @Test
    public void printsPagesOnTheKnownPrinter() throws Exception {
        // A page that names a MAC address prints without showing the device picker.
        Object[] reply = PrintPluginExample.send(messenger, "printByAndroid",
                pages("/macAddress/AA:BB:CC:DD:EE:FF", "/header/Receipt", "/line/", "Coffee 2 x 15"));
        assertEquals(PRINTING, reply[0]);
        assertOnePagePrinted();
    }

    @Test
    public void anInvalidAddressAnswersTheConnectFailure() throws Exception {
        // printer is not a MAC address, so connecting fails, the reply carries the failure text
        // and nothing is written.
        Object[] reply = PrintPluginExample.send(messenger, "printByAndroid", pages("/macAddress/printer", "x"));
        assertEquals("حدثت مشكلة اثناء عملية الطباعة connectBtPort : onfailed", reply[0]);
        assertEquals(0, out.length());
    }

    @Test
    public void otherMethodsAreNotImplementedAndDetachingRemovesTheHandler() throws Exception {
        assertEquals(PrintPluginExample.NOT_IMPLEMENTED, PrintPluginExample.send(messenger, "scan", null)[0]);
        plugin.onDetachedFromEngine(() -> messenger);
        // Once detached, send returns false because no handler is left on printerpay.
        assertFalse(messenger.send("printerpay", new MethodCall("printByAndroid", pages("x")), null));
    }

    @Test
    public void printsThroughThePickedPairedDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on and one device is paired, but the page names no address, so a permission
        // request and the picker come first.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(device).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        Object[] reply = PrintPluginExample.send(messenger, "printByAndroid", pages("/header/Receipt", "Tea"));
        // No reply yet: the call waits for a device to be picked.
        assertNull(reply[0]);
        assertEquals(9003, shadowOf(activity).getLastRequestedPermission().requestCode);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView paired = dialog.findViewById(IntegerIds.pairedList);
        assertEquals("Printer\nAA:BB:CC:DD:EE:FF", paired.getItemAtPosition(0));
        // Pressing connect must reveal the found-devices container while the picker stays open.
        dialog.findViewById(IntegerIds.connect).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(IntegerIds.foundContainer).getVisibility());
        paired.performItemClick(paired.getChildAt(0), 0, 0);

        // Picking the paired device connects, prints and only then replies, with the dialog closed
        // by that time.
        assertEquals(PRINTING, PrintPluginExample.await(reply));
        assertFalse(dialog.isShowing());
        assertOnePagePrinted();
    }

    @Test
    public void printsThroughAFoundDeviceWhenNoneIsPaired() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Object[] reply = PrintPluginExample.send(messenger, "printByAndroid", pages("Tea"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView paired = dialog.findViewById(IntegerIds.pairedList);
        // With nothing paired, the paired list holds a single placeholder line.
        assertEquals("No can be matched to use bluetooth", paired.getItemAtPosition(0));
        BluetoothDevice device = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(device).setName("Printer");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // await drains the main looper so the found broadcast reaches the picker's receiver and
        // the found list fills before its first row is clicked.
        PrintPluginExample.await(reply);
        ListView found = dialog.findViewById(IntegerIds.foundList);
        found.performItemClick(found.getChildAt(0), 0, 0);

        assertEquals(PRINTING, PrintPluginExample.await(reply));
        assertOnePagePrinted();
        // the picker's receiver closed with it: a later find changes nothing
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("66:55:44:33:22:11")));
        // Idling delivers the later broadcast; the found list must still hold one device.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.getAdapter().getCount());
    }

    @Test
    public void eachPageDrawsAndMakesRoomForItsOwnTables() throws Exception {
        // Two tables on the first page and one on the second check that each page measures and
        // draws only its own tables.
        String first = "/tableBase64/[Item, Qty], [Coffee, 2]";
        String second = "/tableBase64/[Total], [15.00], [Paid]";
        ArrayList<ArrayList<String>> pages = new ArrayList<>(Arrays.asList(
                new ArrayList<>(Arrays.asList("/macAddress/AA:BB:CC:DD:EE:FF", first, second, "Tea")),
                new ArrayList<>(Arrays.asList(second, "Tea"))));
        assertEquals(PRINTING, PrintPluginExample.send(messenger, "printByAndroid", pages)[0]);
        byte[] sent = Files.readAllBytes(out.toPath());
        int firstHeight = tableHeight(first);
        int secondHeight = tableHeight(second);
        // the base 30, the page's own tables, a row step after each and the row for "Tea"
        int height = 30 + firstHeight + secondHeight + 3 * 32;
        assertEquals(height, (sent[8] & 0xFF) | (sent[9] & 0xFF) << 8);
        // Skips the first raster and the 7 bytes of ESC d 3 and GS V 66 1; the next page opens
        // with ESC @ and GS v 0 m xL xH, so its height sits at start + 8 and start + 9.
        int start = 10 + 48 * height + 7;
        // The second page's height: the base 30, its one table and two row steps.
        assertEquals(30 + secondHeight + 2 * 32, (sent[start + 8] & 0xFF) | (sent[start + 9] & 0xFF) << 8);
        // the first table is drawn, not the taller second one: the row step after it stays blank
        for (int i = 10 + 48 * (30 + firstHeight); i < 10 + 48 * (30 + firstHeight + 32); i++) {
            assertEquals(0, sent[i]);
        }
    }

    private static int tableHeight(String line) {
        // Renders the table the same way the page does, to learn its pixel height.
        return TableRenderer.render(ReceiptPrinter.parseTable(line.replace("/tableBase64/", ""))).getHeight();
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        Object[] reply = PrintPluginExample.send(messenger, "printByAndroid", pages("Tea"));
        // With the adapter left disabled, only a toast appears: no reply and no bytes.
        assertEquals("برجاء تشغيل البلوتوث", ShadowToast.getTextOfLatestToast());
        assertNull(reply[0]);
        assertEquals(0, out.length());
    }
}
