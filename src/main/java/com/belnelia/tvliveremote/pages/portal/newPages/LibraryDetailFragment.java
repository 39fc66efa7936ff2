/*
 * Shows the detail page for one video on a screen driven by D-pad keys. It asks the presenter for
 * device info, the link code and the program at the video's detail URL, and fills the page when
 * refreshProgramByUrl delivers that result. Until then a spinning loading image is shown and the
 * scroll page is hidden. The result produces up to eight source rows, each a one-line grid of
 * episodes inside a fixed-width horizontal scroller, plus a grid of related videos. Picking an
 * episode starts VideoActivity, and picking a related video reloads this same fragment for that
 * video. The current video, its category, source type and library flag live in static fields that
 * newInstance writes.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.statistics.business.VideoContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.event.LibraryEvent;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.AddLibraryFragment;
import com.belnelia.tvliveremote.pages.portal.ProgramContract;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.DevidUserLibrary;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.PlayListInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.portal.model.RelatedArrInfo;
import com.belnelia.tvliveremote.pages.portal.model.SourceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.FocusRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the ProgramContract view. The presenter arrives through setPresenter and answers the
 * requests made in onViewCreated by calling the refresh methods below.
 */
public class LibraryDetailFragment extends BaseFragment implements ProgramContract.View {
    private static final String TAG = "LibraryDetailFragment";
    /**
     * This field is static, so one value is shared by every instance. newInstance overwrites it,
     * the related-video Enter handler replaces it, and refreshProgramByUrl copies the result's
     * name, director and actor into it.
     */
    private static LibraryVideoInfo mLibraryVideoInfo;
    private static String mCategoryStr;
    private static String mFromType;
    /**
     * Static flag read when the add button is set up and by the focus-routing key handlers. It
     * becomes true on a library event of type 0 and false when a related video is opened.
     */
    private static boolean mIsMyLibrary = false;

    /**
     * Bounds the loop in resetProgramData and the number of play lists copied into mPlayListInfo,
     * so each of the six view lists below must hold at least this many entries.
     */
    private static final int DEFAULT_SEQ_SOURCE = 8;  //最多展示8个数据源
    /**
     * Also the page size for horizontal scrolling. The D-pad handlers scroll a row whenever the
     * selection crosses a multiple of ten, and the hint shows the episode that starts the next
     * page.
     */
    private static final int DEFAULT_SEQ_GRID_COLUMNS = 10; //每个数据源默认展示10集
    /**
     * A description of this many characters or more is cut to this length and gets a trailing
     * colored more-text. It also makes the description layout focusable, so Enter can open the
     * full text.
     */
    private static final int DESC_TEXT_MAX_LENGTH = 300;

    private ImageView mLoadingView;
    private RelativeLayout mAddView;
    private TextView mAddText;
    private TextView mCategory, mLinkCode, mIP, mWifi, noSource;

    private ImageView posterImage;
    private TextView videoTitle, videoType, videoDirector, videoStar;
    private FocusRelativeLayout videoDescLayout;
    private TextView videoDesc;

    /**
     * The six lists starting here are index-aligned: entry i of each belongs to source row i, in
     * the order initSeqNumView adds them.
     */
    private List<RelativeLayout> mSeqNumLayoutList = new ArrayList<RelativeLayout>();
    private List<TextView> mSeqSourceNameList = new ArrayList<TextView>();
    private List<HorizontalScrollView> mSeqScrollViewList = new ArrayList<HorizontalScrollView>();
    private List<GridView> mSpcnumGridList = new ArrayList<GridView>();
    private List<RelativeLayout> mSeqHintLayoutList = new ArrayList<RelativeLayout>();
    private List<TextView> mSeqnumList = new ArrayList<TextView>();
    /**
     * Play lists actually displayed, one per visible source row. Position i selects the episodes
     * for grid i, and the list is emptied by resetProgramData.
     */
    private List<PlayListInfo> mPlayListInfo = new ArrayList<PlayListInfo>();

    private GridView mHotVideoGrid;
    private HotVideoAdapter mHotVideoAdapter;

    /**
     * HotVideoAdapter and the hot grid's Enter handler read this field live. Replacing or clearing
     * the list therefore changes what the grid shows at the next notify or adapter set.
     */
    private List<RelatedArrInfo> mRelatedArrInfoList = new ArrayList<RelatedArrInfo>();
    /**
     * Last program result. The add button's key handler checks its description length.
     */
    private LibraryProgramInfo mLibraryProgramInfo;

    private ScrollView mScrollPager;

    private LayoutInflater mInflater;

    /**
     * Points at this fragment once onViewCreated has finished. HotVideoAdapter hands it to Glide
     * from inside the inner class.
     */
    private Fragment fragment;

    private ProgramContract.Presenter mPresenter;

