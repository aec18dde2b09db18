/*
 * Drives the text editor and the text-with-pictures editor end to end under Robolectric, with
 * TestHosts providing the server and the printer connection. Each test builds an activity and acts
 * on it only through clicks, typed text, activity results and touch events sent to its window. It
 * then checks either the intent handed to PrintAct or the draft the server returns from its drafts
 * list. drafts() queries with the same uid that setUp saves. Picture tests wait for layout through
 * pictures() before reading sizes, and gesture() turns points in a picture's own frame into window
 * touches.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.jyss.base.Share
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.edit.MyImageView
import org.json.JSONObject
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextEditorsTest {

    /**
     * Saved as the current user in setUp and sent with every drafts() and add_print_data request.
     */
    private val uid = 8
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The value is discarded; the line only evaluates TestHosts.server before the printer is
        // connected and the uid is saved.
        TestHosts.server
        TestHosts.connectPrinter()
        Share.saveUid(app, uid)
    }

    /**
     * Lists the first page of up to ten entries for this uid with type 2 and status 1, the same
     * type and status the reopened draft is posted with, and returns the response's data array;
     * tests read entry 0.
     */
    private fun drafts() = TestHosts.post("/print_temp/drafts_list",
        JSONObject().put("uid", uid).put("type", 2).put("status", 1).put("page", 1).put("num", 10)).getJSONArray("data")

    /**
     * setClass points any passed intent, extras kept, at EditTextPhotoActivity, and setup() takes
     * it through create, start and resume so its views exist when it is returned.
     */
    private fun photoEditor(intent: Intent = Intent()): EditTextPhotoActivity =
        Robolectric.buildActivity(EditTextPhotoActivity::class.java, intent.setClass(app, EditTextPhotoActivity::class.java)).setup().get()

    /**
     * Child 0 of parentLayout is not a picture; pictures start at child 1, so count pictures means
     * count + 1 children.
     */
    private fun pictures(act: Activity, count: Int): List<MyImageView> {
        val parent = act.findViewById<RelativeLayout>(R.id.parentLayout)
        // Waits until every picture is added and the last one has a laid-out height. For example,
        // count 2 needs 3 children and child 2 taller than 0, so sizes read afterwards come from
        // layout.
        waitFor("$count pictures") { parent.childCount == count + 1 && parent.getChildAt(count).height > 0 }
        return (1..count).map { parent.getChildAt(it) as MyImageView }
    }

    /** One gesture through the window, at points of the box's own (unturned) frame. */
    private fun gesture(act: Activity, box: View, vararg at: Pair<Float, Float>) {
        // The parent's screen position is the base, since box.left and box.top are relative to the
        // parent.
        val origin = IntArray(2).also { (box.parent as View).getLocationOnScreen(it) }
        // box.matrix carries the box's rotation and scale about its pivot, so mapping turns a
        // point of the unturned box into an offset from the box's left and top as drawn.
        val points = at.map { (x, y) -> floatArrayOf(x, y).also { box.matrix.mapPoints(it) } }
        val t = SystemClock.uptimeMillis()
        // The first point is the down, the last the up and the rest are moves, each one
        // millisecond apart; a single point gives only a down, because the down check comes first.
        points.forEachIndexed { i, p ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == at.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            act.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, origin[0] + box.left + p[0], origin[1] + box.top + p[1], 0))
        }
    }

    private fun lineSpacingRow(list: RecyclerView, position: Int): TextView {
        // Idles the main looper so the RecyclerView has bound its rows; otherwise the holder
        // lookup returns null and !! throws.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    @Test
    fun styledTextIsUploadedThenPrinted() {
        val intent = Intent(app, EditTextActivity::class.java)
        val act = Robolectric.buildActivity(EditTextActivity::class.java, intent).setup().get()
        act.findViewById<EditText>(R.id.edit_eideter).setText("你好 SmallPrint")
        act.findViewById<View>(R.id.tvTextBold).performClick()
        act.findViewById<View>(R.id.tvTextLineSpacing).performClick()
        val spacing = act.findViewById<RecyclerView>(R.id.recyclerLineSpacing)
        // Row 3 is chosen; the asserts below show it in white text while row 0, not chosen, stays
        // grey.
        lineSpacingRow(spacing, 3).performClick()
        assertEquals(Color.WHITE, lineSpacingRow(spacing, 3).currentTextColor)
        assertEquals(Color.parseColor("#999999"), lineSpacingRow(spacing, 0).currentTextColor)
        // The preview is the first child of layoutHorizontal; it must carry the typed text, bold,
        // and the 30 px extra spacing that row 3 gives.
        val preview = act.findViewById<LinearLayout>(R.id.layoutHorizontal).getChildAt(0) as TextView
        assertEquals("你好 SmallPrint", preview.text.toString())
        assertEquals(Typeface.BOLD, preview.typeface.style)
        assertEquals(30f, preview.lineSpacingExtra)

        act.findViewById<View>(R.id.ivPrint).performClick()
        // nextStarted returns the intent that the print click started.
        val print = TestHosts.nextStarted(act)
        assertEquals(PrintAct::class.java.name, print.component!!.className)
        assertEquals("editTextImage", print.getStringExtra("imageType"))
        assertEquals(6, print.getIntExtra("contentType", 0))
        // A non-empty file at compressPath shows the rendered picture was written before PrintAct
        // started.
        assertTrue(File(print.getStringExtra("compressPath")!!).length() > 0)
        val info = JSONObject(print.getStringExtra("contentInfo")!!)
        assertEquals("你好 SmallPrint", info.getString("content"))
        // The preview address on the test server shows the picture was uploaded there.
        assertTrue(info.getString("preview").startsWith(TestHosts.server))
    }

    @Test
    fun styledTextAndPickedPicturesAreSavedAsADraftFromTheBackPrompt() {
        // Granted before the activity is built, so the editor holds both storage permissions from
        // the start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val act = photoEditor()
        act.findViewById<EditText>(R.id.edit_eideter).setText("周末野餐\n")
        // italic pads the text with one space, however often the style is redrawn, and takes it off
        for (style in listOf(R.id.tvTextBold, R.id.tvTextIncline, R.id.tvTextBold, R.id.tvTextBold, R.id.tvTextIncline)) {
            // Bold is clicked three times and italic twice, so bold ends on and italic ends off;
            // the draft below records bold as 1.
            act.findViewById<View>(style).performClick()
        }
        // The draft below records fontSize 25 after this single click, and alignment mode 1 after
        // the centre click.
        act.findViewById<View>(R.id.image_jia).performClick()
        act.findViewById<View>(R.id.tvAlignCenter).performClick()
        act.findViewById<View>(R.id.tvImage).performClick()
        // tvImage starts a picker for a result; its request is answered below with two picture
        // URIs.
        val pick = shadowOf(act).nextStartedActivityForResult
        val picked = Intent().apply {
            // The two files, 300 x 200 and 120 x 400, travel as ClipData items, the form a
            // multi-select pick returns.
            clipData = ClipData.newRawUri("", Uri.fromFile(File(TestHosts.picture(300, 200))))
            clipData!!.addItem(ClipData.Item(Uri.fromFile(File(TestHosts.picture(120, 400)))))
        }
        // receiveResult delivers the result under the picker's request code, as onActivityResult
        // would receive it.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        pictures(act, 2)
        // Read after the pictures are laid out, for the width check on the saved images.
        val width = act.findViewById<View>(R.id.parentLayout).width

        act.findViewById<View>(R.id.back).performClick()
        // Confirming the back prompt saves the draft and then finishes the activity; waitFor polls
        // because the finish comes later.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the draft to be saved") { act.isFinishing }
        // The draft's content is itself a JSON string inside the list entry.
        val content = JSONObject(drafts().getJSONObject(0).getString("content"))
        val text = content.getJSONObject("text")
        assertEquals("周末野餐\n", text.getString("content"))
        assertEquals(1, text.getInt("bold"))
        assertEquals(25, text.getInt("fontSize"))
        assertEquals(1, text.getJSONObject("alignment").getInt("mode"))
        assertTrue(content.getString("preview").startsWith(TestHosts.server))
        val images = content.getJSONArray("images")
        assertEquals(2, images.length())
        for (i in 0 until 2) assertTrue(images.getJSONObject(i).getString("imageUrl").startsWith(TestHosts.server))
        // The widths are compared as a set, so the order of the images in the draft is not
        // checked. One image is saved at the parent's width less 100 and the other at 120, the
        // narrower picture's own width.
        assertEquals(setOf(width - 100, 120), (0 until 2).map { images.getJSONObject(it).getInt("width") }.toSet())
    }

    @Test
    fun labelPictureIsPlacedAndPrinted() {
        // imageUrl with type 1 opens the editor in label mode on a 2000 x 1000 picture, as the
        // title check confirms.
        val act = photoEditor(Intent().putExtra("imageUrl", TestHosts.picture(2000, 1000)).putExtra("type", 1))
        assertEquals("标签编辑", act.findViewById<TextView>(R.id.tvTitle).text.toString())
        val parentWidth = act.findViewById<View>(R.id.parentLayout).width
        val label = pictures(act, 1)[0]
        // The picture fills the parent's width less 100 and keeps its 2:1 shape; a 480 px parent
        // would give 380 x 190.
        assertEquals(parentWidth - 100, label.width)
        assertEquals((parentWidth - 100) / 2, label.height)

        act.findViewById<View>(R.id.ivPrint).performClick()
        // Label mode reports its own imageType and a contentType of 2, where the text editor
        // reported 6.
        val print = TestHosts.nextStarted(act)
        assertEquals(PrintAct::class.java.name, print.component!!.className)
        assertEquals("editLableImage", print.getStringExtra("imageType"))
        assertEquals(2, print.getIntExtra("contentType", 0))
        assertTrue(File(print.getStringExtra("compressPath")!!).length() > 0)
        val image = JSONObject(print.getStringExtra("contentInfo")!!).getJSONArray("images").getJSONObject(0)
        assertTrue(image.getString("imageUrl").startsWith(TestHosts.server))
    }

    @Test
    fun draftReopensWithItsStyleAndPictureAndIsSavedUnderItsId() {
        // the saved picture arrives only after a print: a pipe, written later
        val picture = File.createTempFile("late", ".png").apply { delete() }.path
        // Exit code 0 means the pipe exists; a reader opening it blocks until a writer opens the
        // other end, so the editor cannot load the picture yet.
        assertEquals(0, ProcessBuilder("mkfifo", picture).start().waitFor())
        // The draft sets size 35, bold, 1.5 row spacing, alignment mode 2 with indent 60, and one
        // 200 x 100 picture at (30, 150) turned 15 degrees; the asserts below check that each is
        // restored.
        val json = """{"preview":"","text":{"content":"旧草稿","fontSize":35,"bold":1,"underline":0,"italics":0,
            "deleteLine":0,"rowSpacing":1.5,"alignment":{"mode":2,"indent":60}},"images":[{"imageUrl":"$picture",
            "width":200,"height":100,"marginLeft":30,"marginTop":150,"rotate":15}]}"""
        // Posted straight to the server so the draft exists with an id before the editor opens;
        // type and status are sent as strings here.
        val id = TestHosts.post("/print_temp/add_print_data", JSONObject().put("uid", uid).put("type", "2")
            .put("status", "1").put("content", json)).getJSONObject("data").getString("id")
        // Opening with json and historyId reopens that draft, so the later save must update entry
        // id rather than add a new one.
        val act = photoEditor(Intent().putExtra("json", json).putExtra("historyId", id))
        val edit = act.findViewById<EditText>(R.id.edit_eideter)
        assertEquals("旧草稿", edit.text.toString())
        // Size 35 shows as seekbar progress 15, row spacing 1.5 as 30 px extra spacing (the same
        // as row 3 in the first test), and indent 60 as left padding.
        assertEquals(15, act.findViewById<SeekBar>(R.id.seekbar).progress)
        assertEquals(Typeface.BOLD, edit.typeface.style)
        assertEquals(30f, edit.lineSpacingExtra)
        assertEquals(60, edit.paddingLeft)
        // Print is clicked while the pipe still holds the picture back, and PrintAct starts
        // anyway.
        act.findViewById<View>(R.id.ivPrint).performClick()
        assertEquals(PrintAct::class.java.name, TestHosts.nextStarted(act).component!!.className)
        // Writing opens the pipe, which waits for the editor's reader, then passes a 200 x 100
        // picture through it.
        File(picture).writeBytes(File(TestHosts.picture(200, 100)).readBytes())
        val picture1 = pictures(act, 1)[0]
        // The draft's margins become the picture's position and its rotate value becomes the
        // rotation.
        assertEquals(30f to 150f, picture1.x to picture1.y)
        assertEquals(15f, picture1.rotation)
        // selected; its rotate handle (10, 90) turned 30° about the centre (100, 50); its scale handle
        // (190, 10) dragged 40 px out, which grows the box by 230.2 / 190.3 from its top-left corner
        gesture(act, picture1, 100f to 50f, 100f to 50f)
        // From the centre (100, 50) the handle lies at (-90, 40); turned 30 degrees that becomes
        // (-97.94, -10.36), so the target is (2.06, 39.64) and the rotation goes from 15 to about
        // 45.
        gesture(act, picture1, 10f to 90f, 2.06f to 39.64f, 2.06f to 39.64f)
        assertEquals(45f, picture1.rotation, 1f)
        gesture(act, picture1, 190f to 10f, 230f to 10f, 230f to 10f)
        // 200 x 230.2 / 190.3 is about 242, where 230.2 and 190.3 are the handle's distances from
        // the top-left corner after and before the drag: sqrt(230² + 10²) and sqrt(190² + 10²).
        assertEquals(242.0, picture1.layoutParams.width.toDouble(), 1.0)
        picture1.bmScale = 2f
        // setImageScale applies bmScale to the inner image as scale 2 with no x translation.
        picture1.setImageScale()
        assertEquals(2f to 0f, picture1.image.scaleX to picture1.image.translationX)

        edit.setText("新草稿")
        act.findViewById<View>(R.id.ivSave).performClick()
        // Save finishes the activity once the draft is stored; waitFor polls for that.
        waitFor("the draft to be saved") { act.isFinishing }
        val entries = drafts()
        // Entry 0 keeps the reopened draft's id, so the save updated the existing draft.
        assertEquals(id, entries.getJSONObject(0).getString("id"))
        val content = JSONObject(entries.getJSONObject(0).getString("content"))
        assertEquals("新草稿", content.getJSONObject("text").getString("content"))
        // The image address is saved as the pipe's local path, not a server address.
        assertEquals(picture, content.getJSONArray("images").getJSONObject(0).getString("imageUrl"))
    }
}
