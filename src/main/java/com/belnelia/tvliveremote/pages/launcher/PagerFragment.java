/*
 * Hosts a vertically scrolling pager whose first page is a banner and whose remaining pages each
 * show one recommended category. The owner hands in banner and category lists through the setters,
 * and the nested adapter reads those fields whenever the pager asks for a page. The lists must
 * therefore be set before pages are built. The setters only store the lists and do not tell the
 * adapter to reload.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.FragmentStatePagerAdapter;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.UltraViewPager;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 展示banner 和用户推荐库信息
 */
public class PagerFragment extends BaseFragment {
    private UltraViewPager mUltraViewPager;
    private RecommendBitAdapter mAdapter;
    private List<RecommendPrograms> mPrograms;
    private List<BannerProgram> mBannerPrograms;
    private Map<Integer, Fragment> mItems = new HashMap<>();

    public void setBannerPrograms(List<BannerProgram> programs) {
        this.mBannerPrograms = programs;
    }

    public void setPrograms(List<RecommendPrograms> programs) {
        this.mPrograms = programs;
    }

    public static PagerFragment newInstance() {
        PagerFragment fragment = new PagerFragment();
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the child fragment manager because the page fragments live inside this fragment,
        // not directly in the activity.
        mAdapter = new RecommendBitAdapter(getChildFragmentManager());
        mUltraViewPager = (UltraViewPager) view.findViewById(R.id.ultra_viewpager);
        mUltraViewPager.setScrollMode(UltraViewPager.ScrollMode.VERTICAL);

        mUltraViewPager.setAdapter(mAdapter);
        mUltraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pager;
    }


    /**
     * The page count is one more than the number of categories. With 3 categories there are 4
     * pages: position 0 is the banner, and positions 1 to 3 map to categories 0 to 2. When
     * mPrograms is null the count is 0, so even the banner is not shown, whatever banner data was
     * set.
     */
    private class RecommendBitAdapter extends FragmentStatePagerAdapter {
        public RecommendBitAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment for each request and gives it its data before returning. That way
         * the page's onViewCreated already finds its list and title.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    BannerFragment bannerFragment = BannerFragment.newInstance();
                    fragment = bannerFragment;
                    bannerFragment.setBannerPrograms(mBannerPrograms);
                    break;

                default:
                    // 第0页为banner，其后为推荐分类
                    final int index = position - 1;
                    RecommendPrograms recommendPrograms = mPrograms.get(index);
                    RecommendBitFragment recommendBitFragment = RecommendBitFragment.newInstance();
                    fragment = recommendBitFragment;
                    recommendBitFragment.setDatas(recommendPrograms.getPrograms());
                    recommendBitFragment.setCategory(recommendPrograms.getName());
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mPrograms == null ? 0 : mPrograms.size() + 1;
        }
    }
}
