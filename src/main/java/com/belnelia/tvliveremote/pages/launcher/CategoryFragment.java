/*
 * Splits a category list into a vertical pager whose first page holds 9 items and each later page
 * 12, and each page is a CategoryBitFragment given its slice and a type. setDatas must run before
 * the pager asks for its count, because getCount and getItem read the list directly. Pages are
 * built on demand by a state pager adapter using the child fragment manager, so the page fragments
 * belong to this fragment.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.CategoryProgram;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.FragmentStatePagerAdapter;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.UltraViewPager;

import java.util.List;

public class CategoryFragment extends BaseFragment {

    private UltraViewPager mUltraViewPager;

    private RecommendBitAdapter mAdapter;

    private List<CategoryProgram> mDatas;

    /**
     * No arguments are set; the list comes only through setDatas.
     */
    public static CategoryFragment newInstance()
    {
        CategoryFragment instance = new CategoryFragment();
        return instance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getChildFragmentManager keeps the page fragments nested inside this fragment rather than
        // in the activity's manager.
        mAdapter = new RecommendBitAdapter(getChildFragmentManager());
        mUltraViewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
        mUltraViewPager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL);
        mUltraViewPager.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pager;
    }


    public void setDatas(List<CategoryProgram> datas) {
        this.mDatas = datas;
    }

    /**
     * Head and body page sizes; the slicing in getItem and the count in getCount both depend on
     * these two values.
     */
    private static final int PAGE_SIZE_HEAD = 9;
    private static final int PAGE_SIZE_BODY = 12;

    private class RecommendBitAdapter extends FragmentStatePagerAdapter {

        public RecommendBitAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // subList returns a view backed by mDatas, so the page sees later changes to
                    // those items, and structural changes to mDatas can make the view fail.
                    List<CategoryProgram> head = mDatas.subList(0, PAGE_SIZE_HEAD);
                    CategoryBitFragment fragment0 = CategoryBitFragment.newInstance();
                    fragment0.setDatas(head);
                    // Type 1 marks the head page for the adapter.
                    fragment0.setType(1);
                    return fragment0;

                default:
                    // body pages follow the head page, offset by the head/body size difference
                    int start = position * PAGE_SIZE_BODY - 3;

                    // Position 1 gives the slice 9..21 and position 2 gives 21..33, so pages
                    // follow each other with no gap or overlap, and getCount keeps end within the
                    // list size.
                    int end = start + PAGE_SIZE_BODY;

                    List<CategoryProgram> body = mDatas.subList(start, end);
                    CategoryBitFragment fragment = CategoryBitFragment.newInstance();
                    fragment.setDatas(body);
                    fragment.setType(2);
                    return fragment;

            }
        }


        @Override
        public int getCount() {
            // Only full body pages are counted, so leftover items that do not fill 12 get no page.
            // For example, 30 items give (30 - 9) / 12 + 1 = 2 pages, and items 21..29 are not
            // shown. A null list, or one shorter than the head page, gives 0 pages, so getItem is
            // never called.
            return mDatas == null || mDatas.size() < PAGE_SIZE_HEAD ? 0
                    : (mDatas.size() - PAGE_SIZE_HEAD) / PAGE_SIZE_BODY + 1;
        }
    }
}
