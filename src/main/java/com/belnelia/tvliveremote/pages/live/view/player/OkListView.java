/*
 * A side panel that holds three focusable TvListViews (groups, channels and programs), an arrow
 * image and an empty-program label, all inflated into this FrameLayout. It starts invisible.
 * showChannelListWithAnimator slides the whole panel in or out by its own width, and
 * setChannelItemActivated snaps it on screen without animation. Callers provide adapters and
 * listeners. hideProgramList and setProgramItemActivated switch between the program list and the
 * empty label based on the program adapter's count, so setLiveProgramAdapter must be called first.
 */
package com.belnelia.tvliveremote.pages.live.view.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.base.util.ViewHelper;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgChannelListAdapter;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgGroupListAdapter;
import com.belnelia.tvliveremote.pages.live.adapter.LiveIepgProgramListAdapter;
import com.belnelia.tvliveremote.pages.live.view.TvListView;
import com.belnelia.tvliveremote.pages.live.view.tvrecyclerview.widget.SimpleListOnItemListener;

public class OkListView extends FrameLayout {

    /**
     * Slide duration in milliseconds for showChannelListWithAnimator.
     */
    public static final int DURATION_ANIMATOR = 200;

    private View rootView;

    private TvListView mRecyclerViewGroup;
    private TvListView mRecyclerViewChannel;
    private TvListView mRecyclerViewProgram;
    private TextView mProgramNone;
    private ImageView mArrow;
    private LiveIepgProgramListAdapter mLiveProgramAdapter;
    private SimpleListOnItemListener mOnIepgChannelItemListener;
    private SimpleListOnItemListener mOnIepgProgramItemListener;

    /**
     * True while a slide animation runs. It is set in onAnimationStart and cleared in
     * onAnimationEnd, and any show or hide request made meanwhile is dropped.
     */
    private boolean isChannelListAnimator;

    /**
     * Only stored by setProgramItemActivated and returned by getProgramItemActivated; nothing else
     * here reads it.
     */
    private int mProgramItemActivated = 0;

    /**
     * Makes the arrow shift in onLayout happen once, not on every layout pass.
     */
    private boolean mRelayout = false;

    public OkListView(Context context) {
        this(context, null);
    }

    public OkListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Because this view is passed as the root, the layout's children are attached to this
        // FrameLayout and rootView refers to this view itself, so animating rootView moves the
        // whole panel.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_oklist, this);

        mArrow = (ImageView) rootView.findViewById(R.id.arrow);
        mRecyclerViewGroup = (TvListView) rootView.findViewById(R.id.live_group);
        mRecyclerViewChannel = (TvListView) rootView.findViewById(R.id.live_channel);
        mRecyclerViewProgram = (TvListView) rootView.findViewById(R.id.live_epg);
        mProgramNone = (TextView) rootView.findViewById(R.id.live_epg_none);

        mRecyclerViewGroup.setFocusable(true);
        mRecyclerViewGroup.setFocusableInTouchMode(true);

        mRecyclerViewChannel.setFocusable(true);
        mRecyclerViewChannel.setFocusableInTouchMode(true);

        mRecyclerViewProgram.setFocusable(true);
        mRecyclerViewProgram.setFocusableInTouchMode(true);

