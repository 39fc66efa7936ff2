/*
 * Connects a ProgramContract view to the program use cases. Each request runs through the shared
 * UseCaseHandler, and its result goes back to the matching refresh method on the view. The
 * constructor calls view.setPresenter, so the view holds its presenter before its first request.
 * The link code is fetched on a repeating timer: each result schedules the next fetch on a
 * Handler, and stop cancels the pending one. A successful library add or delete is announced both
 * by broadcast and by a LibraryEvent on the default EventBus.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.SPUtil;
import com.belnelia.base.util.ToastUtil;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.event.LibraryEvent;
import com.belnelia.tvliveremote.pages.launcher.usecase.DeletePrivateLibrary;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

import org.greenrobot.eventbus.EventBus;

public class ProgramPresenter implements ProgramContract.Presenter {

    private final ProgramContract.View mView;
    private final GetDeviceInfo mGetDeviceInfo;
    private final GetLinkcode mGetLinkcode;
    private final GetProgram mGetProgram;
    private final GetProgramList mGetProgramList;
    private final GetProgramByUrl mGetProgramByUrl;
    private final AddVideo2Library mAddVideo2Library;
    private final UseCaseHandler mUseCaseHandler;
    private final GetQrcode mGetQrcode;
    private DeletePrivateLibrary mDelteLibrary = new DeletePrivateLibrary();
    /**
     * Minimum link-code refresh interval, in seconds.
     */
    private static final int LINKCODEEXPTIME = 60;
    /**
     * Static, so every instance posts to the Handler of the thread on which this class was first
     * initialised.
     */
    private static Handler mHandler = new Handler();

    public ProgramPresenter(@NonNull UseCaseHandler useCaseHandler,
                            @NonNull ProgramContract.View view,
                            @NonNull GetDeviceInfo getDeviceInfo,
                            @NonNull GetLinkcode getLinkcode,
                            @NonNull GetProgram getProgram,
                            @NonNull GetProgramList getProgramList,
                            @NonNull GetProgramByUrl getProgramByUrl,
                            @NonNull AddVideo2Library addVideo2Library,
                            @NonNull GetQrcode getQrcode) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetDeviceInfo = getDeviceInfo;
        mGetLinkcode = getLinkcode;
        mGetProgram = getProgram;
        mGetProgramList = getProgramList;
        mGetProgramByUrl = getProgramByUrl;
        mAddVideo2Library = addVideo2Library;
        mGetQrcode = getQrcode;
        // Registers with the view at once, which is how the view gets its presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void getDeviceInfo() {
        // Errors are ignored, so the view keeps its last device info.
        mUseCaseHandler.execute(mGetDeviceInfo, new GetDeviceInfo.RequestValues(), new UseCaseDefaultCallback<GetDeviceInfo.ResponseValue>() {
            @Override
            public void onSuccess(GetDeviceInfo.ResponseValue response) {
                mView.refreshDeviceInfo(response.getDeviceInfo());
            }

            @Override
            public void onError(Exception ep) {
            }
        });
    }

    /**
     * Posted by refreshLinkcode and removed by stop; running it fetches a new code, and that fetch
     * schedules this runnable again.
     */
    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    @Override
    public void getLinkcode() {
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(), new UseCaseDefaultCallback<GetLinkcode.ResponseValue>() {
            @Override
            public void onSuccess(GetLinkcode.ResponseValue response) {
                LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                mView.refreshLinkcode(linkCodeInfo);
                // The verify code is written to preferences under mes_linkcode only when it
                // differs from the stored value.
                if (!SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode())) {
                    SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                }
                // The next fetch waits for the code's exptime in seconds, but never less than 60:
                // an exptime of 30 gives 60 seconds, and one of 300 gives 300.
                int delayed = linkCodeInfo.getExptime();
                if (delayed < LINKCODEEXPTIME) {
                    delayed = LINKCODEEXPTIME;
                }
                refreshLinkcode(delayed);

            }

            @Override
            public void onError(Exception ep) {
                // A failed fetch is retried after the minimum interval, so the refresh loop keeps
                // running.
                refreshLinkcode(LINKCODEEXPTIME);
            }
        });
    }

    @Override
    public void getProgram(String assetId) {
        mUseCaseHandler.execute(mGetProgram, new GetProgram.RequestValues(assetId),
                new UseCaseDefaultCallback<GetProgram.ResponseValue>() {
                    @Override
                    public void onSuccess(GetProgram.ResponseValue response) {
                        mView.refreshProgram(response.getProgramInfo());
                    }

                    @Override
                    public void onError(Exception ep) {
                        // Sends null so the view can react to the failure, then shows the
                        // exception's message as a toast when there is an exception.
                        mView.refreshProgram(null);
                        if (ep != null)
                            ToastUtil.showToastMsg(ep.getMessage());
                    }
                });
    }

    @Override
    public void stop() {
        // Only the pending link-code fetch is cancelled.
        mHandler.removeCallbacks(linkCode);
    }

    @Override
    public void getProgramList(String id) {
        mUseCaseHandler.execute(mGetProgramList, new GetProgramList.RequestValues(id), new UseCaseDefaultCallback<GetProgramList.ResponseValue>() {
            @Override
            public void onSuccess(GetProgramList.ResponseValue response) {
                mView.reFreshProgramList(response.getProgramList());
            }

            @Override
            public void onError(Exception ep) {

            }
        });
    }

    @Override
    public void getProgramByUrl(String programUrl) {
        mUseCaseHandler.execute(mGetProgramByUrl, new GetProgramByUrl.RequestValues(programUrl), new UseCaseDefaultCallback<GetProgramByUrl.ResponseValue>() {
            @Override
            public void onSuccess(GetProgramByUrl.ResponseValue response) {
                mView.refreshProgramByUrl(response.getLibraryProgramInfo());
            }

            @Override
            public void onError(Exception ep) {

            }
        });
    }

    @Override
    public void addLibrary(String json) {
        mUseCaseHandler.execute(mAddVideo2Library, new AddVideo2Library.RequestValues(json), new UseCaseDefaultCallback<AddVideo2Library.ResponseValue>() {
            @Override
            public void onSuccess(AddVideo2Library.ResponseValue response) {
                // A ret of 0 counts as success; the broadcast and a LibraryEvent of type 0 tell
                // other screens that the library changed.
                if (response.getResponse() != null && "0".equals(response.getResponse().getRet())) {
                    Intent intent = new Intent();
                    intent.setAction("com.sktv.tvliveremote.refreshLibrary");
                    BaseApplication.getContext().sendBroadcast(intent);
                    LibraryEvent event = new LibraryEvent();
                    event.setType(0);
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(Exception ep) {

            }
        });
    }

    @Override
    public void deleteLibrary(String deviceId, String movieId) {
        final DeletePrivateLibrary.RequestValues requestValues = new DeletePrivateLibrary.RequestValues();
        requestValues.setDeviceId(deviceId);
        requestValues.setMovieId(movieId);
        mUseCaseHandler.execute(mDelteLibrary, requestValues, new UseCaseDefaultCallback<DeletePrivateLibrary.ResponseValue>() {
            @Override
            public void onSuccess(DeletePrivateLibrary.ResponseValue response) {
                super.onSuccess(response);
                if (response.getResponse() != null && "0".equals(response.getResponse().getRet())) {
                    Intent intent = new Intent();
                    intent.setAction("com.sktv.tvliveremote.refreshLibrary");
                    BaseApplication.getContext().sendBroadcast(intent);
                    LibraryEvent event = new LibraryEvent();
                    // Type 1 marks a deletion, where addLibrary uses type 0 for an addition.
                    event.setType(1);
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    @Override
    public void getQrCode(final String url, final int size) {
        // Runs on its own thread because it may have to wait for the request URL.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String tempUrl = url;
                // An empty url falls back to the qrcode_request_url preference, which is polled
                // once a second until it is non-empty; an interrupt only cuts one wait short.
                if (TextUtils.isEmpty(tempUrl)) {
                    tempUrl = SPUtil.getString("qrcode_request_url", "");
                    while (TextUtils.isEmpty(tempUrl)) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        tempUrl = SPUtil.getString("qrcode_request_url", "");
                    }
                }
                mUseCaseHandler.execute(mGetQrcode, new GetQrcode.RequestValues(tempUrl, size), new UseCaseDefaultCallback<GetQrcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetQrcode.ResponseValue response) {
                        mView.refreshQrCode(response.getQrCode());
                    }

                    @Override
                    public void onError(Exception ep) {

                    }
                });

            }
        }.start();

    }

    private void refreshLinkcode(int delayed) {
        mHandler.removeCallbacks(linkCode);
        // Removing first keeps at most one fetch queued; the delay is converted from seconds to
        // milliseconds, so 60 becomes 60000.
        mHandler.postDelayed(linkCode, delayed * 1000);
    }


}
