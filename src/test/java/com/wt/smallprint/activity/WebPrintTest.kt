/*
 * Tests the list of print sites and the in-app browser under Robolectric. The list activity is
 * driven by clicks on RecyclerView tiles, each looked up after idling the main looper, and its
 * adapter data is checked directly. The browser is started from the intents the list sends, its
 * WebView is read through Robolectric's shadow, and its results are fed back to the list with
 * receiveResult. The last two tests follow the print button. With a printer and storage
 * permission, the page is rendered to a file for PrintAct; without them, printing stops with a
 * toast.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebPrintTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the sites list with no intent extras.
     */
    private fun sites() = Robolectric.buildActivity(PrintWebCommonActivity::class.java).setup().get()

    /**
     * Idles first so rows bound after a data change are in place; !! fails if the position is not
     * laid out.
     */
    private fun tile(act: PrintWebCommonActivity, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return act.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * As with the list, setClass aims the passed intent, extras kept, at PrintWebActivity.
     */
    private fun browser(intent: Intent) =
        Robolectric.buildActivity(PrintWebActivity::class.java, intent.setClass(app, PrintWebActivity::class.java)).setup().get()

    @Test
    fun addedSiteGetsATileBeforeTheAddTileAndOpensTheBrowser() {
        val act = sites()
        // Position 6 is the add tile; clicking it opens the dialog for a title and a link.
        tile(act, 6).findViewById<View>(R.id.itemLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val confirm = dialog.findViewById<View>(R.id.text_confirm)
        // Each empty field stops confirm with its own toast while the dialog stays up; the title
        // is checked before the link.
        confirm.performClick()
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        // The spaces around the title are trimmed, as the tile's text below shows.
        dialog.findViewById<EditText>(R.id.edit_title).setText(" 图书 ")
        confirm.performClick()
        assertEquals("请输入链接", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.edit_url).setText("https://books.example/")
        confirm.performClick()
        assertFalse(dialog.isShowing)

        // The new site takes position 6, and the add tile, with an empty address, moves to 7.
        val added = tile(act, 6)
        assertEquals("图书", added.findViewById<TextView>(R.id.text_default_title).text.toString())
        assertEquals(View.VISIBLE, added.findViewById<View>(R.id.text_default_title).visibility)
        // A site added by hand shows its title text instead of an icon.
        assertEquals(View.GONE, added.findViewById<View>(R.id.img_icon).visibility)
        assertEquals("", act.mAdapter!!.data[7].webUrl)
        added.findViewById<View>(R.id.itemLayout).performClick()
        // Sites open the browser for a result, with the site's address in webUrl.
        val open = shadowOf(act).nextStartedActivityForResult
        assertEquals(PrintWebActivity::class.java.name, open.intent.component!!.className)
        assertEquals("https://books.example/", open.intent.getStringExtra("webUrl"))
    }

    @Test
    fun manageModeShowsDeleteButtonsAndRemovesATile() {
        val act = sites()
        val manage = act.findViewById<TextView>(R.id.text_manage)
        assertEquals("管理", manage.text.toString())
        manage.performClick()
        assertEquals("完成", manage.text.toString())
        // In manage mode the site tiles show a delete button, but the add tile at 6 keeps it
        // invisible.
        assertEquals(View.VISIBLE, tile(act, 0).findViewById<View>(R.id.img_del).visibility)
        assertEquals(View.INVISIBLE, tile(act, 6).findViewById<View>(R.id.img_del).visibility)
        tile(act, 1).findViewById<View>(R.id.img_del).performClick()
        // Deleting tile 1 removes that site; five sites and the add tile, whose title is empty,
        // remain.
        assertEquals(listOf("新浪", "百度", "网易", "知乎", "携程", ""), act.mAdapter!!.data.map { it.webTitle })
        manage.performClick()
        assertEquals(View.INVISIBLE, tile(act, 0).findViewById<View>(R.id.img_del).visibility)
    }

    @Test
    fun searchOpensTheBrowserOnTheTypedAddressAndHomeComesBack() {
        val act = sites()
        val search = act.findViewById<EditText>(R.id.editSearch)
        search.setText("https://news.example/today")
        // The search action opens the browser for a result under request code 8888.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val open = shadowOf(act).nextStartedActivityForResult
        assertEquals(8888, open.requestCode)

        // The browser is built from the very intent the list started.
        val web = browser(open.intent)
        val webView = shadowOf(web.findViewById<WebView>(R.id.webView))
        assertEquals("https://news.example/today", webView.lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        // The shadow WebView records no history when loading, so each loaded address is pushed by
        // hand to give Back a page to return to.
        webView.pushEntryToHistory(webView.lastLoadedUrl)
        val address = web.findViewById<EditText>(R.id.editSearch)
        address.setText("")
        // An empty address is refused with a toast.
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast())
        address.setText("https://news.example/sport")
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("https://news.example/sport", webView.lastLoadedUrl)
        webView.pushEntryToHistory(webView.lastLoadedUrl)
        // With history behind it, Back calls goBack once and leaves the activity open.
        web.findViewById<View>(R.id.ivBack).performClick()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(web.isFinishing)

        // Home finishes the browser with result code 7777 and the last loaded address as
        // resultUrl.
        web.findViewById<View>(R.id.ivHome).performClick()
        assertTrue(web.isFinishing)
        assertEquals(7777, shadowOf(web).resultCode)
        val result = shadowOf(web).resultIntent
        assertEquals("https://news.example/sport", result.getStringExtra("resultUrl"))
        // Given that result, the list clears its search box.
        shadowOf(act).receiveResult(open.intent, 7777, result)
        assertEquals("", search.text.toString())
    }

    @Test
    fun printHandsPrintActAPictureOfThePage() {
        TestHosts.connectPrinter()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val web = browser(Intent().putExtra("webUrl", "https://page.example/"))
        val webView = web.findViewById<WebView>(R.id.webView)
        // The host's WebView draws no page of its own and leaves its frame 0 x 0 (layout goes to
        // its engine): it is given a size as a device would, and a painted block stands for the page.
        for ((edge, value) in listOf("mRight" to 200, "mBottom" to 300)) {
            // Sets View's frame edges by reflection; mLeft and mTop stay 0, so the frame becomes
            // 200 x 300 without a layout pass.
            View::class.java.getDeclaredField(edge).apply { isAccessible = true }.setInt(webView, value)
        }
        // A red 40 x 30 block at (10, 20) gives the page one known painted area.
        val block = View(web).apply { setBackgroundColor(Color.RED) }
        webView.addView(block)
        block.layout(10, 20, 50, 50)
        web.findViewById<View>(R.id.ivPrint).performClick()

        val print = shadowOf(web).nextStartedActivity
        assertEquals(PrintAct::class.java.name, print.component!!.className)
        assertEquals("webPage", print.getStringExtra("imageType"))
        val page = BitmapFactory.decodeFile(File(print.getStringExtra("compressPath")!!).path)
        // The picture matches the WebView's 200 x 300 frame. (30, 35) lies in the block and must
        // read red; (80, 80) lies outside it and must read near white, so the page is drawn on
        // white. Thresholds are used rather than exact colours.
        assertEquals(200 to 300, page.width to page.height)
        assertTrue(Color.red(page.getPixel(30, 35)) > 200 && Color.green(page.getPixel(30, 35)) < 50)
        val blank = page.getPixel(80, 80)
        assertTrue(Color.red(blank) > 245 && Color.green(blank) > 245 && Color.blue(blank) > 245)
    }

    @Test
    fun printAsksForAPrinterThenForStoragePermission() {
        // An empty address means no printer is connected.
        Apps.mBtAddress = ""
        val web = browser(Intent().putExtra("webUrl", "https://page.example/"))
        web.findViewById<View>(R.id.ivPrint).performClick()
        assertEquals("请连接打印机", ShadowToast.getTextOfLatestToast())
        // Without a printer, nothing is started.
        assertNull(shadowOf(web).nextStartedActivity)

        TestHosts.connectPrinter()
        web.findViewById<View>(R.id.ivPrint).performClick()
        // With a printer but no storage permission granted, the toast shows and the permission is
        // requested under code 334.
        assertEquals("文件读写权限被禁用，请进入系统设置界面授权", ShadowToast.getTextOfLatestToast())
        assertEquals(334, shadowOf(web).lastRequestedPermission.requestCode)
        // Robolectric records the permission request as a started activity with the system's
        // request action; nothing else, PrintAct included, starts after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(web).nextStartedActivity.action)
        assertNull(shadowOf(web).nextStartedActivity)
    }
}
