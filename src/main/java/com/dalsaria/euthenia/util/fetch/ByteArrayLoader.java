/*
 * Loads the full bytes behind a location string, choosing a source by prefix: an "http" prefix
 * means a network download, "file:" means a URI-based file, and anything else is treated as a
 * plain path. Every failure returns null instead of throwing. An optional SlowListener switches on
 * short timeouts and DownloadMonitor events, and it is told when a download runs slow or fails.
 */
package com.dalsaria.euthenia.util.fetch;

import android.support.annotation.Nullable;
import android.util.Log;

import com.dalsaria.euthenia.stat.monitor.download.DownloadMonitor;
import com.dalsaria.euthenia.util.image.core.LoadRequest;
import com.dalsaria.euthenia.util.image.core.ReadStream;
import com.dalsaria.euthenia.util.IoUtil;
import com.dalsaria.euthenia.util.log.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

/**
 * Loads raw bytes from an http URL, a file: URI or a plain file path.
 */
public class ByteArrayLoader implements ByteFetcher {

    private static final String TAG = ByteArrayLoader.class.getSimpleName();
    /**
     * Measured from the moment the input stream is open, so connection time does not count toward
     * it.
     */
    private static final int SLOW_THRESHOLD_MS = 600;
    private static final int BUFFER_SIZE = 8 * 1024;

    public ByteArrayLoader() {
    }

    @Override
    @Nullable
    public byte[] loadBytes(String url, LoadRequest.SlowListener listener) {
        byte[] bytes = null;
        if (url != null) {
            // The check is case-insensitive on the trimmed string, so "https" and "HTTP" URLs also
            // take the download path.
            if (url.trim().toLowerCase(Locale.ENGLISH).startsWith("http")) {
                bytes = downloadBytes(url, listener);
            } else {
                if (url.trim().toLowerCase(Locale.ENGLISH).startsWith("file:")) {
                    try {
                        // A malformed URI is printed and leaves bytes null.
                        File file = new File(new URI(url));
                        if (file.exists() && file.canRead()) {
                            bytes = readFile(file);
                        } else {
                            Log.e(TAG, "Error in read from file - " + url);
                        }
                    } catch (URISyntaxException ignored) {
                        ignored.printStackTrace();
                    }
                } else {
                    // Unlike the file: branch, a missing or unreadable plain path returns null
                    // without logging.
                    File file = new File(url);
                    if (file.exists() && file.canRead()) {
                        bytes = readFile(file);
                    }
                }
            }
        }
        return bytes;
    }

    @Nullable
    private byte[] readFile(File file) {
        byte[] bytes = null;
        if (file != null) {
            FileInputStream promptFile = null;
            try {
                promptFile = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = promptFile.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                bytes = bos.toByteArray();
            } catch (IOException ignored) {
                Log.e(TAG, "Error in read from file - " + file);
            } finally {
                IoUtil.closeSilently(promptFile);
            }
        }
        return bytes;
    }

    @Nullable
    private byte[] downloadBytes(String url, LoadRequest.SlowListener listener) {
        byte[] bytes = null;

        HttpURLConnection conn = null;
        ReadStream in = null;
        ByteArrayOutputStream stream = null;

        // Monitoring and debug logging happen only when a listener is given.
        if (listener != null) {
            DebugLog.log(TAG, url + "\r\ndownload img start = " + System.currentTimeMillis());
            DownloadMonitor.getInstance().onStart();
        }

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // With a listener the download is time-critical: use short timeouts
            if (listener != null) {
                // Both the connect and each read are limited to 500 ms, so a stalled server raises
                // an IOException instead of blocking.
                conn.setConnectTimeout(500);
                conn.setReadTimeout(500);
            }
            in = new ReadStream(new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE));
            stream = new ByteArrayOutputStream();

            // Taken after getInputStream returns, so the slow check covers only reading the body.
            Long time = System.currentTimeMillis();

            if (listener != null) {
                DebugLog.log(TAG, url + "\r\ndownload img openConnection over = " + System.currentTimeMillis());
                DownloadMonitor.getInstance().onConnected();
            }

            byte[] b = new byte[256];
            int r = -1;
            boolean slowReported = false;
            while ((r = in.read(b)) != -1) {
                if (listener != null) {
                    // slowReported limits the in-loop report to one per download. The check only
                    // runs after a read returns, so a single blocking read is noticed only once it
                    // completes.
                    if (!slowReported && (System.currentTimeMillis() - time) > SLOW_THRESHOLD_MS) {
                        slowReported = true;
                        DebugLog.log(TAG, url + "\r\ndownload img over time = " + System.currentTimeMillis());
                        DownloadMonitor.getInstance().onTimeout();
                        listener.onSlow();
                    }
                }
                stream.write(b, 0, r);
            }
            if (listener != null) {
                DebugLog.log(TAG, url + "\r\ndownload img succeed = " + System.currentTimeMillis());
                DownloadMonitor.getInstance().onSuccess();
            }
            bytes = stream.toByteArray();
        } catch (IOException e) {
            // A failure also calls onSlow, so a download that was already reported slow and then
            // fails notifies the listener twice.
            if (listener != null) {
                listener.onSlow();
                DownloadMonitor.getInstance().onError();
            }
            Log.e(TAG, "Error in downloadBitmap - " + url + " : " + e);

        } finally {
            // Runs on success and on failure, closing the streams and releasing the connection.
            IoUtil.closeSilently(in, stream);
            if (conn != null) conn.disconnect();
        }

        return bytes;
    }
}
