/*
 * Records finger strokes as paths, each with its own paint, and draws them into an offscreen
 * bitmap that onDraw copies to the screen. A stroke is drawn live on each touch event and is added
 * to strokes when the finger lifts, which also empties the undone list. Undo, nextDo, redo and a
 * resize rebuild the bitmap from strokes in order. Eraser strokes use CLEAR, so they wipe only
 * what was drawn before them.
 */
package com.wt.smallprint.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.View

/**
 * A transparent drawing layer: strokes with a pen (mode 1) or an eraser (mode 2) that rubs strokes
 * out, with undo and redo of whole strokes. The drawing is kept in [bitmap].
 */
@SuppressLint("ViewConstructor")
class TuyaView(context: Context, width: Int, height: Int) : View(context) {

    private class Stroke(val path: Path, val paint: Paint)

    var canTouch = true
    /**
     * Starts at the constructor's size, at least 1x1, and onSizeChanged replaces it when the view
     * is laid out at another size.
     */
    var bitmap: Bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888)
        private set
    private var canvas = Canvas(bitmap)
    private val strokes = ArrayList<Stroke>()
    /**
     * Holds the strokes taken back by undo, most recent last, for nextDo to restore.
     */
    private val undone = ArrayList<Stroke>()
    private var current: Stroke? = null
    /**
     * Mode and paintSize are read when a stroke starts, so a change applies from the next stroke
     * on.
     */
    private var mode = 1
    private var paintSize = 5
    private var lastX = 0f
    private var lastY = 0f

    fun setPaintSize(size: Int) {
        paintSize = size
    }

    /** 1 = pen, 2 = eraser. */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    /** Takes back the last stroke. */
    fun undo() {
        if (strokes.isEmpty()) return
        undone.add(strokes.removeAt(strokes.size - 1))
        repaint()
    }

    /** Puts back the last stroke taken back. */
    fun nextDo() {
        if (undone.isEmpty()) return
        strokes.add(undone.removeAt(undone.size - 1))
        repaint()
    }

    /** Starts over on an empty layer. */
    fun redo() {
        strokes.clear()
        undone.clear()
        repaint()
    }

    private fun repaint() {
        // Clears the bitmap to transparent and redraws every kept stroke in order, so each eraser
        // stroke again removes only earlier strokes.
        bitmap.eraseColor(Color.TRANSPARENT)
        for (stroke in strokes) canvas.drawPath(stroke.path, stroke.paint)
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A new size drops the old pixels, and repaint redraws the kept strokes in their recorded
        // coordinates.
        if (w > 0 && h > 0 && (w != bitmap.width || h != bitmap.height)) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            canvas = Canvas(bitmap)
            repaint()
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the touch unhandled by this view.
        if (!canTouch) return false
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                paint.strokeWidth = paintSize.toFloat()
                paint.color = Color.BLACK
                // CLEAR makes the paint set pixels to transparent whatever its colour, so black
                // only matters for the pen.
                if (mode == 2) paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                current = Stroke(Path().apply { moveTo(x, y) }, paint)
            }
            // Curves toward the midpoint of the last and current points, with the last point as
            // control, to smooth the line: last (0,0) and now (10,20) curve toward (5,10).
            MotionEvent.ACTION_MOVE -> current?.path?.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            MotionEvent.ACTION_UP -> current?.let {
                it.path.lineTo(x, y)
                strokes.add(it)
                // A new stroke drops the undone strokes, so nextDo can no longer put them back.
                undone.clear()
                current = null
                canvas.drawPath(it.path, it.paint)
            }
        }
        // Draws the stroke in progress into the bitmap on each event so it shows while the finger
        // moves; after a lift current is null and nothing is drawn here.
        current?.let { canvas.drawPath(it.path, it.paint) }
        lastX = x
        lastY = y
        invalidate()
        return true
    }
}
