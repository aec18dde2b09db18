/*
 * Plain stand-in for the printer vendor's SDK class. The SDK drives a Bluetooth thermal printer,
 * a device that can't be had here. This class keeps the printer's state instead: the connected
 * address, density, power-down time, battery, lid and paper, the firmware sent and mileage. It answers
 * queries synchronously, on the calling thread, through the listener in
 * BluetoothPrinterSdkManager.mCallback. Each bitmap it is asked to print is saved as a PNG
 * (print-0001-density1.png, ...) in the folder named by the system property "cprinter.output"
 * (default: <java.io.tmpdir>/printer-output), and it is listed in PRINTED.
 */
package com.zhifujiwen.jiaziisdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager;
import com.wt.smallprint.utils.bluetooth.IPrinterSdkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation") // BluetoothAdapter.getDefaultAdapter, as the app itself uses
public class CPrinterSdk {

    /** Return codes: 0 = done; a negative value = the SDK refused the call. */
    public static final int OK = 0;
    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_NO_BLUETOOTH = -2;
    public static final int ERR_BAD_ADDRESS = -3;
    public static final int ERR_NOT_BONDED = -4;
    public static final int ERR_BAD_ARGUMENT = -5;
    public static final int ERR_IO = -6;
    /** Print status bits, as Vtr_GetPrintStatus reports them (0 = ready); both may be set. */
    public static final int STATUS_LID_OPEN = 0x10;
    public static final int STATUS_PAPER_OUT = 0x80;

    /** The device's fixed facts. */
    public static final int DPI = 384;
    public static final String MODEL = "stand-in-384";
    public static final String PAPER_TYPE = "连续纸";
    private static final int DOTS_PER_MM = 8;

    /** One printed bitmap: its file and the density it was printed at (copies = one entry each). */
    public static final class Page {
        public final File file;
        public final int density, width, height;

        Page(File file, int density, int width, int height) {
            this.file = file;
            this.density = density;
            this.width = width;
            this.height = height;
        }
    }

    /** Every bitmap printed in this process, in order. */
    public static final List<Page> PRINTED = Collections.synchronizedList(new ArrayList<Page>());
    private static int printCount;

    private volatile String address;
    private volatile String bluetoothName;
    private volatile int density = 1;
    private volatile int powerDownTime;
    private volatile int battery = 100;
    private volatile boolean lidOpen;
    private volatile boolean paperOut;
    private volatile String version = "1.0.0";
    private volatile byte[] firmware;
    private volatile long mileageMm;

    public void Init() {
        address = null;
    }

