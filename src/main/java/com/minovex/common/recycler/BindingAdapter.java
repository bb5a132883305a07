/*
 * Drives a RecyclerView from a list of items, each of which supplies its own layout, data binding
 * and lifecycle hooks. The view type that an item reports is used directly as the layout resource
 * to inflate, and each holder wraps the binding built from it. On bind, the item gets a reference
 * to this adapter, binds its own views, and is then set as the binding variable it names. Attach
 * and detach calls are passed to the item at the holder's current position, and on detach the item
 * last bound to that holder is released.
 */
package com.minovex.common.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions index straight into this list, so it must change only together with the
     * matching notify calls.
     */
    private ArrayList<AdapterItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the items only when stable ids are enabled; a position outside the list
        // gets a random id instead.
        if(!hasStableIds()){
            return RecyclerView.NO_ID;
        }
        long result;
        if (position < 0 || items.isEmpty() || position >= items.size()) {
            // return a random number
            result = (new Random()).nextLong();
        } else {
            result = items.get(position).getItemId2(position);
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is passed as the layout resource id, so getViewType must return a
        // data-binding layout.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's current adapter position instead of the passed one, and skips binding
        // when it is NO_POSITION (-1).
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        AdapterItem item = items.get(holder.getAdapterPosition());
        BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
        // The adapter reference is handed over before bind, so the item can use it while binding.
        item.attachAdapter(this);
        int p = bindingViewHolder.getAdapterPosition();
        item.bind(bindingViewHolder.getBinding(), p);
        bindingViewHolder.bindItem(items.get(p));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list falls back to a full bind through the superclass; otherwise only
        // the first payload reaches the item.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            AdapterItem item = items.get(holder.getAdapterPosition());
            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            item.attachAdapter(this);
            item.bindPayload(bindingViewHolder.getBinding(), bindingViewHolder.getAdapterPosition(), payloads.get(0));
        }
    }

    public interface AdapterItem {
        int getViewType();
        long getItemId2(int position);

        void bind(@NonNull ViewDataBinding binding, int position);

        void bindPayload(@NonNull ViewDataBinding binding, int position, Object payloads);

        void onViewAttached(BindingViewHolder holder);

        void attachAdapter(BindingAdapter bindingAdapter);

        int getVariableId();

        void onViewDetached(BindingViewHolder holder);

        void release();
    }


    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position check skips holders that are not at a valid position, such as NO_POSITION
        // after a removal.
        int pos = holder.getAdapterPosition();
        if (items != null && items.size() > pos && pos >= 0) {
            AdapterItem item = items.get(holder.getAdapterPosition());
            BindingViewHolder bindingViewHolder = (BindingViewHolder) holder;
            item.attachAdapter(this);
            item.onViewAttached(bindingViewHolder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        int pos = holder.getAdapterPosition();
        BindingViewHolder holder1 = holder instanceof BindingViewHolder ? (BindingViewHolder) holder : null;
        if (items != null && items.size() > pos && pos >= 0) {
            AdapterItem item = items.get(pos);
            item.onViewDetached(holder1);
        }
        // Releases the item this holder last bound, which can differ from the item now at its
        // position if the list has changed.
        if (holder1 != null && holder1.getItem() != null) {
            holder1.getItem().release();
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class BindingViewHolder extends RecyclerView.ViewHolder {
        private final ViewDataBinding binding;
        private AdapterItem item;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Sets the item as the binding variable and runs pending bindings at once, so the views
         * show the item within this bind call.
         */
        public void bindItem(AdapterItem item) {
            this.item = item;
            this.binding.setVariable(item.getVariableId(), item);
            this.binding.executePendingBindings();
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

        public AdapterItem getItem() {
            return item;
        }
    }
}
