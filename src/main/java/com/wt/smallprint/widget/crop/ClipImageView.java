/*
 * Shows a bitmap scaled to fit and centred in the view, dims it outside a crop window, and lets
 * the user drag the window's corners, sides or inside to change it. The window's four sides are
 * kept in Edge.LEFT, TOP, RIGHT and BOTTOM rather than in the view: fitImage sets them,
 * onTouchEvent moves them through the pressed Handle, and onDraw and getCroppedImage read them.
 * fitImage runs on setImageBitmap and again on every size change, and each run resets the window.
 */
package com.wt.smallprint.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wt.smallprint.utils.handle.Edge;
import com.wt.smallprint.utils.handle.Handle;

/**
 * A picture fitted into the view with a crop window over it; the window's corners and sides
 * resize it and its inside moves it, within the picture.
 */
public class ClipImageView extends View {

    private Bitmap bitmap;
    /**
     * Where the bitmap is drawn, in view pixels. The crop window is clamped to it while dragging
     * and mapped back from it when cropping.
     */
    private final RectF imageBounds = new RectF();
    private final Paint dim = new Paint();
    private final Paint border = new Paint();
    /**
     * The handle grabbed on ACTION_DOWN, or null when Handle.pressed found none.
     */
    private Handle pressed;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the picture in the middle of the view and opens the window at 80% of it. */
    private void fitImage() {
        // Before layout the width is 0, so this returns early and waits for onSizeChanged, which
        // calls it again once the view has a size.
        if (bitmap == null || getWidth() == 0) return;
        // One scale for both axes keeps the aspect ratio. A 2000×1000 bitmap in a 1000×800 view
        // gives min(0.5, 0.8) = 0.5, so the bitmap is drawn 1000×500 from top 150 to 650.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        imageBounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Each side sits a tenth of the drawn size inside the picture, so in the example the
        // window is left 100, top 200, right 900, bottom 600.
        Edge.LEFT.initCoordinate(imageBounds.left + w / 10);
        Edge.TOP.initCoordinate(imageBounds.top + h / 10);
        Edge.RIGHT.initCoordinate(imageBounds.right - w / 10);
        Edge.BOTTOM.initCoordinate(imageBounds.bottom - h / 10);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, null, imageBounds, null);
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        // Four strips cover the picture outside the window without overlapping. Full-width bands
        // go above and below, and left and right bands span only t to b, so no area is dimmed
        // twice.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, t, dim);
        canvas.drawRect(imageBounds.left, b, imageBounds.right, imageBounds.bottom, dim);
        canvas.drawRect(imageBounds.left, t, l, b, dim);
        canvas.drawRect(r, t, imageBounds.right, b, dim);
        canvas.drawRect(l, t, r, b, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab distance is 24 dp in pixels. Returning false when nothing is grabbed
                // lets the gesture go to the parent, and the rest of that gesture no longer comes
                // here.
                pressed = Handle.pressed(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
                return pressed != null;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null) {
                    pressed.updateCropWindow(event.getX(), event.getY(), imageBounds);
                    invalidate();
                }
                return true;
            // Up, cancel and every other action end the drag.
            default:
                pressed = null;
                return true;
        }
    }

    /** The part of the picture under the crop window, at the picture's own size. */
    public Bitmap getCroppedImage() {
        // This is the inverse of the fit scale, the same on both axes, and it needs a bitmap and a
        // laid-out view. In the example it is 2, so the window 100, 200, 900, 600 maps to x 200, y
        // 100, 1600 by 800.
        float scale = bitmap.getWidth() / imageBounds.width();
        int x = Math.max(0, Math.round((Edge.LEFT.getCoordinate() - imageBounds.left) * scale));
        int y = Math.max(0, Math.round((Edge.TOP.getCoordinate() - imageBounds.top) * scale));
        // Clamping to the bitmap's size keeps a rounded width or height from reaching past its
        // right or bottom edge.
        int w = Math.min(bitmap.getWidth() - x, Math.round((Edge.RIGHT.getCoordinate() - Edge.LEFT.getCoordinate()) * scale));
        int h = Math.min(bitmap.getHeight() - y, Math.round((Edge.BOTTOM.getCoordinate() - Edge.TOP.getCoordinate()) * scale));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
