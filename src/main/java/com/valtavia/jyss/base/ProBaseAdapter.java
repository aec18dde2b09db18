/*
 * Base list adapter that wires row taps into an ItemClickListener and splits binding by payload.
 * Subclasses build holders in onCreateView, then bind them fully in the two-argument
 * onBindViewHolder or partly in onUpdateHolder. onCreateViewHolder wraps each new holder with the
 * tap and long-press handlers.
 */
package com.valtavia.jyss.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bagua.forum.ui.listener.ItemClickListener;

import java.util.List;

/**
 * A list adapter: a row tap or long press reaches the ItemClickListener with the row's position,
 * and a bind with payloads goes to onUpdateHolder.
 */
public abstract class ProBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> list;
    protected LayoutInflater inflater;
    /**
     * Given to subclasses; nothing here attaches it.
     */
    protected View.OnClickListener click;
    private ItemClickListener listener;

    @SuppressWarnings("unchecked")
    public ProBaseAdapter(Context context, List<? extends T> list, View.OnClickListener click) {
        this.context = context;
        // The cast keeps the caller's list object rather than a copy, so changes to it show after
        // a notify call.
        this.list = (List<T>) list;
        this.click = click;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    public abstract void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateView(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, not bind time, so it follows moves; during a
                // layout change it can be RecyclerView.NO_POSITION (-1).
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onLongClick(holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind through the two-argument onBindViewHolder the subclass
        // implements; otherwise only the changed parts are applied.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onUpdateHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }
}
