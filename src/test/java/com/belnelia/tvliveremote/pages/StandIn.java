package com.belnelia.tvliveremote.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;

import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

/**
 * The server stand-in for the screen tests, with the server settings pointing at it as the
 * bootstrap (getPram) would store them.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File("stubs/data")).start();
        String base = server.baseUrl();
        SPUtil.putString("iepg_url", base + "/iepg");
        SPUtil.putString("depg_url", base + "/depg");
        SPUtil.putString("fuc_url", base + "/fuc");
        SPUtil.putString("mes_url", base + "/mes");
        SPUtil.putString("ynm_url", base + "/ynm");
        SPUtil.putString("qrcode_request_url", base + "/qrcode");
        return server;
    }

    /** A copy of the stand-in's data in the folder, for a test to change. */
    public static File copyOfData(File folder) throws IOException {
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = folder.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return folder;
    }

    /** Whether the stand-in served a request whose "path?query" contains all the parts. */
    public static boolean served(StubServer server, String... parts) {
        for (String request : server.requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the screen once it shows its link code, lets the code's lifetime pass (the
     * stand-in's codes last 300 s) and tells whether the closed screen asked for a new code.
     */
    public static boolean asksLinkCodeAfterClose(StubServer server, ActivityController<? extends Activity> screen)
            throws InterruptedException {
        TextView linkCode = screen.get().findViewById(R.id.link_code);
        Loopers.until(() -> linkCode.getText().toString().startsWith("连接码："));
        screen.pause().stop().destroy();
        int asked = server.requests().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        Thread.sleep(1000);
        List<String> requests = server.requests();
        return requests.subList(asked, requests.size()).stream().anyMatch(r -> r.contains("/mes/getLinkCode"));
    }
}
