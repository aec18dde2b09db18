package com.wt.smallprint.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebView;

import java.util.concurrent.Callable;

public class WebUtils {

    /**
     * The page a web view shows, drawn on white into a bitmap as wide as the view and as tall as
     * the whole page (at least the view's height), from the page's top. Call it on the main thread.
     */
    public static Callable<Bitmap> capture(final WebView webView) {
        return () -> {
            int width = Math.max(1, webView.getWidth());
            int pageHeight = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
            int height = Math.max(1, Math.max(webView.getHeight(), pageHeight));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.translate(0, webView.getScrollY());
            webView.draw(canvas);
            return bitmap;
        };
    }
}
