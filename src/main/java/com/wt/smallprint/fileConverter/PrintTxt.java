package com.wt.smallprint.fileConverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.wt.smallprint.help.BmpFactory;
import com.wt.smallprint.help.FlagStop;
import com.wt.smallprint.help.PageCreate;
import com.wt.weiutils.HHLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/* Lays a text file out on pages of the given size and saves each page as a JPEG picture. */
public class PrintTxt {

    /** More pages than this are not converted: getExamplePage answers -1. */
    static final int MAX_PAGES = 20;

    Handler myHandler;
    String filePth;
    String outPth;
    Context context;
    int width;
    int height;
    int textSize;
    int textSpace;
    int Margines;
    FlagStop flag;
    int pages = 0;
    ArrayList<String> bitmapPthList = new ArrayList<String>();

    /**
     * textSize is the letters' size and textSpace the space between lines and around the text, in
     * page pixels; margins picks the page's border as PrintPDF's does (PageCreate).
     */
    public PrintTxt(Handler handler, String srcPath, String outPth, Context context, int width, int height,
                    int textSize, int textSpace, int margins, FlagStop flag) {
        this.myHandler = handler;
        this.filePth = srcPath;
        this.outPth = outPth;
        this.context = context;
        this.width = width;
        this.height = height;
        this.textSize = textSize;
        this.textSpace = textSpace;
        this.Margines = margins;
        this.flag = flag;
    }

    /**
     * Saves each page as savePth + millis + "-" + i + ".jpeg" and returns the page count: -1 for
     * more than MAX_PAGES pages (nothing saved), 0 when the file can't be read.
     */
    public int getExamplePage(String savePth) {
        String text;
        try {
            text = read(Files.readAllBytes(Paths.get(filePth)));
        } catch (IOException e) {
            HHLog.e("PrintTxt", "read " + filePth + ": " + e);
            return pages = 0;
        }
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(text, paint, Math.max(1, width - 2 * textSpace),
                Layout.Alignment.ALIGN_NORMAL, 1f, textSpace, false);
        // Whole lines per page, at least one
        int[] firstLines = new int[layout.getLineCount() + 1];
        int pageCount = 0;
        for (int line = 0; line < layout.getLineCount(); pageCount++) {
            firstLines[pageCount] = line;
            int bottom = layout.getLineTop(line) + height - 2 * textSpace;
            do {
                line++;
            } while (line < layout.getLineCount() && layout.getLineBottom(line) <= bottom);
        }
        firstLines[pageCount] = layout.getLineCount();
        if (pageCount > MAX_PAGES) {
            pages = pageCount;
            return -1;
        }
        for (int i = 0; i < pageCount; i++) {
            if (flag != null && flag.getFlag()) {
                break;
            }
            Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            int top = layout.getLineTop(firstLines[i]);
            canvas.clipRect(0, textSpace, width, textSpace + layout.getLineTop(firstLines[i + 1]) - top);
            canvas.translate(textSpace, textSpace - top);
            layout.draw(canvas);
            Bitmap d = new PageCreate(page, 1, width, height).generateExamplePage(2, Margines);
            String bmpPth = savePth + System.currentTimeMillis() + "-" + i + ".jpeg";
            BmpFactory bmpf = new BmpFactory(d);
            bmpf.setFilePthAndName(bmpPth);
            bmpf.saveJpeg(d);
            d.recycle();
            bitmapPthList.add(bmpPth);
        }
        return pages = pageCount;
    }

    /** The text in UTF-8, or else in GBK (the usual encoding of Chinese text files). */
    private static String read(byte[] bytes) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    public int getPages() {
        return pages;
    }

    public ArrayList<String> getBitmapPthList() {
        return bitmapPthList;
    }
}
