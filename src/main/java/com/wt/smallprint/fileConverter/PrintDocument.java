/*
 * Renders office documents page by page through the native K2render library into bitmaps, either
 * for print layout or as JPEG preview files. The constructor stores page geometry and the stop
 * flag, then initializes the renderer with the font file list. Each rendering method then sets a
 * DPI, opens the file, walks its pages numbered from 1, and closes it. The preview path reports
 * progress to the UI through Handler messages and records each saved JPEG path in bitmapPthList. A
 * static cancel flag, shared by every instance, stops preview loops.
 */
package com.wt.smallprint.fileConverter;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.torrofen.printershare.K2render;
import com.wt.smallprint.R;
import com.wt.smallprint.help.BmpFactory;
import com.wt.smallprint.help.FlagStop;
import com.wt.smallprint.help.PageCreate;
import com.wt.smallprint.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/*此类是直接对office文档直接进行绘制并保存成jpeg图片*/

public class PrintDocument extends Thread {
    boolean lib_loaded = false;
    String ext_storage_root = "/sdcard";
    Handler myHandler;
    String[] ttfFiles;
    String filePth ;
    public String fileEnd;
    public String outPthred;
    /**
     * Margin value handed to PageCreate when laying out each page.
     */
    int Margines;
    int height;
    int width;
    /**
     * Viewer memory size, multiplied by 1024 when passed to K2render.createViewer.
     */
    int memory;
    int exampleHeight;
    int exampleWidth;
    /**
     * Page count of the most recently opened file; run and convertPrintPage reset it to 0 before
     * opening.
     */
    public int pages = 0;
    /**
     * Divisor for the example size; it is set to 1, so exampleWidth and exampleHeight equal width
     * and height.
     */
    int shrink;
    /**
     * Polled once per page in run; when it reports true, the file is closed and the thread
     * returns.
     */
    FlagStop flag;
    public String outPth;
    File external;
    private  ProgressDialog current_progress_dialog;
    /**
     * Static, so cancelPreview on any instance stops previews in all of them; the constructor does
     * not clear it, so reset must be called before the next preview.
     */
    static boolean cancel = false;
    /**
     * Grows with every getExamplePreview call; nothing in this class clears it.
     */
    ArrayList<String> bitmapPthList;
    String cache;


    public void setWidth(int widthx) {
        this.width = widthx;
    }

    public void setHeight(int heightx) {
        this.height = heightx;
    }


