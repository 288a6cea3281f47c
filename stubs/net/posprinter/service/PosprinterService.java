// Stand-in for the printer SDK's service and the Bluetooth printer behind it: a valid Bluetooth
// address opens a connection, and every byte written while connected is appended to the file
// named by the system property printer.out (printer.bin in the service's files folder when unset),
// so a run shows what the printer received. Each operation runs through BooleanTask.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.callback.CommandSupplier;
import app.callback.ResponseHandler;
import app.callback.ResultListener;
import app.callback.TaskWorker;
import app.task.BooleanTask;

public class PosprinterService extends Service {
    private final IBinder binder = new PrinterBinder();
    private OutputStream connection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void run(ResultListener listener, TaskWorker worker) {
        new BooleanTask(listener, worker).execute();
    }

    private synchronized boolean send(byte[] data) {
        if (connection == null) {
            return false;
        }
        try {
            connection.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized boolean open(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        String out = System.getProperty("printer.out");
        try {
            connection = new FileOutputStream(out != null ? new File(out) : new File(getFilesDir(), "printer.bin"), true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized boolean close() {
        if (connection == null) {
            return false;
        }
        try {
            connection.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            connection = null;
        }
    }

    private class PrinterBinder extends Binder implements ResponseHandler {
        @Override
        public void write(byte[] data, ResultListener listener) {
            run(listener, () -> send(data));
        }

        @Override
        public void writeCommands(ResultListener listener, CommandSupplier supplier) {
            run(listener, () -> {
                for (Object command : supplier.getCommands()) {
                    if (!send((byte[]) command)) {
                        return false;
                    }
                }
                return true;
            });
        }

        @Override
        public void disconnectCurrentPort(ResultListener listener) {
            run(listener, PosprinterService.this::close);
        }

        @Override
        public void connectBtPort(String address, ResultListener listener) {
            run(listener, () -> open(address));
        }
    }
}
