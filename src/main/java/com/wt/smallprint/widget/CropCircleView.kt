/*
 * Draws a bitmap scaled to fit the view, centred and shifted by a drag offset, then shades
 * everything outside a centred circle and outlines the circle. Touch moves update offsetX and
 * offsetY, which pictureBounds adds to the fitted position, so drawing and cropping share one
 * placement. cropPicture redraws that same placement into a square one circle diameter wide,
 * clipped to the circle. setPicture resets the offset.
 */
package com.wt.smallprint.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Shows a picture fitted to the view under a circle in the view's centre; dragging moves the
 * picture. [cropPicture] cuts out what the circle shows, on white.
 */
class CropCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var activity: Activity? = null
    private var picture: Bitmap? = null
    private var circleRadius = 0
    private var offsetX = 0f
    private var offsetY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * #99000000 is black at about 60% opacity, which darkens the area outside the circle.
     */
    private val shade = Paint().apply { color = Color.parseColor("#99000000") }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }

    fun setPicture(bitmap: Bitmap) {
        picture = bitmap
        offsetX = 0f
        offsetY = 0f
    }

    fun setCircleRadius(radius: Int) {
        circleRadius = radius
    }

    /** The radius, kept inside the view. */
    private fun radius(): Int = if (width > 0 && height > 0) minOf(circleRadius, width / 2, height / 2) else circleRadius

    private fun pictureBounds(bitmap: Bitmap): RectF {
        // The smaller ratio keeps the whole picture visible: a 1000x500 bitmap in a 500x500 view
        // scales by 0.5 to 500x250 and sits at top 125 before the offset.
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val left = (width - bitmap.width * scale) / 2 + offsetX
        val top = (height - bitmap.height * scale) / 2 + offsetY
        return RectF(left, top, left + bitmap.width * scale, top + bitmap.height * scale)
    }

    private fun circle(): Path = Path().apply { addCircle(width / 2f, height / 2f, radius().toFloat(), Path.Direction.CW) }

    override fun onDraw(canvas: Canvas) {
        val bitmap = picture ?: return
        canvas.drawBitmap(bitmap, null, pictureBounds(bitmap), null)
        val outside = circle()
        // With EVEN_ODD, the circle inside the full-view rectangle becomes a hole, so only the
        // area outside it is shaded.
        outside.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        outside.fillType = Path.FillType.EVEN_ODD
        canvas.drawPath(outside, shade)
        canvas.drawCircle(width / 2f, height / 2f, radius().toFloat(), ring)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only moves shift the picture, but every event, including down, records its point, so the
        // first move is measured from where the finger landed.
        if (event.action == MotionEvent.ACTION_MOVE) {
            offsetX += event.x - lastX
            offsetY += event.y - lastY
            invalidate()
        }
        lastX = event.x
        lastY = event.y
        // Returning true keeps the gesture's later events coming to this view.
        return true
    }

    /** A square as wide as the circle, holding the picture inside the circle and white outside it. */
    fun cropPicture(): Bitmap {
        // The radius is at least 1 so createBitmap never gets a zero size, for example before
        // layout with no radius set.
        val r = Math.max(1, radius())
        val result = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        // Moves the circle's centre to (r, r), the centre of the square, so the clip and the
        // picture are drawn exactly as they appear on screen.
        canvas.translate(r - width / 2f, r - height / 2f)
        canvas.clipPath(circle())
        // The circle clip leaves the corners white, and without a picture the result is all white.
        picture?.let { canvas.drawBitmap(it, null, pictureBounds(it), Paint(Paint.FILTER_BITMAP_FLAG)) }
        return result
    }
}
