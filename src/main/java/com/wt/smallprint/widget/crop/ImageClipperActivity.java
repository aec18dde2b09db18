/*
 * Screen that hosts a ClipImageView. It loads the picture from the file path in the intent. When
 * the toolbar's right text is tapped, it saves the cropped part as a JPEG and finishes with
 * RESULT_OK and that file's path.
 */
package com.wt.smallprint.widget.crop;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;

import com.valtavia.jyss.ProActivity;
import com.wt.smallprint.R;
import com.wt.weiutils.utils.BitmapUtil;

/**
 * Crops a rectangle out of the picture at the path given under IMAGE_URI; "完成" saves it and
 * returns its path under CLIPPED_IMG_PATH_RESULT.
 */
public class ImageClipperActivity extends ProActivity {

    /**
     * The extra holds a file path, since it goes straight to BitmapFactory.decodeFile.
     */
    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String CLIPPED_IMG_PATH_RESULT = "CLIPPED_IMG_PATH_RESULT";
    public static final int REQUEST_IMAGE_CROP_CODE = 10003;

    private ClipImageView clipImageView;

    @Override
    protected int setContentView() {
        return R.layout.activity_image_clipper;
    }

    @Override
    protected void initView() {
        getToolbarTitle().setText("裁剪");
        getToolbarRightText().setText("完成");
        getToolbarRightText().setVisibility(View.VISIBLE);
        clipImageView = findViewById(R.id.clipImageView);
    }

    @Override
    protected void initData() {
        // decodeFile returns null for a file it cannot decode, and the view then draws nothing.
        clipImageView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_URI)));
    }

    @Override
    protected void initListener() {
        getToolbarRightText().setOnClickListener(v -> {
            // The file is named by the current time in milliseconds and written by
            // BitmapUtil.saveImg into the images folder under the app's files directory.
            String path = BitmapUtil.saveImg(clipImageView.getCroppedImage(), System.currentTimeMillis() + ".jpg", this);
            setResult(RESULT_OK, new Intent().putExtra(CLIPPED_IMG_PATH_RESULT, path));
            finish();
        });
    }

    @Override
    protected void handler(Message msg) {
    }
}
