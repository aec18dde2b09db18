package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextEditorsTest {

    @Before
    fun setUp() {
        TestHosts.server
        TestHosts.connectPrinter()
    }

    private fun lineSpacingRow(list: RecyclerView, position: Int): TextView {
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView as TextView
    }

    @Test
    fun styledTextIsUploadedThenPrinted() {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditTextActivity::class.java)
        val act = Robolectric.buildActivity(EditTextActivity::class.java, intent).setup().get()
        act.findViewById<EditText>(R.id.edit_eideter).setText("你好 SmallPrint")
        act.findViewById<View>(R.id.tvTextBold).performClick()
        act.findViewById<View>(R.id.tvTextLineSpacing).performClick()
        val spacing = act.findViewById<RecyclerView>(R.id.recyclerLineSpacing)
        lineSpacingRow(spacing, 3).performClick()
        assertEquals(Color.WHITE, lineSpacingRow(spacing, 3).currentTextColor)
        assertEquals(Color.parseColor("#999999"), lineSpacingRow(spacing, 0).currentTextColor)
        val preview = act.findViewById<LinearLayout>(R.id.layoutHorizontal).getChildAt(0) as TextView
        assertEquals("你好 SmallPrint", preview.text.toString())
        assertEquals(Typeface.BOLD, preview.typeface.style)
        assertEquals(30f, preview.lineSpacingExtra)

        act.findViewById<View>(R.id.ivPrint).performClick()
        waitFor("PrintAct") { shadowOf(act).peekNextStartedActivity() != null }
        val print = shadowOf(act).nextStartedActivity
        assertEquals(PrintAct::class.java.name, print.component!!.className)
        assertEquals("editTextImage", print.getStringExtra("imageType"))
        assertEquals(6, print.getIntExtra("contentType", 0))
        assertTrue(File(print.getStringExtra("compressPath")!!).length() > 0)
        val info = JSONObject(print.getStringExtra("contentInfo")!!)
        assertEquals("你好 SmallPrint", info.getString("content"))
        assertTrue(info.getString("preview").startsWith(TestHosts.server.baseUrl))
    }
}
