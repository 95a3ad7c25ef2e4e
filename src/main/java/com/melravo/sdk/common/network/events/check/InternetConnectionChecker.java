/*
 * Tests internet reachability by opening a TCP connection to a fixed host and port on a background
 * AsyncTask. The outcome goes out as a broadcast intent whose action and extra
 * WifiConnectivityReceiver reads.
 */
package com.melravo.sdk.common.network.events.check;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class InternetConnectionChecker implements InternetCheckCallback {
    private final Context context;
    private String host;
    private int port;
    private int timeoutMs;

    public InternetConnectionChecker(Context context) {
        this.context = context;
        // Port 80 with a 2000 ms connect timeout. These fields are set only here.
        this.host = "www.google.com";
        this.port = 80;
        this.timeoutMs = 2000;
    }

    @Override
    public void onCheckRequested() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean connected = false;
                // Try-with-resources closes the socket whether or not the connect succeeds.
                try (Socket socket = new Socket()) {
                    SocketAddress socketAddress = new InetSocketAddress(host, port);
                    socket.connect(socketAddress, timeoutMs);
                    connected = socket.isConnected();
                } catch (IOException exception) {
                    // reported as not connected
                } finally {
                    // Broadcasting from finally gives every check exactly one result intent. A
                    // timeout, a refused connection or an unresolvable host gives false.
                    broadcastConnectionState(connected);
                }
                return null;
            }
        }.execute();
    }

    private void broadcastConnectionState(boolean connectedToInternet) {
        // Action and extra names must match the strings compared in
        // WifiConnectivityReceiver.onReceive, or results are never picked up.
        Intent intent = new Intent("networkevents.intent.action.INTERNET_CONNECTION_STATE_CHANGED");
        intent.putExtra("networkevents.intent.extra.CONNECTED_TO_INTERNET", connectedToInternet);
        context.sendBroadcast(intent);
    }
}
