/*
 * Drives the document screens under Robolectric with native graphics. Files written into the
 * emulated external storage are listed by the FileActivity tabs and by the search screen, and a
 * row tap opens FileOpenToImgAct, which turns text, PDF and Word files into page pictures that
 * PrintImgsAct then sends to the printer. Before each test a FolderMediaProvider is registered as
 * the media provider, so the screens' queries see the files written here. Work finished on other
 * threads is awaited with TestHosts.waitFor, and printing needs TestHosts.server and
 * connectPrinter to run first. Documents over the page limit, or ones that cannot be read, end
 * with a toast and no pictures.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valtavia.jyss.base.ProV4Fragment
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.fragment.FileFragment
import com.wt.smallprint.host.FolderMediaProvider
import com.zhifujiwen.jiaziisdk.CPrinterSdk
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Document printing: the lists, search, and each document turned into page pictures. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentsTest {

    /**
     * A getter, so each access reads the external storage directory of the current test's sandbox.
     */
    private val storage get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        // Puts FolderMediaProvider under the MediaStore authority, so MediaStore queries from the
        // list and search screens are answered by it.
        Robolectric.setupContentProvider(FolderMediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /**
     * Creates the parent folders before writing, so any nested path works. The default text "x"
     * makes every file non-empty.
     */
    private fun file(path: String, text: String = "x") = File(storage, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Sorted, so the comparison does not depend on the order in which a fragment fills fileData.
     */
    private fun names(page: FileFragment) = page.fileData.map { it.name }.sorted()

    /**
     * Every fragment must be a FileFragment or the cast throws. Sorting by type gives the tab
     * order the expected lists use: all, Word, text, PDF.
     */
    private fun pages(act: androidx.fragment.app.FragmentActivity) =
        act.supportFragmentManager.fragments.map { it as FileFragment }.sortedBy { it.type }

    /** The preview screen as a list row opens it, once its page pictures are shown (no pages: at once). */
    private fun preview(path: String, pages: Int?): FileOpenToImgAct {
        val intent = Intent(RuntimeEnvironment.getApplication(), FileOpenToImgAct::class.java).putExtra("filePath", path)
        val act = Robolectric.buildActivity(FileOpenToImgAct::class.java, intent).setup().get()
        // With a count, waits until mImaArrayPth is set and img_layout holds exactly that many
        // children. Passing null skips the wait, for inputs expected to give no pictures.
        if (pages != null) waitFor("$pages pages") { act.mImaArrayPth != null && act.findViewById<LinearLayout>(R.id.img_layout).childCount == pages }
        return act
    }

    /**
     * Always writes Documents/plan.docx, so a later call overwrites an earlier one. The zip holds
     * an empty word/document.xml and a docProps/app.xml.
     */
    private fun docx(pages: Int) = file("Documents/plan.docx").apply {
        ZipOutputStream(outputStream()).use {
            it.putNextEntry(ZipEntry("word/document.xml"))
            it.write("<w:document/>".toByteArray())
            it.putNextEntry(ZipEntry("docProps/app.xml"))
            // The tests expect this Pages count to set the result: 3 gives three pictures, and 11
            // gives the page-limit message.
            it.write("<Properties><Pages>$pages</Pages></Properties>".toByteArray())
        }
    }

    @Test
    fun tabsListTheirDocumentsAndARowOpensItsPreview() {
        // "b.TXT" checks that extensions match regardless of case. d.jpg is expected in none of
        // the lists.
        listOf("a.docx", "b.TXT", "c.pdf", "d.jpg").forEach { file("Documents/$it") }
        // These two files live in the Android/data download folder. Both are expected in the
        // all-documents tab and in their type's tab.
        listOf("w.pdf", "w.txt").forEach { file("Android/data/com.tencent.mm/MicroMsg/Download/$it") }
        val act = Robolectric.buildActivity(FileActivity::class.java).setup().get()
        val pages = pages(act)
        // One list per tab, in pages() order: every document except the jpg, then Word, text and
        // PDF.
        val expected = listOf(listOf("a.docx", "b.TXT", "c.pdf", "w.pdf", "w.txt"), listOf("a.docx"),
            listOf("b.TXT", "w.txt"), listOf("c.pdf", "w.pdf"))
        waitFor("the four lists") { pages.map { names(it) } == expected }
        // Only the first tab shows the layoutWenxinQQ row.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), pages.map { it.view!!.findViewById<View>(R.id.layoutWenxinQQ).visibility })

        // The PDF tab is pager item 3; selecting it shows its ivLine4 underline and makes its
        // label bold.
        act.findViewById<View>(R.id.layoutPdf).performClick()
        assertEquals(3, act.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ivLine4).visibility)
        assertEquals(Typeface.BOLD, act.findViewById<TextView>(R.id.tvPdf).typeface.style)
        val list = pages[3].view!!.findViewById<RecyclerView>(R.id.rvFile)
        // Polls because rows are laid out only after the data arrives. The row's name is read
        // rather than assumed, so the check does not depend on row order.
        waitFor("the PDF rows") { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        val name = row.findViewById<TextView>(R.id.tvFileName).text.toString()
        row.performClick()
        // The started intent must carry the path of the fileData entry whose name the tapped row
        // shows.
        val opened = shadowOf(act).nextStartedActivity
        assertEquals(FileOpenToImgAct::class.java.name, opened.component!!.className)
        assertEquals(pages[3].fileData.first { it.name == name }.path, opened.getStringExtra("filePath"))

        // The shadow only records the started intent. Building FileQQActivity from that intent is
        // what actually opens the folder screen.
        pages[0].view!!.findViewById<View>(R.id.ivWeixin).performClick()
        val wechat = Robolectric.buildActivity(FileQQActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        assertEquals("来自微信的文档", wechat.toolbarTitle!!.text)
        // That screen lists only the two files from the Android/data folder, so its Word tab is
        // empty.
        waitFor("the WeChat folder") { pages(wechat).map { names(it) } == listOf(listOf("w.pdf", "w.txt"), listOf(), listOf("w.txt"), listOf("w.pdf")) }
    }

    @Test
    fun searchListsAndHighlightsEveryMatchInANameAndATapOpensIt() {
        // "plan_a_b.pdf" has underscores at offsets 4 and 6. notes.txt has none, so it must not
        // match.
        file("Documents/plan_a_b.pdf")
        file("Documents/notes.txt")
        val act = Robolectric.buildActivity(FileSearchActivity::class.java).setup().get()
        val edit = act.findViewById<EditText>(R.id.editSearch)
        edit.setText("_")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val cancel = act.findViewById<View>(R.id.tvCancel)
        // tvCancel becomes visible once results are shown, so it serves as the completion signal.
        // By then the latest dialog must be closed.
        waitFor("the results") { cancel.visibility == View.VISIBLE }
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("plan_a_b.pdf"), act.fileData.map { it.name })
        val list = act.findViewById<RecyclerView>(R.id.rvFile)
        waitFor("the row") { list.findViewHolderForAdapterPosition(0) != null }
        val text = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvFileName).text as Spanned
        assertEquals("plan_a_b.pdf", text.toString())
        // One ClickableSpan per match: searching for "_" in "plan_a_b.pdf" gives spans starting at
        // 4 and 6.
        assertEquals(listOf(4, 6), text.getSpans(0, text.length, ClickableSpan::class.java).map { text.getSpanStart(it) }.sorted())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(act).nextStartedActivity
        assertEquals(FileOpenToImgAct::class.java.name, opened.component!!.className)
        assertEquals(act.fileData[0].path, opened.getStringExtra("filePath"))

        // Cancel empties the results and hides itself again.
        cancel.performClick()
        assertTrue(act.fileData.isEmpty())
        assertEquals(View.GONE, cancel.visibility)
    }

    @Test
    fun textBecomesPagePicturesThatPrintThroughPrintImgsAct() {
        // Fifteen short lines are expected to fill exactly three pages.
        val txt = file("Documents/long.txt", (1..15).joinToString("\n") { "line $it" })
        val act = preview(txt.path, 3)
        val paths = act.mImaArrayPth!!
        for (path in paths) {
            val page = BitmapFactory.decodeFile(path)
            // Each picture is 620 by 877, with a white corner. Sampling every second pixel must
            // find at least one dark one, which shows that text was drawn.
            assertEquals(620 to 877, page.width to page.height)
            assertTrue(Color.red(page.getPixel(1, 1)) > 200)
            assertTrue((0 until 620 step 2).any { x -> (0 until 877 step 2).any { y -> Color.red(page.getPixel(x, y)) < 100 } })
        }
        // With an empty address, the print tap only shows a toast and starts no screen.
        Apps.mBtAddress = ""
        act.findViewById<View>(R.id.ivPrint).performClick()
        assertEquals("请连接打印机", ShadowToast.getTextOfLatestToast())

        TestHosts.server
        TestHosts.connectPrinter()
        act.findViewById<View>(R.id.ivPrint).performClick()
        val print = shadowOf(act).nextStartedActivity
        // The print screen receives the same picture paths, in the same order, as imgArray.
        assertEquals(paths, print.getStringArrayListExtra("imgArray"))
        val printer = Robolectric.buildActivity(PrintImgsAct::class.java, print).setup().get()
        // The third ImageView's drawable appears only after the pictures have loaded, so the test
        // waits for it.
        waitFor("three previews") { (printer.findViewById<LinearLayout>(R.id.img_layout).getChildAt(2) as? ImageView)?.drawable != null }
        printer.findViewById<View>(R.id.tvPrint).performClick()
        // One printed page per picture is expected.
        waitFor("three printed pages") { CPrinterSdk.PRINTED.size == 3 }
    }

    @Test
    fun pdfAndWordGoThroughTheirConverters() {
        // file() first writes "x"; doc.save then overwrites it with the real PDF.
        val pdf = file("Documents/two.pdf")
        PDDocument().use { doc ->
            repeat(2) { doc.addPage(PDPage()) }
            // Pages 0 and 1 are default portrait pages, and pages 2 and 3 are 792 by 612 landscape
            // pages. Each of pages 0, 2 and 3 gets a filled rectangle over the left half of its
            // width, 792 high, while page 1 stays blank.
            repeat(2) { doc.addPage(PDPage(PDRectangle(792f, 612f))) }
            for (i in listOf(0, 2, 3)) PDPageContentStream(doc, doc.getPage(i)).use { it.addRect(0f, 0f, doc.getPage(i).mediaBox.width / 2, 792f); it.fill() }
            doc.save(pdf)
        }
        val pdfPages = preview(pdf.path, 4).mImaArrayPth!!.map { BitmapFactory.decodeFile(it) }
        // Page 0: x=150 lies in the filled left half and is dark, while x=470 is white. Page 1 is
        // white at x=150.
        assertTrue(Color.red(pdfPages[0].getPixel(150, 400)) < 60 && Color.red(pdfPages[0].getPixel(470, 400)) > 200)
        assertTrue(Color.red(pdfPages[1].getPixel(150, 400)) > 200)
        // Each landscape page is drawn landscape, then turned: its left half ends at the bottom
        assertTrue(pdfPages.drop(2).all { Color.red(it.getPixel(150, 200)) > 200 && Color.red(it.getPixel(470, 650)) < 60 })

        // document.xml has no content, so each of the three Word pictures is portrait with a white
        // centre.
        val wordPages = preview(docx(3).path, 3).mImaArrayPth!!.map { BitmapFactory.decodeFile(it) }
        assertTrue(wordPages.all { it.height > it.width && it.getPixel(it.width / 2, it.height / 2) == Color.WHITE })
    }

    @Test
    fun documentsOverThePageLimitOrUnreadableAnswerWithTheCodesMessageAlone() {
        // A blank 21-page PDF, expected to go over the page limit.
        val pdf = file("Documents/long.pdf").apply { PDDocument().use { doc -> repeat(21) { doc.addPage(PDPage()) }; doc.save(this) } }
        // The inputs are a docx claiming 11 pages, 200 lines of text, the 21-page PDF, and
        // bad.pdf, which holds only "x". Each is expected to give the same toast and nothing else.
        for (path in listOf(docx(11).path, file("Documents/long.txt", (1..200).joinToString("\n")).path, pdf.path, file("Documents/bad.pdf").path)) {
            // Reset on each pass, so an earlier input's toast cannot satisfy the wait.
            ShadowToast.reset()
            val act = preview(path, null)
            waitFor("the message") { ShadowToast.getTextOfLatestToast() == "文档内容页数超过限制，无法打印" }
            // The pause and idle let any late converter work post to the main thread before the
            // check that mImaArrayPth stayed null.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(null, act.mImaArrayPth)
        }
    }

    @Test
    fun aVideoWithoutAFrameGivesTheBaseFragmentsCallbackNothing() {
        // The .mp4 file holds only "x". get() blocks until the background work ends, and idle runs
        // anything it posted; the callback must never receive a frame.
        val frames = mutableListOf<Bitmap>()
        ProV4Fragment.Companion.BitmapTask(object : ProV4Fragment.OnGetBitmapCallBack {
            override fun onBitmap(bitmap: Bitmap) { frames += bitmap }
        }).execute(file("Movies/clip.mp4").path).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(frames.isEmpty())
    }
}
