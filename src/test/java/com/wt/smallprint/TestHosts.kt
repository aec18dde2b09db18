package com.wt.smallprint

import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.os.Looper
import appserver.AppServer
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.zhifujiwen.jiaziisdk.CPrinterSdk
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration

/** The server and printer stand-ins on this machine, as the tests start them. */
object TestHosts {
    const val PRINTER = "00:11:22:33:44:55"

    /**
     * The server stand-in's base URL: one server for the whole run, since the app's Config reads
     * the setting once in each Robolectric sandbox.
     */
    val server: String by lazy {
        System.getProperty("smallprint.server")?.removeSuffix("/app")
            ?: Files.createTempDirectory("server").toFile().let { dir ->
                System.setProperty("smallprint.server.data", dir.path)
                AppServer(dir).start(0).baseUrl
            }.also { System.setProperty("smallprint.server", "$it/app") }
    }

    /** Firmware that the server stand-in offers from now on. */
    fun addFirmware(platform: String, version: String, content: String, bytes: ByteArray) {
        server
        AppServer(File(System.getProperty("smallprint.server.data"))).addFirmware(platform, version, content, bytes)
    }

    val printed: File by lazy {
        File(System.getProperty("cprinter.output") ?: Files.createTempDirectory("printed").toString())
            .also { System.setProperty("cprinter.output", it.path) }
    }

    /** A bonded, connected printer, as the connect screen leaves it. */
    fun connectPrinter(): CPrinterSdk {
        printed
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice(PRINTER)))
        val sdk = BluetoothPrinterSdkManager.getPrinterSdk()
        sdk.setLidOpen(false)
        sdk.setPaperOut(false)
        assertTrue(sdk.Connect(PRINTER) == 0)
        Apps.mBtAddress = PRINTER
        CPrinterSdk.PRINTED.clear()
        return sdk
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    fun waitFor(what: String, timeout: Duration = Duration.ofSeconds(15), condition: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The next screen the activity starts, once a reply from another thread has started it. */
    fun nextStarted(activity: android.app.Activity): android.content.Intent {
        waitFor("the next screen") { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** A request to the server stand-in, as the app sends it. */
    fun post(path: String, json: JSONObject): JSONObject {
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val request = Request.Builder().url("$server/app$path").post(body).build()
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body()!!.string()) }
    }

    fun picture(width: Int, height: Int, draw: (Bitmap) -> Unit = {}): String {
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.WHITE)
        draw(bmp)
        val file = File.createTempFile("picture", ".png")
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
