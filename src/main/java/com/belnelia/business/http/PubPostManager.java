/*
 * Runs HTTP requests on one shared OkHttp client and reports each outcome to an ICallback on the
 * main thread. The request builders turn parameter maps into a query string, form, JSON or
 * multipart body and hand them to enqueue, whose network callback reads the body and calls success
 * or error. simpleDownload has its own callback, which streams the body into a temporary file and
 * reports progress. Every report goes through one main-thread Handler, so reports arrive in the
 * order posted, and a null callback is skipped.
 */
package com.belnelia.business.http;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.ICallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP calls of UtilService: GET, form POST, JSON POST, file upload and download. The
 * callbacks come on the main thread: the result text (or the downloaded file's path), or the
 * error message with the exception's class name.
 */
public class PubPostManager {

    private static final String TAG = "PubPostManager";

    /**
     * The charset makes OkHttp encode simpleStringPost content as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every request shares this client, so connections are reused. A connect over 15 seconds or a
     * silent read over 30 seconds ends the call in onError.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Every report is posted here, so ICallback methods never run on OkHttp's network threads.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * The area of this box as the UMS server sees it: {data:{area_id, city_id, county_id, region_id}}.
     */
    public static void getAreaInfo(ICallback callback) {
        // The base address is read from settings on each call. When "ums_url" is unset,
        // HttpUrl.parse rejects "/areaInfo" for lacking a scheme, and the caller gets onError with
        // "bad url /areaInfo".
        simpleGet(SPUtil.getString("ums_url", "") + "/areaInfo", null, callback);
    }

    public static void simpleGet(String url, Map<String, String> params, ICallback callback) {
        // HttpUrl.parse returns null, rather than throwing, for text that is not an http or https
        // URL; that case is reported without sending any request.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            error(callback, new IOException("bad url " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()), callback);
    }

    public static void simplePost(String url, Map<String, String> params, ICallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // request returns null after reporting a malformed URL, and enqueue then sends nothing.
        enqueue(request(url, callback), body.build(), callback);
    }

    /** POSTs the content as a JSON body. */
    public static void simpleStringPost(String url, String content, ICallback callback) {
        enqueue(request(url, callback), RequestBody.create(JSON, content == null ? "" : content), callback);
    }

    /** POSTs the parameters and the file (part "file") as multipart form data. */
    public static void simpleFilePost(String url, Map<String, String> params, File file, ICallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // A null, missing or directory file is left out without notice, and the other parts are
        // still sent.
        if (file != null && file.isFile()) {
            body.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        enqueue(request(url, callback), body.build(), callback);
    }

    /**
     * Downloads the URL into dir/name (written as name.tmp until complete), reporting the start and
     * the progress; onSuccess gets the file's path.
     */
    public static void simpleDownload(String url, Map<String, String> params, final String dir, final String name,
                                      final ICallback callback) {
        // String.valueOf turns a null url into "null", which fails parsing and ends in onError.
        HttpUrl httpUrl = HttpUrl.parse(String.valueOf(url));
        if (httpUrl == null) {
            error(callback, new IOException("bad url " + url));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // onBefore is posted before the call is enqueued, so it reaches the caller ahead of this
        // download's progress, success or error.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onBefore();
                    }
                } catch (RemoteException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
        LogUtil.d(TAG, "download " + url + " -> " + dir + name);
        sClient.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Bytes go into name.tmp beside the target, so a partial download never sits under
                // the final name.
                File tmp = new File(dir, name + ".tmp");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                    File folder = new File(dir);
                    // mkdirs returns false when the folder already exists, so it counts as a
                    // failure only when no directory is there.
                    if (!folder.mkdirs() && !folder.isDirectory()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // contentLength is -1 when the server sends no length; the total > 0 test then
                    // suppresses every progress report, though the download still completes.
                    final long total = body.contentLength();
                    long done = 0;
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            final float progress = done * 1.0f / total;
                            // percent starts at -1, so the first chunk always reports, and later
                            // reports come only when the whole percent changes. With total
                            // 1,000,000 and full 8192-byte reads, the first chunk gives 0.008
                            // (percent 0) and the second 0.016 (percent 1), and both are sent.
                            if (total > 0 && (int) (progress * 100) != percent) {
                                percent = (int) (progress * 100);
                                progress(callback, progress, total);
                            }
                        }
                    }
                    final File file = new File(dir, name);
                    // The old file is removed first because File.renameTo may fail when the target
                    // exists.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("cannot rename " + tmp);
                    }
                    success(callback, file.getAbsolutePath());
                } catch (Exception e) {
                    tmp.delete();
                    error(callback, e);
                }
            }
        });
    }

    /**
     * Request.Builder.url throws IllegalArgumentException for a malformed URL. That becomes
     * onError and a null builder, which callers must check.
     */
    private static Request.Builder request(String url, ICallback callback) {
        try {
            return new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            error(callback, e);
            return null;
        }
    }

    private static void enqueue(Request.Builder request, RequestBody body, ICallback callback) {
        if (request != null) {
            enqueue(request.post(body), callback);
        }
    }

    /**
     * The response and failure handlers run on OkHttp's threads and leave all reporting to success
     * and error.
     */
    private static void enqueue(Request.Builder request, final ICallback callback) {
        final Request built = request.build();
        LogUtil.d(TAG, built.method() + " " + built.url());
        sClient.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // string() reads the whole body into memory. A 404 reaches onError as "HTTP 404
                // <url>" with the name "IOException".
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + built.url());
                    }
                    success(callback, body.string());
                } catch (IOException e) {
                    error(callback, e);
                }
            }
        });
    }

    /**
     * A RemoteException, as when the calling process has died, is only logged.
     */
    private static void success(final ICallback callback, final String result) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } catch (RemoteException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    private static void progress(final ICallback callback, final float progress, final long total) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        // This class always reports the id as 0.
                        callback.onProgress(progress, total, 0);
                    }
                } catch (RemoteException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    private static void error(final ICallback callback, final Exception e) {
        // The error is logged at once on the calling thread. A null message is passed as "null",
        // and the name is the simple class name, such as "SocketTimeoutException".
        LogUtil.e(TAG, String.valueOf(e));
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onError(String.valueOf(e.getMessage()), e.getClass().getSimpleName());
                    }
                } catch (RemoteException re) {
                    LogUtil.e(TAG, re.getMessage());
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
