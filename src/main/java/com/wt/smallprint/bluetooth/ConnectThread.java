package com.wt.smallprint.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Connects an RFCOMM socket to the device for the given service UUID on its own thread and reports
 * the outcome through the listener: the connected socket, or the reason it failed.
 */
public class ConnectThread extends Thread {

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothDevice bluetoothDevice;
    private final String uuid;
    private volatile BluetoothSocket bluetoothSocket;
    private OnBluetoothConnectListener onBluetoothConnectListener;

    public ConnectThread(BluetoothAdapter bluetoothAdapter, BluetoothDevice bluetoothDevice, String uuid) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.bluetoothDevice = bluetoothDevice;
        this.uuid = uuid;
    }

    public void setOnBluetoothConnectListener(OnBluetoothConnectListener listener) {
        this.onBluetoothConnectListener = listener;
    }

    @Override
    public void run() {
        if (onBluetoothConnectListener != null) {
            onBluetoothConnectListener.onStartConn();
        }
        // Discovery slows a connection down, so it is stopped first.
        bluetoothAdapter.cancelDiscovery();
        try {
            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
            bluetoothSocket.connect();
        } catch (IOException | IllegalArgumentException e) {
            cancel();
            if (onBluetoothConnectListener != null) {
                onBluetoothConnectListener.onConnFailure(String.valueOf(e.getMessage()));
            }
            return;
        }
        if (onBluetoothConnectListener != null) {
            onBluetoothConnectListener.onConnSuccess(bluetoothSocket);
        }
    }

    /** Closes the socket, which also ends a connect still in progress. */
    public void cancel() {
        BluetoothSocket socket = bluetoothSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface OnBluetoothConnectListener {
        void onStartConn();

        void onConnSuccess(BluetoothSocket bluetoothSocket);

        void onConnFailure(String msg);
    }
}
