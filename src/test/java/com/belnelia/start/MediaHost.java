package com.belnelia.start;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.dlna.DlnaManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays the host's part for media. Robolectric's MediaPlayer is the host's: it is given here the
 * media info of the streams it is asked to play, read from the URL itself (an HLS playlist gives
 * the length; one without an end is live; a URL that does not answer never gets prepared), and
 * buffers again after each seek. The
 * host's surfaces: a SurfaceView's surface is created when it is shown at a traversal, and
 * destroyed when it is hidden there or its activity stops. The short-link service of pushed
 * URLs: {base}/short/{id}?tinyurl=true answers {ret, result} from the data's player/short-links.json.
 * And the phone's part for DLNA: control actions to the renderer.
 */
public final class MediaHost {

    /** How long the host takes to prepare a stream, and to fill its buffer again after a seek. */
    private static final int PREPARE_MILLIS = 300;
    private static final int REBUFFER_MILLIS = 200;
    private static final int READ_LIMIT = 1 << 20;

    /** The applications whose surfaces are hosted already. */
    private static final Map<Application, Surfaces> HOSTED = new WeakHashMap<>();

    private MediaHost() {
    }

    public static void install(StubServer server) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(url(source)));
        ShadowMediaPlayer.setCreateListener(MediaHost::rebufferAfterSeeks);
        server.route("/short/", MediaHost::shortLink);
        Application app = RuntimeEnvironment.getApplication();
        if (!HOSTED.containsKey(app)) {
            Surfaces surfaces = new Surfaces();
            HOSTED.put(app, surfaces);
            app.registerActivityLifecycleCallbacks(surfaces);
        }
    }

    /**
     * A phone's control action to the box's DLNA renderer: the data's player/dlna/{name}.xml holds
     * the SOAPACTION on its first line and the action's arguments after it ({base} is the
     * stand-in's address). Answers the renderer's status and answer.
     */
    public static String dlna(StubServer server, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(server.dataDir(), "player/dlna/" + name + ".xml")
                .toPath()), StandardCharsets.UTF_8).replace("{base}", server.baseUrl());
        int newline = text.indexOf('\n');
        return control(DlnaManager.getInstance().getDlnaPort(), text.substring(0, newline).trim(),
                text.substring(newline + 1).trim());
    }

    /** A control point's SOAP action ("serviceType#Action") to a renderer on 127.0.0.1. */
    public static String control(int port, String soapAction, String arguments) throws IOException {
        String action = soapAction.substring(soapAction.indexOf('#') + 1);
        String service = soapAction.substring(0, soapAction.indexOf('#'));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/control")
                .openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        connection.setRequestProperty("SOAPACTION", "\"" + soapAction + "\"");
        String body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:" + action + " xmlns:u=\"" + service + "\">" + arguments + "</u:" + action
                + "></s:Body></s:Envelope>";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            return status + " " + new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private static StubServer.Reply shortLink(StubServer server, StubServer.Request request) throws IOException {
        String id = request.path.substring("/short/".length());
        JsonElement links = server.readJson("player/short-links.json");
        JsonObject answer = new JsonObject();
        if (links != null && links.getAsJsonObject().has(id)) {
            answer.addProperty("ret", "0");
            answer.addProperty("result", links.getAsJsonObject().get(id).getAsString());
        } else {
            answer.addProperty("ret", "1");
            answer.addProperty("result", "");
        }
        return StubServer.Reply.json(answer);
    }

    /** A network stream buffers again after a seek: buffering start, then end. */
    private static void rebufferAfterSeeks(MediaPlayer player, final ShadowMediaPlayer shadow) {
        player.setOnSeekCompleteListener(mp -> {
            shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            shadow.postEventDelayed((p, s) -> s.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0),
                    REBUFFER_MILLIS);
        });
    }

    /** The host's media info of a stream, read from its URL. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(String url) {
        long duration;
        try {
            duration = probe(url);
        } catch (IOException e) {
            // No answer: the stream never gets prepared.
            return new ShadowMediaPlayer.MediaInfo(0, -1);
        }
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) Math.max(0, duration), PREPARE_MILLIS);
        if (duration <= 0) {
            // Live: no completion; an event that never comes keeps the playback going.
            info.events.clear();
            info.scheduleInfoAtOffset(Integer.MAX_VALUE, MediaPlayer.MEDIA_INFO_UNKNOWN, 0);
        }
        // The first frame shows once per source. (Robolectric's start() on a playing player
        // restarts from its last offset, which would show it again.)
        final boolean[] rendered = {false};
        info.scheduleEventAtOffset(1, (player, shadow) -> {
            if (!rendered[0]) {
                rendered[0] = true;
                shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
        return info;
    }

    /** The URL (or other source) a MediaPlayer was given. */
    private static String url(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stream's length in ms, 0 when it has no end (live) or is not a playlist. */
    private static long probe(String url) throws IOException {
        String text = new String(read(url), StandardCharsets.UTF_8);
        if (!text.startsWith("#EXTM3U")) {
            return 0;
        }
        double seconds = 0;
        boolean ended = false;
        boolean variantNext = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantNext = true;
            } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                return probe(new URL(new URL(url), line).toString());
            }
        }
        return ended ? Math.round(seconds * 1000) : 0;
    }

    private static byte[] read(String url) throws IOException {
        if (url == null || !url.startsWith("http")) {
            throw new IOException("not a network stream: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (out.size() < READ_LIMIT && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Creates and destroys the surfaces of SurfaceViews as the window system does. */
    private static final class Surfaces implements Application.ActivityLifecycleCallbacks {

        private final Map<Activity, Boolean> hooked = new WeakHashMap<>();
        private final Map<SurfaceView, Boolean> created = new WeakHashMap<>();

        @Override
        public void onActivityResumed(final Activity activity) {
            if (hooked.put(activity, Boolean.TRUE) == null) {
                final View decor = activity.getWindow().getDecorView();
                decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!activity.isFinishing()) {
                            sync(decor, true);
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            sync(activity.getWindow().getDecorView(), false);
        }

        private void sync(View view, boolean windowShown) {
            if (view instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) view;
                boolean shown = windowShown && surfaceView.isShown();
                boolean wasCreated = created.containsKey(surfaceView);
                ShadowSurfaceView.FakeSurfaceHolder holder =
                        ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
                if (shown && !wasCreated) {
                    created.put(surfaceView, Boolean.TRUE);
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surfaceView.getWidth(),
                                surfaceView.getHeight());
                    }
                } else if (!shown && wasCreated) {
                    created.remove(surfaceView);
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                        callback.surfaceDestroyed(holder);
                    }
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    sync(group.getChildAt(i), windowShown);
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
