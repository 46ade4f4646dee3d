package com.belteza.timelock.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter extends BaseAdapter {

    /**
     * The inflater.
     */
    private LayoutInflater inflater;

    /**
     * The layout id.
     */
    private int layoutId;

    /**
     * The items.
     */
    private List items;

    /**
     * Constructor.
     */
    public ItemListAdapter(int layoutId, List items) {
        this.layoutId = layoutId;
        this.items = items;
    }

    /**
     * Bind view.
     *
     * @param rootView the root view
     * @param position the position
     */
    public abstract void bindView(View rootView, int position);

    /**
     * Find cached view.
     *
     * @param <E>    the element type
     * @param source the source
     * @param id     the id
     * @return the element
     */
    @SuppressWarnings("unchecked")
    protected <E extends View> E findCachedView(View source, int id) {
        // The row's tag caches child views by id; a tag of any other type fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) source.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            source.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        // A child that is not found stays null, so it is searched for again on each call.
        if (childView == null) {
            childView = source.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (E) childView;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled row to reuse.
        if (convertView == null) {
            inflater = (LayoutInflater) parent
                    .getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.layoutId, null);
        }

        // Runs for new and recycled rows alike, so bindView must reset every field it sets.
        bindView(convertView, position);
        return convertView;
    }

}
