/*
 * Renders PDF pages with Android's PdfRenderer into bitmaps, lays each out through PageCreate and
 * saves it as a JPEG preview, recording the paths in bitmapPthList. getExampleBitmap does this
 * work on the calling thread with its own renderer, which recycleMemory closes; run only opens a
 * renderer into the render field. Width and height are the target page size and may be swapped for
 * each page. The page count and the cancel flag are static, so every instance shares them, and the
 * constructor clears cancel.
 */
package com.wt.smallprint.fileConverter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.wt.smallprint.help.BmpFactory;
import com.wt.smallprint.help.FlagStop;
import com.wt.smallprint.help.PageCreate;
import com.wt.smallprint.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;

/*此类是直接对pdf文件直接进行绘制并保存成jpeg图片*/
public class PrintPDF extends Thread {
    Handler handler;
    String filePth;
    Uri uri;
    String outPth;
    int colormode;
    int isDoublePrint;
    int width;
    int height;
    /**
     * Divisor for the bitmap size; it is fixed at 1, so bitmaps are width by height.
     */
    int shrink = 1;
    int Margines;
    int Depth;
    /**
     * Static: getPages returns the count from the latest getExampleBitmap call on any instance.
     */
    private static int pages;
    String outPthRed;
    String fileEnd;
    private static boolean cancel = false;
    Context context = null;
    PdfRenderer render;
    ContentResolver contentResolver;
    /**
     * Grows with every getExampleBitmap call; paths are never removed.
     */
    ArrayList<String> bitmapPthList;

    public void setIsDoublePrint(int isDoublePrint) {
        this.isDoublePrint = isDoublePrint;
    }

    public void setColormode(int colormode) {
        this.colormode = colormode;
    }

    public void setWidth(int widthx) {
        this.width = widthx;
    }

    public void setHeight(int heightx) {
        this.height = heightx;
    }

    FlagStop flag;


    /**
     * Clearing the static cancel here also undoes a cancelPreview made for any earlier instance.
     */
    public PrintPDF(Context contextx, Handler hand, String pathString, String outpath, int Width, int Height, int Marg, FlagStop s) {

        context = contextx;
        handler = hand;
        filePth = pathString;
        outPth = outpath;
        width = Width;
        height = Height;
        Margines = Marg;
        flag = s;
        cancel = false;
        bitmapPthList = new ArrayList<String>();

    }


    /**
     * Opens the PDF into the render field and returns; nothing is rendered on this thread, and
     * open failures are only printed.
     */
    public void run() {
        super.run();
        File file = new File(filePth);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        new PDDocument();
        try {
            render = new PdfRenderer(pfd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * filePath is only the output prefix; the source is filePth. The method returns -1 after
     * closing the renderer when there are more than 20 pages; otherwise it returns the page count.
     * A missing or unreadable PDF throws IOException.
     */
    public int getExampleBitmap(String filePath) throws IOException  //open pdf file and render pages to jpeg
    {

        File file = new File(filePth);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            render = new PdfRenderer(pfd);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        pages = render.getPageCount();
        if (pages > 20) {
            recycleMemory();
            return -1;
        }
        for (int i = 0; i < pages; i++) {
            if (cancel) {
                break;
            }
            PdfRenderer.Page page = render.openPage(i);
            // Each page gets a bitmap of its own shape: the width and height fields swap when the
            // page is landscape and they are not, or the other way round.
            if ((page.getWidth() > page.getHeight()) != (this.width > this.height)) {
                int temp = this.width;
                this.width = this.height;
                this.height = temp;
            }
            // With shrink 1, a 1240 by 1754 target gives a bitmap of that size; passing null clip
            // and transform makes PdfRenderer scale the page to fill the whole bitmap.
            Bitmap bitmap = Bitmap.createBitmap(this.width / shrink, this.height / shrink, Bitmap.Config.ARGB_8888);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // The page is closed before the next openPage because PdfRenderer allows only one open
            // page at a time.
            page.close();
            PageCreate pg = new PageCreate(bitmap, shrink, this.width, this.height);
            Bitmap d = pg.generateExamplePage(2, Margines);
            String bmpPth = filePath + System.currentTimeMillis() + "-" + i + ".jpeg";
            bitmapPthList.add(bmpPth);
            // Landscape results pass through ImageUtils.Companion.convert before saving.
            if (d.getWidth() > d.getHeight()) {
                d = ImageUtils.Companion.convert(d, d.getWidth(), d.getHeight());
            }
            BmpFactory bmpf = new BmpFactory(d);
            bmpf.setFilePthAndName(bmpPth);
            bmpf.saveJpeg(d);

        }
        // Closes the renderer; the width and height fields keep the orientation the last page
        // left, and the next call starts from it.
        recycleMemory();
        return pages;
    }

    private void recycleMemory() {
        render.close();
        System.gc();
    }

    public static void cancelPreview() {
        cancel = true;
    }

    public static void reset() {
        cancel = false;
    }

    /**
     * Builds, without sending, a message with code 1641 and the same keys that
     * PrintDocument.showProcess uses.
     */
    private static Message showProcess(int info, int i) {
        Bundle b = new Bundle();
        b.clear();
        Message msg = new Message();

        msg.what = 1641;

        b.putInt("progress", info);
        b.putInt("info", i);
        msg.setData(b);
        return msg;
    }

    /**
     * Builds a title message with code 289; the caller must send it through a Handler.
     */
    private static Message setDelogTitle(int titleInfo, int info, int strEnd) {
        Bundle b = new Bundle();
        Message msg = new Message();


        msg.what = 289;

        b.putInt("titleinfo", titleInfo);
        b.putInt("info", info);
        b.putInt("strend", strEnd);
        msg.setData(b);

        return msg;

    }

    public static int getPages() {
        return pages;
    }

    public ArrayList<String> getBitmapPthList() {
        return bitmapPthList;
    }
}
