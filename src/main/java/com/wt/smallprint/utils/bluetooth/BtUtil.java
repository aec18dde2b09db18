/*
 * Wraps the Bluetooth adapter's discovery calls and builds the receiver that routes adapter and
 * device broadcasts to a BtInterface. A caller makes a receiver with receiverFor and registers it
 * with registerBluetoothReceiver for the six listed actions. It later unregisters that same
 * object. Both discovery helpers do nothing when given a null adapter.
 */
package com.wt.smallprint.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * The system adapter's discovery, and the receiver for its broadcasts that BtInterface names.
 */
@SuppressWarnings({"deprecation", "MissingPermission"})
public class BtUtil {

    // False both when there is no adapter and when Bluetooth is switched off.
    public static boolean isOpen(BluetoothAdapter adapter) {
        return adapter != null && adapter.isEnabled();
    }

    /** Starts a fresh discovery; one already running is cancelled first. */
    public static void searchDevices(BluetoothAdapter adapter) {
        if (!isOpen(adapter)) {
            return;
        }
        // A running scan is cancelled first, so each call starts a new scan rather than leaving
        // the old one going.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    public static void cancelDiscovery(BluetoothAdapter adapter) {
        // Only a scan that is running is cancelled, and a missing adapter is ignored.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /** A receiver that hands each broadcast to the target's BtInterface method of its action. */
    public static BroadcastReceiver receiverFor(BtInterface target) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an intent or without an action is ignored.
                if (null == intent) {
                    return;
                }
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // Each broadcast triggers at most one callback, and an action outside these six
                // triggers none.
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    target.btStartDiscovery(intent);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    target.btFinishDiscovery(intent);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    target.btStatusChanged(intent);
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    target.btFoundDevice(intent);
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    target.btBondStatusChange(intent);
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    target.btPairingRequest(intent);
                }
            }
        };
    }

    // These six actions match the branches in receiverFor, and an action added there must be added
    // here too, or it never arrives.
    public static void registerBluetoothReceiver(BroadcastReceiver receiver, Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterBluetoothReceiver(BroadcastReceiver receiver, Context context) {
        // Must be given the same receiver and context used to register it; unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(receiver);
    }
}
