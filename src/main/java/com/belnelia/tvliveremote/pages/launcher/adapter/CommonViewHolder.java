package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Finds (once) and fills the views of an item by id; the setters return the holder for chaining.
 */
public class CommonViewHolder {

    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonViewHolder(View convertView) {
        mConvertView = convertView;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int color) {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public CommonViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setBackground(int viewId, Bitmap bitmap) {
        View view = getView(viewId);
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        return this;
    }

    /**
     * Loads the image (a URL or a local file path) into the ImageView; the placeholder (0 for
     * none) shows while it loads and when it fails or is empty.
     */
    public CommonViewHolder showImage(int viewId, String url, int placeholderResId) {
        ImageView view = (ImageView) getView(viewId);
        Glide.with(view.getContext()).load(url).placeholder(placeholderResId).error(placeholderResId).into(view);
        return this;
    }

    /**
     * Stops the image load of the view and drops its image; a null view is ignored.
     */
    public void clearCache(ImageView imageView) {
        if (imageView != null) {
            Glide.clear(imageView);
        }
    }
}
