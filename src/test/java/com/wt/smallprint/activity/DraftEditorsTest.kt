package com.wt.smallprint.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.valtavia.jyss.base.Share
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DraftEditorsTest {

    /**
     * Both tests store drafts under this one uid, and drafts() reads them back with it.
     */
    private val uid = 7

    @Before
    fun setUp() {
        TestHosts.server
        Share.saveUid(RuntimeEnvironment.getApplication(), uid)
    }

    /**
     * Status 1 drafts, first page of ten. getJSONObject(0) takes the first entry the server
     * returns.
     */
    private fun drafts(type: Int) = TestHosts.post("/print_temp/drafts_list",
        JSONObject().put("uid", uid).put("type", type).put("status", 1).put("page", 1).put("num", 10))
        .getJSONArray("data")

    /**
     * Each call writes two new temporary PNGs, 300 by 60 and 300 by 40. The template therefore
     * points at local files rather than URLs.
     */
    private fun checklistJson(rows: String) = """{"topImg":{"imgUrl":"${TestHosts.picture(300, 60)}","width":300},
        "bottomImg":{"imgUrl":"${TestHosts.picture(300, 40)}","width":300},"showBottomLine":true,
        "lineLeft":{"color":"#FF0000","width":4,"marginLeft":10},"contentArr":$rows}"""

    @Test
    fun checklistRowsAreEditedAndSavedAsADraft() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditChecklistActivity::class.java)
            .putExtra("json", checklistJson("""["买牛奶"]""")).putExtra("type_id", "12")
        val activity = Robolectric.buildActivity(EditChecklistActivity::class.java, intent).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.rvCheckList)
        // The template's contentArr holds one row.
        waitFor("the template rows") { rows.adapter!!.itemCount == 1 }

        // Tapping the top image opens the bottom editor, with one EditText per row in
        // layoutEditParent. ivAdd appends a second one, and tvSure copies both into the list.
        activity.findViewById<View>(R.id.imageTop).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutBottom).visibility)
        activity.findViewById<View>(R.id.ivAdd).performClick()
        val editors = activity.findViewById<LinearLayout>(R.id.layoutEditParent)
        assertEquals(2, editors.childCount)
        editors.getChildAt(1).findViewById<EditText>(R.id.edit).setText("取快递")
        activity.findViewById<View>(R.id.tvSure).performClick()
        assertEquals(2, rows.adapter!!.itemCount)

        // reopened: one adapter row bound to entry 0, then recycled for entry 1, is typed in and deleted
        activity.findViewById<View>(R.id.imageTop).performClick()
        // One holder is bound to entry 0 and then rebound to entry 1. Typing afterwards must
        // change only entry 1, so entry 0 keeps "买牛奶".
        val edits = activity.mEditAdater!!
        val row = edits.createViewHolder(activity.findViewById(R.id.rvEdit), 0)
        edits.bindViewHolder(row, 0)
        edits.bindViewHolder(row, 1)
        row.itemView.findViewById<EditText>(R.id.edit).setText("取包裹")
        assertEquals(listOf("买牛奶", "取包裹"), activity.mEditList)
        row.itemView.findViewById<View>(R.id.ivDelete).performClick()
        // ivDelete on the rebound row removes one editor view, leaving one.
        assertEquals(1, editors.childCount)
        // cancelled, back still offers to save the confirmed rows
        activity.findViewById<View>(R.id.tvCancel).performClick()
        // The edits are cancelled, so the two rows confirmed earlier remain. Back shows a dialog,
        // which is dismissed without choosing.
        activity.findViewById<View>(R.id.back).performClick()
        ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }.dismiss()

        // Saving finishes the activity once the server has stored the draft.
        activity.findViewById<View>(R.id.ivSave).performClick()
        waitFor("the draft to be saved") { activity.isFinishing }
        val entry = drafts(1).getJSONObject(0)
        assertEquals("12", entry.getString("type_id"))
        val content = JSONObject(entry.getString("content"))
        assertEquals("[\"买牛奶\",\"取快递\"]", content.getJSONArray("contentArr").toString())
        assertTrue(content.getString("preview").startsWith(TestHosts.server))
    }

    @Test
    fun memoIsPrintedThenAsksOnBackAndSavesItsTextAsADraft() {
        // The template's picture path and edit box geometry, with empty content.
        val memo = """{"imageUrl":"${TestHosts.picture(320, 480)}","imageWidth":320,"imageHeight":480,
            "editLeft":20,"editTop":40,"editWidth":280,"editHeight":300,"content":""}"""
        val intent = Intent(RuntimeEnvironment.getApplication(), EditMemoActivity::class.java)
            .putExtra("json", memo).putExtra("type_id", "5")
        val activity = Robolectric.buildActivity(EditMemoActivity::class.java, intent).setup().get()
        activity.findViewById<EditText>(R.id.edit).setText("周五交报告")
        // The printer is connected after the screen is built and before the print tap, so the tap
        // can start PrintAct.
        TestHosts.connectPrinter()
        activity.findViewById<View>(R.id.ivPrint).performClick()
        assertEquals(PrintAct::class.java.name, TestHosts.nextStarted(activity).component!!.className)

        // Back shows a dialog. Confirming saves the text as a type 3 draft and finishes the
        // activity.
        activity.findViewById<View>(R.id.back).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the memo to be saved") { activity.isFinishing }
        val entry = drafts(3).getJSONObject(0)
        assertEquals("周五交报告", JSONObject(entry.getString("content")).getString("content"))
    }
}
