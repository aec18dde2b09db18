package com.wt.smallprint.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the printer's reply frames and writes bytes over a connected socket, each on a thread of
 * its own, and reports each send and each receive through the listener. A reply frame is 0x02, the
 * command byte, one byte, the payload length (two bytes, high first), the payload, two CRC bytes and
 * the end byte.
 */
public class ConnectedThread extends Thread {

    private final BluetoothSocket bluetoothSocket;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile boolean closed = false;
    private volatile OnSendReceiveDataListener onSendReceiveDataListener;

    public ConnectedThread(BluetoothSocket bluetoothSocket) {
        this.bluetoothSocket = bluetoothSocket;
    }

    public void setOnSendReceiveDataListener(OnSendReceiveDataListener listener) {
        this.onSendReceiveDataListener = listener;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(bluetoothSocket.getInputStream());
            while (!closed) {
                byte[] head = new byte[5];
                in.readFully(head);
                byte[] frame = new byte[5 + ((head[3] & 0xFF) << 8 | (head[4] & 0xFF)) + 3];
                System.arraycopy(head, 0, frame, 0, 5);
                in.readFully(frame, 5, frame.length - 5);
                OnSendReceiveDataListener listener = onSendReceiveDataListener;
                if (listener != null) {
                    listener.onReceiveDataSuccess(frame);
                }
            }
        } catch (IOException e) {
            OnSendReceiveDataListener listener = onSendReceiveDataListener;
            if (!closed && listener != null) {
                listener.onReceiveDataError(String.valueOf(e.getMessage()));
            }
        }
    }

    /** Writes the bytes on the writer thread, in the order given. */
    public void write(final byte[] bytes) {
        final byte[] data = bytes.clone();
        if (writer.isShutdown()) {
            OnSendReceiveDataListener listener = onSendReceiveDataListener;
            if (listener != null) {
                listener.onSendDataError(data, "closed");
            }
            return;
        }
        writer.execute(() -> {
            OnSendReceiveDataListener listener = onSendReceiveDataListener;
            try {
                OutputStream out = bluetoothSocket.getOutputStream();
                out.write(data);
                out.flush();
                if (listener != null) {
                    listener.onSendDataSuccess(data);
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.onSendDataError(data, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    /** Stops reading and ends the connect thread that opened this link. */
    public void terminalClose(ConnectThread connectThread) {
        closed = true;
        if (connectThread != null) {
            connectThread.cancel();
        }
    }

    /** Closes the socket and the writer. */
    public void cancel() {
        closed = true;
        writer.shutdown();
        try {
            bluetoothSocket.close();
        } catch (IOException ignored) {
        }
    }

    public interface OnSendReceiveDataListener {
        void onSendDataSuccess(byte[] bytes);

        void onSendDataError(byte[] bytes, String errorMsg);

        void onReceiveDataSuccess(byte[] bytes);

        void onReceiveDataError(String errorMsg);
    }
}
