/*
 * Exercises MainAct's handling of Dart method channel calls. call() invokes
 * FlutterPluginJumpToAct.CHANNEL on the engine's binary messenger with a result that records each
 * reply as text, then idles the main looper. sent reads what MainAct has pushed to Dart. The tests
 * cover saving and removing the uid, screen starts with their extras, a refused permission
 * request, device info frames read from a connected socket, a failed connect and a disconnect
 * broadcast. tearDown cancels any link kept in Apps.connectedThread and clears it.
 */
package com.wt.smallprint.activity

import android.bluetooth.BluetoothSocket
import android.os.Looper
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.bluetooth.PrinterLinkTest.Companion.connect
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/**
 * The Dart side's calls on the method channel, and what MainAct sends back to Dart.
 */
@RunWith(RobolectricTestRunner::class)
class MainActChannelTest {

    private lateinit var main: MainAct
    private val replies = mutableListOf<String>()
    /**
     * A getter, so each read sees the messenger's current list of messages sent to Dart.
     */
    private val sent get() = main.flutterEngine.dartExecutor.binaryMessenger.sentToDart

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Built from the launcher intent, as the app is started from the home screen.
        main = Robolectric.buildActivity(MainAct::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }

    @After
    fun tearDown() {
        // Cancels and clears the shared link, so no test starts with one left open.
        Apps.connectedThread?.cancel()
        Apps.connectedThread = null
    }

