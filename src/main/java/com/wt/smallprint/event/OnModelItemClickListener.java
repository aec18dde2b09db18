/*
 * Defines the callback for a click on a model item at a position.
 */
package com.wt.smallprint.event;

import android.view.View;

public interface OnModelItemClickListener {

    void onClick(View view, int position);

}
