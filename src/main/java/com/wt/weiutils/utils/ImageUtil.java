/*
 * One shared instance that starts Glide loads into ImageViews, tied to the given context. It does
 * either a plain load from a string or a load of any model Glide accepts with a CornerTransform
 * applied.
 */
package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wt.weiutils.image.CornerTransform;

/** Loads pictures (a URL, a path or a resource id) into views. */
public class ImageUtil {

    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public void loadRoundImage(Context context, ImageView view, Object model, CornerTransform transform) {
        Glide.with(context).load(model).transform(transform).into(view);
    }
}
