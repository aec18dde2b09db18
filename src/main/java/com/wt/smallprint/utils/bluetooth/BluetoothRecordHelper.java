/*
 * Keeps, under a caller-chosen key in SPUtils storage, a list of Bluetooth devices as a JSON array
 * whose elements are each a Gson-serialized BtDevice string. Each changing method loads the whole
 * list through getConnectedRecordList, edits it in memory, and writes the full array back under
 * the same key. clearConnectedRecords deletes the key, after which reads return an empty list. The
 * single instance is created lazily when the Holder class is first loaded.
 */
package com.wt.smallprint.utils.bluetooth;

import com.google.gson.Gson;
import com.wt.smallprint.utils.SPUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class BluetoothRecordHelper {
    public static BluetoothRecordHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static BluetoothRecordHelper INSTANCE = new BluetoothRecordHelper();
    }

    /**
     * Devices are matched by address only, so adding an address that is already stored changes
     * nothing, not even its name. Otherwise the device goes at the end, keeping first-connected
     * order.
     */
    public void addConnectedRecord(String key, BtDevice btDevice) {
        LinkedList<BtDevice> recordBtList = getConnectedRecordList(key);
        boolean isExist = false;
        for (int i = 0; i < recordBtList.size(); i++) {
            if (recordBtList.get(i).getBtAddress().equals(btDevice.getBtAddress())) {
                isExist = true;
            }
        }
        if (!isExist) {
            recordBtList.add(btDevice);
        }
        JSONArray jsonArray = new JSONArray();

        for (BtDevice bt : recordBtList) {
            jsonArray.put(new Gson().toJson(bt));
        }
        //save
        SPUtils.put(key, jsonArray.toString());
    }

    /**
     * Only the first record with a matching address gets the new name. With no match, the list is
     * saved back unchanged.
     */
    public void editConnectedRecordName(String key, BtDevice btDevice) {
        LinkedList<BtDevice> recordBtList = getConnectedRecordList(key);
        for (BtDevice device : recordBtList) {
            if (device.getBtAddress().equals(btDevice.getBtAddress())) {
                device.setBtName(btDevice.getBtName());
                break;
            }
        }

        JSONArray jsonArray = new JSONArray();

        for (BtDevice bt : recordBtList) {
            jsonArray.put(new Gson().toJson(bt));
        }
        //save
        SPUtils.put(key, jsonArray.toString());
    }

    public void removeConnectedRecord(String key, String address) {
        LinkedList<BtDevice> recordBtList = getConnectedRecordList(key);
        for (BtDevice device : recordBtList) {
            if (device.getBtAddress().equals(address)) {
                // The break right after the removal stops the for-each before it touches the
                // modified list, which would otherwise throw ConcurrentModificationException.
                recordBtList.remove(device);
                break;
            }
        }

        JSONArray jsonArray = new JSONArray();

        for (BtDevice bt : recordBtList) {
            jsonArray.put(new Gson().toJson(bt));
        }
        //save
        SPUtils.put(key, jsonArray.toString());
    }

    public void clearConnectedRecords(String key) {
        SPUtils.remove(key);
    }

    public LinkedList<BtDevice> getConnectedRecordList(String key) {
        LinkedList<BtDevice> recordNameList = new LinkedList<BtDevice>();
        // A key that was never saved falls back to the empty string, which yields an empty list.
        String arrayRecord = (String) SPUtils.get(key, "");
        if (arrayRecord.isEmpty()) {
            return recordNameList;
        }
        try {
            JSONArray jsonArray = new JSONArray(arrayRecord);
            for (int i = 0; i < jsonArray.length(); i++) {
                recordNameList.add(new Gson().fromJson(jsonArray.optString(i), BtDevice.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return recordNameList;
    }
}
