package com.netease.mpay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Binds a list of items to a ListView through one row layout and a binder.
 */
public class ListHelper {

    public static class BindingAdapter<T> extends BaseAdapter {

        public interface ItemBinder<T> {
            void bindItem(View itemView, T item, int position);
        }

        private final LayoutInflater inflater;
        private final List<T> items;
        private final int itemLayout;
        private final ItemBinder<T> binder;

        public BindingAdapter(Context context, List<T> items, int itemLayout, ItemBinder<T> binder) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.itemLayout = itemLayout;
            this.binder = binder;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
            binder.bindItem(itemView, getItem(position), position);
            return itemView;
        }
    }

    /**
     * All the work is done by the constructor: callers keep no reference.
     */
    public static class ListBinding<T> {
        public ListBinding(Context context, ListView listView, List<T> items, int itemLayout,
                BindingAdapter.ItemBinder<T> binder) {
            listView.setAdapter(new BindingAdapter<T>(context, items, itemLayout, binder));
        }
    }
}