    /**
     * Uses no arguments bundle: the four values go into static fields. They must therefore be set
     * by this call just before the returned fragment's view is created, and a later call changes
     * them for any existing instance too.
     */
    public static LibraryDetailFragment newInstance(LibraryVideoInfo library, String category, String fromType, boolean isMyLibrary) {
        LibraryDetailFragment fragment = new LibraryDetailFragment();
        mLibraryVideoInfo = library;
        mCategoryStr = category;
        mFromType = fromType;
        mIsMyLibrary = isMyLibrary;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_library_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        // The views must be found first, because resetProgramData hides the eight source rows and
        // blanks the header fields through them.
        initDetailView(view);
        resetProgramData();
        // With no presenter nothing is requested and the loading spinner keeps turning. The
        // program request also needs a current video to take the detail URL from.
        if (null != mPresenter) {
            mPresenter.getDeviceInfo();
            mPresenter.getLinkcode();
            if (null != mLibraryVideoInfo) {
                mPresenter.getProgramByUrl(mLibraryVideoInfo.getDetailApi());
            }
        }
        // Set last, after the view is built. Adapters that use it are only attached once a result
        // has arrived.
        fragment = this;
    }

    /**
     * Finds the header, loading and page views, starts the loading animation, and installs the
     * focus and key listeners for the related grid and the add button. Listeners for the
     * description and the episode grids are installed later, once per result.
     */
    private void initDetailView(View view) {
        noSource = (TextView) view.findViewById(R.id.no_source);
        mLinkCode = (TextView) view.findViewById(R.id.link_code);
        mIP = (TextView) view.findViewById(R.id.ip);
        mWifi = (TextView) view.findViewById(R.id.wifi);
        mLoadingView = (ImageView) view.findViewById(R.id.detail_loading);
        // The linear interpolator keeps the loading animation running at a constant rate through
        // each cycle.
        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mLoadingView.startAnimation(operatingAnim);
        mScrollPager = (ScrollView) view.findViewById(R.id.scroll_pager);
        // The page stays hidden until refreshProgramByUrl shows it.
        mScrollPager.setVisibility(View.GONE);

        mCategory = (TextView) view.findViewById(R.id.layout_title);
        // With an empty category the layout's own title text is kept.
        if (!TextUtils.isEmpty(mCategoryStr)) {
            mCategory.setText(mCategoryStr);
        }

        posterImage = (ImageView) view.findViewById(R.id.poster_image);
        videoTitle = (TextView) view.findViewById(R.id.video_title);
        videoType = (TextView) view.findViewById(R.id.video_type);
        videoDirector = (TextView) view.findViewById(R.id.video_director);
        videoStar = (TextView) view.findViewById(R.id.video_star);
        videoDescLayout = (FocusRelativeLayout) view.findViewById(R.id.video_desc_layout);
        videoDesc = (TextView) view.findViewById(R.id.video_desc);

        initSeqNumView(view);
        mHotVideoGrid = (GridView) view.findViewById(R.id.detail_hot_grid);
        // When the grid gains focus with nothing or item 0 selected, the focus drawable becomes
        // the selector. Any other selection, or losing focus, switches back to hot_grid_selector.
        mHotVideoGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mHotVideoGrid.getSelectedItemPosition() != AdapterView.INVALID_POSITION && mHotVideoGrid.getSelectedItemPosition() != 0) {
                        mHotVideoGrid.setSelector(R.drawable.hot_grid_selector);
                    } else {
                        mHotVideoGrid.setSelector(R.drawable.focus_new);
                    }
                } else {
                    mHotVideoGrid.setSelector(R.drawable.hot_grid_selector);
                }
            }
        });

        mHotVideoGrid.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Only key-down events are handled. Other actions and unhandled keys fall through
                // to return false, so the grid's own navigation runs.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (i) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            try {
                                // Left is swallowed at the first column of each row, so focus
                                // cannot leave the grid sideways. With four columns that means
                                // positions 0, 4 and 8. Any exception here is printed and the key
                                // falls through.
                                if (mHotVideoGrid.getSelectedItemPosition() % mHotVideoGrid.getNumColumns() == 0) {
                                    return true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Up is always swallowed, so keys never move focus out of this grid
                            // upward.
                            return true;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                //去掉margin的距离进行上移
                                mScrollPager.scrollBy(0, -(int) getResources().getDimension(R.dimen.detail_hot_title_margin_top));
                                // Reads the selected related item before resetProgramData runs
                                // below, because that call clears mRelatedArrInfoList.
                                String url = mRelatedArrInfoList.get(mHotVideoGrid.getSelectedItemPosition()).getHref();
                                // Replaces the static current video with one built from the
                                // related item. Later adds, play history and statistics then refer
                                // to it.
                                mLibraryVideoInfo = new LibraryVideoInfo();
                                mLibraryVideoInfo.setDetailApi(url);
                                mLibraryVideoInfo.setPoster(mRelatedArrInfoList.get(mHotVideoGrid.getSelectedItemPosition()).getPoster());
                                mLibraryVideoInfo.setName(mRelatedArrInfoList.get(mHotVideoGrid.getSelectedItemPosition()).getName());
                                mLibraryVideoInfo.setTime(mRelatedArrInfoList.get(mHotVideoGrid.getSelectedItemPosition()).getTime());
                                mLibraryVideoInfo.setScore(mRelatedArrInfoList.get(mHotVideoGrid.getSelectedItemPosition()).getScore());
                                mIsMyLibrary = false;
                                mAddText.setText("添加至我的片库");
                                // The request is issued before the page is cleared and the spinner
                                // restarted. The page becomes visible again when
                                // refreshProgramByUrl receives the new result.
                                mPresenter.getProgramByUrl(url);
                                resetProgramData();
                                mScrollPager.setVisibility(View.GONE);
                                mLoadingView.setVisibility(View.VISIBLE);
                                Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                mLoadingView.startAnimation(operatingAnim);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mAddView = (RelativeLayout) view.findViewById(R.id.add_library);
        mAddText = (TextView) view.findViewById(R.id.add_text);
        // The button can take focus only while the video is not yet in the library, so D-pad moves
        // skip it once it has been added.
        if (mIsMyLibrary) {
            mAddText.setText("已添加我的片库");
            mAddView.setFocusable(false);
        } else {
            mAddText.setText("添加至我的片库");
            mAddView.setFocusable(true);
        }
        mAddView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAddView.setBackgroundResource(R.drawable.add_library_focus);
                } else {
                    mAddView.setBackgroundResource(R.drawable.add_library);
                }
            }
        });
        mAddView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // On any key-down, a long description re-enables the description layout's focus
                // and its animation; the animation is enabled only here. The check counts the
                // four-character prefix, so 296 or more description characters reach the 300
                // limit.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mLibraryProgramInfo != null) {
                        String desc = "简介: " + mLibraryProgramInfo.getFilmDesc();
                        if (desc.length() >= DESC_TEXT_MAX_LENGTH) {
                            videoDescLayout.setDoAnimationAble(true);
                            videoDescLayout.setFocusable(true);
                            videoDescLayout.setFocusableInTouchMode(true);
                        }
                    }
                    // Up focuses the description text and scrolls the page to its top. Down goes
                    // to the first episode row when one exists and is swallowed either way.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        videoDesc.requestFocus();
                        mScrollPager.fullScroll(ScrollView.FOCUS_UP);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (mSpcnumGridList.size() > 0) {
                            mSpcnumGridList.get(0).requestFocus();
                        }
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Wraps the current video in a one-item list together with this device's
                        // id, serialises it to JSON with Gson, and hands that to the add dialog.
                        DevidUserLibrary library = new DevidUserLibrary();
                        List<LibraryVideoInfo> videoList = new ArrayList<LibraryVideoInfo>();
                        videoList.add(mLibraryVideoInfo);
                        library.setData(videoList);
                        library.setDeviceId(DeviceUtil.getJid());
                        AddLibraryFragment dialog = AddLibraryFragment.newInstance(mLibraryVideoInfo.getName(), new Gson().toJson(library));
                        // The presenter is built with the dialog as its view and the full set of
                        // use cases. Its reference is not kept here.
                        new ProgramPresenter(UseCaseHandler.getInstance(), dialog, new GetDeviceInfo(), new GetLinkcode(),
                                new GetProgram(), new GetProgramList(), new GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());
                        dialog.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_UB_TAG");
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Adds each row's eight views in row order, so index 0 is the first row in every list. It
     * appends rather than replaces, so after one call on a fresh fragment each list holds eight
     * entries.
     */
    private void initSeqNumView(View view) {
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_1));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_2));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_3));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_4));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_5));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_6));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_7));
        mSeqNumLayoutList.add((RelativeLayout) view.findViewById(R.id.seq_layout_8));

        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_1));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_2));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_3));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_4));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_5));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_6));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_7));
        mSeqSourceNameList.add((TextView) view.findViewById(R.id.seq_title_8));

        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_1));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_2));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_3));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_4));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_5));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_6));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_7));
        mSeqScrollViewList.add((HorizontalScrollView) view.findViewById(R.id.seq_scroll_8));

        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_1));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_2));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_3));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_4));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_5));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_6));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_7));
        mSpcnumGridList.add((GridView) view.findViewById(R.id.spc_num_grid_8));

        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_1));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_2));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_3));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_4));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_5));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_6));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_7));
        mSeqHintLayoutList.add((RelativeLayout) view.findViewById(R.id.spc_num_hint_8));

        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_1));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_2));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_3));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_4));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_5));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_6));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_7));
        mSeqnumList.add((TextView) view.findViewById(R.id.spc_num_8));
    }

    /**
     * Returns the page to its empty state. It runs at view creation and before a related video
     * loads, so episodes and related items from the previous video do not stay visible. All eight
     * rows and hints are hidden and both data lists are emptied.
     */
    private void resetProgramData() {
        for (int i = 0; i < DEFAULT_SEQ_SOURCE; i++) {
            mSeqNumLayoutList.get(i).setVisibility(View.GONE);
            mSeqHintLayoutList.get(i).setVisibility(View.GONE);
        }

        videoDescLayout.setDoAnimationAble(false);
        videoDescLayout.setFocusable(false);
        videoDescLayout.setFocusableInTouchMode(false);
        // The add button becomes focusable again only in the description and episode-row key
        // handlers.
        mAddView.setFocusable(false);
        // Resource id 0 clears the image.
        posterImage.setImageResource(0);
        videoTitle.setText("");
        videoType.setText("");
        videoDirector.setText("");
        videoStar.setText("");
        videoDesc.setText("");

        mPlayListInfo.clear();
        mRelatedArrInfoList.clear();
        // The adapter reads mRelatedArrInfoList directly, so notifying after the clear empties the
        // grid. Before the first result there is no adapter to notify.
        if (mHotVideoAdapter != null) {
            mHotVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfo) {
        // A null result leaves the Wi-Fi and IP texts as they were.
        if (deviceInfo != null) {
            mWifi.setText(deviceInfo.getWifiName());
            mIP.setText("IP：" + deviceInfo.getIpAddr());
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkcodeBean) {
        if (linkcodeBean != null) {
            mLinkCode.setText("连接码：" + linkcodeBean.getVerifyCode());
        }
    }

    /**
     * This page does not use this callback. reFreshProgramList and refreshQrCode are left empty as
     * well.
     */
    @Override
    public void refreshProgram(ProgramInfo data) {

    }

    @Override
    public void reFreshProgramList(List<ProgramListInfo> programList) {

    }

    /**
     * Fills the page from the program result and reports the view to analytics. A null result does
     * nothing, so the spinner keeps running. An exception is logged and skips the remaining steps,
     * except failures in the related-grid block, which have their own catch.
     */
    @Override
    public void refreshProgramByUrl(final LibraryProgramInfo libraryProgramInfo) {
        if (libraryProgramInfo != null) {
            try {
                // The spinner stops and the page appears before any field is filled. A later
                // exception therefore leaves a visible, partly filled page.
                mLoadingView.clearAnimation();
                mLoadingView.setVisibility(View.GONE);
                mScrollPager.setVisibility(View.VISIBLE);

                mLibraryProgramInfo = libraryProgramInfo;

                // The related grid stays unfocusable until Down from the last episode row enables
                // it, so focus search cannot land on it early.
                mHotVideoGrid.setFocusable(false);
                mHotVideoGrid.setFocusableInTouchMode(false);

                // Result values win, and the current video's fields are only a fallback. Non-empty
                // result values are copied back into the current video, so play history and the
                // add dialog see them.
                if (!TextUtils.isEmpty(libraryProgramInfo.getFilmPoster())) {
                    String posterUrl = libraryProgramInfo.getFilmPoster();
                    // A value without an http: or https: scheme gets http: prepended, which turns
                    // a value starting with // into a full http URL. Leading spaces are ignored
                    // only for the check.
                    if (!TextUtils.isEmpty(posterUrl) && !posterUrl.trim().startsWith("http:") && !posterUrl.trim().startsWith("https:")) {
                        posterUrl = "http:" + posterUrl;
                        LogUtil.d(TAG, "http add http url:" + posterUrl);
                    }
                    Glide.with(this).load(posterUrl).into(posterImage);
                } else if (mLibraryVideoInfo != null) {
                    Glide.with(this).load(mLibraryVideoInfo.getPoster()).into(posterImage);
                }
                if (!TextUtils.isEmpty(libraryProgramInfo.getFilmName())) {
                    videoTitle.setText(libraryProgramInfo.getFilmName());
                    if (null != mLibraryVideoInfo) {
                        mLibraryVideoInfo.setName(libraryProgramInfo.getFilmName());
                    }
                } else if (mLibraryVideoInfo != null) {
                    videoTitle.setText(mLibraryVideoInfo.getName());
                }

                if (!TextUtils.isEmpty(libraryProgramInfo.getFilmDirector())) {
                    videoDirector.setText("导演: " + libraryProgramInfo.getFilmDirector());
                    if (null != mLibraryVideoInfo) {
                        mLibraryVideoInfo.setDirector(libraryProgramInfo.getFilmDirector());
                    }
                } else if (mLibraryVideoInfo != null) {
                    videoDirector.setText("导演: " + mLibraryVideoInfo.getDirector());
                }

                if (!TextUtils.isEmpty(libraryProgramInfo.getFilmStarring())) {
                    videoStar.setText("主演: " + libraryProgramInfo.getFilmStarring());
                    if (null != mLibraryVideoInfo) {
                        mLibraryVideoInfo.setActor(libraryProgramInfo.getFilmStarring());
                    }
                } else if (mLibraryVideoInfo != null) {
                    videoStar.setText("主演: " + mLibraryVideoInfo.getActor());
                }

                // The type always comes from the result, with no fallback.
                videoType.setText("类型: " + libraryProgramInfo.getFilmType());
                // The current video's description is used only when the result's is empty, and
                // null becomes empty so the length() calls below cannot throw.
                String desc = libraryProgramInfo.getFilmDesc();
                if (TextUtils.isEmpty(desc) && null != mLibraryVideoInfo) {
                    desc = mLibraryVideoInfo.getDesc();
                }
                if (desc == null) {
                    desc = "";
                }
                final String fullDesc = desc;

                // Example: a 350-character description becomes its first 300 characters, three
                // dots, two spaces and the four-character more-text, 309 characters in all, with
                // the color span on the last four. A 299-character description is shown whole and
                // the layout stays unfocusable.
                if (desc.length() < DESC_TEXT_MAX_LENGTH) {
                    videoDescLayout.setFocusable(false);
                    videoDescLayout.setFocusableInTouchMode(false);
                    videoDesc.setText(desc);
                } else {
                    videoDescLayout.setFocusable(true);
                    videoDescLayout.setFocusableInTouchMode(true);
                    String buttonTxt = "查看更多";
                    String str = desc.substring(0, DESC_TEXT_MAX_LENGTH) + "...  " + buttonTxt;
                    SpannableString spanableInfo = new SpannableString(str);
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.program_detail_desc_color));
                    spanableInfo.setSpan(span, str.length() - buttonTxt.length(), str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    videoDesc.setText(spanableInfo);
                }

                // Focusing the description scrolls the page back to the top.
                videoDescLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View viewId, boolean hasFocus) {
                        if (hasFocus) {
                            mScrollPager.smoothScrollTo(0, 0);
                        }
                    }
                });

                videoDescLayout.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Down acts only when source rows are shown. It goes to the first
                            // episode row if the video is in the library, otherwise to the add
                            // button, which is made focusable first. The key is swallowed even
                            // when there are no sources.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                if (noSource.getVisibility() == View.GONE) {
                                    if (mIsMyLibrary) {
                                        mSpcnumGridList.get(0).requestFocus();
                                    } else {
                                        mAddView.setFocusable(true);
                                        mAddView.requestFocus();
                                    }
                                }
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                // The dialog shows the full description, including the fallback
                                // description, not the truncated text.
                                DescripFragment descpriDialog = DescripFragment.newInstance(libraryProgramInfo.getFilmName(), fullDesc);
                                descpriDialog.show(getFragmentManager(), "");
                                return true;
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                return true;
                            }
                        }
                        return false;
                    }
                });

                // Empty or null play lists are skipped and copying stops at eight. Ten non-empty
                // sources show only the first eight, and if the first list is empty, row 0 shows
                // the second source.
                if (libraryProgramInfo.getPlayList() != null && libraryProgramInfo.getPlayList().size() > 0) {
                    for (int i = 0; i < libraryProgramInfo.getPlayList().size(); i++) {
                        if (libraryProgramInfo.getPlayList().get(i) != null && libraryProgramInfo.getPlayList().get(i).getList() != null && libraryProgramInfo.getPlayList().get(i).getList().size() > 0) {
                            mPlayListInfo.add(libraryProgramInfo.getPlayList().get(i));
                            if (mPlayListInfo.size() >= DEFAULT_SEQ_SOURCE) {
                                break;
                            }
                        }
                    }
                    LogUtil.d(TAG, " mPlayListInfo.size() : " + mPlayListInfo.size());
                    if (mPlayListInfo.size() > 0) {
                        for (int position = 0; position < mPlayListInfo.size(); position++) {
                            mSeqNumLayoutList.get(position).setVisibility(View.VISIBLE);
                            mSeqSourceNameList.get(position).setText("选集（" + mPlayListInfo.get(position).getSource() + "）");
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeqScrollViewList.get(position).getLayoutParams();
                            //固定横向滚动区域的宽度，超出部分横向滑动查看
                            params.width = (int) getResources().getDimension(R.dimen.detail_spc_num_grid_layout_width);
                            mSeqScrollViewList.get(position).setLayoutParams(params);

                            //根据最大数目来显示总宽度查检是否需要滚动
                            int width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                            // Example: 25 episodes give a grid 25 item widths wide with 25
                            // columns, so every episode sits in one line and the fixed-width
                            // scroller moves across it.
                            LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(mPlayListInfo.get(position).getList().size() * width, ViewGroup.LayoutParams.WRAP_CONTENT);
                            mSpcnumGridList.get(position).setLayoutParams(gridParams);
                            mSpcnumGridList.get(position).setNumColumns(mPlayListInfo.get(position).getList().size());

                            // The adapter holds the play list's own episode list, not a copy, and
                            // inflates its views with mInflater set in onViewCreated.
                            final SpcnumAdapter spcnumAdapter = new SpcnumAdapter(mPlayListInfo.get(position).getList());
                            mSpcnumGridList.get(position).setAdapter(spcnumAdapter);
                            // With more than ten episodes the hint shows the eleventh episode's
                            // name, at index 10, with spaces and newlines removed, as the start of
                            // the next page.
                            if (mPlayListInfo.get(position).getList().size() > DEFAULT_SEQ_GRID_COLUMNS) {
                                mSeqHintLayoutList.get(position).setVisibility(View.VISIBLE);
                                mSeqnumList.get(position).setText(mPlayListInfo.get(position).getList().get(DEFAULT_SEQ_GRID_COLUMNS).getDesc().replace(" ", "").replace("\n", ""));
                            }
                            // Copied into a final local so each listener keeps its own row's index
                            // after the loop moves on.
                            final int seqListIndex = position;
                            mSpcnumGridList.get(seqListIndex).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        // The selector choice follows the same rule as the related
                                        // grid. Only the first row also scrolls the page to the
                                        // top when it gains focus.
                                        if (mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() != AdapterView.INVALID_POSITION && mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() != 0) {
                                            mSpcnumGridList.get(seqListIndex).setSelector(R.drawable.video_spcnum_selector);
                                        } else {
                                            mSpcnumGridList.get(seqListIndex).setSelector(R.drawable.grid_spcnum_bg);
                                        }

                                        if (seqListIndex == 0) {
                                            mScrollPager.smoothScrollTo(0, 0);
                                        }
                                    } else {
                                        mSpcnumGridList.get(seqListIndex).setSelector(R.drawable.video_spcnum_selector);
                                    }
                                }
                            });
                            mSpcnumGridList.get(seqListIndex).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    // The click position indexes straight into the same episode
                                    // list the adapter shows.
                                    String url = mPlayListInfo.get(seqListIndex).getList().get(position).getHref();
                                    // The title is the video name, four spaces, then the episode
                                    // name without spaces or newlines, and the whole string goes
                                    // through DESCoder's ebotongEncrypto. The video-name extra
                                    // below goes through the same call.
                                    String title = mLibraryVideoInfo.getName() + "    " + mPlayListInfo.get(seqListIndex).getList().get(position).getDesc().replace(" ", "").replace("\n", "");
                                    title = DESCoder.getInstance().ebotongEncrypto(title);
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), VideoActivity.class);
                                    intent.putExtra("title", title);
                                    intent.putExtra("url", url);
                                    intent.putExtra("useIJK", "true");
                                    intent.putExtra("reStart", false);
                                    intent.putExtra("fromType", mFromType);
                                    intent.putExtra("movieId", mLibraryVideoInfo.getMovieId());
                                    // The cast needs the episode list to be an ArrayList at
                                    // runtime, and SourceInfo must be Parcelable for this extra.
                                    intent.putParcelableArrayListExtra("sourceInfoList", (ArrayList<SourceInfo>) mPlayListInfo.get(seqListIndex).getList());
                                    intent.putExtra("libraryVideoName", DESCoder.getInstance().ebotongEncrypto(mLibraryVideoInfo.getName()));
                                    // Play history is updated before the player starts. It uses
                                    // the current video, including any fields copied from the
                                    // result.
                                    PlayHistoryManager.addOrUpdate(mLibraryVideoInfo);
                                    startActivity(intent);
                                }
                            });
                            mSpcnumGridList.get(seqListIndex).setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        switch (keyCode) {
                                            case KeyEvent.KEYCODE_DPAD_UP:
                                                // Up from the first row goes to the description when
                                                // the video is in the library, otherwise to the add
                                                // button, made focusable first. Up from any other
                                                // row falls through to the default focus search.
                                                if (seqListIndex == 0) {
                                                    if (mIsMyLibrary) {
                                                        videoDesc.requestFocus();
                                                        mScrollPager.fullScroll(ScrollView.FOCUS_UP);
                                                    } else {
                                                        mAddView.setFocusable(true);
                                                        mAddView.requestFocus();
                                                    }
                                                    return true;
                                                }
                                                break;
                                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                                // Down moves to the next row's grid. From the last
                                                // row it enters the related grid at item 0, making
                                                // it focusable first, or is swallowed when there are
                                                // no related videos.
                                                if (seqListIndex < mPlayListInfo.size() - 1) {
                                                    mSpcnumGridList.get(seqListIndex + 1).requestFocus();
                                                    return true;
                                                } else if (seqListIndex == mPlayListInfo.size() - 1) {
                                                    if (mRelatedArrInfoList == null || mRelatedArrInfoList.size() <= 0) {
                                                        return true;
                                                    }
                                                    mHotVideoGrid.setFocusable(true);
                                                    mHotVideoGrid.setFocusableInTouchMode(true);
                                                    mHotVideoGrid.setSelection(0);
                                                    mHotVideoGrid.requestFocus();
                                                    return true;
                                                }
                                                break;
                                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                                // Left at the first item of a page (10, 20 and so
                                                // on) scrolls back one page and selects the previous
                                                // item by hand. Example: from 20 the scroller goes
                                                // to 10 item widths and item 19 is selected, and
                                                // with 25 episodes the hint then shows item 20. From
                                                // 10 the scroll goes to 0.
                                                if (mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() != 0 && mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() % DEFAULT_SEQ_GRID_COLUMNS == 0) {
                                                    int width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                                                    int scrollX = width * (mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() - DEFAULT_SEQ_GRID_COLUMNS);
                                                    LogUtil.d(TAG, " left scroll x : " + scrollX);
                                                    mSeqScrollViewList.get(seqListIndex).smoothScrollTo(scrollX, 0);
                                                    mSpcnumGridList.get(seqListIndex).setSelection(mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() - 1);
                                                    int count = mSpcnumGridList.get(seqListIndex).getCount();
                                                    if (count > mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + 1) {
                                                        mSeqHintLayoutList.get(seqListIndex).setVisibility(View.VISIBLE);
                                                        String seqNum = mPlayListInfo.get(seqListIndex).getList().get(mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + 1).getDesc();
                                                        mSeqnumList.get(seqListIndex).setText(seqNum.replace(" ", "").replace("\n", ""));
                                                    } else {
                                                        mSeqHintLayoutList.get(seqListIndex).setVisibility(View.GONE);
                                                    }
                                                    return true;
                                                }
                                                break;
                                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                                int gridCount = mSpcnumGridList.get(seqListIndex).getCount();
                                                // Right at the last item of a page (9, 19 and so
                                                // on), with another item after it, scrolls forward
                                                // one page and selects the next item. With 25
                                                // episodes: from 9 it scrolls 10 widths, selects 10
                                                // and hints item 20 since 25 > 20. From 19 it
                                                // selects 20 and hides the hint, since 25 is not
                                                // above 30.
                                                if (gridCount > mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + 1 && mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() % DEFAULT_SEQ_GRID_COLUMNS == DEFAULT_SEQ_GRID_COLUMNS - 1) {
                                                    int width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                                                    int scrollX = width * (mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + 1);
                                                    LogUtil.d(TAG, " scroll x : " + scrollX);
                                                    mSeqScrollViewList.get(seqListIndex).smoothScrollTo(scrollX, 0);
                                                    mSpcnumGridList.get(seqListIndex).setSelection(mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + 1);
                                                    if (gridCount > mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + DEFAULT_SEQ_GRID_COLUMNS) {
                                                        mSeqHintLayoutList.get(seqListIndex).setVisibility(View.VISIBLE);
                                                        String seqNum = mPlayListInfo.get(seqListIndex).getList().get(mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() + DEFAULT_SEQ_GRID_COLUMNS).getDesc();
                                                        mSeqnumList.get(seqListIndex).setText(seqNum.replace(" ", "").replace("\n", ""));
                                                    } else {
                                                        mSeqHintLayoutList.get(seqListIndex).setVisibility(View.GONE);
                                                    }
                                                    return true;
                                                } else if (mSpcnumGridList.get(seqListIndex).getSelectedItemPosition() == gridCount - 1) {
                                                    return true;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    return false;
                                }
                            });
                        }

                        // Focus moves to item 0 of the first row 100 ms after all rows are set up,
                        // rather than during setup.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSpcnumGridList.get(0).requestFocus();
                                mSpcnumGridList.get(0).setSelection(0);
                            }
                        }, 100);
                        noSource.setVisibility(View.GONE);
                    } else {
                        // With no usable source, the no-source text shows and the add button
                        // cannot take focus. That also stops the description's Down key from going
                        // anywhere.
                        noSource.setVisibility(View.VISIBLE);
                        mAddText.setFocusable(false);
                        mAddView.setFocusable(false);
                    }
                } else {
                    noSource.setVisibility(View.VISIBLE);
                    mAddText.setFocusable(false);
                    mAddView.setFocusable(false);
                }

                // The detail view is reported to MobclickAgent and to StatisticsUtil with the
                // current video's id and name. A null current video throws into the outer catch,
                // which also skips the related grid below.
                Map<String, String> map_ekv = new HashMap<String, String>();
                map_ekv.put("assetId", mLibraryVideoInfo.getMovieId());
                map_ekv.put("assetName", mLibraryVideoInfo.getName());
                MobclickAgent.onEvent(getActivity(), "VideoDetail", map_ekv);
                // 封装成一个Content进行统计
                VideoContent videoContent = new VideoContent();
                videoContent.setUserTag("VideoDetail");
                videoContent.setAssetId(mLibraryVideoInfo.getMovieId());
                videoContent.setAssetName(mLibraryVideoInfo.getName());
                StatisticsUtil.reportCustom(videoContent);
                StatisticsUtil.reportDetailProgram(BaseApplication.getContext(), mLibraryVideoInfo.getName(), mFromType, "", mLibraryVideoInfo.getMovieId());

                try {
                    // From here the field refers to the result's list, or to a new empty list when
                    // the result has none. resetProgramData's clear() then empties that same list.
                    mRelatedArrInfoList = libraryProgramInfo.getRelatedArr() != null ? libraryProgramInfo.getRelatedArr() : new ArrayList<RelatedArrInfo>();
                    // Height covers whole rows of four, as the division assumes, each row being
                    // item height plus vertical spacing. Seven items give 7 / 4 + 1 = 2 rows and
                    // eight give 8 / 4 = 2 rows. More than twelve items use a fixed height
                    // instead.
                    if (mRelatedArrInfoList != null && mRelatedArrInfoList.size() > 0) {
                        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams) mHotVideoGrid.getLayoutParams();
                        if (mRelatedArrInfoList.size() > 12) {
                            gridParams.height = (int) getResources().getDimension(R.dimen.detail_hot_grid_layout_height);
                        } else if (mRelatedArrInfoList.size() % 4 == 0) {
                            gridParams.height = ((int) getResources().getDimension(R.dimen.detail_hot_item_layout_height) + mHotVideoGrid.getVerticalSpacing()) * (mRelatedArrInfoList.size() / 4);
                        } else {
                            gridParams.height = ((int) getResources().getDimension(R.dimen.detail_hot_item_layout_height) + mHotVideoGrid.getVerticalSpacing()) * (mRelatedArrInfoList.size() / 4 + 1);
                        }
                        mHotVideoGrid.setLayoutParams(gridParams);
                        // A new adapter is attached for each result, and it reads
                        // mRelatedArrInfoList on every call.
                        mHotVideoAdapter = new HotVideoAdapter();
                        mHotVideoGrid.setAdapter(mHotVideoAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "refreshProgram " + e.getMessage());
            }
        }
    }

    @Override
    public void refreshQrCode(Bitmap qrBitmap) {

    }

    /**
     * Must run before onViewCreated for the first requests to be made, and before any network
     * event arrives.
     */
    @Override
    public void setPresenter(ProgramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. onStop unregisters, so events posted while stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is started here and ended in onPause, for both MobclickAgent and
        // StatisticsUtil, under the same tag.
        MobclickAgent.onPageStart(TAG);
        StatisticsUtil.reportPageStart(BaseApplication.getContext(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        StatisticsUtil.reportPageEnd(BaseApplication.getContext(), TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent networkEvent) {
        // Any network event re-requests device info, so the IP and Wi-Fi name update through
        // refreshDeviceInfo.
        mPresenter.getDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLibraryEvent(LibraryEvent event) {
        // Only type 0 is acted on. The label shows the added text, the button leaves the focus
        // order, focus goes to the first episode row, and the static flag makes later Up and Down
        // moves skip the button.
        if (event.getType() == 0) {
            mAddText.setText("已添加我的片库");
            mAddView.setFocusable(false);
            mSpcnumGridList.get(0).requestFocus();
            mIsMyLibrary = true;
        }
    }

    /**
     * Episode grid adapter over one source's list. getItem and getItemId return null and 0,
     * because the click and key listeners index the list themselves.
     */
    class SpcnumAdapter extends BaseAdapter {
        private List<SourceInfo> mSourceInfoList = new ArrayList<SourceInfo>();

        public SpcnumAdapter(List<SourceInfo> SourceInfo) {
            mSourceInfoList = SourceInfo;
        }

        @Override
        public int getCount() {
            return mSourceInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are inflated once and reused through convertView. The label is rewritten on
            // every call, so a reused view shows the right episode.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_spcnum_grid, null);
            }
            TextView spcNum = (TextView) convertView.findViewById(R.id.spc_num);
            ImageView seqHint = (ImageView) convertView.findViewById(R.id.seq_hint_icon);
            spcNum.setText(mSourceInfoList.get(position).getDesc().replace(" ", "").replace("\n", ""));
            return convertView;
        }
    }

    /**
     * Related-video adapter that reads the fragment's mRelatedArrInfoList field on every call, so
     * it follows both reassignment and clearing of that list.
     */
    class HotVideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRelatedArrInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_library_hot_grid, null);
            }
            TextView videoTitleName = (TextView) convertView.findViewById(R.id.video_title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            // Glide is bound to this fragment through the fragment field, so poster loads follow
            // the fragment's lifecycle.
            Glide.with(fragment).load(mRelatedArrInfoList.get(position).getPoster()).into(imageView);
            videoTitleName.setText(mRelatedArrInfoList.get(position).getName());
            return convertView;
        }
    }
}
