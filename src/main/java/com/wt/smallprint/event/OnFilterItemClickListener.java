/*
 * Defines the callback a filter list uses to report which GPUImage filter was tapped.
 */
package com.wt.smallprint.event;

import android.view.View;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public interface OnFilterItemClickListener {
    void onItemClick(View view, int position, GPUImageFilter filter);
}
