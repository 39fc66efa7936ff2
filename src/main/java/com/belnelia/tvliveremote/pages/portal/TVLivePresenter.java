/*
 * Presents the portal screen: each public fetch method runs one use case through the shared
 * UseCaseHandler and hands a successful result to the view. Two loops run on their own after
 * start. The link code is fetched again after a server-given delay posted on mHandler. A marquee
 * check runs on the background portal-thread looper, picks the current text marquee from the
 * cached marquee list and posts view updates back through mHandler. stop cancels both loops,
 * getMarquees refreshes the cache that the marquee check reads, and isBackDoorKey keeps a position
 * in a fixed key sequence across calls.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.DateUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.nms.request.MarqueesInfo;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetBindedDeviceList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.portal.usecase.UnBindDevice;

import java.util.List;

public class TVLivePresenter implements TVLiveContract.Presenter {
    private final UseCaseHandler mUseCaseHandler;

    private final TVLiveContract.View mView;

    private final GetQrcode mGetQrcode;

    private final GetLinkcode mGetLinkcode;

    private final GetDeviceInfo mGetDeviceInfo;

    private final GetBindedDeviceList mGetBindedDeviceList;

    private final GetVideoList mGetVideoList;

    private final GetAssetInfo mGetAssetInfo;

    private final GetAssetSrcInfo mGetAssetSrcInfo;

    private final UnBindDevice mUnBindDevice;

    private final GetMarquees mGetMarquees;

    /**
     * Position in backDoorKey matched by the keys seen so far; it stays between 0 and
     * backDoorKey.length - 1 between calls.
     */
    private int keyIndex = 0;
    /**
     * Nine key codes: LEFT, UP, RIGHT repeated three times.
     */
    private int[] backDoorKey = new int[]{
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_RIGHT,
    };


    /**
     * Stores the collaborators and registers itself with the view, so the view can call back even
     * though the creator keeps no reference to this presenter.
     */
    public TVLivePresenter(@NonNull UseCaseHandler useCaseHandler,
                           @NonNull TVLiveContract.View statisticsView,
                           @NonNull GetQrcode getQrcode,
                           @NonNull GetLinkcode getLinkcode,
                           @NonNull GetDeviceInfo getDeviceInfo,
                           @NonNull GetBindedDeviceList getBindedDeviceList,
                           @NonNull GetVideoList getVideoList,
                           @NonNull GetAssetInfo getAssetInfo,
                           @NonNull GetAssetSrcInfo getAssetSrcInfo,
                           @NonNull UnBindDevice unBindDevice,
                           @NonNull GetMarquees getMarquees
    ) {
        mUseCaseHandler = useCaseHandler;
        mView = statisticsView;
        mGetQrcode = getQrcode;
        mGetLinkcode = getLinkcode;
        mGetDeviceInfo = getDeviceInfo;
        mGetBindedDeviceList = getBindedDeviceList;
        mGetVideoList = getVideoList;
        mGetAssetInfo = getAssetInfo;
        mGetAssetSrcInfo = getAssetSrcInfo;
        mUnBindDevice = unBindDevice;
        mGetMarquees = getMarquees;
        mView.setPresenter(this);
    }

    /**
     * The first link-code request starts its own refresh cycle through refreshLinkcode; removing
     * marqueeRunnable before posting keeps only one pending copy on sHandler when start is called
     * again.
     */
    @Override
    public void start() {
        getDeviceInfo();
        getLinkcode();
        sHandler.removeCallbacks(marqueeRunnable);
        sHandler.post(marqueeRunnable);
    }

    @Override
    public void getDeviceInfo() {
        // Only a success reaches the view; the empty onError drops failures, as the other fetch
        // methods below also do.
        mUseCaseHandler.execute(mGetDeviceInfo, new GetDeviceInfo.RequestValues(), new UseCaseDefaultCallback<GetDeviceInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetDeviceInfo.ResponseValue response) {
                mView.refreshDeviceInfo(response.getDeviceInfo());
            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    @Override
    public void getMarquees() {
        MarqueesInfo info = new MarqueesInfo();
        info.setVersion(PackageUtil.getVersionName());
        info.setType("0");
        // Sends the marqueeVersion of the cached set as a string, or "0" when nothing is cached; a
        // cached version of 5 is sent as "5".
        info.setMarqueeVersion((marqueesInfo0 == null ? 0 : marqueesInfo0.getMarqueeVersion()) + "");
        mUseCaseHandler.execute(mGetMarquees, new GetMarquees.RequestValues(info), new UseCaseDefaultCallback<GetMarquees.ResponseValue>() {
            @Override
            public void onSuccess(GetMarquees.ResponseValue response) {
                handleMarquees(response.getInfo());
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
            }

        });

    }

    private MarqueesInfo0 marqueesInfo0;

    /**
     * Replaces the cache only when the response holds a non-empty marquee list, so a null or empty
     * answer keeps the previous marquees; either way the check reruns at once on sHandler.
     */
    private void handleMarquees(MarqueesInfo0 info) {
        if (info != null && info.getMarqueeList() != null && !info.getMarqueeList().isEmpty()){
            marqueesInfo0 = info;
        }
        sHandler.removeCallbacks(marqueeRunnable);
        sHandler.post(marqueeRunnable);
    }

    /**
     * Static handler bound to the looper of whichever thread first initialises this class; the
     * marquee view updates and the link-code timer both run on it.
     */
    private static Handler mHandler = new Handler();
    private static HandlerThread sHandlerThread = new HandlerThread("portal-thread");
    private static Handler sHandler;
    /**
     * Runs on sHandler. It takes the first marquee of type 0 whose date range covers today, that
     * has a time window covering now and a "font" item. It shows that marquee through mHandler and
     * runs again after the delay getDuration gives for the window's end. With no match it clears
     * the view and checks again in 60000 ms (1000 * 60).
     */
    private Runnable marqueeRunnable = new Runnable() {
        private static final String TATE_FORMAT = "yyyy-MM-dd";
        private static final String TIME_FORMAT = "HH:mm:ss";
        private static final long INTERVAL_CHECK = 1000 * 60;
        private long interval = INTERVAL_CHECK;

        @Override
        public void run() {
            try {
                // With nothing cached it returns without posting itself again; the check resumes
                // only when start or handleMarquees posts it.
                if (marqueesInfo0 == null) return;
                List<MarqueesInfo0.MarqueeListBean> marqueeList = marqueesInfo0.getMarqueeList();
                for (MarqueesInfo0.MarqueeListBean marquee : marqueeList) {
                    if (marquee.getType() != 0) continue;
                    String startDate = marquee.getStartDate();
                    String endDate = marquee.getEndDate();
                    if (!DateUtil.isBelong(TATE_FORMAT, startDate, endDate)) continue;
                    List<MarqueesInfo0.MarqueeListBean.ValidTimeBean> validTime = marquee.getValidTime();
                    for (MarqueesInfo0.MarqueeListBean.ValidTimeBean validTimeBean : validTime) {
                        String start = validTimeBean.getStart();
                        String end = validTimeBean.getEnd();
                        if (!DateUtil.isBelong(TIME_FORMAT, start, end)) continue;
                        // interval lives in the runnable between runs and is replaced only here,
                        // with the value computed for the matching window.
                        interval = DateUtil.getDuration(TIME_FORMAT, end);
                        List<MarqueesInfo0.MarqueeListBean.InfoListBean> infoList = marquee.getInfoList();
                        for (final MarqueesInfo0.MarqueeListBean.InfoListBean infoListBean : infoList) {
                            if ("font".equals(infoListBean.getType())) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mView.refreshMarquees(marquee, infoListBean.getFont());
                                    }
                                });
                                sHandler.removeCallbacks(marqueeRunnable);
                                sHandler.postDelayed(marqueeRunnable, interval);
                                // Returns after the first matching font item, so later items,
                                // windows and marquees are not looked at in this run.
                                return;
                            }
                        }
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.refreshMarquees(null, null);
                    }
                });
                sHandler.removeCallbacks(marqueeRunnable);
                sHandler.postDelayed(marqueeRunnable, INTERVAL_CHECK);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    };

    static {
        // Static initialisers run in text order, so sHandler stays null until this block starts
        // portal-thread and binds a handler to its looper; that happens before any instance can
        // post to it.
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Posted on mHandler by refreshLinkcode to fetch the next link code.
     */
    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };
    private static final int LINKCODEEXPTIME = 60;//LINKCODEEXPTIME为延迟更新验证码的时间，单位秒

    /**
     * Each completed fetch schedules the next one, so after start the link code keeps refreshing
     * until stop removes the pending runnable.
     */
    private void getLinkcode() {
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(), new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
            @Override
            public void onSuccess(GetLinkcode.ResponseValue response) {
                LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();

                mView.refreshLinkcode(linkCodeInfo);
                // The verify code is written to shared preferences under "mes_linkcode" only when
                // it differs from the stored value.
                String oldCode = SPUtil.getString("mes_linkcode", "");
                if (!oldCode.equals(linkCodeInfo.getVerifyCode()))
                    SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                //延后更新时间，这个服务器返回
                int delayed = linkCodeInfo.getExptime();

                // The server expiry is raised to at least 60 seconds: an exptime of 30 waits 60 s
                // and one of 300 waits 300 s; a failed fetch also retries after 60 s.
                if (delayed < LINKCODEEXPTIME) delayed = LINKCODEEXPTIME;
                refreshLinkcode(delayed);
            }

            @Override
            public void onError(Exception e) {
                refreshLinkcode(LINKCODEEXPTIME);
            }
        });
    }

    @Override
    public void getBindedDeviceList() {
        mUseCaseHandler.execute(mGetBindedDeviceList, new GetBindedDeviceList.RequestValues(), new UseCaseDefaultCallback<GetBindedDeviceList.ResponseValue>() {
            @Override
            public void onSuccess(GetBindedDeviceList.ResponseValue response) {
                mView.refreshBindedDeviceInfo(response.getDeviceListInfo().getDevices());
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    @Override
    public void getVideoList() {
        mUseCaseHandler.execute(mGetVideoList, new GetVideoList.RequestValues(501), new UseCaseDefaultCallback<GetVideoList.ResponseValue>() {
            @Override
            public void onSuccess(GetVideoList.ResponseValue response) {
                mView.refreshVideoInfo(response.getVideoListInfo().getResultObject());
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    @Override
    public void getAssetInfo(String assetID) {
        mUseCaseHandler.execute(mGetAssetInfo, new GetAssetInfo.RequestValues(assetID), new UseCaseDefaultCallback<GetAssetInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetAssetInfo.ResponseValue response) {
                mView.refreshAssetInfo(response.getAssetInfoJson().getAssetInfo());
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    @Override
    public void getVideoQrCode(final String url, final int size) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String tmpUrl = url;
                if (TextUtils.isEmpty(tmpUrl)) {
                    tmpUrl = SPUtil.getString("qrcode_request_url", "");
                    while (TextUtils.isEmpty(tmpUrl)) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        tmpUrl = SPUtil.getString("qrcode_request_url", "");
                    }
                }

                mUseCaseHandler.execute(mGetQrcode, new GetQrcode.RequestValues(tmpUrl, size), new UseCaseDefaultCallback<GetQrcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetQrcode.ResponseValue response) {
                        mView.refreshVideoQrcode(response.getQrCode());
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });
            }
        }.start();


    }

    @Override
    public void getAssetSrcInfo(int resourceCode) {
        mUseCaseHandler.execute(mGetAssetSrcInfo, new GetAssetSrcInfo.RequestValues(resourceCode), new UseCaseDefaultCallback<GetAssetSrcInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetAssetSrcInfo.ResponseValue response) {
                mView.refreshAssetSrcInfo(response.getAssetSrcInfoJson().getSources());
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    @Override
    public void unBindDevice(String userId, String deviceId) {
        mUseCaseHandler.execute(mUnBindDevice, new UnBindDevice.RequestValues(userId, deviceId), new UseCaseDefaultCallback<UnBindDevice.ResponseValue>() {
            @Override
            public void onSuccess(UnBindDevice.ResponseValue response) {
                mView.notifyUnbindSuccess();
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }

    @Override
    public boolean isBackDoorKey(int keyCode) {
        // A key matching the next expected code advances the index and any other key starts over
        // at 0. The mismatching key is not counted as a first key, so LEFT, UP, LEFT leaves
        // keyIndex at 0.
        if (keyCode == backDoorKey[keyIndex]) {
            keyIndex++;
        } else {
            keyIndex = 0;
        }

        // Reached only by the ninth matching key in a row; the index resets so the next sequence
        // starts fresh.
        if (keyIndex == backDoorKey.length) {
            keyIndex = 0;
            return true;
        }

        return false;
    }

    @Override
    public void xmppLogin() {
        // Sends the "com.belnelia.login" broadcast only to receivers within this app's package;
        // nothing is returned or awaited.
        Intent intent = new Intent();
        intent.setAction("com.belnelia.login");
        intent.setPackage(BaseApplication.getContext().getPackageName());
        BaseApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void stop() {
        // Cancels the link-code refresh and the marquee runnable on sHandler; start() resumes both.
        mHandler.removeCallbacks(linkCode);
        sHandler.removeCallbacks(marqueeRunnable);
    }

    private void refreshLinkcode(int delayed) {
        // Clears any pending linkCode before posting so only one fetch is scheduled; delayed is in
        // seconds and becomes milliseconds, so 60 turns into 60000.
        mHandler.removeCallbacks(linkCode);
        mHandler.postDelayed(linkCode, delayed * 1000);
    }


}
