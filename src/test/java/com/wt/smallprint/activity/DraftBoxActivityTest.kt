package com.wt.smallprint.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valtavia.jyss.base.Share
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.base.Config
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftBoxActivityTest {

    /** Stores an entry as the editors and PrintAct do; returns its id. */
    private fun store(uid: Int, type: Int, status: Int, content: String) = TestHosts.post("/print_temp/add_print_data",
        JSONObject().put("uid", uid).put("type", type).put("status", status).put("type_id", "4").put("content", content))
        .getJSONObject("data").getString("id")

    /**
     * Touches the server first, so the app's Config has its URL before the screen's first request.
     * The uid is saved before building, so that request carries it.
     */
    private fun open(uid: Int, actType: Int): DraftBoxActivity {
        TestHosts.server
        Share.saveUid(RuntimeEnvironment.getApplication(), uid)
        val intent = Intent(RuntimeEnvironment.getApplication(), DraftBoxActivity::class.java).putExtra("actType", actType)
        return Robolectric.buildActivity(DraftBoxActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: DraftBoxActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    private fun tapRow(activity: DraftBoxActivity, position: Int) {
        val list = rows(activity)
        // Forces a measure and layout pass at a fixed 480 by 4000.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun draftsComePageByPageAndReopenInTheirEditor() {
        // Stored first, so the memo is the oldest entry. With 11 newer drafts and newest first, it
        // ends up at position 11.
        val memoId = store(11, 3, 1, """{"content":"a memo"}""")
        repeat(11) { store(11, 1, 1, """{"contentArr":["row $it"]}""") }
        store(11, 5, 2, "http://127.0.0.1/files/printed.jpg") // history, not a draft
        val activity = open(11, 0)
        // Ten per page, so the first load shows 10 of the 12 drafts.
        waitFor("the first page") { rows(activity).adapter!!.itemCount == 10 }
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        refresh.autoLoadMore()
        // The second page's reply is lost, as HttpUtil tells a failed request; the next pull asks again.
        val handler = activity.handler
        // Waits up to 15 seconds, given in nanoseconds, for the load-more reply. It then swaps
        // that reply for a code 0 failure message, so the screen handles a lost page.
        val end = System.nanoTime() + 15_000_000_000
        while (!handler.hasMessages(Config.PRINT_DRAFT_BOX_CODE) && System.nanoTime() < end) Thread.sleep(10)
        handler.removeMessages(Config.PRINT_DRAFT_BOX_CODE)
        handler.obtainMessage(Config.PRINT_DRAFT_BOX_CODE, """{"code":0,"msg":"网络连接失败，请检查网络"}""").sendToTarget()
        shadowOf(Looper.getMainLooper()).idle()
        // After the failure, load-more is still allowed, and the retry brings the remaining 2
        // rows, for 12 in total.
        assertTrue(refresh.autoLoadMore())
        waitFor("the second page") { rows(activity).adapter!!.itemCount == 12 }
        refresh.autoLoadMore()
        // The footer is the layout's last child. After the empty third page it shows the
        // no-more-data text, and autoLoadMore then returns false.
        val footer = refresh.getChildAt(refresh.childCount - 1) as TextView
        waitFor("the empty third page") { footer.text == "没有更多数据了" }
        assertFalse(refresh.autoLoadMore())
        assertEquals(12, rows(activity).adapter!!.itemCount)

        // Position 11 is the memo. EditMemoActivity must get its id, the stored content as json,
        // and the stored type_id "4".
        tapRow(activity, 11)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditMemoActivity::class.java.name, started.component!!.className)
        assertEquals(memoId, started.getStringExtra("historyId"))
        assertEquals("""{"content":"a memo"}""", started.getStringExtra("json"))
        assertEquals("4", started.getStringExtra("type_id"))
    }

    @Test
    fun aPrintedPictureIsDownloadedAndPrintedAgain() {
        TestHosts.connectPrinter()
        // A 40 by 20 white PNG is uploaded as a multipart form. The returned URL is then recorded
        // as a status 2, type 5 history entry.
        val file = File(TestHosts.picture(40, 20))
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/png"), file)).build()
        val request = Request.Builder().url(TestHosts.server + "/app/upload/app_upload").post(body).build()
        val url = OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }
            .getJSONObject("data").getString("url")
        store(12, 5, 2, url) // as PrintAct records a printed picture
        // actType 1 opens the printed history rather than the drafts.
        val activity = open(12, 1)
        waitFor("the history") { rows(activity).adapter!!.itemCount == 1 }
        tapRow(activity, 0)
        // nextStarted waits, because the picture is downloaded on another thread before PrintAct
        // is started.
        val started = TestHosts.nextStarted(activity)
        assertEquals(PrintAct::class.java.name, started.component!!.className)
        assertEquals("editPhotoImage", started.getStringExtra("imageType"))
        // The downloaded file must be byte for byte the uploaded one.
        assertEquals(file.readBytes().toList(), File(started.getStringExtra("compressPath")!!).readBytes().toList())
    }

    @Test
    fun selectedDraftsAreDeletedAfterConfirming() {
        store(13, 1, 1, """{"contentArr":["keep"]}""")
        store(13, 1, 1, """{"contentArr":["drop"]}""")
        val activity = open(13, 0)
        waitFor("the drafts") { rows(activity).adapter!!.itemCount == 2 }
        // toolbar_right_text turns on delete mode. Confirming with nothing selected only shows a
        // toast.
        activity.findViewById<View>(R.id.toolbar_right_text).performClick()
        activity.findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择要删除的记录", ShadowToast.getTextOfLatestToast())

        tapRow(activity, 0) // newest first: "drop"
        activity.findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // After a confirmed delete the list reloads from the server, leaving the one "keep" draft.
        waitFor("the reloaded list") { rows(activity).adapter!!.itemCount == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.mlist[0].content.contains("drop"))

        // Stored after the list loaded, so the screen's own list does not hold it yet.
        store(13, 1, 1, "") // saved meanwhile, with no preview
        // checkBox selects every row shown, which is only "keep". The reload after deleting it
        // brings just the new draft, which must arrive unselected.
        activity.findViewById<View>(R.id.checkBox).performClick()
        activity.findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the new draft") { activity.mlist.singleOrNull()?.content == "" }
        assertFalse(activity.mlist[0].isSelect)
        tapRow(activity, 0) // as laid out for the tap, it shows its check
        // The check image must come from icon_unselect, matching isSelect being false.
        val check = rows(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivCheck)
        assertEquals(R.mipmap.icon_unselect, shadowOf(check.drawable).createdFromResId)
    }
}
