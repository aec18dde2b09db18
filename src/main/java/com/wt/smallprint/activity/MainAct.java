/*
 * Hosts the Flutter UI and bridges it to a Bluetooth printer and to native image and file pickers,
 * reporting results back as JSON strings over a BasicMessageChannel. A connection starts in
 * setBluetoothInfo, runs through a ConnectThread, and on success hands the socket to a
 * ConnectedThread. Socket, discovery and broadcast events are turned into Message objects and
 * handled in one Handler on the activity's thread. After a handshake frame, the device is queried
 * one field at a time: each reply triggers the next query, and a summary goes to Flutter once
 * every field has arrived. Threads, adapter, receiver, current device and DPI are kept in static
 * fields of Apps, so they outlive this activity.
 */
package com.wt.smallprint.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.valtavia.jyss.base.Share;
import com.wt.smallprint.Apps;
import com.wt.smallprint.bluetooth.ConnectThread;
import com.wt.smallprint.bluetooth.ConnectedThread;
import com.wt.smallprint.utils.CrcOperateUtil;
import com.wt.smallprint.utils.ToastManager;
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper;
import com.wt.smallprint.utils.bluetooth.BtDevice;
import com.wt.smallprint.utils.bluetooth.BtInterface;
import com.wt.smallprint.utils.bluetooth.BtUtil;
import com.wt.smallprint.widget.crop.ImageClipperActivity;
import com.wt.weiutils.HHLog;
import com.wt.weiutils.utils.ToastUtils;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the BtInterface that BtUtil's receiver reports discovery and pairing events to,
 * through the btXxx callbacks near the end of the class.
 */
public class MainAct extends FlutterActivity implements BtInterface {


    /**
     * Request code for the file-access permission request; a grant opens FileActivity.
     */
    public static final int REQUEST_PERMISSIONS_FILE = 2222;
    /**
     * Request code for the camera permission request; a grant opens the PictureSelector camera,
     * whose result comes back as request code 10002.
     */
    public static final int REQUEST_PERMISSIONS_CAMA = 2223;
    public static final String MY_BLUETOOTH_UUID = "";
    /**
     * Values placed in Message.what so the handler can tell connection, transfer and discovery
     * events apart.
     */
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAILURE = 2;
    public static final int DISCONNECT_SUCCESS = 3;
    public static final int SEND_SUCCESS = 4;
    public static final int SEND_FAILURE = 5;
    public static final int RECEIVE_SUCCESS = 6;
    public static final int RECEIVE_FAILURE = 7;
    public static final int START_DISCOVERY = 8;
    public static final int STOP_DISCOVERY = 9;
    public static final int DISCOVERY_DEVICE = 10;
    /**
     * Assigned in configureFlutterEngine; every send to Flutter goes through it, so a send made
     * before that assignment would throw a NullPointerException.
     */
    private BasicMessageChannel<String> messageChannel = null;
    MethodChannel methodChannel;
    /**
     * Fields collected from the device's replies (deviceNo, devicePower, deviceShutdownTime,
     * deviceMac, deviceVersion, deviceName); reset to null by readBluetoothInfo and rebuilt when
     * the first reply arrives.
     */
    public JSONObject deviceInfo;
    /**
     * When it equals 3, callBackFlutter reports the device summary as type 3 instead of type 1
     * with connectType 1.
     */
    public int flutterType;
    public static Uri resultUri;
    /**
     * Request codes for image cropping; only REQUEST_CROP_IMAGE_CIRCLE has a branch in
     * onActivityResult.
     */
    public static int REQUEST_CROP_IMAGE = 10003;
    public static int REQUEST_CROP_IMAGE_CIRCLE = 10004;

