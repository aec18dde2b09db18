package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the BGA adapter library's row helper (not served): finds a row's views and hands a
 * tap on a registered child view to the adapter's listener with the row's position.
 */
public class BGAViewHolderHelper {

    private final BGARecyclerViewAdapter<?> mAdapter;
    private final BGARecyclerViewAdapter.ViewHolder mHolder;

    BGAViewHolderHelper(BGARecyclerViewAdapter<?> adapter, BGARecyclerViewAdapter.ViewHolder holder) {
        mAdapter = adapter;
        mHolder = holder;
    }

    public void setItemChildClickListener(int viewId) {
        getView(viewId).setOnClickListener(v -> {
            if (mAdapter.mOnItemChildClickListener != null) {
                mAdapter.mOnItemChildClickListener.onItemChildClick(mAdapter.mRecyclerView, v,
                        mHolder.getAdapterPosition());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) mHolder.itemView.findViewById(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public BGAViewHolderHelper setText(int viewId, CharSequence text) {
        getTextView(viewId).setText(text);
        return this;
    }

    public BGAViewHolderHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }
}
