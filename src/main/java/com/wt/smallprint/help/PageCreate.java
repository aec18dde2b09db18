/*
 * Draws a source bitmap, scaled to fit and centred, on a white page, either at full size or as a
 * thumbnail shrunk by the constructor's divisor. The constructor fixes the page size and derives
 * the thumbnail size and margins once. Each generate call picks a margin from the boundarys code,
 * asks computeMargin to fit the bitmap's shape inside the page minus that margin, and draws it.
 * Each generate call recycles the source bitmap, so setBmp must supply a new one before the next
 * call.
 */
package com.wt.smallprint.help;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PageCreate {

    /**
     * 定义边距
     */
    static final int BOUNDARY_ARI = 0;
    /**
     * Together with BOUNDARY_ARI, these are the full-size margins in pixels per side that
     * boundarys codes 1, 2 and 3 select; each is subtracted twice from the page size.
     */
    static final int BOUNDARY_SMALL = 100;
    static final int BOUNDARY_LARGE = 200;
    /**缩略图边界**/
    int EXAMPLE_BOUNDARY_ARI;//=BOUNDARY_ARI/slace
    /**
     * These are set in the constructor by integer division, so with slace 3 the margin 100 becomes
     * 33 and 200 becomes 66.
     */
    int EXAMPLE_BOUNDARY_SMALL;//=BOUNDARY_SMALL/slace
    int EXAMPLE_BOUNDARY_LARGE ;//=BOUNDARY_LARGE/slace
    /**
     * This is the margin in use, and it is kept between calls: a boundarys value other than 1, 2
     * or 3 reuses the previous call's margin, or 0 on the first call.
     */
    int bound;
    /**边距**/
    int boundarys = 2;
    /**尺寸**/
    int pictureSize = 2;
    int width;
    int height;
    /**要添加背景到的bitmap**/
    android.graphics.Bitmap bmp;

    /**
     * The thumbnail size is fixed at construction; setWidth and setHeight do not update it.
     */
    int exampleWidth ;
    int exampleHeight ;

    /**
     * @param bmp 要添加背景到的bitmap
     * @param slace 缩略图缩小倍数
     * @param width 宽
     * @param height 高
     */
    public PageCreate(android.graphics.Bitmap bmp, int slace,int width, int height) {
        this.bmp = bmp;
        this.width=width;
        this.height=height;
        // This uses integer division, and a slace of 0 throws ArithmeticException; a width of 1410
        // with slace 4 gives 352.
        this.exampleWidth =width/ slace;
        this.exampleHeight=height/slace;

        this.EXAMPLE_BOUNDARY_ARI = BOUNDARY_ARI/ slace;
        this.EXAMPLE_BOUNDARY_SMALL = BOUNDARY_SMALL/ slace;
        this.EXAMPLE_BOUNDARY_LARGE = BOUNDARY_LARGE/ slace;
    }


    public void createPages(Bitmap bmp){

    }

    /**
     * 生成示例图
     */
    public android.graphics.Bitmap generateExamplePage(int pictureSize, int boundarys) {
        this.pictureSize = pictureSize;
        this.boundarys = boundarys;

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        switch (boundarys) {
            case 1:
                bound = EXAMPLE_BOUNDARY_ARI;
                break;
            case 2:
                bound = EXAMPLE_BOUNDARY_SMALL;
                break;
            case 3:
                bound = EXAMPLE_BOUNDARY_LARGE;
                break;
        }

        Margin innerMargin = new Margin(bmpWidth, bmpHeight);
        // The bitmap must fit inside the thumbnail minus the margin on both sides; a 352-wide
        // thumbnail with bound 25 leaves 302.
        Margin outerMargin = new Margin(exampleWidth - 2 * bound, exampleHeight - 2 * bound);

        // The drawing below reads enter.width and enter.height directly, so this call must find a
        // fit.
        Margin enter = computeMargin(innerMargin, outerMargin);


        Bitmap bitmap=null;
        try {
            // If the 32-bit allocation runs out of memory, this falls back to ARGB_4444, which
            // takes half the bytes per pixel; a second failure propagates.
            bitmap = Bitmap.createBitmap(exampleWidth, exampleHeight, Bitmap.Config.ARGB_8888);

        }catch (OutOfMemoryError e){
            e.printStackTrace();

            bitmap = Bitmap.createBitmap(exampleWidth, exampleHeight, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Rect srcRect = new Rect(0, 0, bmpWidth, bmpHeight);
        // The left edge is half the leftover width, so a 302-wide fit on a 352-wide thumbnail
        // starts at x 25.
        Rect destRect = new Rect((exampleWidth - enter.width) / 2, (exampleHeight - enter.height) / 2, (exampleWidth - enter.width) / 2 + enter.width, (exampleHeight - enter.height) / 2 + enter.height);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, (exampleHeight - enter.height) / 2, exampleWidth, (exampleHeight - enter.height) / 2 + enter.height, paint);

        // This path returns before the common drawBitmap and the 1656 check, and its second
        // drawColor paints over the band drawn above.
        if (width == 1408) {  //宽度为1408时缩小后偏移绘制

            Bitmap bitmapn = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.833), (int) (bmp.getHeight() * 0.833), true);
            Rect srcRectn = new Rect(0, 0, bmpWidth, bmpHeight);
            Rect destRectn = new Rect((exampleWidth - enter.width) / 2 + 50, (exampleHeight - enter.height) / 2 + 50, (exampleWidth - enter.width) / 2 + 50 + enter.width, (exampleHeight - enter.height) / 2 + 50 + enter.height);
          canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmapn, srcRectn, destRectn, null);

            bmp.recycle();
            System.gc();
            return bitmap;

        }


        canvas.drawBitmap(bmp, srcRect, destRect, null);


        if (this.width == 1656) {  //宽度为1656时底部涂白


            // 171 / 2 is integer division, so the bottom 85 thumbnail pixels turn white whatever
            // slace is.
            canvas.drawRect(0, exampleHeight - 171 / 2, exampleWidth, exampleHeight, paint);

        }


        bmp.recycle();
        System.gc();
        return bitmap;
    }
    /**
     * 生成相应的页列表
     */
    public Bitmap generatePage(int pictureSize, int boundarys) {
        this.pictureSize = pictureSize;
        this.boundarys = boundarys;
        Bitmap bitmap = null;

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // This mirrors generateExamplePage with the full-size margins, and other values keep the
        // previous bound.
        switch (boundarys) {
            case 1:
                bound = BOUNDARY_ARI;
                break;
            case 2:
                bound = BOUNDARY_SMALL;
                break;
            case 3:
                bound = BOUNDARY_LARGE;
                break;
        }

        Margin innerMargin = new Margin(bmpWidth, bmpHeight);
        Margin outerMargin = new Margin(width - 2 * bound, height - 2 * bound);

        Margin enter = computeMargin(innerMargin, outerMargin);
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        }catch (OutOfMemoryError e){
            e.printStackTrace();

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE);


        Paint paint = new Paint();
        paint.setColor(Color.WHITE);


        Rect srcRect = new Rect(0, 0, bmpWidth, bmpHeight);
        Rect destRect = new Rect((width - enter.width) / 2, (height - enter.height) / 2, (width - enter.width) / 2 + enter.width, (height - enter.height) / 2 + enter.height);

        canvas.drawRect(0, 0, width, height, paint);

        canvas.drawBitmap(bmp, srcRect, destRect, null);


        if (this.width == 1656) {  //宽度为1656时底部涂白

            // This whitens the bottom 171 pixels of the full page, over any part of the bitmap
            // drawn there.
            canvas.drawRect(0, height - 171, width, height, paint);
        }
        bmp.recycle();
        System.gc();
        return bitmap;
    }






    /**
     * When the widths already match, this returns inner itself. Otherwise the width is taken from
     * entity and the height is entity.width times inner.scal, truncated, so width 800 with scal
     * 1.5 gives 800x1200.
     */
    public static Margin computeWebMargin(Margin inner, Margin entity) {
        if (inner.width != entity.width) {//宽度不同时按页宽缩放


            int showH = (int) (entity.width * inner.scal);


            return new Margin(entity.width, showH);
        }

        return inner;
    }



    /**
     * This first tries filling entity's width, where the height is entity.width times scal. If
     * that height is too tall, it fills the height instead, with the width equal to entity.height
     * divided by scal. For entity 800x1000 and scal 1.5, 1200 exceeds 1000, so the result is
     * 666x1000. It returns null when neither fits.
     */
    public static Margin computeMargin(Margin inner, Margin entity) {
        int showW = (int) (entity.width * inner.scal);
        int showH = (int) (entity.height / inner.scal);
        if (showW <= entity.height) {//按宽度缩放后高度放得下

            return new Margin(entity.width, showW);
        } else if (showH <= entity.width) { //否则按高度缩放

            return new Margin(showH, entity.height);
        }
        return null;
    }



    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public android.graphics.Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(android.graphics.Bitmap bmp) {
        this.bmp = bmp;
    }
}
