/*
 * Drives ImageClipperActivity with a generated 400 x 200 picture, red on the left half and blue on
 * the right. clipper() writes the picture through TestHosts, starts the activity with its path,
 * and measures and lays out the ClipImageView at 400 x 400, which fixes the coordinates the tests
 * use. drag() replays a gesture as one down event, then moves, then an up event at the last point.
 * One test reads the cropped file from the activity's result; the other reads the window's sides
 * from the Edge constants.
 */
package com.wt.smallprint.widget.crop

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.utils.handle.Edge
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageClipperActivityTest {

    private fun drag(view: View, vararg points: Pair<Float, Float>) {
        // All events share the down time t, and each event's time is t + i, so the events stay
        // ordered 1 ms apart.
        val t = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0))
        }
        val (x, y) = points.last()
        // The up event at the last point ends the gesture, one millisecond after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.size, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun clipper(): Pair<Activity, ClipImageView> {
        // left half red, right half blue, 400 x 200
        val path = TestHosts.picture(400, 200) { bmp ->
            for (x in 0 until 400) for (y in 0 until 200) bmp.setPixel(x, y, if (x < 200) Color.RED else Color.BLUE)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ImageClipperActivity::class.java)
            .putExtra(ImageClipperActivity.IMAGE_URI, path)
        val activity = Robolectric.buildActivity(ImageClipperActivity::class.java, intent).setup().get()
        val view = activity.findViewById<ClipImageView>(R.id.clipImageView)
        // Fixing the view at 400 x 400 places the picture and the crop window where the tests'
        // coordinates assume.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 400)
        return activity to view
    }

    @Test
    fun theWindowIsCroppedOutAndItsPathReturned() {
        val (activity, view) = clipper()
        // picture at (0,100)-(400,300); window opens at (40,120)-(360,280); pull its right side to x 200
        drag(view, 360f to 200f, 300f to 200f, 200f to 200f)
        // Clicking the toolbar's right text is what crops the picture and sets the result.
        activity.findViewById<View>(R.id.toolbar_right_text).performClick()
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val clipped = BitmapFactory.decodeFile(result.getStringExtra(ImageClipperActivity.CLIPPED_IMG_PATH_RESULT))
        // The window spans x 40 to 200 and y 120 to 280, 160 on each side. Pixel (150, 80) is
        // picture point (190, 200), left of the x 200 border, so it is red.
        assertEquals(160 to 160, clipped.width to clipped.height)
        val pixel = clipped.getPixel(150, 80)
        assertEquals(true, Color.red(pixel) > 200 && Color.blue(pixel) < 60)
    }

    @Test
    fun theWindowStaysInsideThePictureAndKeepsItsSmallestSize() {
        val (_, view) = clipper()
        // The window is 320 x 160 and is moved as a whole. It stops at the picture's right and
        // bottom edges, 400 and 300, which leaves its left side at 400 - 320 = 80.
        drag(view, 200f to 200f, 1000f to 1000f) // the whole window towards a corner
        assertEquals(400f, Edge.RIGHT.getCoordinate(), 0.01f)
        assertEquals(300f, Edge.BOTTOM.getCoordinate(), 0.01f)
        assertEquals(80f, Edge.LEFT.getCoordinate(), 0.01f)
        drag(view, 80f to 300f, 500f to 500f) // the bottom-left corner past the opposite sides
        // The corner starts at (80, 300). Pulled past the right side, the left side is held
        // MIN_CROP_LENGTH_PX short of the right side, and the bottom stays at 300.
        assertEquals(400f - Edge.MIN_CROP_LENGTH_PX, Edge.LEFT.getCoordinate(), 0.01f)
        assertEquals(300f, Edge.BOTTOM.getCoordinate(), 0.01f)
    }
}
