/*
 * A movable, rotatable and resizable image box on an editing canvas. It inflates item_image into
 * itself and keeps the image child plus four control icons (delete, scale, rotate, cut), which are
 * visible only while select is true. While the box is selected, onTouchEvent passes each gesture
 * to singleEvent. On ACTION_DOWN, singleEvent chooses one mode from which icon was hit: drag,
 * rotate or resize. Each mode stores a baseline in fields that ACTION_MOVE then reads. Delete and
 * cut touches are only reported to MyTouchListener as OperateConstants codes. uploadImage swaps in
 * a bitmap that Glide loads, and resizes the box by the ratio between the old and new bitmap
 * sizes.
 */
package com.wt.smallprint.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.wt.smallprint.R;

public class MyImageView extends RelativeLayout {
    /**
     * Bitmap shown in image. uploadImage reads its size as the "old" size before replacing it.
     */
    public Bitmap srcBm;

    /**
     * Angle offset in degrees that getPoint adds to every corner angle.
     */
    protected float mRotation;

    /**
     * Only the Bitmap constructor inflates the children. With this constructor, image and the icon
     * fields stay null, so refreshUI and the touch handlers need an instance built from a Bitmap.
     */
    public MyImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }


    /**
     * Path last given to uploadImage and the source that Glide loads.
     */
    public String compressPath;
    /**
     * uploadImage resets this whenever a new path is loaded.
     */
    public String httpPath = "";


    public MyImageView(Context context, Bitmap bm) {
        super(context);
        mContext = context;
        instance = this;
        View v = inflate(context, R.layout.item_image, this);
        iv_delete = v.findViewById(R.id.iv_delete);
        iv_scale = v.findViewById(R.id.iv_scale);
        iv_cut = v.findViewById(R.id.iv_cut);
        iv_rotate = v.findViewById(R.id.iv_rotate);
        image = v.findViewById(R.id.image);//此view用于显示真实图片

        srcBm = bm;
        image.setImageBitmap(srcBm);
        // This runs before any layout pass, so getWidth and getHeight are still 0 and mPoint is
        // just the box's current x and y.
        mPoint.x = (int) (getX() + getWidth() / 2);
        mPoint.y = (int) (getY() + getHeight() / 2);

        // select starts false, so the controls start hidden.
        refreshUI();
    }

    /**
     * Loads the bitmap asynchronously, so the box changes size only later, in onResourceReady. The
     * layout params must exist by then, which means the view must already be attached with
     * explicit pixel sizes.
     */
    public void uploadImage(String compressPath) {
        this.compressPath = compressPath;
        httpPath = "";

        Glide.with(this).asBitmap().load(this.compressPath).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Example: the current bitmap is 400x300 and the new one is 800x600, so both
                // ratios are 0.5. A box of 200x150 then becomes 400x150/0.5, which is 400x300. The
                // box keeps its on-screen pixels per bitmap pixel.
                double _scale_w = (double) srcBm.getWidth() / resource.getWidth();//当前图 / 新图 = 比例
                double _scale_h = (double) srcBm.getHeight() / resource.getHeight();//当前图 / 新图 = 比例

                int old_width = getLayoutParams().width;
                int old_height = getLayoutParams().height;

                int new_width = (int) (old_width / _scale_w);//根据比例重新设置宽高
                int new_height = (int) (old_height / _scale_h);

                // Inside a RelativeLayout subclass this is RelativeLayout.LayoutParams. The fresh
                // params carry only width and height, so any rules or margins from the old params
                // are dropped.
                LayoutParams lp = new LayoutParams(new_width, new_height);
                setLayoutParams(lp);

                srcBm = resource;
                image.setImageBitmap(srcBm);
                // The new size has not been laid out yet, so getWidth and getHeight still return
                // the previous size here.
                mPoint.x = (int) (getX() + getWidth() / 2);
                mPoint.y = (int) (getY() + getHeight() / 2);
            }
        });

    }

    /**
     * When true, the icons show and touches are handled as gestures. Whoever changes it must call
     * refreshUI afterwards.
     */
    public boolean select = false;

    public ImageView image, iv_delete, iv_scale, iv_rotate, iv_cut;

    public Context mContext;

    public MyImageView instance;

    /**
     * INVISIBLE rather than GONE keeps the icons' space in the layout, so the layout does not
     * shift when the selection changes.
     */
    public void refreshUI() {
        if (select) {//选中时显示操作按钮
            iv_delete.setVisibility(VISIBLE);
            iv_scale.setVisibility(VISIBLE);
            iv_cut.setVisibility(VISIBLE);
            iv_rotate.setVisibility(VISIBLE);
        } else {
            iv_delete.setVisibility(INVISIBLE);
            iv_scale.setVisibility(INVISIBLE);
            iv_cut.setVisibility(INVISIBLE);
            iv_rotate.setVisibility(INVISIBLE);
        }
    }

    /**
     * Center point for the corner geometry in getPoint(float), in the parent's coordinates taken
     * from getX and getY.
     */
    protected Point mPoint = new Point();

    public Point getPoint() {
        return mPoint;
    }

    public float getScale() {
        return mScale;
    }

    /**
     * 触摸事件回调,由使用该viewgroup的实现者处理
     */
    MyTouchListener myTouchListener;

    /**
     * Returning true while selected is what makes Android deliver the MOVE and UP events of the
     * gesture. When unselected, the DOWN is reported as a click and returns false, so the rest of
     * that gesture never reaches this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (select) {
            singleEvent(event);
        } else {
            if (myTouchListener != null) {
                myTouchListener.onTouchClick(this);
            }
            return false;
        }

        return true;
    }

    /**
     * Drag baseline. MOVE places the box at its DOWN position plus the raw screen delta. Raw
     * coordinates are used because getX and getY on the event move together with the box. Example:
     * getX is 100 and rawX is 500 at DOWN; a MOVE at rawX 530 gives setX(130).
     */
    double offsetX = 0.0f;
    double offsetY = 0.0f;
    double lastStartX = 0.0f;
    double lastStartY = 0.0f;
    double eventScreenX = 0.0f;
    double eventScreenY = 0.0f;

    /**
     * Runs only while the box is selected. DOWN picks the mode and records its baseline, MOVE
     * applies whichever mode flag is set, and UP only notifies the listener.
     */
    private void singleEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                //记录移动前的位置
                lastStartX = getX();
                lastStartY = getY();
                eventScreenX = event.getRawX();
                eventScreenY = event.getRawY();

                //判断是否触摸到几个按钮
                if (pointOnCorner(event.getX(), event.getY(), OperateConstants.LEFTTOP)) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.LEFTTOP, this);
                    }
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.RIGHTTOP)) {
                    mResizeSinceDown = false;
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.RIGHTBOTTOM)) {
                    mRotateSinceDown = false;
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.LEFTBOTTOM)) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.LEFTTOP, this);
                    }
                }


                int[] locations = new int[2];
                iv_rotate.getLocationOnScreen(locations);

                if (myTouchListener != null) {
                    myTouchListener.onTouchDown(event);
                }

                // All three flags are cleared here before the icon tests, so a gesture runs in at
                // most one mode. Delete and cut leave all three false.
                mResizeSinceDown = false;
                mRotateSinceDown = false;
                mMovedSinceDown = false;

                //缩放、删除、剪切、旋转 传递对应指令
                if (isTouchPointInView(iv_delete, (int) event.getX(), (int) event.getY())) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.LEFTTOP, MyImageView.this);//通知删除
                    }
                } else if (isTouchPointInView(iv_scale, (int) event.getX(), (int) event.getY())) {
                    // Resize baseline: the distance kept in mStartDistance and the size captured
                    // here. MOVE scales that size by the current distance over this one. Event
                    // coordinates are this box's own, so the distance is from its top-left corner,
                    // which a resize leaves in place.
                    mResizeSinceDown = true;//设置缩放为true -- 调整自身控件大小

                    double _eventX = event.getX();
                    double _eventY = event.getY();
                    float _centerX = 0;
                    float _centerY = 0;

                    double _diffx = _eventX - _centerX;
                    double _diffy = _eventY - _centerY;
                    diff = Float.valueOf((float) Math.sqrt(_diffx * _diffx + _diffy * _diffy));

                    mStartDistance = diff;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // Example: DOWN at (100,75) gives a distance of 125 with a size of 200x150. A
                    // MOVE at (160,120) gives a distance of 200, a scale of 1.6, and a size of
                    // 320x240.
                    scaleWidthOld = params.width;
                    scaleHeightOld = params.height;
                    Log.e("onTouch", "触摸时 width ： " + scaleWidthOld + " height : " + scaleHeightOld);
                } else if (isTouchPointInView(iv_rotate, (int) event.getX(), (int) event.getY())) {
                    // atan2(x, y) measures the angle from the downward y axis toward +x. The
                    // center it turns around is the parent's screen location plus getX, getY and
                    // half the size, which a rotation leaves in place (this view's own screen
                    // location is its turned corner).
                    mRotateSinceDown = true;//设置旋转为true

                    double touchX = event.getRawX();
                    double touchY = event.getRawY();

                    // The parent must be a View; the cast throws if it is not.
                    int[] location = new int[2];
                    ((View) getParent()).getLocationOnScreen(location);
                    int touchviewX = location[0] + (int) getX();
                    int touchviewY = location[1] + (int) getY();
                    int touchWidth = this.getWidth();
                    int touchHeight = this.getHeight();

                    int centerX = touchviewX + touchWidth / 2;
                    int centerY = touchviewY + touchHeight / 2;

                    double xx = touchX - centerX;
                    double yy = touchY - centerY;

                    // Example with the center at (500,500): a DOWN at (600,500) gives
                    // atan2(100,0), which is 90 degrees.
                    rotationR = Math.toDegrees(Math.atan2(xx, yy));

                    // Rotation at DOWN. MOVE adds the angle change on top of it, so repeated
                    // gestures accumulate.
                    mStartRot = getRotation();
                } else if (isTouchPointInView(iv_cut, (int) event.getX(), (int) event.getY())) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.RIGHTTOP, this);
                    }
                }else {
                    mMovedSinceDown = true;//设置移动为true
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The flags are checked one after another, but DOWN set at most one of them.
                if (mMovedSinceDown) {

                    float[] points = coordinateTransformation(
                            new float[]{event.getX(), event.getY()}, getRotation()
                    );

                    // The box is moved before the listener is told, so the listener sees the new
                    // position.
                    offsetX = event.getRawX() - eventScreenX;
                    offsetY = event.getRawY() - eventScreenY;
                    float x = (float) (lastStartX + offsetX);
                    float y = (float) (lastStartY + offsetY);
                    setX(x);
                    setY(y);
                    Log.e("onTouch", " 进行 滑动 ： ");

                    if (myTouchListener != null) {
                        myTouchListener.onTouchMove(event);//将移动事件传递给监听者
                    }
                }
                if (mRotateSinceDown) {
                    double _rawX = event.getRawX();
                    double _rawY = event.getRawY();

                    int[] location = new int[2];
                    ((View) getParent()).getLocationOnScreen(location);
                    int touchviewX = location[0] + (int) getX();
                    int touchviewY = location[1] + (int) getY();
                    int touchWidth = this.getWidth();
                    int touchHeight = this.getHeight();

                    int centerX = touchviewX + touchWidth / 2;
                    int centerY = touchviewY + touchHeight / 2;

                    double mDiffX = _rawX - centerX;
                    double mDiffY = _rawY - centerY;
                    //根据差值和目前的角度计算当前旋转的度数
                    double tempRotation = Math.toDegrees(Math.atan2(mDiffX, mDiffY));

                    //控制旋转的时候 逆时针
                    double targetRotation = rotationR - tempRotation;

                    // The % 360 keeps only the delta within (-360, 360). The sum with mStartRot is
                    // not wrapped.
                    float rotation = (float) (targetRotation % 360) + mStartRot;
                    this.setRotation(rotation);
                }
                if (mResizeSinceDown) {
                    double _eventX = event.getX();
                    double _eventY = event.getY();
                    float _centerX = 0;
                    float _centerY = 0;

                    double _diffx = _eventX - _centerX;
                    double _diffy = _eventY - _centerY;
                    float mCurrentScale = Float.valueOf((float) Math.sqrt(_diffx * _diffx + _diffy * _diffy));

                    // The ratio is taken against the DOWN baseline and not the previous MOVE, so
                    // small errors do not build up.
                    float scale = mCurrentScale / mStartDistance;
                    // Changes of 20 px or less in distance are ignored. Inside that band the size
                    // stays at whatever the last applied MOVE set.
                    if (Math.abs(mCurrentScale - mStartDistance) > 20) {
                        // A scale that would make the box at least as wide as the parent is
                        // skipped, so the box keeps its last size.
                        if (scaleWidthOld * scale < ((View) getParent()).getWidth()) {

                            // The image child and the box get the same size so that the picture
                            // fills the box.
                            ViewGroup.LayoutParams params1 = image.getLayoutParams();
                            params1.width = (int) (scaleWidthOld * scale);
                            params1.height = (int) (scaleHeightOld * scale);
                            image.setLayoutParams(params1);

                            ViewGroup.LayoutParams params = getLayoutParams();
                            params.width = (int) (scaleWidthOld * scale);
                            params.height = (int) (scaleHeightOld * scale);
                            setLayoutParams(params);

                            Log.e("onTouch", "进行缩放比例 ： " + scale);

                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The mode flags are left as they are and are cleared only by the next DOWN.
                if (myTouchListener != null) {
                    myTouchListener.onTouchUp(event);
                }
                break;
        }
    }

    /**
     * A corner-based manipulation path. DOWN clears the rotate and resize flags and either reports
     * a corner or sets the drag flag. MOVE returns early while dragging. Otherwise it computes the
     * distance and angle from the center and, when the resulting scale lies strictly between 0.1
     * and 10, reports RIGHTBOTTOM to the listener.
     */
    public void handleSingleTouchManipulateEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("OperateView", "ACTION_DOWN : " + System.currentTimeMillis());
                mRotateSinceDown = false;
                mResizeSinceDown = false;

                if (pointOnCorner(event.getX(), event.getY(), OperateConstants.LEFTTOP)) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.LEFTTOP, this);
                    }
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.RIGHTTOP)) {
                    mResizeSinceDown = false;
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.RIGHTBOTTOM)) {
                    mRotateSinceDown = false;
                } else if (pointOnCorner(event.getX(), event.getY(), OperateConstants.LEFTBOTTOM)) {
                    if (myTouchListener != null) {
                        myTouchListener.onTouchType(OperateConstants.LEFTTOP, this);
                    }
                } else {
                    mMovedSinceDown = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mRotateSinceDown = false;
                mResizeSinceDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("MyImageView", "ACTION_MOVE");
                if (mMovedSinceDown) {
                    Log.e("MyImageView", "ACTION_MOVE : 平移");

                    return;
                }
                if (mRotateSinceDown || mResizeSinceDown) {
                    float eventX = event.getX();
                    float eventY = event.getY();
                    float centerX = getX() + getWidth() / 2;
                    float centerY = getY() + getHeight() / 2;

                    float x = eventX - centerX;
                    float y = eventY - centerY;
                    diff = Float.valueOf((float) Math.sqrt(x * x + y * y));

                    // If mStartDistance is 0, scale becomes infinite or NaN and fails the range
                    // check below, so no callback fires.
                    float scale = mStartScale * (diff / mStartDistance);
                    rot = (float) Math.toDegrees(Math.atan2(x, y));

                    float tmpRot = mPrevRot - rot;

                    //防止缩放过小或过大
                    if (scale < 10 && scale > 0.1f) {
                        Math.round((mStartRot + tmpRot) / 1f);
                        if (myTouchListener != null) {
                            myTouchListener.onTouchType(OperateConstants.RIGHTBOTTOM, this);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Event handling: resize, move, rotate
     */
    private float radius;
    private float centerX;
    private float centerY;
    private float centerRotation;

    public boolean mRotateSinceDown = false;
    public boolean mResizeSinceDown = false;
    public boolean mMovedSinceDown = false;
    /**
     * Resize baseline, the distance at DOWN on the scale icon. It is the divisor for every later
     * scale.
     */
    public float mStartDistance = 0f;
    /**
     * Starting multiplier for the scale computed in handleSingleTouchManipulateEvent.
     */
    public float mStartScale = 0.4f;
    public float mStartRot = 0f;
    /**
     * Subtracted from the current angle in handleSingleTouchManipulateEvent to get a rotation
     * delta.
     */
    public float mPrevRot = 0f;

    public float diff;

    public float mScale = 1;

    public float rot;
    /**
     * Angle in degrees from atan2(x, y) at DOWN on the rotate icon. singleEvent subtracts each
     * MOVE's angle from it.
     */
    public double rotationR;


    /**
     * Layout width and height captured at DOWN on the scale icon. Every MOVE scales these, not the
     * current size.
     */
    int scaleWidthOld;
    int scaleHeightOld;

    public void setCenter() {
    }

    private float dp2px(float dp) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // The + 0.5 makes a later int cast round to nearest. Example: at density 2.0, 10 dp gives
        // 20.5, which casts to 20.
        return dp * scale + 0.5f;
    }

    /**
     * Each corner is mPoint offset by radius at the angle mRotation plus an offset. With
     * centerRotation 45 and mRotation 0, the angles are -135 (left top), -45 (right top), 45
     * (right bottom) and 225 (left bottom). Because screen y points down, 45 is the lower right.
     */
    protected PointF getPointLeftTop() {
        return getPoint(centerRotation - 180);
    }

    /**
     * 获取图片右上角坐标点
     */
    protected PointF getPointRightTop() {
        return getPoint(0 - centerRotation);
    }

    /**
     * 获取图片右下角坐标点
     */
    protected PointF getPointRightBottom() {
        return getPoint(centerRotation);
    }

    /**
     * 获取图片左下角坐标点
     */
    protected PointF getPointLeftBottom() {
        return getPoint(0 - centerRotation + 180);
    }

    /**
     * Example: radius 100 at 45 degrees places the point about (70.7, 70.7) from mPoint.
     */
    private PointF getPoint(float change) {
        PointF pointF = new PointF();
        double a = (Math.PI * (mRotation + change)) / 180.0;
        pointF.x = getPoint().x + (float) (radius * (Math.cos(a)));
        pointF.y = getPoint().y + (float) (radius * (Math.sin(a)));
        return pointF;
    }

    /**
     * 判断触摸点是否落在指定角的按钮上
     */
    public boolean pointOnCorner(float x, float y, int corner) {
        PointF p;
        float _x = 0, _y = 0;
        float r = 10;
        if (OperateConstants.LEFTTOP == corner) {//删除按钮
            p = getPointLeftTop();

            _x = x - (p.x - iv_delete.getWidth() / 2);
            _y = y - (p.y - iv_delete.getHeight() / 2);
            r = (float) Math.sqrt(iv_delete.getWidth() / 2 * (iv_delete.getWidth() / 2) + (iv_delete.getHeight() / 2) * (iv_delete.getHeight() / 2));
        } else if (OperateConstants.RIGHTTOP == corner) {//缩放按钮
            p = getPointRightTop();

            _x = x - (p.x - iv_scale.getWidth() / 2);
            _y = y - (p.y - iv_scale.getHeight() / 2);
            r = (float) Math.sqrt(iv_scale.getWidth() / 2 * (iv_scale.getWidth() / 2) + (iv_scale.getHeight() / 2) * (iv_scale.getHeight() / 2));
        } else if (OperateConstants.LEFTBOTTOM == corner) {//剪切按钮
            // LEFTBOTTOM is tested with the cut icon at the right-bottom point, and RIGHTBOTTOM
            // below with the rotate icon at the left-bottom point.
            p = getPointRightBottom();

            _x = x - (p.x - iv_cut.getWidth() / 2);
            _y = y - (p.y - iv_cut.getHeight() / 2);
            r = (float) Math.sqrt(iv_cut.getWidth() / 2 * (iv_cut.getWidth() / 2) + (iv_cut.getHeight() / 2) * (iv_cut.getHeight() / 2));
        } else if (OperateConstants.RIGHTBOTTOM == corner) {//旋转按钮
            p = getPointLeftBottom();

            _x = x - (p.x - iv_rotate.getWidth() / 2);
            _y = y - (p.y - iv_rotate.getHeight() / 2);
            r = (float) Math.sqrt(iv_rotate.getWidth() / 2 * (iv_rotate.getWidth() / 2) + (iv_rotate.getHeight() / 2) * (iv_rotate.getHeight() / 2));
        }

        float diff = Double.valueOf(Math.sqrt(_x * _x + _y * _y)).floatValue();
        return Math.abs(diff) <= r;
    }

    /**
     * 判断触摸点是否在view内
     *
     * @param view  view
     * @param x     x
     * @param y     y
     * @return boolean
     */
    public boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Bounds come from getX, getY and the measured size, so they are in the icon's parent
        // coordinates. This matches the event's local coordinates when the icons sit at this box's
        // origin level. Edges are inclusive: a 48x48 icon at (0,0) contains (48,48).
        int left = (int)  view.getX();
        int top = (int)  view.getY();
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    public void setMyTouchListener(MyTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    /**
     * Callbacks for the host. In singleEvent, onTouchType receives LEFTTOP for the delete icon and
     * RIGHTTOP for the cut icon. onTouchClick fires on a touch while the box is unselected.
     */
    public interface MyTouchListener {
        void onTouchDown(MotionEvent event);

        void onTouchMove(MotionEvent event);

        void onTouchUp(MotionEvent event);

        void onTouchType(int type, MyImageView myImageView);

        void onTouchClick(MyImageView myImageView);
    }


    /**
     * setImageScale applies this only to the image child's drawing, around its pivot. The layout
     * size of the box is unchanged.
     */
    public float bmScale = 1.0f;

    public void setImageScale() {
        image.setScaleX(bmScale);
        image.setScaleY(bmScale);
    }

    /**
     * 重写父类的setOnClickListener方法
     *
     * @param l listener
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    /**
     * The angle is in degrees because it is multiplied by PI/180. Each result is truncated to an
     * int. Example: (10,0) at 90 gives (0,10), since 10*cos 90 is a tiny value that truncates to
     * 0.
     */
    private float[] coordinateTransformation(float[] originPoint, float rad) {
        float newX = (int) (originPoint[0] * Math.cos(Math.PI / 180 * rad)
                - originPoint[1] * Math.sin(Math.PI / 180 * rad));
        float newY = (int) (originPoint[0] * Math.sin(Math.PI / 180 * rad)
                + originPoint[1] * Math.cos(Math.PI / 180 * rad));

        return new float[] {newX, newY};
    }
}
