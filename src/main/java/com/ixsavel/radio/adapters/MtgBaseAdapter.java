package com.ixsavel.radio.adapters;

import android.widget.BaseAdapter;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the list of objects and takes a new list straight from a
 * Volley response.
 */
public abstract class MtgBaseAdapter<T> extends BaseAdapter implements Response.Listener<List<T>> {

    protected List<T> mObjectList = new ArrayList<>();

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public T getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onResponse(List<T> objects) {
        setObjectList(objects);
    }

    /**
     * @return a copy of the list shown
     */
    public List<T> getObjectList() {
        return new ArrayList<>(mObjectList);
    }

    public void setObjectList(List<T> objects) {
        mObjectList = objects;
        notifyDataSetChanged();
    }

    /**
     * Replaces the object at that position.
     */
    public void addItemToPosition(int position, T item) {
        mObjectList.set(position, item);
        notifyDataSetChanged();
    }
}
