/*
 * Runs an accept loop on its own thread. run binds to the address in the "tv_server_address"
 * setting (all interfaces by default) and the given port, then records each connecting peer's
 * address with ControlManager. stopServer clears the running flag and closes the socket, which
 * makes the blocked accept throw and ends the loop; the cleared flag keeps that expected exception
 * from being logged.
 */
package com.belnelia.tvliveremote.webserver;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Takes the phones' heartbeat connections on its port and keeps their addresses as clients.
 * TVLiveService holds one but does not start it.
 */
public class HeartbeatServer extends Thread {

    private static final String TAG = "HeartbeatServer";

    private final int mPort;

    private volatile boolean mRunning = true;

    private ServerSocket mServerSocket;

    public HeartbeatServer(int port) {
        super("HeartbeatServer");
        mPort = port;
    }

    @Override
    public void run() {
        try {
            mServerSocket = new ServerSocket();
            mServerSocket.bind(new InetSocketAddress(
                    InetAddress.getByName(SPUtil.getString("tv_server_address", "0.0.0.0")), mPort));
            while (mRunning) {
                // try-with-resources closes each connection right after its address is recorded;
                // nothing is read from it or written to it.
                try (Socket socket = mServerSocket.accept()) {
                    ControlManager.getInstance().addClientAddr(socket.getInetAddress().getHostAddress());
                }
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
}