    /**
     * The boolean result of initRender is ignored and any exception is only printed, so
     * construction completes even when K2render.init fails.
     */
    public PrintDocument(String pathString,String[] files,String outpath,int menorys,Handler myHandlerPagesize,
                         int Width,int Height,int Marg,FlagStop WorkStop){
        this.myHandler = myHandlerPagesize;
        ttfFiles = files;
        memory = menorys;
        filePth = pathString;
        shrink = 1;
        width =Width;
        height = Height;
        exampleWidth = width / shrink;
        exampleHeight = height / shrink;
        flag = WorkStop;
        Margines = Marg;
        outPth = outpath;
        bitmapPthList = new ArrayList<String>();

        try {
            initRender();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts strInfo to myHandler under the key "msg", with MSG_TYPE as the message's what code.
     */
    public void ShowMsg(String strInfo, int MSG_TYPE) {
        Bundle b = new Bundle();
        b.clear();
        Message msg = new Message();

        msg.what = MSG_TYPE;

        b.putString("msg", strInfo.toString());
        msg.setData(b);
        myHandler.sendMessage(msg);
    }
    /// 将当前打印页码显示在加载页面上面
    public void showProcess(int info,int i){
        // Message code 1641 carries progress as the zero-based page index and info as the total
        // page count, as getExamplePreview passes them.
        Bundle b= new Bundle();
        b.clear();
        Message msg=new Message();



        msg.what=1641;

        b.putInt("progress", info);
        b.putInt("info", i);
        msg.setData(b);
        myHandler.sendMessage(msg);

    }

    // 发送预览标题消息
    public void setDelogTitle(int titleInfo,int info,int strend){
        // Message code 289 carries a title string resource, the 1-based page number and a suffix
        // resource; for example, the third page sends info 3 with R.string.page_third.
        Bundle b = new Bundle();
        Message msg = new Message();


        msg.what = 289;


        b.putInt("titleinfo",titleInfo);
        b.putInt("info",info);
        b.putInt("strend",strend);
        msg.setData(b);
        myHandler.sendMessage(msg);

    }


    /**
     * Renders each page at 300 DPI and lays it out with PageCreate.generatePage, but keeps no
     * result; the stop flag is checked before every page.
     */
    public void run() {
        super.run();

        pages = 0;

        K2render.setDPI(300);
        int j = K2render.openFile(filePth, 0, "", readingCallback);

        if (0 != j) {
            if (j == 1) {
                if (filePth.endsWith(".xls") || filePth.endsWith("xlsx")) {
                }
            }
        }
        pages = K2render.getPageCount();

        // Only logs: a nonzero open code is reported as an error just when no pages were found,
        // and with zero pages the loop below does nothing.
        if (0 != j && pages < 1) {
            System.out.println("!!!!!!!!!!!!!!!!!! file open error ");
        } else {
            System.out.println("!!!!!!!!!!!!!!!!!!!file open ok");
        }
        System.out.println("yxw filePth ====" + filePth + "   readingCallback======" + readingCallback +
                "   pages======" + pages);


        int[] pageSize = new int[2];
        for (int i = 0; i < pages; i++) {

            if (flag.getFlag()) {
                System.out.println("the thread is interrupted");
                K2render.closeFile();
                return;
            }
            // K2render numbers pages from 1, so index i maps to page i + 1; getPageSize fills
            // pageSize with the width and height used for the bitmap.
            K2render.getPageSize(i + 1, 100, pageSize);


            Bitmap dstBmp = Bitmap.createBitmap(pageSize[0],
                    pageSize[1],
                    Bitmap.Config.ARGB_8888);
            // Draws the whole page into the full bitmap area, from origin 0,0 to its full size.
            K2render.drawPage(i + 1, pageSize[0], pageSize[1],
                    0, 0, pageSize[0], pageSize[1], true,
                    dstBmp);
            int shrink = 1;
            // The local shrink of 1 shadows the field; the laid-out page returned by generatePage
            // is discarded here.
            PageCreate pg = new PageCreate(dstBmp, shrink, width, height);
            pg.generatePage(2, Margines);

        }
        K2render.closeFile();

    }


    /**
     * Runs on the calling thread and, unlike run, ignores the stop flag and saves each laid-out
     * page as a BMP in the external storage root. Files are named by zero-based index, e.g.
     * OFFICE0.bmp for the first page, so a later conversion overwrites the earlier files.
     */
    public void convertPrintPage() {

        pages = 0;

        K2render.setDPI(300);
        int j = K2render.openFile(filePth, 0, "", readingCallback);

        if (0 != j) {
            if (j == 1) {
                if (filePth.endsWith(".xls") || filePth.endsWith("xlsx")) {
                }
            }
        }
        pages = K2render.getPageCount();

        int[] pageSize = new int[2];
        for (int i = 0; i < pages; i++) {
            K2render.getPageSize(i + 1, 100, pageSize);
            Bitmap dstBmp = Bitmap.createBitmap(pageSize[0],
                    pageSize[1],
                    Bitmap.Config.ARGB_8888);
            K2render.drawPage(i + 1, pageSize[0], pageSize[1],
                    0, 0, pageSize[0], pageSize[1], true,
                    dstBmp);

            int shrink = 1;
            PageCreate pg = new PageCreate(dstBmp, shrink, width, height);
            Bitmap d = pg.generatePage(2, Margines);
            BmpFactory bmpf = new BmpFactory(d);

            bmpf.setFilePthAndName(Environment.getExternalStorageDirectory().getAbsolutePath() + "/OFFICE" + i + ".bmp");
            bmpf.saveBmp(d);

        }
        K2render.closeFile();

    }


    /**
     * Renders a preview at 100 DPI to JPEG files and returns -1 for documents over 10 pages, else
     * the page count. That count stays the full count even when cancel stops the loop early, so
     * fewer paths than pages may be added.
     */
    public int getExamplePreview(String savePth) {
        // A viewer is created per preview with memory * 1024, e.g. memory 64 gives 65536, and it
        // is deleted at the end only if closeFile returns 0.
        K2render.createViewer(filePth, memory * 1024);

        K2render.setDPI(100);
        int j = K2render.openFile(filePth, 0, "", readingCallback);
        
        System.out.println("filePth 2= " + filePth + " readingCallback = " + readingCallback + " outPth = " + outPth);

        if (0 != j) {
            if (j == 1) {
                // For spreadsheets that return open code 1, waits one second before the page count
                // is read.
                if (filePth.endsWith(".xls") || filePth.endsWith("xlsx")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException IE) {
                        IE.printStackTrace();
                    }
                }
            }

        }
        pages = K2render.getPageCount();
        // Files over 10 pages are closed without rendering any page.
        if (pages > 10){
            if (0 ==  K2render.closeFile())
                K2render.deleteViewer();
            return -1;
        }

        System.out.println("pages K2render.getPageCount2 " + pages);

        if (0 != j && pages < 1) {
            System.out.println("!!!!!!!!!!!!!!!!!! file open error ");
        } else {
            System.out.println("!!!!!!!!!!!!!!!!!!!file open ok");
        }

        int[] pageSize = new int[2];
        for (int i = 0; i < pages; i++) {
            // Checked before each page, so a cancel lets the current page finish.
            if (cancel){
                break;
            }
            if (i == 0) {
                setDelogTitle(R.string.previewing_pages, i+1, R.string.page_first);
            }
            else if (i == 1) {

                setDelogTitle(R.string.previewing_pages, i+1, R.string.page_second);
            }
            else if (i == 2) {
                setDelogTitle(R.string.previewing_pages, i+1, R.string.page_third);
            }
            else {
                setDelogTitle(R.string.previewing_pages, i+1, R.string.pages);
            }

            // Sends zero-based index i with the total; page 2 of 5 sends progress 1 and info 5.
            showProcess(i, pages);

            K2render.getPageSize(i + 1, 100, pageSize);

            System.out.println("size 0 " + pageSize[0] + "size 1 " + pageSize[1]);
            // Swaps dimensions so the bitmap is never wider than tall: a 1100 by 850 size becomes
            // 850 by 1100.
            if (pageSize[0] > pageSize[1]){
                int temp = pageSize[0];
                pageSize[0] = pageSize[1];
                pageSize[1] = temp;
            }
            Bitmap dstBmp = Bitmap.createBitmap(pageSize[0],
                    pageSize[1],
                    Bitmap.Config.ARGB_8888);
            K2render.drawPage(i + 1, pageSize[0], pageSize[1],
                    0, 0, pageSize[0], pageSize[1], true,
                    dstBmp);


            // Names are savePth plus the current milliseconds, a dash, the page index and ".jpeg";
            // the timestamp separates previews and the index separates pages within one.
            String bmpPth = savePth + System.currentTimeMillis() + "-" + i + ".jpeg";
            bitmapPthList.add(bmpPth);
            if (dstBmp.getWidth() > dstBmp.getHeight()) {
                dstBmp = ImageUtils.Companion.convert(dstBmp, dstBmp.getWidth(), dstBmp.getHeight());
            }
            BmpFactory bmpf = new BmpFactory(dstBmp);
            bmpf.setFilePthAndName(bmpPth);
            bmpf.saveJpeg(dstBmp);
            // The page bitmap is recycled once saved and collection is requested, so only one page
            // bitmap is held at a time.
            dstBmp.recycle();
            System.out.println("convert to bmp " + bmpf.getFilePthAndName());
            System.gc();

        }
        if (0 == K2render.closeFile())
            K2render.deleteViewer();
        return pages;
    }
    public static void cancelPreview() {
        cancel = true;
    }
    public static void reset() {
        cancel = false;
    }

    public int getPages() {
        return pages;  // 返回总页数
    }

    public ArrayList<String> getBitmapPthList() {
        return bitmapPthList;
    }

    /**
     * K2render.init returns 0 on success, which this maps to true.
     */
    private boolean initRender() throws Exception {
        return 0 == K2render.init(ttfFiles);  //after loaded it return true
    }


    /**
     * Closes and deletes the viewer only when this instance is the one held in lib_obj, then calls
     * K2render.destroy repeatedly while it returns 0, clearing lib_obj each time.
     */
    public void destroyLibViewer() {
        if (this == lib_obj) {
            try {
                if (0 ==   K2render.closeFile())
                    K2render.deleteViewer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        do {
            lib_obj = null;
        } while (0 == K2render.destroy());
    }

    /**
     * Passed to every openFile call; its on_reading callback does nothing.
     */
    K2render.ReadingCallback readingCallback = new K2render.ReadingCallback() {

        @Override
        public void on_reading(int page) {
        }
    };
    private static volatile Object lib_obj = null;

    static {
        // Runs once when this class is initialized, so the library is loaded before any instance
        // is constructed.
        System.loadLibrary("docsrenderJNI");
    }

}
