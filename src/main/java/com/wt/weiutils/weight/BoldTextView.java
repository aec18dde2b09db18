/*
 * A TextView whose paint draws its text fake bold, whatever the typeface.
 */
package com.wt.weiutils.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getPaint().setFakeBoldText(true);
    }
}
