/*
 * Shows a looping poster gallery of video entries as the home page of a TV remote app, with device
 * details, a link code, a search button and a scrolling marquee. The presenter pushes data in
 * through the refresh callbacks, and refreshVideoInfo replaces the list the gallery reads. The
 * list is also written as JSON and read back on a background looper thread, with results returned
 * to the main looper through a second MyHandler. The adapter reports Integer.MAX_VALUE items, and
 * changePosition folds each gallery position back into a list index, so the user can scroll either
 * way without reaching an end. Posters are kept on disk under an MD5 of their URL, and one shared
 * QR bitmap is drawn over entries whose resource type is 30 with a popup event.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.statistics.business.VideoContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.bean.portal.response.VideoListInfo;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.pages.BaseFragment;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.launcher.BackdoorActivity;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.newPages.VideoDetailActivity;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetBindedDeviceList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.portal.usecase.UnBindDevice;
import com.belnelia.tvliveremote.pages.search.SearchFragment;
import com.belnelia.tvliveremote.pages.search.SearchPresenter;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchPromptInfo;
import com.belnelia.tvliveremote.pages.search.usecase.GetSearchWordsInfo;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.AutoScrollTextView;
import com.belnelia.tvliveremote.view.CommonGallery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TVGalleryFragment extends BaseFragment implements
        TVLiveContract.View, View.OnFocusChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Name of the JSON cache file written by MSG_SAVE_VIDEO_LIST_JSON and read back by
     * MSG_GET_VIDEO_LIST_CACHE.
     */
    private static final String VIDEO_LIST_FILE = "videoList.json";
    /**
     * Resolved once, when the class loads, so the application context must exist before this
     * fragment class is first used.
     */
    private static final String VIDEO_DATA_PATH = BaseApplication.getContext()
            .getFilesDir() + "/videoData";
    private static final String VIDEO_POSTER_PATH = VIDEO_DATA_PATH + "/images";

    /**
     * Message codes shared by both MyHandler instances; which looper runs each one depends only on
     * the handler it is sent to.
     */
    private static final int MSG_SAVE_VIDEO_LIST_JSON = 0;
    private static final int MSG_GET_VIDEO_LIST_CACHE = 1;
    private static final int MSG_NOTIFY_ADAPTER = 2;
    private static final int MSG_SAVE_VIDEO_POSTER = 3;

    /**
     * Start of the gallery's virtual list: the gallery is put here so that about a billion
     * positions lie on each side of item 0.
     */
    private static final int HALF_INTEGER_MAX_VALUE = Integer.MAX_VALUE / 2;
    private static final String TAG = "TVGalleryFragment";

    private LayoutInflater mInflater;
    /**
     * One adapter for the life of the fragment; it reads videoInfos on every call, so replacing
     * the list and notifying is enough to refresh it.
     */
    private GalleryAdapter galleryAdapter = new GalleryAdapter();
    /**
     * Replaced whole, never edited in place, by refreshVideoInfo or by the cached list when it is
     * still empty; an empty list switches the gallery to the default images.
     */
    private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
    /**
     * Fallback posters used only while videoInfos is empty; its length sets the loop period and
     * the total shown in the counter.
     */
    private int[] images = new int[]{R.drawable.default_poster};
    private ImageView focusView;
    private CommonGallery gallery;
    private LinearLayout orderLayout;
    private TextView curOrder, orderSize, deviceText, versionText, ipText,
            linkCode, wifiText;
    private ImageButton connectBtn;
    /**
     * One QR code shared by every popup entry; null makes getView ask the presenter for a new one.
     */
    private Bitmap qrBitmap;
    private TVLiveContract.Presenter mPresenter;
    /**
     * Time of the last first back press, used to require a second press within 2000 ms before
     * exiting.
     */
    private long mExitTime = 0;

    /**
     * Runs on the main looper, so only its messages and posted runnables may touch views.
     */
    private MyHandler mHandler = new MyHandler(BaseApplication.getContext()
            .getMainLooper());
    /**
     * Single worker thread for file input and output, shared by every instance of this fragment.
     */
    private static HandlerThread workThread = new HandlerThread("work");
    /**
     * getLooper can be called here because the static block has already started workThread when
     * the class was initialized, before any instance is created.
     */
    private MyHandler mThreaHandler = new MyHandler(workThread.getLooper());

    private Button search;
    private ImageView linkName;
    private AutoScrollTextView marqueeView;

    static {
        workThread.start();
    }

    /**
     * 创建实例
     */
    public static TVGalleryFragment newInstance() {

        // Takes no arguments; the presenter is attached later through setPresenter, and onResume
        // needs it to be set.
        return new TVGalleryFragment();
    }

    /**
     * Fragment 创建
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtil.reportEnter(BaseApplication.getContext(), TAG);

        // Starts loading channel data with a listener that ignores both outcomes, so this page
        // never waits for the load.
        LiveManager.getInstance().loadChannelData(
                new LiveManager.IChannelDataListener() {
                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
    }

    /**
     * 控件初始化
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Child views are looked up before initGalleryView runs because it attaches listeners to
        // the search button found here.
        View view = inflater.inflate(R.layout.fragment_gallery, container,
                false);

        wifiText = (TextView) view.findViewById(R.id.wifi_name);
        deviceText = (TextView) view.findViewById(R.id.device_name);
        versionText = (TextView) view.findViewById(R.id.version_name);
        ipText = (TextView) view.findViewById(R.id.ip_name);
        linkCode = (TextView) view.findViewById(R.id.link_code);
        linkName = (ImageView) view.findViewById(R.id.link_name);
        search = (Button) view.findViewById(R.id.search_button);
        marqueeView = (AutoScrollTextView) view.findViewById(R.id.marquee);

        initGalleryView(view);

        return view;
    }

    /**
     * 画廊控件初始化
     *
     * @param view
     */
    private void initGalleryView(View view) {
        // Focus frame over the gallery's centre item; it is hidden while a top button holds focus.
        focusView = (ImageView) view.findViewById(R.id.focus);

        gallery = (CommonGallery) view.findViewById(R.id.mygallery);
        gallery.setOnItemClickListener(this);
        // Each selection change shows the one-based position counter for three seconds.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * 画廊切换页面数字显示
             *
             * @param parent
             * @param view
             * @param position
             * @param id
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                if (videoInfos.size() > 0) {

                    // With data, the list index comes from changePosition; otherwise the position
                    // modulo the fallback image count is used.
                    timeShow(changePosition(position, videoInfos.size()));
                } else {
                    timeShow(position % images.length);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // The connect and search buttons share this fragment's focus and click handlers, which
        // tell them apart by view id.
        connectBtn = (ImageButton) view.findViewById(R.id.connect_btn);
        connectBtn.setOnFocusChangeListener(this);
        connectBtn.setOnClickListener(this);
        search.setOnClickListener(this);
        search.setOnFocusChangeListener(this);

        orderLayout = (LinearLayout) view.findViewById(R.id.order_layout);
        curOrder = (TextView) view.findViewById(R.id.order_cur);
        orderSize = (TextView) view.findViewById(R.id.order_size);
    }

    // 将画廊的无限位置换算为列表下标，以 HALF_INTEGER_MAX_VALUE 为第 0 项
    private int changePosition(int position, int listSize) {
        // Works out where position lies relative to HALF_INTEGER_MAX_VALUE; listSize must be above
        // zero, and every caller checks this first.
        int curPosition = 0;
        // At or after the start the offset maps straight across: with 5 items,
        // HALF_INTEGER_MAX_VALUE + 7 gives 7 % 5 = 2.
        if (position >= HALF_INTEGER_MAX_VALUE) {
            curPosition = (position - HALF_INTEGER_MAX_VALUE) % listSize;
        } else {
            // Before the start the distance is counted backwards; with 5 items,
            // HALF_INTEGER_MAX_VALUE - 5 gives 5 % 5 = 0, so index 0.
            if ((HALF_INTEGER_MAX_VALUE - position) % listSize == 0) {
                curPosition = 0;
            } else {
                // With 5 items, HALF_INTEGER_MAX_VALUE - 3 gives 5 - 3 = 2, so scrolling left from
                // item 0 goes to 4, 3, 2 and so on.
                curPosition = listSize
                        - ((HALF_INTEGER_MAX_VALUE - position) % (listSize));
            }
        }
        return curPosition;
    }

    /**
     * 点击item事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // An empty list means no list has arrived from the presenter or the cache yet, so the else
        // branch shows a network error toast.
        if (videoInfos.size() > 0) {
            // The resource type picks the action: 1 plays a channel, 2 opens a detail dialog, 30
            // with a popup event shows a QR dialog, 31 opens a web page, and 32 opens a detail
            // activity; any other type does nothing.
            int resourceType = videoInfos.get(changePosition(position, videoInfos.size())).getResourceType();

            if (resourceType == 1) {
                // The channel code must be a decimal integer; any other text makes parseInt throw
                // NumberFormatException.
                int channelId = Integer.parseInt(videoInfos.get(
                        changePosition(position, videoInfos.size()))
                        .getChannelCode());

                Intent intent = new Intent();
                intent.setClass(getActivity(), VideoActivity.class);
                intent.putExtra("channelId", channelId);
                // The title is passed to the player through DESCoder's method, not as the plain
                // asset name.
                intent.putExtra("title", DESCoder.getInstance().ebotongEncrypto(videoInfos
                        .get(changePosition(position, videoInfos.size())).getAssetName()));

                getActivity().startActivity(intent);

            } else if (resourceType == 2) {
                // The asset is reported to both analytics services under the same VideoDetail tag
                // before the dialog opens.
                Map<String,String> map_ekv = new HashMap<>();
                map_ekv.put("assetId",videoInfos.get(changePosition(position, videoInfos.size())).getAssetID());
                map_ekv.put("assetName",videoInfos.get(changePosition(position, videoInfos.size())).getAssetName());
                MobclickAgent.onEvent(getActivity(),"VideoDetail",map_ekv);

                VideoContent vc = new VideoContent();
                vc.setUserTag("VideoDetail");
                vc.setAssetId(videoInfos.get(changePosition(position, videoInfos.size())).getAssetID());
                vc.setAssetName(videoInfos.get(changePosition(position, videoInfos.size())).getAssetName());
                StatisticsUtil.reportCustom(vc);

                // 视频详情
                VideoDetailFragment detailFragment = VideoDetailFragment
                        .newInstance(videoInfos.get(
                                changePosition(position, videoInfos.size())).getAssetID());
                // A presenter is built for the dialog with a full set of use cases; the presenter
                // object itself is not kept here.
                new TVLivePresenter(UseCaseHandler.getInstance(), detailFragment,
                        new GetQrcode(), new GetLinkcode(),
                        new GetDeviceInfo(), new GetBindedDeviceList(),
                        new GetVideoList(), new GetAssetInfo(),
                        new GetAssetSrcInfo(), new UnBindDevice(), new GetMarquees());

                detailFragment.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_DETAIL_TAG");
            } else if (resourceType == 30) {
                // 弹出二维码页面
                if ("popup".equals(videoInfos.get(changePosition(position, videoInfos.size())).getEventType())) {

                    // The QR dialog gets its own presenter, the entry's link and the large QR size
                    // in pixels.
                    QRCodeFragment qrCodeFragment = QRCodeFragment.newInstance();
                    new QRCodePresenter(UseCaseHandler.getInstance(), qrCodeFragment,
                            new GetQrcode(), videoInfos.get(changePosition(position, videoInfos.size())).getLink(),
                            (int) BaseApplication.getContext().getResources().getDimension(R.dimen.info_big_qrcode_size));

                    qrCodeFragment.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_QRCODE_TAG");
                }
            } else if (resourceType == 31) {
                // 跳转web 页面
                String url = videoInfos.get(changePosition(position, videoInfos.size())).getLink();

                Map<String,String> map_ekv = new HashMap<>();
                map_ekv.put("assetId",url);
                map_ekv.put("assetName","web页面");
                MobclickAgent.onEvent(getActivity(),"VideoDetail",map_ekv);

                VideoContent vc = new VideoContent();
                vc.setUserTag("VideoDetail");
                vc.setAssetId(url);
                vc.setAssetName("web页面");
                StatisticsUtil.reportCustom(vc);

                // The web page is also reported as a VideoDetail event, with the URL as the asset
                // id and a fixed name.
                LogUtil.d(TAG, " jump web url : " + url);
                Intent intent = new Intent();
                intent.setClass(BaseApplication.getContext(), WebViewActivity.class);
                intent.putExtra("url", url);

                startActivity(intent);
            } else if (resourceType == 32){


                // Opens the full detail activity, passing only the asset id.
                Intent intent = new Intent();

                intent.setClass(getActivity(), VideoDetailActivity.class);
                intent.putExtra("assetId",videoInfos.get(
                        changePosition(position, videoInfos.size())).getAssetID());

                getActivity().startActivity(intent);
            }
        } else {
            Toast.makeText(BaseApplication.getContext(), "网络异常，请重启路由器或重启盒子后重新启动应用", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Runs on whichever thread calls it: the worker thread for MSG_SAVE_VIDEO_POSTER, and the
     * loader callback for QR posters.
     */
    private void saveImageCache(Bitmap loadedImage, String imageUri) {
        // Saves under the MD5 of the URL, the same key getView uses to find the poster later.
        CommonUtil.saveBitmap(loadedImage, VIDEO_POSTER_PATH,
                CommonUtil.encodeByMD5(imageUri));

        // 清理海报缓存，超过50张时删除最旧的
        File file = new File(VIDEO_POSTER_PATH);
        if (file != null) {
            // listFiles returns null when the folder does not exist or cannot be read, so the
            // purge is skipped.
            File[] listFile = file.listFiles();

            if (listFile != null) {
                // The purge runs only once more than 50 files exist.
                if (listFile.length > 50) {
                    List<File> files = new ArrayList<File>();
                    for (int i = 0; i < listFile.length; i++) {
                        files.add(listFile[i]);
                    }
                    // 按时间排序
                    Collections.sort(files, new Comparator<File>() {
                        // Sorts from oldest to newest by modification time, comparing the sign of
                        // the difference.
                        public int compare(File file, File newFile) {
                            long diff = file.lastModified() - newFile
                                    .lastModified();
                            return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
                        }
                    });
                    // Deletes size - 51 of the oldest files: with 53 files, indexes 0 and 1 are
                    // removed and 51 are kept.
                    for (int i = 0; i < files.size() - 51; i++) {
                        files.get(i).delete();
                    }
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the connect button brings back the focus frame and the counter for the item
        // under it.
        if (v.getId() == connectBtn.getId()) {
            if (!hasFocus) {
                focusView.setVisibility(View.VISIBLE);

                // Reads the counter from the gallery's current selection, mapped just as in
                // onItemSelected.
                if (videoInfos.size() > 0) {

                    timeShow(changePosition(gallery.getSelectedItemPosition(),
                            videoInfos.size()));
                } else {
                    timeShow(gallery.getSelectedItemPosition() % images.length);
                }
            } else {
                // The gallery frame is hidden while a top button has focus, so only one item looks
                // focused.
                focusView.setVisibility(View.GONE);
            }
        } else if (v.getId() == search.getId()) {
            // The search button toggles the frame but, unlike the connect button, does not show
            // the counter.
            if (hasFocus) {
                focusView.setVisibility(View.GONE);
            } else {
                focusView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The connect button only logs an analytics event here.
        if (v.getId() == connectBtn.getId()) {
            MobclickAgent.onEvent(getActivity(),"settings");
        } else if (v.getId() == search.getId()){
            // The search dialog gets its own presenter with the prompt and word use cases before
            // it is shown.
            SearchFragment searchFragment = SearchFragment.newInstance();
            new SearchPresenter(UseCaseHandler.getInstance(), searchFragment, new GetSearchPromptInfo(), new GetSearchWordsInfo());

            searchFragment.show(getFragmentManager(), "com.belnelia.tvliveremote.pages.DIALOG_SEARCH_TAG");

            MobclickAgent.onEvent(getActivity(),"searchDetail");
        }
    }

    /**
     * Hides the counter; timeShow posts this three seconds after each call.
     */
    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {

            orderLayout.setVisibility(View.GONE);
        }
    };

    /**
     * curIndex is zero-based; the counter shows curIndex + 1 out of the list size, or out of the
     * fallback image count when the list is empty.
     */
    private void timeShow(int curIndex) {
        orderLayout.setVisibility(View.VISIBLE);
        curOrder.setText(String.valueOf(curIndex + 1));

        if (videoInfos.size() > 0) {

            orderSize.setText(String.valueOf(videoInfos.size()));
        } else {
            orderSize.setText(String.valueOf(images.length));
        }

        // Clears the pending hide first, so each new selection starts the three-second wait again.
        mHandler.removeCallbacks(showRunnable);
        mHandler.postDelayed(showRunnable, 3000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so network events are handled only while the
        // fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsUtil.reportPageStart(BaseApplication.getContext(), TAG);
        MobclickAgent.onPageStart(TAG);
        // Each resume restarts the presenter and asks again for login, the video list and the
        // marquee.
        mPresenter.start();
        mPresenter.xmppLogin();
        mPresenter.getVideoList();
        mPresenter.getMarquees();

        // The top buttons are made unfocusable so the gallery keeps focus; dispatchKeyEvent makes
        // them focusable again when the up key is pressed.
        search.setFocusable(false);
        search.setFocusableInTouchMode(false);

        connectBtn.setFocusable(false);
        connectBtn.setFocusableInTouchMode(false);

        gallery.requestFocus();
        // Moves to the virtual start, which changePosition maps to list index 0.
        gallery.setSelection(HALF_INTEGER_MAX_VALUE);

        // The cached list is loaded while the presenter fetches a fresh one. The cached list is
        // used only while no list is shown yet.
        mThreaHandler.sendEmptyMessage(MSG_GET_VIDEO_LIST_CACHE);
    }

    @Override
    public void onPause() {
        // Stops the presenter started in onResume.
        super.onPause();
        StatisticsUtil.reportPageEnd(BaseApplication.getContext(), TAG);
        MobclickAgent.onPageEnd(TAG);
        mPresenter.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(NetworkEvent event) {
        // Any network change fetches device info again, so the Wi-Fi name and IP shown stay
        // current.
        mPresenter.getDeviceInfo();
    }

    /**
     * 按键按下事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up and repeats go straight to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The presenter decides whether this key is part of its hidden sequence; if so,
            // BackdoorActivity opens and the key is consumed.
            if (mPresenter.isBackDoorKey(event.getKeyCode())) {
                startActivity(new Intent(getActivity(), BackdoorActivity.class));
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // A first back press, or one more than 2000 ms after the last, only shows a toast
                // and records the time; a second press within 2000 ms reports the exit and ends
                // the process.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    Toast.makeText(BaseApplication.getContext(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                    return true;
                } else {
                    StatisticsUtil.reportExit(BaseApplication.getContext(), TAG);
                    System.exit(0);
                    return false;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && gallery.hasFocus()) {
                // Up from the gallery makes both buttons focusable and moves focus to search; the
                // event is still passed to the base class.
                connectBtn.setFocusable(true);
                connectBtn.setFocusableInTouchMode(true);

                search.setFocusable(true);
                search.setFocusableInTouchMode(true);

                search.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shared by both loopers; each message code is sent only to the handler whose thread suits it.
     */
    class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs on the worker thread and saves the current videoInfos wrapped in a
                // VideoListInfo as JSON.
                case MSG_SAVE_VIDEO_LIST_JSON:
                    VideoListInfo videoListInfo = new VideoListInfo();
                    videoListInfo.setResultObject(videoInfos);
                    CommonUtil.saveToFile(VIDEO_DATA_PATH, VIDEO_LIST_FILE,
                            JsonUtil.getInstance().toJson(videoListInfo));

                    break;
                // Runs on the worker thread, then passes the parsed list, or null, to the main
                // handler.
                case MSG_GET_VIDEO_LIST_CACHE:
                    // If the file cannot be read to text, cachedList stays null and only the
                    // adapter reset below happens.
                    String videoListJson = CommonUtil.getFromFile(new File(
                            VIDEO_DATA_PATH + "/" + VIDEO_LIST_FILE));
                    List<VideoInfo> cachedList = null;

                    if (!TextUtils.isEmpty(videoListJson)) {
                        try {
                            VideoListInfo vlInfo = JsonUtil.getInstance()
                                    .fromJson(videoListJson, VideoListInfo.class);
                            if (vlInfo != null) {
                                // The cached list is handed over only when the file parses to a
                                // non-null object. A parse error is printed and the current list is kept.
                                cachedList = vlInfo.getResultObject();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Sent even when nothing was read, so the adapter is still attached and the
                    // gallery focused.
                    mHandler.obtainMessage(MSG_NOTIFY_ADAPTER, cachedList).sendToTarget();

                    break;
                case MSG_NOTIFY_ADAPTER:
                    // Runs on the main looper; the cached list is used only if the presenter has
                    // not already filled videoInfos.
                    if (msg.obj != null && videoInfos.isEmpty()) {
                        videoInfos = (List<VideoInfo>) msg.obj;
                    }
                    // Setting the adapter again and reselecting the virtual start returns the
                    // gallery to item 0.
                    gallery.setAdapter(galleryAdapter);
                    gallery.requestFocus();
                    gallery.setSelection(HALF_INTEGER_MAX_VALUE);

                    break;
                // Runs on the worker thread, with the bitmap in obj and the source URL in the data
                // bundle.
                case MSG_SAVE_VIDEO_POSTER:
                    saveImageCache((Bitmap) msg.obj, msg.getData().getString(
                            "imageUrl"));
                    break;
            }
        }
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {
        // A null DeviceInfo leaves the labels as they were.
        if (info != null) {
            deviceText.setText(info.getDeviceName());
            versionText.setText(info.getAppVersion());
            ipText.setText(info.getIpAddr());
            wifiText.setText(info.getWifiName());
        }

    }

    @Override
    public void refreshVideoInfo(List<VideoInfo> videoInfos) {
        // A null list is ignored, so the current or cached list stays on screen.
        if (videoInfos != null) {
            // The list is replaced before notifying so the adapter's next getView calls read it.
            this.videoInfos = videoInfos;
            galleryAdapter.notifyDataSetChanged();
            gallery.requestFocus();
            gallery.setSelection(HALF_INTEGER_MAX_VALUE);
            timeShow(0);
            // Saves the new list on the worker thread so the next resume can show it before the
            // network answers.
            mThreaHandler.sendEmptyMessage(MSG_SAVE_VIDEO_LIST_JSON);
        }

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
        // The link code and its label stay hidden until the first non-null code arrives.
        if (linkCodeInfo != null) {
            linkCode.setVisibility(View.VISIBLE);
            linkName.setVisibility(View.VISIBLE);
            linkCode.setText("连接码  " + linkCodeInfo.getVerifyCode());

            // When the new code differs from the one stored under mes_linkcode, the QR bitmap is
            // dropped so getView asks for a new one.
            if (!SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode())) {
                qrBitmap = null;
                galleryAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void refreshBindedDeviceInfo(List<BindedDevcieInfo> deviceInfos) {

    }

    @Override
    public void refreshAssetInfo(AssetInfo assetInfo) {

    }

    @Override
    public void refreshVideoQrcode(Bitmap qrCode) {
        // Shared by every popup entry; the notify redraws them all with this code.
        qrBitmap = qrCode;
        galleryAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshAssetSrcInfo(List<AssetSrcInfo> assetSrcInfos) {

    }

    @Override
    public void notifyUnbindSuccess() {

    }

    @Override
    public void setPresenter(TVLiveContract.Presenter presenter) {
        // Must be called before onResume, which uses the presenter straight away.
        mPresenter = presenter;
    }

    /**
     * Reports Integer.MAX_VALUE items so the gallery can scroll forever; each position is folded
     * into a real index.
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; callers use positions and changePosition instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // With 5 entries, position HALF_INTEGER_MAX_VALUE + 6 gives id 1; with no entries, the
            // fallback image index is used.
            return videoInfos.size() > 0 ? changePosition(position,
                    videoInfos.size()) : position % images.length;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder keeps the three child views, so a recycled row skips the lookups.
            ViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gallery, null);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.image);
                holder.qrLayout = (RelativeLayout) convertView
                        .findViewById(R.id.qrcode_layout);
                holder.qrImage = (ImageView) convertView.findViewById(R.id.qr_code);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder finalHolder = holder;
            // With an empty list every row shows the fallback image picked by position modulo the
            // array length.
            if (videoInfos.size() > 0) {
                // 有二维码
                if (videoInfos
                        .get(changePosition(position, videoInfos.size()))
                        .getResourceType() == 30
                        && "popup".equals(videoInfos
                        .get(changePosition(position, videoInfos.size())).getEventType())) {
                    // 没有获取图片专属二维码
                    if (qrBitmap == null) {
                        // While no QR bitmap exists, every popup row drawn asks the presenter for
                        // one; refreshVideoQrcode stores the answer and redraws.
                        String qrCodeUrl = videoInfos
                                .get(changePosition(position, videoInfos.size())).getLink();
                        LogUtil.d(TAG, " qr code url : " + qrCodeUrl);
                        mPresenter.getVideoQrCode(qrCodeUrl,
                                (int) getResources().getDimension(R.dimen.gallery_qr_code_size));
                    }

                    // A popup poster is drawn as the background of the QR layout, with the QR
                    // image on top.
                    String imageUrl = videoInfos.get(changePosition(position, videoInfos.size())).getPosterUrl();
                    Drawable imageCache = CommonUtil.getDrawableByFilePath(VIDEO_POSTER_PATH,
                            CommonUtil.encodeByMD5(imageUrl));

                    // The disk cache is checked first, keyed by the MD5 of the poster URL.
                    if (imageCache != null) {
                        holder.qrLayout.setVisibility(View.VISIBLE);
                        finalHolder.qrLayout.setBackgroundDrawable(imageCache);

                        if (qrBitmap != null) {
                            finalHolder.qrImage.setImageBitmap(qrBitmap);
                            finalHolder.qrImage.setBackgroundColor(Color.WHITE);
                        }
                    } else {
                        // Until the load finishes, the plain image view shows a loading
                        // placeholder.
                        finalHolder.imageView.setBackgroundResource(R.drawable.poster_loadding);

                        // On completion the plain image view is hidden and the loaded poster fills
                        // the QR layout.
                        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                finalHolder.imageView.setVisibility(View.GONE);
                                finalHolder.qrLayout.setVisibility(View.VISIBLE);
                                finalHolder.qrLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));

                                if (qrBitmap != null) {
                                    finalHolder.qrImage.setImageBitmap(qrBitmap);
                                    finalHolder.qrImage.setBackgroundColor(Color.WHITE);
                                }

                                // Redraws all rows so other recycled views of this entry pick up
                                // the poster, then saves it to disk.
                                galleryAdapter.notifyDataSetChanged();
                                saveImageCache(loadedImage, imageUri);
                            }
                        });
                    }
                } else {
                    // 没有二维码
                    finalHolder.qrLayout.setVisibility(View.GONE);

                    // Other entries use the plain image view and keep the QR layout hidden.
                    String imageUrl = videoInfos.get(changePosition(position, videoInfos.size())).getPosterUrl();
                    Drawable imageCache = CommonUtil.getDrawableByFilePath(VIDEO_POSTER_PATH,
                            CommonUtil.encodeByMD5(imageUrl));

                    // A cached file serves as the loading placeholder while the loader fetches the
                    // same URL into the view.
                    if (imageCache != null) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(imageCache)
                                .showImageOnFail(null)
                                .cacheInMemory(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();
                        ImageLoader.getInstance().displayImage(
                                imageUrl, finalHolder.imageView, options);
                    } else {
                        // Without a cached file, the loading placeholder is shown and a second
                        // load saves the poster to disk.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.poster_loadding)
                                .showImageOnFail(null)
                                .cacheInMemory(true)
                                .bitmapConfig(Bitmap.Config.RGB_565).build();

                        ImageLoader.getInstance().displayImage(imageUrl, finalHolder.imageView, options);

                        ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The bitmap and its URL go to the worker thread, where
                                // saveImageCache writes and purges the files.
                                Message msg = Message.obtain();

                                msg.obj = loadedImage;
                                msg.what = MSG_SAVE_VIDEO_POSTER;

                                Bundle bundle = new Bundle();
                                bundle.putString("imageUrl", imageUri);
                                msg.setData(bundle);

                                mThreaHandler.sendMessage(msg);
                            }
                        });
                    }
                }
            } else {
                // position % images.length is 0 while the array holds one image, so every row
                // shows the default poster.
                finalHolder.imageView.setImageResource(images[position
                        % images.length]);
            }

            return convertView;
        }

        /**
         * Holds the three child views of item_gallery for reuse.
         */
        private class ViewHolder {
            public ImageView imageView;
            public RelativeLayout qrLayout;
            public ImageView qrImage;
        }
    }

    @Override
    public void refreshMarquees(MarqueesInfo0.MarqueeListBean marquee, MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean fontBean) {
        // A null marquee stops scrolling and hides the view.
        if (marquee == null) {
            marqueeView.stopScroll();
            marqueeView.setVisibility(View.GONE);
        } else {
            // The step distance comes from the marquee and the text from fontBean.
            marqueeView.setVisibility(View.VISIBLE);
            marqueeView.setStepDistance(marquee.getStepDistance());
            marqueeView.setText(fontBean.getText());
        }

    }
}
