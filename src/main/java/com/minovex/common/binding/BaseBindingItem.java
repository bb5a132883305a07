/*
 * Base adapter item for BindingAdapter. It keeps the ViewDataBinding and view holder of the row it
 * is currently shown in, and calls onReset when that row is released or detached. bind and
 * bindPayload only keep the first binding they see, while onViewAttached always replaces it.
 */
package com.minovex.common.binding;

import androidx.databinding.ViewDataBinding;

import com.minovex.common.recycler.BindingAdapter;

public abstract class BaseBindingItem implements BindingAdapter.AdapterItem {

    private ViewDataBinding binding;
    private BindingAdapter.BindingViewHolder holder;
    private BindingAdapter owner;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copy returns this same instance by default, so clone yields no new object unless a
        // subclass overrides copy.
        return copy();
    }

    @Override
    public void bind(ViewDataBinding binding, int p) {
        if (this.binding == null) {
            this.binding = binding;
        }
    }

    @Override
    public void bindPayload(ViewDataBinding binding, int p, Object payload) {
        if (this.binding == null) {
            this.binding = binding;
        }
    }

    @Override
    public void release() {
        binding = null;
        onReset();
    }


    @Override
    public int getVariableId() {
        return 1;
    }

    @Override
    public void onViewAttached(BindingAdapter.BindingViewHolder holder) {
        this.holder = holder;
        this.binding = holder.getBinding();
    }

    @Override
    public void onViewDetached(BindingAdapter.BindingViewHolder holder) {
        this.binding = null;
        this.holder = null;
        onReset();
    }

    @Override
    public void attachAdapter(BindingAdapter owner) {
        this.owner = owner;
        
    }

    /**
     * 重新设置该item到初始状态
     * 调用时机：release、viewDetach
     */
    protected void onReset() {

    }

    @Override
    public long getItemId2(int position) {
        // The id is the position, so an item that moves gets a different id.
        return position;
    }

    public BindingAdapter.AdapterItem copy() {
        return this;
    }
}
