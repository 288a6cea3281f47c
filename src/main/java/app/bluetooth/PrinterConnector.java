/*
 * Drives a Bluetooth receipt printer: it binds the printer service, shows a dialog of paired and
 * discovered devices, connects to the chosen device and prints bitmaps. enableBluetoothAndScan
 * opens the dialog. A click on a list entry takes its last 17 characters as the MAC address and
 * passes them to connect. connect chains a port connect, one write and a disconnect through nested
 * listeners, and reports each outcome to the PrinterCallback given to setCallback. printerBinder,
 * serviceConnection, pendingConnect and deviceReceiver are static and so shared by all instances,
 * while binarize and grayscale are standalone image helpers.
 */
package app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.callback.CommandSupplier;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.command.CommandEnums;
import app.command.PrinterCommands;
import app.printer.IntegerIds;
import app.printer.LayoutIds;

import net.posprinter.service.PosprinterService;

/**
 * Binds the printer service on construction. printerBinder stays null until onServiceConnected
 * runs, so a connect asked for before then waits for it, and printBitmap runs only once connected.
 */
public class PrinterConnector {
	/**
	 * Assigned in onServiceConnected and null before that; connect and printBitmap both read it.
	 */
	public static ResponseHandler printerBinder;
	/**
	 * Passed to requestPermissions so the Activity's permission result can be matched to this
	 * request.
	 */
	public static int requestCode = 9003;
	private Context context;
	private Button connectButton;
	private ListView pairedListView;
	private ListView foundListView;
	private LinearLayout layoutContainer;
	private ArrayList<String> pairedDevices = new ArrayList<>();
	private ArrayList<String> foundDevices = new ArrayList<>();
	private BluetoothAdapter bluetoothAdapter;
	private ArrayAdapter deviceAdapter;
	private String macAddress;
	private String connectAddress;
	/**
	 * Static, so a later dialog's receiver replaces an earlier one here; each dialog keeps its own
	 * reference for unregistering.
	 */
	public static BluetoothDeviceReceiver deviceReceiver;
	private AlertDialog dialog;
	private PrinterCallback callback;
	/**
	 * A connect asked for before the binder arrived, run by onServiceConnected.
	 */
	private static Runnable pendingConnect;
	
