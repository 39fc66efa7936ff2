/*
 * Shows a TV-style hot-program list next to the device's Wi-Fi name, IP address and link code,
 * acting as the view half of HotPlayContract. Once the view exists, onViewCreated asks the
 * injected presenter for device info, link code and the hot list. The presenter answers through
 * the refresh methods, which fill the text views and swap in a new list and adapter. Selecting a
 * row shows its name and description, and clicking opens its details and reports the click to two
 * analytics sinks. onFastBack and the scroll listener share the isFastBack flag to bring the list
 * back to the top.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.statistics.business.HotContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.LauncherUtil;
import com.belnelia.tvliveremote.pages.launcher.adapter.HotVideoAdapter;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramInfo;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热播节目
 * 
 */
public class HotPlayFragment extends BaseFragment implements OnFastBackListener,
        HotPlayContract.View {

    private static final String TAG = "HotPlayFragment";

    private TvRecyclerView mRecyclerView;
    /**
     * Backing data for the adapter and for the selection and click handlers, which index it by
     * adapter position; refreshHotProgramList replaces it wholesale.
     */
    private List<HotProgramInfo> mHotProgramInfos = new ArrayList<HotProgramInfo>();
    /**
     * Held weakly so onCreateView can hand back the same inflated root while it is still alive,
     * instead of inflating and wiring it again.
     */
    protected WeakReference<View> mRootView;
    /**
     * Set by the presenter's constructor through setPresenter; while null, onViewCreated requests
     * nothing and onDestroyView stops nothing.
     */
    private HotPlayContract.Presenter mPresenter;

    private TextView mIP;
    private TextView mLinkCode;
    private TextView mWifi;
    private HotVideoAdapter mAdapter;
    private TextView videoName;
    private TextView videoDesc;
    /**
     * Spinner that is visible from onCreateView until refreshHotProgramList hides it.
     */
    private ImageView mLoadingView;

    public static HotPlayFragment newInstance() {
        HotPlayFragment hotPlayFragment = new HotPlayFragment();
        return hotPlayFragment;
    }

    /**
     * 快速返回到顶部
     */
    private boolean isFastBack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRoolView;
        // A still-alive cached root is returned as is, so the view fields and listeners bound to
        // it earlier stay valid; only a cleared or missing reference leads to a fresh inflate.
        if (null != mRootView && null != mRootView.get()) {
            mRoolView = mRootView.get();
            return mRoolView;
        }
        mRoolView = inflater.inflate(getLayoutId(), container, false);
        mLinkCode = (TextView) mRoolView.findViewById(R.id.link_code);
        mIP = (TextView) mRoolView.findViewById(R.id.ip);
        mWifi = (TextView) mRoolView.findViewById(R.id.wifi);

        videoName = (TextView) mRoolView.findViewById(R.id.video_name);
        videoDesc = (TextView) mRoolView.findViewById(R.id.video_desc);

        mLoadingView = (ImageView) mRoolView.findViewById(R.id.detail_loading);
        mLoadingView.setVisibility(View.VISIBLE);
        // The linear interpolator keeps the loading animation at a constant speed with no easing.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mLoadingView.startAnimation(operatingAnim);

        try {
            mRecyclerView = (TvRecyclerView) mRoolView.findViewById(R.id.list);
            mRecyclerView.setSpacingWithMargins(0, (int) getResources().getDimension(R.dimen.library_detail_title_margin_left));
            mRecyclerView.setSelectedItemAtCentered(true);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // During a fast-back, every scroll-state change issues the scroll to 0 again
                    // until the first visible item is 0. A final scroll to 0 is then issued and
                    // the flag is cleared, so ordinary scrolling afterwards is left alone.
                    if (isFastBack) {
                        int position = mRecyclerView.getFirstVisiblePosition();
                        if (position != 0) {
                            mRecyclerView.smoothScrollToPosition(0);
                        } else {
                            mRecyclerView.smoothScrollToPosition(0);
                            isFastBack = false;
                        }
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            setListener();
            // Cached only after all setup succeeds; if anything above throws, the trace is
            // printed, the partly set-up view is still returned, and the next onCreateView
            // inflates again.
            mRootView = new WeakReference<>(mRoolView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRoolView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This also runs when a cached root is reused, so the three requests repeat each time the
        // view is created.
        if (mPresenter != null) {
            mPresenter.getDeviceInfo();
            mPresenter.getLinkcode();
            mPresenter.getHotProgram();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under TAG to both Umeng and StatisticsUtil; onPause
        // mirrors these calls so each start has a matching end.
        MobclickAgent.onPageStart(TAG);
        StatisticsUtil.reportPageStart(BaseApplication.getContext(), TAG);
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        StatisticsUtil.reportPageEnd(BaseApplication.getContext(), TAG);
        MobclickAgent.onPause(getContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot_play;
    }

    private void setListener() {
        setScrollListener(mRecyclerView);
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                onMoveFocusBorder(itemView, R.id.focus_border);
                // position indexes mHotProgramInfos directly, so this list must be the one the
                // adapter was given; the description gets eight leading spaces as an indent.
                videoName.setText(mHotProgramInfos.get(position).getName());
                videoDesc.setText("        " + mHotProgramInfos.get(position).getDescription());
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {

                final HotProgramInfo hotProgramInfo = mHotProgramInfos.get(position);

                // Opens details with the fixed type "hot", the program id and the ranking title;
                // the other arguments are empty strings.
                LauncherUtil.showDetails("hot", "", hotProgramInfo.getId(), "最热排行榜", "", "");

                report(hotProgramInfo);
            }
        });

        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // mFocusBorder comes from BaseFragment and is shown only while the list holds
                // focus.
                mFocusBorder.setVisible(hasFocus);
            }
        });

    }

    /**
     * Report
     * 
     * @param hotProgramInfo
     */
    private void report(HotProgramInfo hotProgramInfo) {
        //友盟统计
        Map<String, String> map_ekv = new HashMap<String, String>();
        // The Umeng map gets the literal "null" for missing fields, while HotContent below
        // receives the raw values, which may be null.
        map_ekv.put("id", hotProgramInfo.getId() == null ? "null" : hotProgramInfo.getId());
        map_ekv.put("name", hotProgramInfo.getName() == null ? "null" : hotProgramInfo.getName());
        map_ekv.put("channelName", hotProgramInfo.getChannelName() == null ? "null" : hotProgramInfo
                .getChannelName());
        MobclickAgent.onEvent(getActivity(), "hot", map_ekv);
        //新版统计
        HotContent hc = new HotContent();
        hc.setUserTag("hot");
        hc.setId(hotProgramInfo.getId());
        hc.setName(hotProgramInfo.getName());
        hc.setChannelName(hotProgramInfo.getChannelName());
        StatisticsUtil.reportCustom(hc);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the link code request in onViewCreated.
        if (mPresenter != null) {
            mPresenter.stop();
        }
    }

    @Override
    public void onFastBack() {
        // The flag is set before the scroll starts so the scroll listener keeps re-issuing it
        // until the top is reached.
        isFastBack = true;
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void setPresenter(HotPlayContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {
        // A null info is ignored and the previous texts stay.
        if (info != null) {
            mWifi.setText(info.getWifiName());
            mIP.setText("IP：" + info.getIpAddr());
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        if (linkCodeInfo != null) {
            mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
        }
    }

    @Override
    public void refreshHotProgramList(List<HotProgramInfo> hotProgramInfos) {
        try {
            // The spinner is hidden first, so it is gone even if the adapter setup below throws;
            // exceptions are printed and swallowed.
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);

            // Keeps the presenter's list by reference, builds a new adapter on every refresh and
            // moves the selection back to the first row.
            mHotProgramInfos = hotProgramInfos;
            mAdapter = new HotVideoAdapter(getActivity());
            mAdapter.setDatas(mHotProgramInfos);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setSelection(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