        // 初始时隐藏整个频道列表区域
        rootView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int arrowWidth = mArrow.getWidth();
        // The arrow's width is 0 until it has been measured, so the shift waits for a layout pass
        // with a real width. Integer division applies, so a 41 px arrow moves 20 px right.
        if (arrowWidth > 0 && !mRelayout) {
            // 将箭头向右平移半个宽度，只执行一次
            mArrow.setTranslationX(arrowWidth / 2);
            mRelayout = true;
        }
    }

    public void setLiveGroupAdapter(LiveIepgGroupListAdapter liveGroupAdapter) {
        mRecyclerViewGroup.setAdapter(liveGroupAdapter);
    }

    public void setLiveChannelAdapter(LiveIepgChannelListAdapter liveChannelAdapter) {
        mRecyclerViewChannel.setAdapter(liveChannelAdapter);
    }

    public void setLiveProgramAdapter(LiveIepgProgramListAdapter liveProgramAdapter) {
        mLiveProgramAdapter = liveProgramAdapter;
        mRecyclerViewProgram.setAdapter(mLiveProgramAdapter);
    }

    /**
     * Showing animates translationX from -width to 0, for example -600 to 0 for a 600 px panel.
     * Hiding runs the reverse. Hiding does not reset visibility, so the panel stays VISIBLE but
     * off screen.
     */
    public void showChannelListWithAnimator(boolean isShown) {
        if (!isChannelListAnimator) {
            ObjectAnimator animator;
            if (isShown) {
                animator = ObjectAnimator.ofFloat(rootView, "translationX", -rootView.getWidth(), 0);
            } else {
                animator = ObjectAnimator.ofFloat(rootView, "translationX", 0, -rootView.getWidth());
            }
            animator.setDuration(DURATION_ANIMATOR);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    isChannelListAnimator = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel starts INVISIBLE, so visibility is set when the slide starts, not
                    // when it ends.
                    rootView.setVisibility(VISIBLE);
                    isChannelListAnimator = true;
                }
            });
            animator.start();

        }
    }

    /**
     * With hide true, only the list is hidden and the empty label keeps its current visibility.
     * With hide false, a nonzero adapter count shows the list and a zero count shows the empty
     * label. The arrow image tracks which state is shown.
     */
    public void hideProgramList(boolean hide) {
        if (hide) {
            mRecyclerViewProgram.setVisibility(GONE);
            mArrow.setImageResource(R.drawable.arrow_front);
        } else {
            if (mLiveProgramAdapter.getCount() > 0) {
                mRecyclerViewProgram.setVisibility(VISIBLE);
                mProgramNone.setVisibility(GONE);
            } else {
                mRecyclerViewProgram.setVisibility(GONE);
                mProgramNone.setVisibility(VISIBLE);
            }
            mArrow.setImageResource(R.drawable.arrow_back);
        }
    }

    /**
     * Passing false shows the empty label and hides the list whatever the adapter holds.
     */
    public void hideProgramNone(boolean hide) {
        if (hide) {
            mProgramNone.setVisibility(GONE);
        } else {
            mRecyclerViewProgram.setVisibility(GONE);
            mProgramNone.setVisibility(VISIBLE);
        }
    }

    /**
     * The group list gets selection and focus callbacks but no click listener, unlike the channel
     * and program lists.
     */
    public void setOnIepgGroupItemListener(SimpleListOnItemListener onIepgGroupItemListener) {
        mRecyclerViewGroup.setOnItemSelectedListener(onIepgGroupItemListener);
        mRecyclerViewGroup.setOnFocusChangeListener(onIepgGroupItemListener);
    }

    public void setOnIepgChannelItemListener(SimpleListOnItemListener onIepgChannelItemListener) {
        mOnIepgChannelItemListener = onIepgChannelItemListener;
        mRecyclerViewChannel.setOnItemSelectedListener(mOnIepgChannelItemListener);
        mRecyclerViewChannel.setOnItemClickListener(mOnIepgChannelItemListener);
        mRecyclerViewChannel.setOnFocusChangeListener(mOnIepgChannelItemListener);
    }

    public void setOnIepgProgramItemListener(SimpleListOnItemListener onIepgProgramItemListener) {
        mOnIepgProgramItemListener = onIepgProgramItemListener;
        mRecyclerViewProgram.setOnItemSelectedListener(mOnIepgProgramItemListener);
        mRecyclerViewProgram.setOnItemClickListener(mOnIepgProgramItemListener);
        mRecyclerViewProgram.setOnFocusChangeListener(mOnIepgProgramItemListener);
    }

    /**
     * If the channel list has focus, the program pane is opened before selecting. The chosen row
     * is scrolled to the middle of the program list.
     */
    public void setProgramItemActivated(int position) {
        if (isChannelListFocused()) {
            hideProgramList(false);
        }
        mProgramItemActivated = position;
        mRecyclerViewProgram.setSelectionInCenter(position);
    }

    public int getProgramItemActivated() {
        return mProgramItemActivated;
    }

    public void setChannelItemActivated(int position) {
        mRecyclerViewChannel.setSelection(position);
        // When the panel is not on screen, any off-screen translation left by a hide animation is
        // cleared, the panel is made visible without animating, and the channel list takes focus.
        if (!ViewHelper.isShownOnScreen(this.rootView, 0)) {
            this.rootView.setTranslationX(0);
            this.rootView.setVisibility(VISIBLE);
            setChannelListFocused();
        }
    }

    public void setGroupItemActivated(int position) {
        mRecyclerViewGroup.setSelection(position);
    }

    public boolean isProgramListFocused() {
        return mRecyclerViewProgram.hasFocus();
    }

    public boolean isChannelListFocused() {
        return mRecyclerViewChannel.hasFocus();
    }

    public boolean isGroupListFocused() {
        return mRecyclerViewGroup.hasFocus();
    }

    /**
     * The list is made focusable again before requestFocus, which does nothing on a view that
     * cannot take focus.
     */
    public void setProgramListFocused() {
        mRecyclerViewProgram.setFocusable(true);
        mRecyclerViewProgram.setFocusableInTouchMode(true);
        mRecyclerViewProgram.requestFocus();
    }

    public void setChannelListFocused() {
        mRecyclerViewChannel.setFocusable(true);
        mRecyclerViewChannel.setFocusableInTouchMode(true);
        mRecyclerViewChannel.requestFocus();
    }

    public void setGroupListFocused() {
        mRecyclerViewGroup.setFocusable(true);
        mRecyclerViewGroup.setFocusableInTouchMode(true);
        mRecyclerViewGroup.requestFocus();
    }

    /**
     * Exposes the channel list itself, for example for focus checks or scrolling by the caller.
     */
    public TvListView getChannelView() {
        return mRecyclerViewChannel;
    }
}