	public static ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logs; printerBinder keeps its last value after a disconnect.
			Log.e("disbinder", "disconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service's binder is cast to ResponseHandler, so a binder of any other type
			// throws ClassCastException here.
			printerBinder = (ResponseHandler) service;
			Log.e("binder", "connected " + printerBinder);
			// Replays a connect requested before binding completed; connect clears pendingConnect
			// when it runs with a binder.
			if (pendingConnect != null) {
				pendingConnect.run();
			}
		}
	};
	
	public PrinterConnector(Context applicationContext) {
		this.context = applicationContext;
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives later, asynchronously,
		// through serviceConnection.
		context.bindService(new Intent(context, PosprinterService.class), serviceConnection, Context.BIND_AUTO_CREATE); //绑定服务
	}
	/**
	 * Requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN only on API S and above and only when neither
	 * is granted; the request is asynchronous, so the caller continues before the user answers.
	 */
	public static void requestBluetoothPermissions(Activity activity) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)!=PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN)!=PackageManager.PERMISSION_GRANTED) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				// request permissions
				ActivityCompat.requestPermissions(activity, new String[] {
						Manifest.permission.BLUETOOTH_CONNECT,
						Manifest.permission.BLUETOOTH_SCAN
				}, requestCode);
			}
		}
	}
	
	/**
	 * Refills pairedDevices from the adapter's bonded set. context must be an Activity or the cast
	 * for the permission request throws, and it must run after showDiscoveryDialog has created
	 * deviceAdapter, through which every change is pushed.
	 */
	private void loadPairedDevices() {
		requestBluetoothPermissions((Activity) context);
		
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		// Cleared first so reopening the dialog does not duplicate entries.
		pairedDevices.clear();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isDiscovering()) {
				deviceAdapter.notifyDataSetChanged();
			}
		}
		if (bondedDevices.size() > 0) {
			//There are paired devices. Get the name and address of each paired device.
			for (BluetoothDevice device : bondedDevices) {
				// The click handlers read the last 17 characters as the MAC address (six hex pairs
				// with five colons).
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
				deviceAdapter.notifyDataSetChanged();
			}
		} else {
			// With no bonded devices, one message entry fills the list instead.
			pairedDevices.add("No can be matched to use bluetooth");
			deviceAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Wires the dialog's views; it must run after showDiscoveryDialog has looked them up, or the
	 * fields are still null.
	 */
	private void setListeners() {
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the discovered-devices container visible; the button does nothing else.
				layoutContainer.setVisibility(View.VISIBLE);

			}
		});

		pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// To avoid any encounters with the Device Discovery

					if (bluetoothAdapter != null) {
						if (bluetoothAdapter.isDiscovering()) {
							bluetoothAdapter.cancelDiscovery();
						}
					}
					// deviceAdapter is backed by pairedDevices, so position i is the clicked row.
					String entry = pairedDevices.get(i);

					// For an entry "Printer\n00:11:22:33:44:55", cutting at length minus 17 drops
					// the name and newline and leaves "00:11:22:33:44:55".
					macAddress = entry.substring(entry.length()-17);

					// cancel also dismisses the dialog, which fires its dismiss listener and
					// unregisters the receiver.
					dialog.cancel();

					connectAddress = macAddress;
					connect(connectAddress);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				try {
					// To avoid any encounters with the Device Discovery

					if (bluetoothAdapter != null) {
						if (bluetoothAdapter.isDiscovering()) {
							bluetoothAdapter.cancelDiscovery();
						}
					}
					// foundDevices backs adapterFound, so position i is the clicked row.
					String entry = foundDevices.get(i);

					macAddress = entry.substring(entry.length()-17);

					dialog.cancel();

					connectAddress = macAddress;
					connect(connectAddress);
					
					Log.i("TAG", "mac=" + macAddress);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds and shows the device picker: starts discovery, binds both lists to their adapters,
	 * registers the receiver that fills the found list, then wires clicks and loads paired
	 * devices. bluetoothAdapter must already be set by enableBluetoothAndScan.
	 */
	private void showDiscoveryDialog() {
		requestBluetoothPermissions((Activity) context);
		
		// Start discovery if it is not running yet.
		if (!bluetoothAdapter.isDiscovering()) {
			// Discovery runs asynchronously; its results arrive through the receiver registered
			// below, possibly after the dialog is shown.
			bluetoothAdapter.startDiscovery();
		}
		
		View view = LayoutInflater.from(context).inflate(LayoutIds.layoutId, null);

		deviceAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, pairedDevices);
		
		pairedListView = view.findViewById(IntegerIds.pairedList);
		connectButton = view.findViewById(IntegerIds.connect);
		layoutContainer = view.findViewById(IntegerIds.foundContainer);
		foundListView = view.findViewById(IntegerIds.foundList);
		ArrayAdapter adapterFound = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, foundDevices);
		
		pairedListView.setAdapter(deviceAdapter);
		foundListView.setAdapter(adapterFound);


		dialog = new AlertDialog.Builder(context).setTitle("").setView(view).create();
		dialog.show();

		deviceReceiver = new BluetoothDeviceReceiver(foundDevices, adapterFound, foundListView);
		IntentFilter filterFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		IntentFilter filterFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// One receiver is registered for both actions; BluetoothDeviceReceiver tells them apart by
		// the intent's action.
		context.registerReceiver(deviceReceiver, filterFound);
		context.registerReceiver(deviceReceiver, filterFinished);
		// Unregistered when this dialog closes, so it doesn't outlive the lists it fills.
		BluetoothDeviceReceiver receiver = deviceReceiver;
		dialog.setOnDismissListener(d -> context.unregisterReceiver(receiver));

		setListeners();
		// Runs last because it needs deviceAdapter and the list views created above.
		loadPairedDevices();

	}
	
	
	/**
	 * Connects to the address, writes one command, then disconnects. It reports onConnecting once
	 * the port opens, onSuccess after the disconnect, and onError with the step that failed. If no
	 * binder has arrived yet, the request is stored in pendingConnect and replayed when the
	 * service connects.
	 */
	public void connect(final String btMacAddress) {
		Log.e("** enter", "y");
		if (btMacAddress.equals(null) || btMacAddress.equals("")) {
			Toast.makeText(context, "please connect", Toast.LENGTH_SHORT).show();
		} else if (printerBinder == null) {
			// Overwrites any earlier pending request, so only the last address asked for is
			// connected once the binder arrives.
			pendingConnect = () -> connect(btMacAddress);
		} else {
			// Cleared so a later onServiceConnected does not repeat this connect.
			pendingConnect = null;
			printerBinder.connectBtPort(btMacAddress, new ResultListener() {
				@Override
				public void onSuccess() {
					Log.e("** connect", "y");

					callback.onConnecting();

					// Runs only after the port opened; the write and then the disconnect are
					// nested so each step starts only after the previous one succeeded.
					printerBinder.write(PrinterCommands.byteCommand(31), new ResultListener() {
						@Override
						public void onSuccess() {
							Log.e("** binder", "write : onsucess");
							// Disconnect the port after a successful write
							printerBinder.disconnectCurrentPort(new ResultListener() {
								@Override
								public void onSuccess() {
									callback.onSuccess();
									Log.e("** binder", "disconnectCurrentPort : onsucess");
								}
								
								@Override
								public void onFailed() {
									callback.onError("disconnectCurrentPort : onfailed");
									Log.e("** binder", "disconnectCurrentPort : onfailed");
								}
							});
							
						}
						
						@Override
						public void onFailed() {
							callback.onError("write : onfailed");
							
							Log.e("** binder", "write : onfailed");
						}
					});
				}
				
				@Override
				public void onFailed() {
					Log.e("** connect", "f");
					callback.onError("connectBtPort : onfailed");
				}
			});
		}
		
	}
	
	/**
	 * Turns a bitmap black and white, using the mean of its red channel as the threshold. Red at
	 * or above the mean becomes white and the rest black: red values 100 and 200 give a mean of
	 * 150, so the first turns black and the second white. Only red is read, so grayscale first
	 * makes red stand for brightness. Returns a new RGB_565 bitmap.
	 */
	public Bitmap binarize(Bitmap bitmap) {
		// Read the pixels of the bitmap
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		// Calculate the average red value of the image
		double avgBrightness = 0.0;
		for (int i = 0; i < bitmap.getHeight(); i++) {
			for (int j = 0; j < bitmap.getWidth(); j++) {
				int pixel = pixels[i * bitmap.getWidth() + j];
				// Masks bits 16 to 23 of the ARGB int and shifts them down, giving red in 0..255.
				int red = (pixel & 0xff0000) >> 16;
				avgBrightness += red;
			}
		}
		avgBrightness /= (bitmap.getWidth() * bitmap.getHeight());
		int threshold = (int) avgBrightness;
		
		// Binarize the image by setting pixels at or above the threshold to white and below to black
		for (int i = 0; i < bitmap.getHeight(); i++) {
			for (int j = 0; j < bitmap.getWidth(); j++) {
				int pixel = pixels[i * bitmap.getWidth() + j];
				int red = (pixel & 0xff0000) >> 16;
				if (red >= threshold) {
					pixels[i * bitmap.getWidth() + j] = 0xFFFFFFFF;
				} else {
					pixels[i * bitmap.getWidth() + j] = 0xFF000000;
				}
			}
		}
		
		// Create a new bitmap with the binarized pixel data
		Bitmap binBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
		binBitmap.setPixels(pixels, 0, binBitmap.getWidth(), 0, 0, binBitmap.getWidth(), binBitmap.getHeight());
		
		return binBitmap;
	}
	
	/**
	 * Draws src onto a new ARGB_8888 bitmap of the same size through a zero-saturation color
	 * matrix, giving a gray copy and leaving src as it is.
	 */
	public Bitmap grayscale(Bitmap src) {
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		android.graphics.ColorMatrix colorMatrix = new android.graphics.ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint.setColorFilter(colorFilter);
		canvas.drawBitmap(src, 0, 0, paint);
		return dest;
	}
	
	/**
	 * Sends initialize, the bitmap in Threshold mode aligned left, three line feeds and a paper
	 * cut as one list built in the supplier's getCommands; a failure shows a toast and success
	 * does nothing.
	 */
	public void printBitmap(Bitmap bitmap) {
		printerBinder.writeCommands(new ResultListener() {
			@Override
			public void onSuccess() {
			
			}
			
			@Override
			public void onFailed() {
				Toast.makeText(context, "faild", Toast.LENGTH_SHORT).show();
			}
		}, new CommandSupplier() {
			@Override
			public List getCommands() {
				List<byte[]> byteList = new ArrayList<>();
				
				byteList.add(PrinterCommands.initializePrinter());
				
				byteList.add(PrinterCommands.printBitmap(0, bitmap, CommandEnums.Mode.Threshold, CommandEnums.Alignment.Left, 576));
				byteList.add(PrinterCommands.feedLines(3));
				byteList.add(PrinterCommands.cutPaper(66, 1));
				return byteList;
			}
		});
		
	}
	
	/**
	 * Sets bluetoothAdapter, which showDiscoveryDialog and the click handlers read, so it must run
	 * before them. With Bluetooth off it only shows a toast, and exceptions while building the
	 * dialog are logged, not rethrown.
	 */
	public void enableBluetoothAndScan() {
		//Check if bluetooth is enabled on the device
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!bluetoothAdapter.isEnabled()) {
			Toast.makeText(context, "برجاء تشغيل البلوتوث", Toast.LENGTH_SHORT).show();
		} else {
			try {
				showDiscoveryDialog();
				
			} catch (Exception ex) {
				Log.d("TAG", "setBluetooth: " + ex);
			}
		}
	}

	/**
	 * Must be set before connect reaches any step, since every listener there calls callback
	 * directly.
	 */
	public void setCallback(PrinterCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Reports connect progress: onConnecting once the port opens, then onSuccess or onError naming
	 * the failed step.
	 */
	public interface PrinterCallback {
		void onSuccess();
		void onConnecting();
		void onError(String err);
	}
	
}