    public boolean IsBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean IsBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Connects to a bonded device of the default adapter; 0 or an ERR_* code. */
    public int Connect(String mac) {
        int code = OK;
        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            code = ERR_NO_BLUETOOTH;
        } else if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase(Locale.ROOT))) {
            code = ERR_BAD_ADDRESS;
        } else {
            device = bonded(adapter, mac);
            if (device == null) {
                code = ERR_NOT_BONDED;
            }
        }
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (code != OK) {
            if (cb != null) {
                cb.ConnectFailed();
            }
            return code;
        }
        address = device.getAddress();
        String name = null;
        try {
            name = device.getName();
        } catch (SecurityException ignored) {
            // no BLUETOOTH_CONNECT permission: fall back to the model name
        }
        bluetoothName = name != null ? name : MODEL;
        if (cb != null) {
            cb.ConnectSuccessfully();
            cb.Vtr_GetStatus_String(statusString());
        }
        return OK;
    }

    /** Drops the connection; DeviceDisconnected is reported only if a device was connected. */
    public void Disconnect() {
        boolean was = address != null;
        address = null;
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (was && cb != null) {
            cb.DeviceDisconnected();
        }
    }

    public int Vtr_GetDensity() {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (cb != null) {
            cb.Vtr_GetDensity(density);
        }
        return OK;
    }

    /** Density 0 (light), 1 (normal) or 2 (dark), the values of the app's settings dialog. */
    public int Vtr_SetDensity(int value) {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        if (value < 0 || value > 2) {
            return ERR_BAD_ARGUMENT;
        }
        density = value;
        return OK;
    }

    public int Vtr_GetDpi() {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (cb != null) {
            cb.Vtr_GetDpi(DPI);
        }
        return OK;
    }

    /** Reports the status string, then the print status: 0, or STATUS_LID_OPEN | STATUS_PAPER_OUT. */
    public int Vtr_GetPrintStatus() {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (cb != null) {
            cb.Vtr_GetStatus_String(statusString());
            cb.Vtr_GetPrintStatus(printStatus());
        }
        return OK;
    }

    /** Answers every information callback (all but the print status, which drives printing). */
    public int Vtr_GetInformation_String() {
        String mac = address;
        if (mac == null) {
            return ERR_NOT_CONNECTED;
        }
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (cb != null) {
            cb.Vtr_GetBluetoothName(bluetoothName);
            cb.Vtr_GetSn(mac.replace(":", ""));
            cb.Vtr_GetBluetoothMac(mac);
            cb.Vtr_GetModel(MODEL);
            cb.Vtr_GetVersion(version);
            cb.Vtr_GetDpi(DPI);
            cb.Vtr_GetDensity(density);
            cb.Vtr_GetBatteryStatus(battery);
            cb.Vtr_GetPowerDownTime(powerDownTime);
            cb.Vtr_GetPaperType_String(PAPER_TYPE);
            cb.Vtr_GetPrintMileage((int) mileageMm);
            cb.Vtr_GetCache(0); // nothing waits in the buffer: pages are written at once
            cb.Vtr_GetStatus_String(statusString());
        }
        return OK;
    }

    /** Power-down time as given (the app sends seconds); later answered by the information call. */
    public int Vtr_SetPowerDownTime(int time) {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        if (time < 0) {
            return ERR_BAD_ARGUMENT;
        }
        powerDownTime = time;
        return OK;
    }

    /**
     * Prints one bitmap: saves it as the next PNG (the app passes 0, 0, false, true for the rest).
     * Fails with the print status when the lid is open or paper is out.
     */
    public int Vtr_SetBitmap(Bitmap bitmap, int x, int y, boolean flagA, boolean flagB) {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return ERR_BAD_ARGUMENT;
        }
        int status = printStatus();
        if (status != 0) {
            return status;
        }
        synchronized (PRINTED) {
            File dir = new File(System.getProperty("cprinter.output",
                    new File(System.getProperty("java.io.tmpdir"), "printer-output").getPath()));
            File file = new File(dir, String.format(Locale.ROOT, "print-%04d-density%d.png",
                    printCount + 1, density));
            OutputStream out = null;
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return ERR_IO;
                }
                out = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return ERR_IO;
                }
            } catch (IOException e) {
                return ERR_IO;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // the PNG was already written
                    }
                }
            }
            printCount++;
            PRINTED.add(new Page(file, density, bitmap.getWidth(), bitmap.getHeight()));
        }
        mileageMm += bitmap.getHeight() / DOTS_PER_MM;
        return OK;
    }

    /** Takes a firmware image and keeps it; its version can't be read from the bytes. */
    public int Vtr_FirmwareOverTheAir(byte[] firmware) {
        if (address == null) {
            return ERR_NOT_CONNECTED;
        }
        if (firmware == null || firmware.length == 0) {
            return ERR_BAD_ARGUMENT;
        }
        this.firmware = firmware.clone();
        return OK;
    }

    // ---- the device's state, set by tests ----

    /** Opening or closing the lid is reported at once through the status string. */
    public void setLidOpen(boolean open) {
        lidOpen = open;
        reportStatus();
    }

    /** Paper running out or being loaded is reported at once through the status string. */
    public void setPaperOut(boolean out) {
        paperOut = out;
        reportStatus();
    }

    public void setBattery(int percent) {
        battery = percent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /** The last firmware image sent, or null. */
    public byte[] getFirmware() {
        return firmware;
    }

    private int printStatus() {
        return (lidOpen ? STATUS_LID_OPEN : 0) | (paperOut ? STATUS_PAPER_OUT : 0);
    }

    /** "正常", or the faults joined by ',': "开盖" (lid open), "缺纸" (out of paper). */
    private String statusString() {
        if (!lidOpen && !paperOut) {
            return "正常";
        }
        return lidOpen ? (paperOut ? "开盖,缺纸" : "开盖") : "缺纸";
    }

    private void reportStatus() {
        IPrinterSdkCallback cb = BluetoothPrinterSdkManager.mCallback;
        if (address != null && cb != null) {
            cb.Vtr_GetStatus_String(statusString());
        }
    }

    private static BluetoothDevice bonded(BluetoothAdapter adapter, String mac) {
        Set<BluetoothDevice> devices;
        try {
            devices = adapter.getBondedDevices();
        } catch (SecurityException e) {
            return null;
        }
        if (devices != null) {
            for (BluetoothDevice d : devices) {
                if (mac.equalsIgnoreCase(d.getAddress())) {
                    return d;
                }
            }
        }
        return null;
    }
}
