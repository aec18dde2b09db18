package com.wt.smallprint

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.wt.smallprint.host.FolderMediaProvider
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start, not a test (surefire's default includes leave it out): it boots the app as Android
 * would, Apps and then the manifest's launcher activity, with the server and printer stand-ins on
 * this machine; sends the channel call -Dstart.method with the JSON arguments -Dstart.args as the
 * Dart side would; runs the main looper; then prints the messages sent to Dart, the reply, the
 * screen reached with its visible texts, and saves that screen as target/start-METHOD.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /** The Dart side's name for FlutterPluginJumpToAct's channel. */
    private val channel = "com.jzhu.jump/plugin"

    @Test
    fun start() {
        val method = System.getProperty("start.method")
            ?: error("name the channel method: -Dstart.method=editText [-Dstart.args='{...}']")
        val args = JSONObject(System.getProperty("start.args")?.ifBlank { null } ?: "{}")
        TestHosts.server
        TestHosts.connectPrinter()

        val app = RuntimeEnvironment.getApplication()
        // The user has granted what the manifest asks for, and the media store lists the storage.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val main = Robolectric.buildActivity(launcher, launch).setup().get()
        val messenger = (main as FlutterActivity).flutterEngine.dartExecutor.binaryMessenger

        val replies = mutableListOf<String>()
        messenger.invokeMethod(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add("success: $result") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        settle()

        var screen: Activity = main
        for (hop in 0 until 3) {
            val next = shadowOf(screen).nextStartedActivity ?: break
            println("started: $next")
            val name = next.component?.className ?: break
            screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), next).setup().get()
            settle()
        }

        println("sent to Dart:")
        messenger.sentToDart.forEach { println("  $it") }
        println("reply: ${replies.joinToString().ifEmpty { "none" }}")
        println("screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("dialog: ${dialog.javaClass.name}")
            texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        val png = File("target", "start-$method.png")
        val view = screen.window.decorView
        val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${png.absolutePath}")
    }

    /** Runs the main looper while replies from other threads (server, printer, pictures) come in. */
    private fun settle() {
        val end = System.nanoTime() + Duration.ofSeconds(3).toNanos()
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
