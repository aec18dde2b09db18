/*
 * Handles calls on the Flutter method channel "com.jzhu.jump/plugin" by turning each method name
 * into an action on the host MainAct. Actions include starting editor, print-preview, crop and
 * Bluetooth screens, requesting storage permissions, updating the activity's Bluetooth fields, and
 * saving or clearing the uid and token through Share. registerWith stores the channel in a static
 * field and installs a fresh instance built from the same activity as the handler. Only saveUid
 * and removeUid answer the Result with success, and unknown names get notImplemented; every other
 * branch leaves the Result unanswered. A step-sensor listener is created, but this class never
 * registers it.
 */
package com.wt.smallprint.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.valtavia.jyss.base.Share;
import com.wt.smallprint.R;
import com.wt.smallprint.widget.crop.ImageClipperActivity;
import com.wt.weiutils.utils.ToastUtils;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class FlutterPluginJumpToAct implements MethodChannel.MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side for calls to reach this handler.
     */
    public static String CHANNEL = "com.jzhu.jump/plugin";
    /**
     * Static, so each registerWith call replaces the channel held here.
     */
    static MethodChannel channel;
    private MainAct activity;
    public SensorManager mSensorManager;
    /**
     * Incremented once for each step-detector event whose value is 1.0.
     */
    private int mStepDetector;
    /**
     * Overwritten with the latest step-counter reading rather than accumulated.
     */
    private int mStepCounter;
    public MySensorEventListener mListener;

    public FlutterPluginJumpToAct(MainAct activity) {
        this.mStepDetector = 0;
        this.mStepCounter = 0;
        this.activity = activity;
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        mListener = new MySensorEventListener();

    }

    //注册方法
    public void registerWith(BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, CHANNEL);
        //初始化对象

        final FlutterPluginJumpToAct instance = new FlutterPluginJumpToAct(activity);
        channel.setMethodCallHandler(instance);
        Log.w("TAG", ">>>>>>FlutterPluginJumpToAct 注册接收>>>>>>>>>>");
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("saveUid")) {
            saveUid(call, result);
        } else if (call.method.equals("removeUid")) {
            cleanUid(result);
        } else if (call.method.equals("picEdit")) {
            // Request code 9999 is shared by several editor screens, so MainAct cannot tell them
            // apart by request code alone.
            Intent intent = new Intent(activity, PicActivity.class);
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("textPicEdit")) {
            String imageUrl = call.argument("imageUrl");
            String type = call.argument("type");
            Log.e("标签打印", " imageUrl : " + imageUrl);
            Intent intent = new Intent(activity, EditTextPhotoActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            // type must be a decimal string such as "2"; null or non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            intent.putExtra("type", Integer.valueOf(type));
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("editCheckList")) {
            Intent intent = new Intent(activity, EditChecklistActivity.class);
            String json = call.argument("json");
            try {
                // Only the content and id fields are forwarded as strings, and optString yields ""
                // for a missing key; malformed JSON is only printed and no screen opens.
                JSONObject object = new JSONObject(json);
                intent.putExtra("json", object.optString("content"));
                intent.putExtra("type_id", object.optString("id"));
                activity.startActivityForResult(intent, 9999);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (call.method.equals("editMemo")) {
            Intent intent = new Intent(activity, EditMemoActivity.class);
            String json = call.argument("json");
            try {
                JSONObject object = new JSONObject(json);
                intent.putExtra("json", object.optString("content"));
                intent.putExtra("type_id", object.optString("id"));
                activity.startActivityForResult(intent, 9999);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (call.method.equals("printFile")) {
            if (EasyPermissions.hasPermissions(activity, filePermissionsGroup)) {
                Intent intent = new Intent(activity, FileActivity.class);
                activity.startActivityForResult(intent, 9999);
            } else {
                // After the permission dialog the call is not retried, so FileActivity opens only
                // on a later printFile call.
                EasyPermissions.requestPermissions(activity,
                        activity.getResources().getString(R.string.app_name) + "需要获取文件读写权限", MainAct.REQUEST_PERMISSIONS_FILE, filePermissionsGroup);
            }
        } else if (call.method.equals("editText")) {
            Intent intent = new Intent(activity, EditTextActivity.class);
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("editImage")) {
            Intent intent = new Intent(activity, EditImageActivity.class);
            String imagePath = call.argument("compressPath");
            intent.putExtra("imagePath", imagePath);
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("takePhoto")) {
            if (EasyPermissions.hasPermissions(activity, filePermissionsGroup)) {
                // Opens the camera with compression on and cropping off; the photo comes back to
                // the activity with request code 10002.
                PictureSelector.create(activity)
                        .openCamera(PictureMimeType.ofImage())

                        .minSelectNum(1)
                        .previewImage(true)
                        .selectionMode(1)
                        .isCamera(true)
                        .enableCrop(false)
                        .compress(true)//是否压缩
                        .glideOverride(160, 160)


                        .withAspectRatio(1, 1)
                        .rotateEnabled(false)
                        .forResult(10002);
            } else {
                EasyPermissions.requestPermissions(activity,
                        activity.getResources().getString(R.string.app_name) + "实现拍照打印，需要获取相机权限", MainAct.REQUEST_PERMISSIONS_CAMA, filePermissionsGroup);
            }
        } else if (call.method.equals("editWeb")) {
            Intent intent = new Intent(activity, PrintWebCommonActivity.class);
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("draftbox")) {
            Intent intent = new Intent(activity, DraftBoxActivity.class);
            String actType = call.argument("type");
            intent.putExtra("actType", Integer.valueOf(actType));
            activity.startActivityForResult(intent, 9999);
        } else if (call.method.equals("cropImage")) {  //图片裁剪
            String imagePath = call.argument("compressPath");
            String type = call.argument("type");
            // Exactly "1" opens the rectangular clipper; any other value, for example "2", opens
            // CropCircleActivity with its own request code.
            if (type.equals("1")) {
                Log.e("onActivityResult", "图片裁剪11111path ： " + imagePath);
                Intent intent = new Intent(activity, ImageClipperActivity.class);
                intent.putExtra("IMAGE_URI", imagePath);
                activity.startActivityForResult(intent, ImageClipperActivity.REQUEST_IMAGE_CROP_CODE);
            } else {
                Intent intent = new Intent(activity, CropCircleActivity.class);
                intent.putExtra("compressPath", imagePath);
                activity.startActivityForResult(intent, MainAct.REQUEST_CROP_IMAGE_CIRCLE);
            }
        } else if (call.method.equals("setBluetoothInfo")) {

            // flutterType is set to 0 here and to 3 for readBluetoothInfo before the activity
            // method runs.
            activity.flutterType = 0;

            activity.mBluetoothAddress = call.argument("bluetoothAddress");
            Log.e("传递蓝牙信息", " bluetoothAddress : " + call.argument("bluetoothAddress"));
            //获取蓝牙连接对象

            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice((String) call.argument("bluetoothAddress"));
            if (device == null) {
                ToastUtils.showErrorToast(activity, "蓝牙对象获取失败");
                return;
            }
            //开始蓝牙连接
            activity.setBluetoothInfo(device);

        } else if (call.method.equals("stopBluetoothConnect")) {
            activity.clearConnectedThread();
        } else if (call.method.equals("readBluetoothInfo")) {
            // 返回蓝牙连接信息

            activity.flutterType = 3;
            activity.readBluetoothInfo();
        } else if (call.method.equals("printPreview")) {//打印图片
            Log.e("打印图片地址", " compressPath : " + call.argument("compressPath"));
            Intent intent = new Intent(activity, PrintAct.class);
            // compressPath must be present, since toString on a missing argument throws; PrintAct
            // is started without a request code, so no result returns.
            intent.putExtra("compressPath", call.argument("compressPath").toString());
            activity.startActivity(intent);
        } else if (call.method.equals("printPreviewschedul")) {//打印课程表
            Log.e("打印课程表图片地址", " compressPath : " + call.argument("compressPath"));
            Intent intent = new Intent(activity, PrintAct.class);
            // The extra imageType "schedul" is the only difference from printPreview.
            intent.putExtra("imageType", "schedul");
            intent.putExtra("compressPath", call.argument("compressPath").toString());
            activity.startActivity(intent);
        } else if (call.method.equals("connectBluetoothAction")) { //蓝牙连接
            Intent intent = new Intent(activity, BlueToothConnectedActivity.class);
            // Both Bluetooth screens share request code 10005; the scan variant differs only by
            // the showType extra.
            activity.startActivityForResult(intent, 10005);
        } else if (call.method.equals("ScanCodeBluetoothConnect")) { //蓝牙连接
            Intent intent = new Intent(activity, BlueToothConnectActivity.class);
            intent.putExtra("showType", "scan");
            activity.startActivityForResult(intent, 10005);
        } else {
            result.notImplemented();
        }
    }

    private void cleanUid(MethodChannel.Result result) {
        // Replies with a fixed success string after Share clears the stored uid or token.
        Share.Companion.clearUidOrToken(activity);
        result.success("removeUid Success");
    }

    private void saveUid(MethodCall call, MethodChannel.Result result) {
        String uidStr = call.argument("uid");
        // An absent or empty uid is stored as 0, so "" becomes uid 0; other text must parse as an
        // int, or Integer.valueOf throws before anything is saved.
        if (uidStr == null || uidStr.isEmpty()) {
            uidStr = "0";
        }
        int uid = Integer.valueOf(uidStr);
        Share.Companion.saveUid(activity, uid);
        // The token is saved exactly as passed, with no empty or null check.
        Share.Companion.saveToken(activity, call.argument("token"));
        result.success("saveUid Success");
    }

    /**
     * Inner class, so its callbacks update the step fields of the FlutterPluginJumpToAct instance
     * that created it.
     */
    class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            System.out.println("@@@:" + event.sensor.getType() + "--18--19");
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                if (event.values[0] == 1.0F) {
                    mStepDetector++;
                }
            } else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                // The step counter reports the total since boot as a float, truncated here to an
                // int.
                mStepCounter = (int) event.values[0];
            }
            String.format("设备检测到您当前走了%d步，自开机以来总数为%d步", mStepDetector, mStepCounter);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Used for both the printFile and takePhoto checks, so both require read and write external
     * storage.
     */
    private String[] filePermissionsGroup = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
