/*
 * Runs HttpUtil against TestHosts.server. In the first test an upload's reply reaches the handler,
 * and the returned URL is downloaded and compared byte for byte with the original. In the second
 * test, requests to a port with no listener must still report back. The handler copies each
 * message into replies, and waitFor polls until the expected replies or callbacks have arrived.
 */
package com.wt.weiutils.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HttpUtilTest {

    private val replies = ArrayList<Message>()
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Replies must arrive on the main looper; otherwise the assertion fails inside
            // handleMessage.
            assertSame(Looper.getMainLooper(), Looper.myLooper())
            // Message.obtain(msg) copies what and obj, because the looper recycles the original
            // once handleMessage returns.
            replies.add(Message.obtain(msg))
        }
    }

    @Test
    fun repliesReachTheHandlerUnderTheirCodeAndUploadsComeBack() {
        val picture = File(TestHosts.picture(8, 8))
        HttpUtil.getInstance().postImageOneNoProgress(TestHosts.server + "/app/upload/app_upload",
            picture.path, 3, handler, "file")
        waitFor("the upload reply") { replies.size == 1 }
        assertEquals(3, replies[0].what)
        // The server's data.url becomes the download source, so the round trip checks that the
        // stored bytes are intact.
        val url = JSONObject(replies[0].obj as String).getJSONObject("data").getString("url")

        val copy = File(picture.parent, "copy-" + picture.name)
        var finished = false
        HttpUtil.getInstance().downFile(url, copy.path, object : HttpUtil.OnDownBack {
            override fun onStart(size: Int) {}
            override fun onProgress(progress: Int) {}
            override fun onFinish() { finished = true }
            override fun onFailure() {}
        })
        waitFor("the download") { finished }
        assertEquals(picture.readBytes().toList(), copy.readBytes().toList())
    }

    @Test
    fun aFailedRequestStillAnswersWithACodeAndMessage() {
        // Binding port 0 picks a free port, and use closes the socket at once, so the later
        // requests find no listener.
        val closedPort = ServerSocket(0).use { it.localPort }
        HttpUtil.getInstance().postJson("http://127.0.0.1:$closedPort/app/print_temp/drafts_list", "{}", 2, "", handler)
        var failed = false
        HttpUtil.getInstance().downFile("http://127.0.0.1:$closedPort/files/none", "/tmp/none", object : HttpUtil.OnDownBack {
            override fun onStart(size: Int) {}
            override fun onProgress(progress: Int) {}
            override fun onFinish() {}
            override fun onFailure() { failed = true }
        })
        // Both failures must happen: one handler reply for the JSON post and the download's
        // onFailure.
        waitFor("the failure replies") { replies.size == 1 && failed }
        assertEquals(2, replies[0].what)
        val reply = JSONObject(replies[0].obj as String)
        // With no server answering, the reply still has code 0 and a readable network-failure
        // message, delivered under the request's code 2.
        assertEquals(0, reply.getInt("code"))
        assertEquals("网络连接失败，请检查网络", reply.getString("msg"))
    }
}