    public String TAG = "MainAct";
    /**
     * Set true on connect success and false on failure or disconnect; the ACL-disconnect branch
     * reads it to decide whether to warn the user and notify Flutter.
     */
    private boolean curConnState = false;  // 当前连接状态
    /**
     * Listens for the app-defined disconnect action; registered in onCreate and unregistered in
     * onDestroy.
     */
    public BluetoothConnectStateRecevier mConnectStateRecevier;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the disconnect receiver is registered and discovery
        // may start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts a device search if Bluetooth is already on, and registers the disconnect listener
        // for this activity's lifetime.
        registerConnectStateRecevier();


    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Registers the generated plugins first, then the custom jump plugin, and only then
        // creates both channels on the same engine messenger.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // 注册自定义插件
        registerCustomPlugin(flutterEngine.getDartExecutor().getBinaryMessenger());
        messageChannel = new BasicMessageChannel<>(flutterEngine.getDartExecutor().getBinaryMessenger(),
                "", StringCodec.INSTANCE);

        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "");
    }

    /**
     * Wraps this activity in a FlutterPluginJumpToAct so Dart code can ask it to open native
     * screens.
     */
    private void registerCustomPlugin(BinaryMessenger messenger) {
        FlutterPluginJumpToAct jumpToAct = new FlutterPluginJumpToAct(this);

        jumpToAct.registerWith(messenger);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permission branches need at least two results and the first two granted; a shorter
        // array or any denial shows an error toast.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_FILE:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this, FileActivity.class), 9999);

                } else {
                    ToastUtils.showErrorToast(this, "文件读写权限被禁用，请进入系统设置界面授权");
                }
                break;
            case REQUEST_PERMISSIONS_CAMA:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the camera for a single image with compression on and cropping off;
                    // the result returns to onActivityResult as request code 10002.
                    PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
                            .minSelectNum(1)
                            .previewImage(true)
                            .selectionMode(1)
                            .isCamera(true)
                            .enableCrop(false)
                            .compress(true)
                            .glideOverride(160, 160)
                            .withAspectRatio(1, 1)
                            .rotateEnabled(false)// 裁剪是否可旋转图片
                            .forResult(10002);

                } else {
                    ToastUtils.showErrorToast(this, "");
                }
                break;
        }
        // Calls the superclass after handling the result so the Flutter plugins still receive it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The broadcast receiver lives in a static field on Apps; nulling it after unregistering
        // lets initBtBroadcast register a fresh one on the next connection.
        if (Apps.btBroadcastReceiver != null) {
            unregisterReceiver(Apps.btBroadcastReceiver);
            Apps.btBroadcastReceiver = null;
        }
        // Unregistering also removes the single filter added in registerConnectStateRecevier.
        if (null != mConnectStateRecevier) {
            unregisterReceiver(mConnectStateRecevier);
            mConnectStateRecevier = null;
        }

    }

    /**
     * Called after every device reply, but sends only once all six fields are filled, so it first
     * fires when the last field of the chain, the name, arrives. Example: after the MAC reply,
     * name, serial number, power and version are still empty, so nothing is sent.
     */
    private void callBackFlutter() {
        if (!deviceInfo.optString("deviceName").isEmpty()
                && deviceInfo.optString("deviceShutdownTime") != ""
                && !deviceInfo.optString("devicePower").isEmpty()
                && !deviceInfo.optString("deviceVersion").isEmpty()
                && !deviceInfo.optString("deviceNo").isEmpty()
                && !deviceInfo.optString("deviceMac").isEmpty()) {
            JSONObject data = new JSONObject();
            try {
                // The stored address is mBluetoothAddress, which starts as an empty string.
                deviceInfo.put("address", mBluetoothAddress);
                // Type 3 carries no connectType key; the other path reports type 1 with
                // connectType 1 to signal success.
                if (flutterType == 3) {
                    data.put("type", 3);
                } else {
                    data.put("type", 1);
                    data.put("connectType", 1);
                }
                data.put("name", Apps.Companion.getMBtName());
                data.put("bluetoothInfo", deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HHLog.e("TAG", "android 调用Flutter 连接成功：" + data.toString());
            // The reply from Flutter is ignored; this is one-way notification.
            messageChannel.send(data.toString(), new BasicMessageChannel.Reply<String>() {
                @Override
                public void reply(String reply) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the disconnect toast shown by sendDisconnectedToFlutter.
        Apps.Companion.getApps().setShowDisconnectTips(true);
        HHLog.e("TAG", resultCode + "" + requestCode);

        // 判断蓝牙列表是否不为空
        if (BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.Companion.getBLUETOOTH_LIST()).size() > 0) {
            if (resultCode == RESULT_CANCELED) {
                requestCode = 10005;
            }
        }
        // Request 10005, whether returned or forced above, only reports the connected device name
        // and skips the image branches.
        if (requestCode == 10005) {
            sendConnectSuccessToFlutter();
            return;
        }

        // The image branches run only for RESULT_OK; other results fall through with nothing sent.
        if (resultCode == RESULT_OK) {

            if (requestCode == 10002) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                // Each selected camera image opens its own EditImageActivity with the compressed
                // file path; the camera is set to single selection, so this is usually one screen.
                for (LocalMedia media : selectList) {
                    String imagePath = media.getCompressPath();
                    Intent intent = new Intent(this, EditImageActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);

                }
            }
            // The clipper returns its path under CLIPPED_IMG_PATH_RESULT, and it is sent to
            // Flutter under the key compressPath.
            if (requestCode == ImageClipperActivity.REQUEST_IMAGE_CROP_CODE) {
                String imagePath = data.getStringExtra("CLIPPED_IMG_PATH_RESULT");
                HashMap<String, Object> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("compressPath", imagePath);
                HHLog.e("TAG", "imagePath : " + imagePath);

                JSONObject object = new JSONObject();
                try {
                    object.put("compressPath", imagePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageChannel.send(object.toString(), new BasicMessageChannel.Reply<String>() {
                    @Override
                    public void reply(String reply) {
                    }
                });
            }
            // The circular crop returns its path already under compressPath and is forwarded
            // unchanged as JSON.
            if (requestCode == REQUEST_CROP_IMAGE_CIRCLE) {
                String imagePath = data.getStringExtra("compressPath");
                HashMap<String, Object> stringStringHashMap = new HashMap<>();
                stringStringHashMap.put("compressPath", imagePath);
                HHLog.e("TAG", "imagePath22222 : " + imagePath);

                JSONObject object = new JSONObject();
                try {
                    object.put("compressPath", imagePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                messageChannel.send(object.toString(), new BasicMessageChannel.Reply<String>() {
                    @Override
                    public void reply(String reply) {
                    }
                });

            }
        }
    }

    /**
     * 连接蓝牙设备
     *
     * @param bluetoothDevice
     */
    public void setBluetoothInfo(BluetoothDevice bluetoothDevice) {
        // Sets up the printer SDK, the adapter and the shared broadcast receiver before the
        // connection attempt starts.
        Apps.Companion.getApps().initPrinterSdk();
        initBluetooth();
        initBtBroadcast();

        // startConnectDevice builds its ConnectThread from this static field, not from its
        // parameter, so it must be set first.
        Apps.curBluetoothDevice = bluetoothDevice;
        // Connection timeout is 10000 ms.
        startConnectDevice(bluetoothDevice, MY_BLUETOOTH_UUID, 10000);

    }


    /**
     * 初始化蓝牙适配器
     */
    public void initBluetooth() {
        // Reuses the shared adapter if one was already fetched.
        if (Apps.bluetoothAdapter == null) {
            Apps.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        //判断手机是否支持蓝牙功能
        if (Apps.bluetoothAdapter == null) {
            // A null adapter means the platform reports no Bluetooth; if it is only switched off,
            // the system enable dialog is shown instead.
            Toast.makeText(this, "当前手机设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!Apps.bluetoothAdapter.isEnabled()) {
            //请求开启蓝牙
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * 初始化蓝牙的广播接收
     */
    private void initBtBroadcast() {
        // The null check keeps the shared receiver from being registered again on repeated
        // connection attempts; onDestroy clears it.
        if (Apps.btBroadcastReceiver == null) {
            Apps.btBroadcastReceiver = new BtBroadcastReceiver();
            // Discovery started, finished and device-found actions go in one filter; each becomes
            // a handler message.
            IntentFilter btIntentFilter = new IntentFilter();
            btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); //开始找设备广播
            btIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//找设备结束广播
            btIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            registerReceiver(Apps.btBroadcastReceiver, btIntentFilter);


            // State change and ACL connect/disconnect are registered as three more filters on the
            // same receiver, which handles all of them in one onReceive.
            IntentFilter intentFilter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            IntentFilter intentFilter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            IntentFilter intentFilter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            registerReceiver(Apps.btBroadcastReceiver, intentFilter1);
            registerReceiver(Apps.btBroadcastReceiver, intentFilter2);
            registerReceiver(Apps.btBroadcastReceiver, intentFilter3);
        }
    }


    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity;
     * callbacks from the connection threads reach the UI and the channel through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            byte[] bytes;
            switch (msg.what) {
                // On connection, sends a handshake frame and then starts the device-info query
                // chain.
                case CONNECT_SUCCESS:
                    HHLog.e("TAG", ">>>>>>>>>>>>>蓝牙连接成功");
                    curConnState = true;
                    // CRC-16 computed by CrcOperateUtil over the single key byte; its two bytes
                    // are placed after the key in the frame.
                    byte[] src = CrcOperateUtil.getCrc16(new byte[]{(byte) Apps.CRC_KEY});
                    // Nine-byte frame: 0x02, 0x00, 0x00, 0x00, 0x01, the key byte, two CRC bytes,
                    // 0x03. For a non-negative CRC_KEY the hex round trip gives back the same
                    // number, so index 5 holds its low byte.
                    byte[] bytes1 = {
                            (byte) 0x02, 0x00, 0x00,
                            0x00, 0x01, (byte) (Integer.parseInt(Integer.toHexString(Apps.CRC_KEY), 16)),
                            src[0], src[1], (byte) 0x03
                    };
                    // Apps.connectedThread was created in onConnSuccess before this message was
                    // posted, so it exists here.
                    Apps.connectedThread.write(bytes1);
                    // The handshake is written first, then the query chain begins with the
                    // shutdown-time request.
                    readBluetoothInfo();
                    break;
                // Reports failure as type 1 with connectType 0. This case is reached from
                // onConnFailure and from an ACL disconnect while connected.
                case CONNECT_FAILURE:
                    HHLog.e("TAG", "");
                    curConnState = false;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", 1);
                        object.put("connectType", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    messageChannel.send(object.toString(), new BasicMessageChannel.Reply<String>() {
                        @Override
                        public void reply(String reply) {
                        }
                    });
                    break;
                case SEND_SUCCESS:
                    String sucData = (String) msg.obj;
                    break;
                case RECEIVE_SUCCESS:
                    // A fresh object replaces the null left by readBluetoothInfo, so values from
                    // an earlier device do not carry over.
                    if (deviceInfo == null) {
                        deviceInfo = new JSONObject();
                    }
                    bytes = (byte[]) msg.obj;

                    // Byte 1 of a reply frame selects its field. The chain runs 23 shutdown, 10
                    // MAC, 16 serial, 20 power, 4 version, 12 name, 8 DPI; each case stores its
                    // field and sends the next request.
                    switch (bytes[1]) {
                        case 16:
                            try {
                                String str = "";
                                // Payload is bytes[5] to bytes[length-4], joined as signed
                                // decimals with commas. Example: a 12-byte frame gives i = 0..3
                                // and "b5,b6,b7,b8"; frames under 9 bytes give an empty string.
                                for (int i = 0; i < bytes.length - 8; i++) {
                                    if (i == bytes.length - 9) {
                                        str += Integer.valueOf(bytes[i + 5]).toString();
                                    } else {
                                        str += (int) bytes[i + 5] + ",";
                                    }
                                }
                                HHLog.e("TAG", "" + str);
                                // The list from CrcOperateUtil.asciiToString is joined element by
                                // element into the serial number.
                                List serialNumber = CrcOperateUtil.asciiToString(str);
                                String number = "";
                                for (Object o : serialNumber) {
                                    number += (String) o;
                                }
                                deviceInfo.put("deviceNo", number);
                                // Requests power next; callBackFlutter checks completeness after
                                // each field is stored.
                                readBluetoothDevicePower();
                                callBackFlutter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            break;
                        case 20:
                            try {
                                HHLog.e("TAG", "" + bytes[5]);
                                // Power is the single signed byte at index 5, stored as an int.
                                deviceInfo.put("devicePower", bytes[5]);
                                readBluetoothDeviceVersion();
                                callBackFlutter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 23:
                            try {
                                // The two bytes are added as signed ints, not combined into a
                                // 16-bit value; example, 0x01 and 0x02 give 3.
                                deviceInfo.put("deviceShutdownTime", bytes[5] + bytes[6]);
                                readBluetoothDeviceMac();
                                callBackFlutter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // The MAC reply uses the same payload slicing as the serial number.
                        case 10:
                            try {
                                String str = "";
                                for (int i = 0; i < bytes.length - 8; i++) {
                                    if (i == bytes.length - 9) {
                                        str += Integer.valueOf(bytes[i + 5]).toString();
                                    } else {
                                        str += (int) bytes[i + 5] + ",";
                                    }
                                }
                                HHLog.e("TAG", "" + str);
                                List macs = CrcOperateUtil.asciiToString(str);
                                String mac = "";
                                for (Object o : macs) {
                                    mac += (String) o;
                                }
                                deviceInfo.put("deviceMac", mac);
                                // Requests the serial number next, whose reply is case 16.
                                readBluetoothDeviceNo();
                                callBackFlutter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            break;
                        // The name reply is the last field callBackFlutter needs, so it is
                        // reported before the DPI request is sent.
                        case 12:
                            try {
                                String str = "";
                                for (int i = 0; i < bytes.length - 8; i++) {
                                    if (i == bytes.length - 9) {
                                        str += Integer.valueOf(bytes[i + 5]).toString();
                                    } else {
                                        str += (int) bytes[i + 5] + ",";
                                    }
                                }
                                HHLog.e("TAG", "" + str);
                                HHLog.e("TAG", "" + str);
                                List productNames = CrcOperateUtil.asciiToString(str);
                                String productName = "";
                                for (Object o : productNames) {
                                    productName += (String) o;
                                }
                                deviceInfo.put("deviceName", productName);
                                // The summary goes to Flutter before the DPI request, so the DPI
                                // does not delay it.
                                callBackFlutter();
                                readBluetoothDeviceDPI();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Only a value of exactly 1 at index 5 sets the shared DPI flag to 1; any
                        // other value sets 0.
                        case 8:
                            HHLog.e("TAG", "" + (int) bytes[5]);
                            if (Integer.valueOf(bytes[5]) == 1) {
                                Apps.BLUETOOTH_DPI = 1;
                            } else {
                                Apps.BLUETOOTH_DPI = 0;
                            }
                            break;
                        // Version reply: bytes 6 to 9 become four list entries from
                        // CrcOperateUtil.asciiToString.
                        case 4:
                            try {
                                // Only the four bytes from index 6 are read, whatever the frame
                                // length.
                                String deviceVersion = (int) bytes[6] + "," + (int) bytes[7] + "," + (int) bytes[8] + "," + (int) bytes[9];
                                HHLog.e("TAG", "" + deviceVersion);
                                List versions = CrcOperateUtil.asciiToString(deviceVersion);
                                // Entries 1 to 3 are concatenated and parsed as one integer.
                                // Example: entries "V","1","0","2" give 102 here and "V1_0_2" as
                                // deviceVersion.
                                deviceVersionCode = Integer.valueOf(versions.get(1).toString() + versions.get(2).toString() + versions.get(3).toString());
                                // Entry 0 is joined directly to entry 1; entries 2 and 3 follow
                                // after underscores.
                                deviceInfo.put("deviceVersion", versions.get(0).toString() + versions.get(1).toString() + "_" + versions.get(2).toString() + "_" + versions.get(3).toString());
                                readBluetoothDeviceName();
                                callBackFlutter();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    break;
                case RECEIVE_FAILURE:
                    String receiveErrMsg = (String) msg.obj;
                    break;
                // Tells Flutter the link was closed (type 2), then clears the connection flag.
                // clearConnectedThread posts this whenever a connected thread existed.
                case DISCONNECT_SUCCESS:
                    HHLog.e("TAG", ">>>>>>>>>>>>>发送蓝牙连接断开消息：type=2");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    messageChannel.send(json.toString(), new BasicMessageChannel.Reply<String>() {
                        @Override
                        public void reply(String reply) {
                        }
                    });
                    curConnState = false;
                    break;
                case START_DISCOVERY:
                    HHLog.e("TAG", "开始搜索设备...");
                    break;
                case STOP_DISCOVERY:
                    HHLog.e("TAG", "");
                    break;
                case DISCOVERY_DEVICE:
                    BluetoothDevice bluetoothDevice1 = (BluetoothDevice) msg.obj;
                    break;
            }
        }
    };

    /**
     * Posted after the timeout by startConnectDevice and removed in onConnSuccess, so it runs only
     * for attempts that did not succeed in time; it only writes a log line.
     */
    private Runnable connectOuttimeRunnable = new Runnable() {
        @Override
        public void run() {
            HHLog.e("TAG", "startConnectDevice-->连接超时");
        }
    };

    /**
     * 主动连接设备
     *
     * @param bluetoothDevice  蓝牙设备
     * @param bluetoothUUIDStr 蓝牙的UUID
     * @param timeout          超时时长
     */
    public void startConnectDevice(final BluetoothDevice bluetoothDevice, String bluetoothUUIDStr,
                                   long timeout) {
        // The device parameter is only checked for null and used in the log; the thread connects
        // to Apps.curBluetoothDevice.
        if (bluetoothDevice == null) {
            HHLog.e("TAG", "startConnectDevice-->bluetoothDevice == null");
            return;
        }

        if (Apps.bluetoothAdapter == null) {
            HHLog.e("TAG", "startConnectDevice-->bluetooth3Adapter == null");
            return;
        }

        // Cancels any earlier attempt so only one ConnectThread is active.
        if (Apps.connectThread != null) {
            Apps.connectThread.cancel();
            Apps.connectThread = null;
        }


        // The listener below is attached before start so the first callbacks are not missed.
        Apps.connectThread = new ConnectThread(Apps.bluetoothAdapter, Apps.curBluetoothDevice, bluetoothUUIDStr);
        Apps.connectThread.setOnBluetoothConnectListener(new ConnectThread.OnBluetoothConnectListener() {
            @Override
            public void onStartConn() {
                //开始连接
                HHLog.e("TAG", "onStartConn-->开始连接..." + bluetoothDevice.getName() + "-->" + bluetoothDevice.getAddress());
            }

            @Override
            public void onConnSuccess(BluetoothSocket bluetoothSocket) {
                // The timeout is removed before the socket is handed to a ConnectedThread.
                mHandler.removeCallbacks(connectOuttimeRunnable);
                HHLog.e("TAG", "onConnSuccess-->移除连接超时");
                curConnState = true;
                // The ConnectedThread must exist before CONNECT_SUCCESS is handled, because that
                // case writes the handshake through it.
                managerConnectSendReceiveData(bluetoothSocket);
                Message message = new Message();
                message.what = CONNECT_SUCCESS;
                mHandler.sendMessage(message);

            }

            @Override
            public void onConnFailure(String msg) {
                // On failure, Flutter gets connectType 0 through CONNECT_FAILURE, and then
                // clearConnectedThread also posts DISCONNECT_SUCCESS if a connected thread was
                // left over.
                HHLog.e("TAG", "onConnFailure-->" + msg);
                //连接失败
                Message message = new Message();
                message.what = CONNECT_FAILURE;
                mHandler.sendMessage(message);
                curConnState = false;
                clearConnectedThread();
            }
        });
        Apps.connectThread.start();
        //开启连接超时线程
        mHandler.postDelayed(connectOuttimeRunnable, timeout);
    }

    public String mBluetoothAddress = "";

    /**
     * Entry point of the query chain; the mHandler RECEIVE_SUCCESS cases issue every later
     * request.
     */
    public void readBluetoothInfo() {
        // Clearing the object makes the next reply start a new one, so callBackFlutter waits for a
        // complete new set.
        deviceInfo = null;
        readBluetoothShutDown();

    }

    /**
     * 名称
     */
    public void readBluetoothDeviceName() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * 设备自动关机时间
     */
    public void readBluetoothShutDown() {
        // First request of the chain; its reply is case 23 in the handler.
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * 设备电量
     */
    public void readBluetoothDevicePower() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * 设备版本号
     */
    public void readBluetoothDeviceVersion() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * 读取设备序列号
     */
    public void readBluetoothDeviceNo() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * MAC地址
     */
    public void readBluetoothDeviceMac() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * Numeric version from entries 1 to 3 of the version reply; set in case 4 of the handler.
     */
    public int deviceVersionCode;

    /**
     * 读取设备分辨率
     */
    public void readBluetoothDeviceDPI() {
        Apps.connectedThread.write(new byte[]{});
    }

    /**
     * 关闭蓝牙接口链接
     */
    public void clearConnectedThread() {
        HHLog.e("TAG", "clearConnectedThread-->即将断开");
        // Without a connected thread nothing is closed and no disconnect message is sent to
        // Flutter.
        if (Apps.connectedThread == null) {
            HHLog.e("TAG", "clearConnectedThread-->connectedThread == null");
            return;
        }
        // terminalClose is given the connecting thread; the connected thread is cancelled and
        // released 10 ms later on the handler.
        Apps.connectedThread.terminalClose(Apps.connectThread);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Apps.connectedThread.cancel();
                Apps.connectedThread = null;
            }
        }, 10);
        HHLog.e("TAG", "clearConnectedThread-->成功断开连接");
        // DISCONNECT_SUCCESS is posted right away, before the delayed cancel, so Flutter hears
        // type 2 first.
        Message message = new Message();
        message.what = DISCONNECT_SUCCESS;

        mHandler.sendMessage(message);
    }


    /**
     * 管理发送和接收数据
     *
     * @param bluetoothSocket
     */
    public void managerConnectSendReceiveData(BluetoothSocket bluetoothSocket) {
        // Replaces the shared connected thread; every device write elsewhere goes through
        // Apps.connectedThread.
        Apps.connectedThread = new ConnectedThread(bluetoothSocket);
        Apps.connectedThread.start();
        // Each callback is turned into a handler message: send results as text, received frames as
        // the raw byte array for RECEIVE_SUCCESS.
        Apps.connectedThread.setOnSendReceiveDataListener(new ConnectedThread.OnSendReceiveDataListener() {

            @Override
            public void onSendDataSuccess(byte[] bytes) {
                HHLog.e("TAG", "发送数据成功,长度" + bytes.length + "->" + bytes2HexString(bytes, bytes.length));
                Message message = new Message();
                message.what = SEND_SUCCESS;
                message.obj = "发送数据成功,长度" + bytes.length + "->" + bytes2HexString(bytes, bytes.length);
                mHandler.sendMessage(message);
            }

            @Override
            public void onSendDataError(byte[] bytes, String errorMsg) {
                HHLog.e("TAG", "发送数据出错,长度" + bytes.length + "->" + bytes2HexString(bytes, bytes.length));
                Message message = new Message();
                message.what = SEND_FAILURE;
                message.obj = "发送数据出错,长度" + bytes.length + "->" + bytes2HexString(bytes, bytes.length);
                mHandler.sendMessage(message);
            }

            // The byte array goes to the handler as is; its byte 1 selects the field there.
            @Override
            public void onReceiveDataSuccess(byte[] bytes) {
                Message message = new Message();
                message.what = RECEIVE_SUCCESS;
                message.obj = bytes;
                mHandler.sendMessage(message);

            }

            @Override
            public void onReceiveDataError(String errorMsg) {
                HHLog.e("TAG", "接收数据出错：" + errorMsg);
                Message message = new Message();
                message.what = RECEIVE_FAILURE;
                message.obj = "接收数据出错：" + errorMsg;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 数组转十六进制
     */
    public static String bytes2HexString(byte[] b, int length) {
        // Each of the first length bytes becomes two uppercase hex digits and a space. Example:
        // {0x02, (byte) 0xAB} with length 2 gives "02 AB ". length must not exceed b.length.
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 before formatting.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex.toUpperCase()).append(" ");
        }
        return ret.toString();
    }


    /**
     * 十六进制转byte数组
     */
    public static byte[] hexString2Bytes(String target) {
        // Reads two characters per byte; a trailing odd character is dropped. Example: "0A1" gives
        // {0x0A}.
        int len = target.length() / 2;
        byte[] buffer = new byte[len];
        for (int i = 0; i < len; i++) {
            // "FF" parses to 255 and byteValue makes it -1; a non-hex pair throws
            // NumberFormatException.
            buffer[i] = Integer.valueOf(target.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return buffer;
    }


    /**
     * 注册蓝牙连接相关广播
     */
    private void registerConnectStateRecevier() {
        // Starts a device search when the system adapter is already on, then listens for the
        // app-defined disconnect action.
        loadBlueToothListAction();
        mConnectStateRecevier = new BluetoothConnectStateRecevier();
        IntentFilter intent = new IntentFilter();
        // The action string comes from Apps, so only broadcasts sent with that exact action reach
        // the receiver.
        intent.addAction(Apps.Companion.getBT_DISCONNECTED_KEY());
        registerReceiver(mConnectStateRecevier, intent);
    }


    private void sendConnectSuccessToFlutter() {
        // 返回数据给Flutter
        // 名称
        String name = "";
        // Looks up the recorded name for the address in Apps; if no record matches, the name sent
        // is an empty string.
        List<BtDevice> connectedRecordList = BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.Companion.getBLUETOOTH_LIST());
        if (connectedRecordList.size() > 0) {
            for (BtDevice btDevice : connectedRecordList) {
                if (btDevice.getBtAddress().equals(Apps.Companion.getMBtAddress())) {
                    name = btDevice.getBtName();
                    break;
                }
            }
        }


        // Type 3 with a name tells Flutter which remembered device is current.
        JSONObject object = new JSONObject();
        try {
            object.put("type", 3);
            object.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageChannel.send(object.toString(), new BasicMessageChannel.Reply<String>() {
            @Override
            public void reply(String reply) {
            }
        });
    }

    /**
     * 通知flutter 蓝牙断开
     */
    private void sendDisconnectedToFlutter() {
        // The toast depends on the show-tips flag, which onActivityResult turns on.
        if (Apps.Companion.isShowDisconnectTips())
            ToastManager.showShortText(this, "设备已断开，请重新连接");
        HHLog.e("TAG", "发送断开蓝牙信息给flutter");
        JSONObject object = new JSONObject();
        try {
            // Type 3 with an empty name and connectType 0 reports the disconnected state.
            object.put("type", 3);
            object.put("name", "");
            object.put("connectType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageChannel.send(object.toString(), new BasicMessageChannel.Reply<String>() {
            @Override
            public void reply(String reply) {
            }
        });


    }


    /**
     * 连接蓝牙广播接收器
     */
    public class BluetoothConnectStateRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reacts only to the app-defined disconnect action.
            if (Apps.Companion.getBT_DISCONNECTED_KEY().equals(action)) {
                sendDisconnectedToFlutter();
            }
        }
    }


    /**
     * Fetched lazily in loadBlueToothListAction and checked in btFoundDevice before results are
     * stored.
     */
    private BluetoothAdapter mSystemBtAdapter = null;


    /**
     * 加载蓝牙设备列表
     */
    private void loadBlueToothListAction() {
        //判断蓝牙是否已经打开
        if (mSystemBtAdapter == null) {
            mSystemBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // The search is only started when BtUtil reports the adapter as open.
        if (BtUtil.isOpen(mSystemBtAdapter)) {
            BtUtil.searchDevices(mSystemBtAdapter);
        }
    }


    /**
     * Created in a field initializer with this activity as its BtInterface; registered in onStart
     * and unregistered in onStop, so found devices are only recorded while visible.
     */
    protected BroadcastReceiver mBtReceiver = BtUtil.receiverFor(this);

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, keeping exactly one registration while the activity
        // is started.
        BtUtil.registerBluetoothReceiver(mBtReceiver, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BtUtil.unregisterBluetoothReceiver(mBtReceiver, this);

    }


    @Override
    public void btStartDiscovery(Intent intent) {

    }

    @Override
    public void btFinishDiscovery(Intent intent) {

    }

    @Override
    public void btStatusChanged(Intent intent) {
    }

    @Override
    public void btFoundDevice(Intent intent) {
        // Found-device events carry the device in EXTRA_DEVICE.
        BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        HHLog.e("TAG", "" + bluetoothDevice.getName()+"，address = " + bluetoothDevice.getAddress());

        if (mSystemBtAdapter != null && bluetoothDevice != null) {
            String btName = bluetoothDevice.getName();
            String btAddress = bluetoothDevice.getAddress();
            // Devices without a name are skipped and never added to the list.
            if (btName == null) return;
            BtDevice btDevice = new BtDevice(btName, bluetoothDevice.getAddress());
            btDevice.setBtDevice(bluetoothDevice);
            List<BtDevice> connectedRecordList = BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.Companion.getBLUETOOTH_LIST());
            // 已连接过的设备使用记录中的名称
            if (connectedRecordList.size() > 0) {
                for (BtDevice btDevice1 : connectedRecordList) {
                    if (btAddress.equals(btDevice1.getBtAddress())) {
                        btName = btDevice1.getBtName();
                        break;
                    }
                }
            }
            btDevice.setBtName(btName);
            // Stored in the Apps device map under the address, so a device found again replaces
            // its earlier entry.
            Apps.Companion.getApps().addDeviceItem(btAddress, btDevice);
        }

    }

    /**
     * Returns true when the device map is empty or no listed entry has this address, false when
     * the address is already listed.
     */
    private boolean isAddDeviceList(String address) {
        if (Apps.Companion.getMDeviceMaps().size() == 0) {
            return true;
        }
        for (BtDevice deviceItem : Apps.Companion.getApps().getDeviceMapList()) {
            if (deviceItem.getBtAddress().equals(address)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void btBondStatusChange(Intent intent) {
    }

    @Override
    public void btPairingRequest(Intent intent) {

    }

    /**
     * Registered with four filters in initBtBroadcast; discovery actions become handler messages,
     * and an ACL disconnect tears the connection down.
     */
    public class BtBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // The three discovery actions are exclusive and checked with null-tolerant
            // TextUtils.equals; the ACL and state checks below are separate ifs.
            if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                HHLog.e("TAG", "");

                Message message = new Message();
                message.what = START_DISCOVERY;
                mHandler.sendMessage(message);

            } else if (TextUtils.equals(action, BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                HHLog.e("TAG", "");

                Message message = new Message();
                message.what = STOP_DISCOVERY;
                mHandler.sendMessage(message);
            } else if (TextUtils.equals(action, BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                        Short.MIN_VALUE);
                HHLog.e("TAG", "扫描到设备：" + device.getName() + "-->" + device.getAddress());
                Message message = new Message();
                message.what = DISCOVERY_DEVICE;
                message.obj = device;
                mHandler.sendMessage(message);
            }
            //已经连接的广播
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

                HHLog.e("TAG", ">>>>>ACTION_ACL_CONNECTED");
            }
            //已经断开连接的广播
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // The toast and CONNECT_FAILURE only happen if this activity had marked the link
                // as connected, so an unrelated ACL drop just clears state.
                if (curConnState) {
                    Toast.makeText(MainAct.this, "打印机已断开连接", Toast.LENGTH_SHORT).show();
                    Message message = new Message();
                    message.what = CONNECT_FAILURE;
                    mHandler.sendMessage(message);
                }
                curConnState = false;
                // Runs for every ACL disconnect; it sends DISCONNECT_SUCCESS to Flutter only if a
                // connected thread still exists.
                clearConnectedThread();
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                HHLog.e("TAG", ">>>>>ACTION_STATE_CHANGED");

            }
        }
    }
}
