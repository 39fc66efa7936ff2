/*
 * Drives the splash. start shows the cached ad image if one exists, otherwise the home page, and
 * then refreshes both the ad image cache and the background image cache from the server. Each
 * image lives in a fixed file under Constants.Ad.AD_FILE_PATH. Downloads go to a "_bak" file that
 * replaces the live file only after the download returns a file. The source link is kept in
 * preferences under "ad_url" or "background_url", so an unchanged link is not fetched again. An
 * empty poster list or a failed request deletes an existing live file and its stored link.
 */
package com.belnelia.tvliveremote.pages.splash;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.model.FileInput;
import com.belnelia.base.net.http.framework.usecase.HttpFileRequest;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.Constants;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.splash.model.Poster;
import com.belnelia.tvliveremote.pages.splash.usecase.GetAd;

import java.io.File;
import java.util.List;

public class SplashPresenter implements SplashContract.Presenter {

    private final UseCaseHandler mUseCaseHandler;
    private final SplashContract.View mView;
    private final GetAd mGetAd;
    private final GetAd mGetBackGround;

    public SplashPresenter(
            @NonNull UseCaseHandler useCaseHandler,
            @NonNull SplashContract.View view,
            @NonNull GetAd GetAd,
            @NonNull GetAd getAppBackground) {
        this.mUseCaseHandler = useCaseHandler;
        this.mView = view;
        this.mGetAd = GetAd;
        this.mGetBackGround = getAppBackground;
        // Registers itself with the view; SplashFragment.onResume relies on this to call start.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // getAd decides what to show from the file already on disk. Both network requests only
        // change files and preferences, so their results affect later launches.
        getAd();
        getAppBackground();
    }

    private void getAd() {

        File file = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");
        if (file.exists()) {
            Drawable drawable = CommonUtil.getDrawableByFilePath(
                    Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");
            mView.showAd(drawable);
        } else {
            mView.showHomePage();
        }

        mUseCaseHandler.execute(
                mGetAd,
                new GetAd.RequestValues(632),
                new UseCaseDefaultCallback<GetAd.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAd.ResponseValue response) {
                        List<Poster> posterList = response.getPosterList();
                        // A non-empty list removes any leftover "_bak" file and then downloads the
                        // first poster's link.
                        if (posterList != null && posterList.size() > 0) {
                            File file = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png_bak");
                            if (file.exists()) {
                                file.delete();
                            }
                            download(posterList, "ad_url");
                        } else {
                            // With no poster, an existing cached image is deleted and its stored
                            // link removed, so the next launch goes straight to the home page.
                            File file2 = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");
                            if (file2.exists()) {
                                file2.delete();
                                SPUtil.remove("ad_url");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed request clears the cached image and its link in the same way as
                        // an empty list.
                        File file2 = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");
                        if (file2.exists()) {
                            file2.delete();
                            SPUtil.remove("ad_url");
                        }
                    }
                }
        );
    }

    private void getAppBackground() {
        // Same refresh flow as getAd, applied to the background image with its own request value,
        // file names and preference key; nothing is displayed here.
        mUseCaseHandler.execute(
                mGetBackGround,
                new GetAd.RequestValues(633),
                new UseCaseDefaultCallback<GetAd.ResponseValue>() {
                    @Override
                    public void onSuccess(GetAd.ResponseValue response) {
                        List<Poster> posterList = response.getPosterList();
                        if (posterList != null && posterList.size() > 0) {
                            File file = new File(
                                    Constants.Ad.AD_FILE_PATH,
                                    "com_belnelia_background.png_bak");
                            if (file.exists()) {
                                file.delete();
                            }
                            download(posterList, "background_url");
                        } else {
                            File file2 = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_background.png");
                            if (file2.exists()) {
                                file2.delete();
                                SPUtil.remove("background_url");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        File file2 = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_background.png");
                        if (file2.exists()) {
                            file2.delete();
                            SPUtil.remove("background_url");
                        }
                    }
                }
        );
    }

    private void download(List<Poster> posterList, final String key) {
        // Only the first poster is used. For example, if "ad_url" already holds this link, the
        // method returns without a request; a new link is downloaded to "com_belnelia_ad.png_bak".
        final String requestUrl = posterList.get(0).getLink();
        String oldAdUrl = SPUtil.getString(key, null);
        if (!TextUtils.isEmpty(oldAdUrl) && oldAdUrl.equals(requestUrl)) {
            LogUtil.d("SplashPresenter", " ad[" + requestUrl + "] is not change, return");
            return;
        }

        FileInput fileInput = null;
        // The key selects which "_bak" file the download writes to.
        if ("ad_url".equals(key)) {
            fileInput = new FileInput(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png_bak");
        } else if ("background_url".equals(key)) {
            fileInput = new FileInput(Constants.Ad.AD_FILE_PATH, "com_belnelia_background.png_bak");
        }

        // Runs on a new handler backed by the background thread-pool scheduler rather than on the
        // shared UseCaseHandler instance.
        new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()).execute(
                new HttpFileRequest(),
                new HttpFileRequest.RequestValues(HttpMethod.GET, requestUrl, null, fileInput),
                new UseCaseDefaultCallback<HttpFileRequest.ResponseValue>() {
                    @Override
                    public void onSuccess(HttpFileRequest.ResponseValue response) {
                        // When a file comes back, the live image is deleted and the "_bak"
                        // download is renamed into its place. The link is saved last, so it is
                        // stored only when a download produced a file.
                        if (response.getFile() != null) {
                            File oldFile = null;
                            if ("ad_url".equals(key)) {
                                oldFile = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");
                            } else if ("background_url".equals(key)) {
                                oldFile = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_background.png");
                            }

                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                            response.getFile().renameTo(oldFile);
                            SPUtil.putString(key, requestUrl);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }
        );
    }
}
