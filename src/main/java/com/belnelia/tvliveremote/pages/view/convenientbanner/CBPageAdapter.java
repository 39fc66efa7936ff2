/*
 * Builds each banner page on demand from a holder made by the shared creator. For each position,
 * instantiateItem makes a fresh holder, creates its view, fills it with the item at that position
 * and adds the view to the pager. The page view itself is the key object, so isViewFromObject
 * compares references and destroyItem removes the view directly.
 */
package com.belnelia.tvliveremote.pages.view.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a {@link ConvenientBanner}: each is the view of a holder the creator makes.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /**
     * Makes a page's view and shows an item in it.
     */
    public interface Holder<T> {
        /**
         * Called once per page, before UpdateUI, to create the view that the pager shows.
         */
        View createView(Context context);

        /**
         * Gets the page index and its item so that the holder can fill the view it made.
         */
        void UpdateUI(Context context, int position, T data);
    }

    private final CBViewHolderCreator mHolderCreator;
    private final List<T> mDatas;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero pages.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        // The creator must make holders for this adapter's item type, because the cast is not
        // checked at runtime.
        Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
        View view = holder.createView(container.getContext());
        // Positions map one to one onto mDatas, with no wrapping, so the pager never asks for an
        // index past the last item.
        holder.UpdateUI(container.getContext(), position, mDatas.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the same view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }
}
