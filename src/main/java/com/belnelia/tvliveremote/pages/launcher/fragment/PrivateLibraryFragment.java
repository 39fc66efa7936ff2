/*
 * Runs the private library list page. It holds a list of library rows in which row 0 carries the
 * user's private videos and later rows come from appended library pages. Data that arrives before
 * the view exists is buffered in userLibraryInfoList; once the adapter exists, the data goes to
 * the adapter. The root view is kept through a weak reference and reused for as long as it is
 * reachable, so the list and adapter are built only once per view. Load-more requests from the
 * adapter are forwarded to a listener set by the host, and fast back scrolls to the top the same
 * way the channel page does.
 */
package com.belnelia.tvliveremote.pages.launcher.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.adapter.UserLibrayAdapter;
import com.belnelia.tvliveremote.pages.launcher.data.MockDatas;
import com.belnelia.tvliveremote.pages.launcher.focus.OnLoadMoreUserLibrary;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.SimpleOnItemListener;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.TvRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 私有库页
 */
public class PrivateLibraryFragment extends BaseFragment implements OnFastBackListener {

    private static final String TAG = "PrivateLibraryFragment";

    private TvRecyclerView mRecyclerView;
    private UserLibrayAdapter mAdapter;
    /**
     * Host callback for more library rows; it may be set before or after the view is created.
     */
    private OnLoadMoreUserLibrary onLoadMoreListener;
    /**
     * Buffer of rows kept for building the adapter; row 0 is reserved for private videos.
     */
    private List<UserLibraryInfo> userLibraryInfoList = new ArrayList<>();
    private boolean isFastBack = false;
    protected WeakReference<View> mRootView;

    /**
     * Synchronized so that concurrent appends do not interleave. A null or empty list is ignored.
     */
    public synchronized void appenDatas(List<UserLibraryInfo> infoList) {
        if (null != infoList && !infoList.isEmpty()) {
            LogUtil.d(TAG, "append private library data:" + infoList.size() + (null == mAdapter));
            // Once the adapter exists, new rows go only to the adapter and the buffer is not
            // updated.
            if (null != mAdapter) {
                mAdapter.appendDatas(infoList);
            } else {
                // With an empty buffer, a blank row is inserted at index 0 so that private data
                // keeps its slot. For example, appending 3 rows to an empty buffer gives 4 rows,
                // and the 3 new rows are at indices 1 to 3.
                if (userLibraryInfoList.size() < 1) {
                    userLibraryInfoList.add(0, new UserLibraryInfo());
                    userLibraryInfoList.addAll(1, infoList);
                } else {
                    userLibraryInfoList.addAll(infoList);
                }
            }
        }
    }

    /**
     * Puts the private videos into row 0 of both the adapter (if present) and the buffer; a null
     * list is ignored.
     */
    public void setPrivateData(List<LibraryVideoInfo> videoInfos) {
        if (null != videoInfos) {
            if (null != mAdapter) {
                // An empty adapter gets a single-row list; otherwise the existing row 0 takes the
                // new data and only that item is redrawn.
                if (mAdapter.getItemCount() == 0) {
                    UserLibraryInfo info = new UserLibraryInfo();
                    info.setData(videoInfos);
                    List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();
                    userLibraryInfos.add(info);
                    mAdapter.setDatas(userLibraryInfos);
                } else {
                    mAdapter.getItem(0).setData(videoInfos);
                    mAdapter.notifyItemChanged(0);
                }
            }
            UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
            userLibraryInfo.setData(videoInfos);
            // The buffer is updated even when the adapter exists, so a rebuilt view still shows
            // the latest private row.
            if (userLibraryInfoList.isEmpty()) {
                userLibraryInfoList.add(userLibraryInfo);
            } else {
                userLibraryInfoList.set(0, userLibraryInfo);
            }
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreUserLibrary onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static PrivateLibraryFragment newInstance() {
        PrivateLibraryFragment fragment = new PrivateLibraryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreateView:");
        // Returns the cached view while it is still reachable, skipping all list and adapter
        // setup.
        if (mRootView != null && mRootView.get() != null) {
            return mRootView.get();
        } else {
            View view = inflater.inflate(getLayoutId(), container, false);
            // 设置TvRecyclerView参数
            try {
                mRecyclerView = view.findViewById(R.id.list);
                mRecyclerView.setSpacingWithMargins(0, 10);
                // Keeps the selected row centred while focus moves through the list.
                mRecyclerView.setSelectedItemAtCentered(true);
                mAdapter = new UserLibrayAdapter(getActivity(), getFragmentManager());
                // Seeds one mock row when nothing is buffered, so the adapter always starts with a
                // row 0.
                if (userLibraryInfoList.isEmpty()) {
                    userLibraryInfoList.addAll(MockDatas.getMockUserLibraryInfo(1));
                }
                mAdapter.setDatas(userLibraryInfoList);
                mAdapter.notifyDataSetChanged();
                // Reads onLoadMoreListener each time it is called, so a listener set after view
                // creation is still reached, and a null listener is skipped.
                mAdapter.setLoadMoreListener(new OnLoadMoreUserLibrary() {
                    @Override
                    public void onLoadMoreUserLibrary() {
                        if (null != onLoadMoreListener) {
                            onLoadMoreListener.onLoadMoreUserLibrary();
                        }
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Repeats the smooth scroll on each scroll state change until item 0 is
                        // first visible, then clears the fast-back flag.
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

                // The view is cached only when setup succeeds. If setup throws, the view is still
                // returned but not cached, so the next onCreateView builds a new one.
                mRootView = new WeakReference<View>(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG, "onPause *** ");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_library_list;
    }

    private void setListener() {
        setScrollListener(mRecyclerView);

        // 列表项单击运行事件
        mRecyclerView.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Selections and clicks are only logged here.
                LogUtil.d(TAG, "onItemSelected:" + position);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                LogUtil.d(TAG, "onItemClick:" + position);
            }
        });

        // 列表获取焦点事件(移动选择框动画)
        mRecyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus border is shown only while the list holds focus.
                mFocusBorder.setVisible(hasFocus);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onFastBack() {
        // Starts the scroll to the top, and the scroll listener repeats it until item 0 is first
        // visible.
        isFastBack = true;
        mRecyclerView.smoothScrollToPosition(0);
    }
}
