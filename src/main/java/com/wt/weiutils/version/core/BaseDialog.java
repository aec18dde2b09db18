/*
 * Base for dialogs that build their content in onCreate, which Android runs on the first show. It
 * drops the title, sets the layout from initLayoutId, then calls initWindow, initView and initData
 * in that order. Clicks on views registered with setOnClickListener(viewId) go to onViewClick.
 */
package com.wt.weiutils.version.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A dialog whose content is built when it is first shown: layout, window, views, then data.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initLayoutId());
        initWindow();
        initView();
        initData();
    }

    public abstract int initLayoutId();

    public abstract void initWindow();

    public abstract void initView();

    public abstract void initData();

    public abstract void onViewClick(View v);

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    /**
     * This works only once the layout is set, so call it from initView or later.
     */
    public void setOnClickListener(int viewId) {
        findViewById(viewId).setOnClickListener(this);
    }

    /**
     * Width and height are pixels or the MATCH_PARENT and WRAP_CONTENT constants. Call it from
     * initWindow, after the content is set.
     */
    public void windowDeploy(int width, int height, int gravity) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        window.setGravity(gravity);
    }

    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
