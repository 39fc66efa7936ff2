package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List view adapter over a list: the subclass names the row layout and binds an item through
 * its {@link CommonViewHolder}. A row is reused when it has the layout asked for.
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mDatas;

    public CommonBaseAdapter(Context context) {
        this(context, null);
    }

    public CommonBaseAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public abstract int getItemLayoutId(int position, @Nullable View convertView, T item);

    public abstract void onBindItemHolder(CommonViewHolder helper, T item, int position);

    /**
     * Shows the list (null: none); call notifyDataSetChanged after.
     */
    public void setDatas(List<T> datas) {
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int layoutId = getItemLayoutId(position, convertView, item);
        if (convertView == null || !Integer.valueOf(layoutId).equals(convertView.getTag(layoutId))) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            convertView.setTag(layoutId, layoutId);
            convertView.setTag(new CommonViewHolder(convertView));
        }
        onBindItemHolder((CommonViewHolder) convertView.getTag(), item, position);
        return convertView;
    }
}
