package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the BGA adapter library's listener (not served): a tap on a child view of a row.
 */
public interface BGAOnItemChildClickListener {

    void onItemChildClick(ViewGroup parent, View childView, int position);
}
