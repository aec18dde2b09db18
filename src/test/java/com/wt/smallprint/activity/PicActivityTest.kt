/*
 * Drives the picture chooser screen in Robolectric. A helper clicks an entry, answers the pick
 * request with one or more file URIs in ClipData, and returns the next activity started. The test
 * checks two outcomes: one picture opens the editor with a file path, and two open the splicing
 * screen with a two-item path list.
 */
package com.wt.smallprint.activity

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicActivityTest {

    /**
     * The click must come first because it queues the pick request, and receiveResult needs that
     * request's intent to deliver the chosen pictures back to the screen.
     */
    private fun pick(act: Activity, entry: Int, count: Int): Intent {
        act.findViewById<View>(entry).performClick()
        val pick = shadowOf(act).nextStartedActivityForResult
        val picked = Intent().apply {
            clipData = ClipData.newRawUri("", Uri.fromFile(File(TestHosts.picture(100, 50))))
            // With count 1 this repeats zero times, leaving only the 100 x 50 item made by
            // newRawUri; count 2 adds one 200 x 100 picture, giving two items.
            repeat(count - 1) { clipData!!.addItem(ClipData.Item(Uri.fromFile(File(TestHosts.picture(200, 100))))) }
        }
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, picked)
        return shadowOf(act).nextStartedActivity
    }

    @Test
    fun onePickedPictureIsBeautifiedAndTwoAreSpliced() {
        val act = Robolectric.buildActivity(PicActivity::class.java).setup().get()
        assertEquals(View.GONE, act.findViewById<View>(R.id.tvTest3).visibility)
        val edit = pick(act, R.id.layoutBeautify, 1)
        assertEquals(EditImageActivity::class.java.name, edit.component!!.className)
        assertEquals(true, File(edit.getStringExtra("imagePath")!!).isFile)
        val splice = pick(act, R.id.layoutSplicing, 2)
        assertEquals(JigsawModelActivity::class.java.name, splice.component!!.className)
        @Suppress("UNCHECKED_CAST")
        assertEquals(2, (splice.getSerializableExtra("imagePaths") as ArrayList<String>).size)
    }
}
