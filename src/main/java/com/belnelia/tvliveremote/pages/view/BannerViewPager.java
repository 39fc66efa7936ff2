/*
 * A ViewPager that shows one banner page per BannerProgram and turns pages by itself through a
 * self-posting Runnable on a Handler. setDatas and attachment to a window start the loop, and
 * detaching cancels it. Each run moves one page forward and wraps to the first page. The inner
 * adapter inflates a page per position from the shared mDatas list, loads the image with Glide and
 * fills the title, summary and an optional update badge.
 */
package com.belnelia.tvliveremote.pages.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends ViewPager {

    /**
     * setDatas replaces this reference, and the adapter reads it directly, so a list change needs
     * setDatas to notify the adapter.
     */
    private List<BannerProgram> mDatas = new ArrayList<>();
    private boolean isAutoPlay = true;
    /**
     * Milliseconds between page turns.
     */
    private static final long DELAY = 1000;

    private Handler handler = new Handler();
    private int currentItem;
    private BannerPagerAdapter adapter;


    private final Runnable task =  new Runnable(){

        @Override
        public void run() {
            // The task reschedules itself only while this holds. With zero or one item, or
            // auto-play off, the loop stops until setDatas runs or the view is attached again.
            if (isAutoPlay && mDatas.size() > 1) {
                // The next page is counted from the pager's actual position, so a manual swipe is
                // followed. With 3 items, page 2 gives 3, which is at least the size and wraps to
                // 0.
                currentItem = getCurrentItem() + 1;
                if(currentItem>=mDatas.size()){
                    currentItem =0;
                }
                LogUtil.e("LogUtil","currentItem "+currentItem + " -- "+mDatas.get(currentItem).getName());
                // Moving to page 1 jumps without animation, while every other target, including
                // the wrap to 0, scrolls smoothly.
                if(currentItem ==1){
                    setCurrentItem(currentItem, false);
                }else{
                    setCurrentItem(currentItem);
                }

                // Removing first leaves at most one pending task, even if startAutoPlay also
                // posted one.
                handler.removeCallbacks(task);
                handler.postDelayed(task, DELAY);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context,AttributeSet set) {
        super(context,set);
    }

    /**
     * The first call creates and sets the adapter, and later calls only notify it. Either way,
     * auto-play is restarted with a full DELAY.
     */
    public void setDatas(List<BannerProgram> datas) {
        mDatas = datas;
        if (adapter == null) {
            adapter = new BannerPagerAdapter();
            setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        startAutoPlay();

    }
    /**
     * Neither posts nor cancels the task. false stops the loop at its next run, and true takes
     * effect on the next setDatas or attach.
     */
    public void setAutoPlay(boolean autoPlay){
        isAutoPlay = autoPlay;
    }

    private void startAutoPlay(){
        if(isAutoPlay){
            handler.removeCallbacks(task);
            handler.postDelayed(task,DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before detaching so the handler does not keep turning pages on a view that is
        // off screen.
        handler.removeCallbacks(task);
        super.onDetachedFromWindow();
    }

    class BannerPagerAdapter extends PagerAdapter {

        public BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, and added to the container by hand below, as the
            // PagerAdapter contract needs.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_banner_big,null);
            ImageView image = (ImageView)view.findViewById(R.id.image);
            View itemCornerLayout = view.findViewById(R.id.item_corner_layout);
            TextView item_title = (TextView)view.findViewById(R.id.title);
            TextView item_desc = (TextView)view.findViewById(R.id.desc);
            TextView item_corner = (TextView)view.findViewById(R.id.item_corner_title);
            BannerProgram bannerProgram = mDatas.get(position);
            if(bannerProgram!=null){
                Glide.with(getContext()).load(bannerProgram.getImgHBig()).into(image);
                item_title.setText(bannerProgram.getName());
                item_desc.setText(bannerProgram.getSummary());
                // Values above 10000000 drop their first four digits, so 12345678 shows "5678"
                // with the 期 suffix. Values 1 to 10000000 show as is with 集. Zero or negative
                // leaves the corner layout as the layout file sets it.
                if(bannerProgram.getLastChapter()>10000000){
                    String content = (bannerProgram.getLastChapter()+"").substring(4);
                    item_corner.setText("更新至"+content+"期");
                    itemCornerLayout.setVisibility(View.VISIBLE);
                }else if(bannerProgram.getLastChapter()>0){
                    item_corner.setText("更新至"+bannerProgram.getLastChapter()+"集");
                    itemCornerLayout.setVisibility(View.VISIBLE);

                }
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }


}
