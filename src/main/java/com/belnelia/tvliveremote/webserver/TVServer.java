/*
 * Serves one HTTP request per connection. run binds and accepts in a loop and hands each socket to
 * its own thread. handle reads the request line, skips the headers, records the caller's address
 * with ControlManager and chooses a reply by path, and reply writes a minimal HTTP/1.1 response
 * before the socket closes. stopServer clears the flag and closes the listening socket, so the
 * blocked accept fails and the loop ends without logging.
 */
package com.belnelia.tvliveremote.webserver;

import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.TVLiveService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TV's web server for the phones and the player (the "sdk port" of the presence broadcast):
 * GET /playUrl/1.m3u8 gives the m3u8 that TVLiveService fetched for the phone, /appList the
 * installed apps. Every caller's address is kept as a client. It listens on the address of the
 * setting "tv_server_address" (all interfaces by default).
 */
public class TVServer extends Thread {

    private static final String TAG = "TVServer";

    /**
     * Static copy of the port, set in the constructor so it can be read without the instance; if
     * several servers are built, the last one's port is kept.
     */
    public static int httpPort;

    private final int mPort;

    private volatile boolean mRunning = true;

    private ServerSocket mServerSocket;

    public TVServer(int port) {
        super("TVServer");
        mPort = port;
        httpPort = port;
    }

    @Override
    public void run() {
        try {
            mServerSocket = new ServerSocket();
            // Must be set before bind so that a restarted server can bind a port that still has a
            // closed socket lingering on it.
            mServerSocket.setReuseAddress(true);
            mServerSocket.bind(new InetSocketAddress(
                    InetAddress.getByName(SPUtil.getString("tv_server_address", "0.0.0.0")), mPort));
            LogUtil.d(TAG, "listening on " + mServerSocket.getLocalSocketAddress());
            while (mRunning) {
                // Each connection is handled on its own thread, so one slow client does not hold
                // up accept for the others.
                final Socket socket = mServerSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                }, "TVServer-client").start();
            }
        } catch (IOException e) {
            if (mRunning) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    public void stopServer() {
        mRunning = false;
        try {
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            // A client that closes before sending a line gets no reply and is not recorded as a
            // client.
            String line = in.readLine();
            if (line == null) {
                return;
            }
            String header;
            // Reads up to the blank line that ends the headers; any request body is never read.
            while ((header = in.readLine()) != null && !header.isEmpty()) {
                // headers are not used
            }
            // Recorded for every request that sends a request line, including those that end in
            // 404.
            ControlManager.getInstance().addClientAddr(s.getInetAddress().getHostAddress());
            String[] parts = line.split(" ");
            // "GET /appList?x=1 HTTP/1.1" splits into three parts, giving the path "/appList?x=1",
            // which then loses its query. A line with no space gives an empty path and a 404.
            String path = parts.length > 1 ? parts[1] : "";
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            // Read once into a local so the null check and the reply use the same value. Until a
            // playlist is set, /playUrl/1.m3u8 falls through to the 404.
            String m3u8 = TVLiveService.m3u8;
            if ("/playUrl/1.m3u8".equals(path) && m3u8 != null) {
                reply(s.getOutputStream(), "200 OK", "application/vnd.apple.mpegurl", m3u8);
            } else if ("/appList".equals(path)) {
                reply(s.getOutputStream(), "200 OK", "application/json; charset=utf-8",
                        JsonUtil.getInstance().toJson(ControlManager.getInstance().getAppList()));
            } else {
                reply(s.getOutputStream(), "404 Not Found", "text/plain", "not found: " + path);
            }
        } catch (IOException e) {
            LogUtil.d(TAG, e.getMessage());
        }
    }

    private static void reply(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Content-Length counts the UTF-8 bytes, not the characters, so non-ASCII bodies are
        // framed correctly. "Connection: close" tells the client that the body ends when the
        // socket closes.
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }
}