    private fun call(method: String, args: JSONObject = JSONObject()) {
        main.flutterEngine.dartExecutor.binaryMessenger.invokeMethod(FlutterPluginJumpToAct.CHANNEL, MethodCall(method, args),
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies.add("$result") }
                override fun notImplemented() { replies.add("notImplemented") }
            })
        // Idles so replies posted to the main looper are recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun uidIsSavedThenRemovedAndUnknownMethodsAreNotImplemented() {
        // The uid arrives as the string "12" and is stored as the Int 12. removeUid resets it to 0
        // and the token to "".
        call("saveUid", JSONObject().put("uid", "12").put("token", "t"))
        assertEquals(12 to "t", Share.getUid(main) to Share.getToken(main))
        call("removeUid")
        assertEquals(0 to "", Share.getUid(main) to Share.getToken(main))
        call("noSuchMethod")
        assertEquals(listOf("saveUid Success", "removeUid Success", "notImplemented"), replies)
    }

    @Test
    fun eachScreenMethodOpensItsScreenWithTheExtrasItPuts() {
        val json = JSONObject().put("content", "c").put("id", "7").toString()
        // Each case is the method, its arguments, and the expected short class name with extras.
        // For editCheckList and editMemo, the json is split into json (its content) and type_id
        // (its id). cropImage picks between two screens by type.
        val cases = listOf(
            Triple("picEdit", JSONObject(), ".activity.PicActivity {}"),
            Triple("textPicEdit", JSONObject().put("imageUrl", "u").put("type", "1"), ".activity.EditTextPhotoActivity {imageUrl=u, type=1}"),
            Triple("editCheckList", JSONObject().put("json", json), ".activity.EditChecklistActivity {json=c, type_id=7}"),
            Triple("editMemo", JSONObject().put("json", json), ".activity.EditMemoActivity {json=c, type_id=7}"),
            Triple("editText", JSONObject(), ".activity.EditTextActivity {}"),
            Triple("editImage", JSONObject().put("compressPath", "p"), ".activity.EditImageActivity {imagePath=p}"),
            Triple("editWeb", JSONObject(), ".activity.PrintWebCommonActivity {}"),
            Triple("draftbox", JSONObject().put("type", "2"), ".activity.DraftBoxActivity {actType=2}"),
            Triple("cropImage", JSONObject().put("compressPath", "p").put("type", "1"), ".widget.crop.ImageClipperActivity {IMAGE_URI=p}"),
            Triple("cropImage", JSONObject().put("compressPath", "p").put("type", "2"), ".activity.CropCircleActivity {compressPath=p}"),
            Triple("printPreview", JSONObject().put("compressPath", "p"), ".activity.PrintAct {compressPath=p}"),
            Triple("printPreviewschedul", JSONObject().put("compressPath", "p"), ".activity.PrintAct {compressPath=p, imageType=schedul}"),
            Triple("connectBluetoothAction", JSONObject(), ".activity.BlueToothConnectedActivity {}"),
            Triple("ScanCodeBluetoothConnect", JSONObject(), ".activity.BlueToothConnectActivity {showType=scan}"))
        // With storage permissions granted, printFile opens FileActivity at once. The next test
        // shows the request it makes without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        for ((method, args, screen) in cases + Triple("printFile", JSONObject(), ".activity.FileActivity {}")) {
            call(method, args)
            val started = shadowOf(main).nextStartedActivity
            // Extras become sorted key=value pairs, or an empty string when the intent has none.
            val extras = started.extras?.let { e -> e.keySet().sorted().joinToString(", ") { "$it=${e.get(it)}" } } ?: ""
            assertEquals(method, screen, "${started.component!!.shortClassName} {$extras}")
        }
    }

    @Test
    fun anInterruptedPermissionRequestIsTakenAsRefused() {
        // Without the permissions, printFile starts the system permission request instead of a
        // screen.
        call("printFile")
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        // Empty arrays, as an interrupted request returns, are treated as refusal: a toast and no
        // screen.
        main.onRequestPermissionsResult(MainAct.REQUEST_PERMISSIONS_FILE, arrayOf(), IntArray(0))
        assertEquals("文件读写权限被禁用，请进入系统设置界面授权", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun replyFramesToReadBluetoothInfoReachDartThenStopClosesTheLink() {
        val socket = connect(UUID.randomUUID().toString()) as BluetoothSocket
        // Starts MainAct's read of the socket, which readBluetoothInfo then uses.
        main.managerConnectSendReceiveData(socket)
        call("readBluetoothInfo")
        // Each frame is a start byte 2, the command, two zero bytes, a one-byte payload length,
        // the payload, two zero bytes and an end byte 3.
        fun frame(cmd: Int, payload: String) = byteArrayOf(2, cmd.toByte(), 0, 0, payload.length.toByte()) +
            payload.toByteArray() + byteArrayOf(0, 0, 3)
        val feeder = shadowOf(socket).inputStreamFeeder
        feeder.write(frame(23, "\u0000\u000a") + frame(10, "AA:BB") + frame(16, "SN1") + frame(20, "\u0050") +
            frame(4, "\u0000V123") + frame(12, "P1"))
        feeder.flush()
        waitFor("the device info") { sent.isNotEmpty() }
        val info = JSONObject(sent.last())
        assertEquals(3, info.getInt("type"))
        assertEquals("""{"deviceShutdownTime":10,"deviceMac":"AA:BB","deviceNo":"SN1","devicePower":80,"deviceVersion":"V1_2_3","deviceName":"P1","address":""}""",
            info.getJSONObject("bluetoothInfo").toString())
        assertEquals(123, main.deviceVersionCode)

        // Stopping sends {"type":2} and clears Apps.connectedThread.
        call("stopBluetoothConnect")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        assertEquals("""{"type":2}""", sent.last())
        assertNull(Apps.connectedThread)
    }

    @Test
    fun connectingWithTheBlankServiceUuidTellsDartItFailed() {
        // connectPrinter makes the printer bonded. The connect request is expected to end with a
        // type 1, connectType 0 notice.
        TestHosts.connectPrinter()
        call("setBluetoothInfo", JSONObject().put("bluetoothAddress", TestHosts.PRINTER))
        waitFor("the failure notice") { sent.isNotEmpty() }
        assertEquals("""{"type":1,"connectType":0}""", sent.last())
    }

    @Test
    fun disconnectNoticeReachesDartWithTheTipAfterAScreenReturns() {
        call("editText")
        // Returns from the editText screen with RESULT_CANCELED, so MainAct is in front again when
        // the disconnect broadcast arrives.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, android.app.Activity.RESULT_CANCELED, null)
        main.sendBroadcast(android.content.Intent(Apps.BT_DISCONNECTED_KEY))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("设备已断开，请重新连接", ShadowToast.getTextOfLatestToast())
        assertEquals("""{"type":3,"name":"","connectType":0}""", sent.last())
    }
}
