/*
 * Builds an AuctionRequest from the settings, the app package and the bidders, and posts it as
 * JSON on a worker thread. It sorts the returned bids by price and hands them to the
 * AuctionListener on the main thread. A timer of settings.getTimeoutMs() races the request and
 * delivers an empty list if it fires first; a shared AtomicBoolean lets only the first of the two
 * through. notifyAuctionWinner reuses auctionId and the placementId stored by startRemoteAuction,
 * so it belongs after that call.
 */
package com.melravo.sdk.bidding.auction;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.dtos.openrtb.App;
import com.melravo.sdk.bidding.gen.Bid;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ConnectionUtils;
import com.melravo.sdk.common.FileUtils;
import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.mediation.AuctionSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;

/**
 * Runs one remote auction: POSTs an AuctionRequest to settings.getAuctionConfig(), which answers
 * with a JSON array of RemoteBid, and reports the outcome to that URL + "/notify".
 */
public class InHouseBiddingAuction {

    private static final Gson GSON = new Gson();

    private final AuctionSettings settings;
    private final List<AuctionBidder> bidders;
    /**
     * One id per instance: every request and notification sent by this object carries the same id.
     */
    private final String auctionId = AndroidUtils.randomUuid();
    private String placementId;

    private InHouseBiddingAuction(AuctionSettings settings, List<AuctionBidder> bidders) {
        this.settings = settings;
        this.bidders = bidders;
    }

    public void startRemoteAuction(String placementId, final AuctionListener listener) {
        this.placementId = placementId;
        final AtomicBoolean done = new AtomicBoolean();
        // Scheduled before the request starts; if it fires first, the listener gets an empty list
        // and the later answer is dropped.
        AndroidUtils.runOnUiThreadDelayed(settings.getTimeoutMs(),
                () -> deliver(done, listener, new ArrayList<Bid>()));
        String pkg = AndroidUtils.getPackageName(settings.getContext());
        // The package name serves as both the app id and the bundle.
        App app = App.builder().id(pkg).bundle(pkg).ver(String.valueOf(settings.getSdkVersion())).build();
        final AuctionRequest request = new AuctionRequest(auctionId, app, placementId, settings.getCoppa(),
                settings.getGdpr(), settings.getCcpa(), settings.isTestMode(), bidders);
        new Thread(() -> {
            List<Bid> bids = new ArrayList<>();
            try {
                // Any exception here, from the connection, a non-2xx status or the JSON, ends in
                // an empty list.
                bids.addAll(Arrays.asList(GSON.fromJson(post(settings.getAuctionConfig(), request), RemoteBid[].class)));
                // Highest price first: prices 1.5, null and 2.0 come out as 2.0, 1.5, null.
                Collections.sort(bids, (a, b) -> Double.compare(price(b), price(a)));
            } catch (Throwable t) {
                SdkLogger.logError("In-house auction failed", t);
                bids.clear();
            }
            // The failure result also goes through deliver, so the timer and this answer cannot
            // both reach the listener.
            AndroidUtils.runOnUiThread(() -> deliver(done, listener, bids));
        }).start();
    }

    public void notifyAuctionWinner(boolean won, double price) {
        final Outcome outcome = new Outcome(auctionId, placementId, won, price);
        new Thread(() -> {
            try {
                // Fire and forget: the outcome is posted on its own thread, and a failure is only
                // logged.
                post(settings.getAuctionConfig() + "/notify", outcome);
            } catch (Throwable t) {
                SdkLogger.logWarning("In-house auction notify failed", t);
            }
        }).start();
    }

    // Main thread only; whichever of answer and timeout comes first is delivered.
    private static void deliver(AtomicBoolean done, AuctionListener listener, List<Bid> bids) {
        // compareAndSet lets exactly one caller through; the second caller finds true and returns.
        if (done.compareAndSet(false, true)) {
            listener.onAuctionCompleted(bids);
        }
    }

    // A missing price sorts last.
    private static double price(Bid bid) {
        return bid.getPrice() == null ? Double.NEGATIVE_INFINITY : bid.getPrice();
    }

    private String post(String url, Object body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each get the full timeout, cast from long to int.
            conn.setConnectTimeout((int) settings.getTimeoutMs());
            conn.setReadTimeout((int) settings.getTimeoutMs());
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The body is Gson's JSON of the object, sent as UTF-8.
            os.write(GSON.toJson(body).getBytes("UTF-8"));
            os.close();
            int code = conn.getResponseCode();
            // Integer division groups status codes by hundreds: 204 passes, while 304 and 500
            // throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = conn.getInputStream();
            try {
                return FileUtils.readStreamString(is, new byte[512]);
            } finally {
                is.close();
            }
        } finally {
            // The connection is released on every path, including the exceptions above.
            ConnectionUtils.disconnect(conn);
        }
    }

    // {"auctionId","app","placementId","coppa","gdpr","ccpa","testMode","bidders":[AuctionBidder]}
    @AllArgsConstructor
    private static class AuctionRequest {
        String auctionId;
        App app;
        String placementId;
        Boolean coppa;
        Boolean gdpr;
        Boolean ccpa;
        boolean testMode;
        List<AuctionBidder> bidders;
    }

    // {"auctionId","placementId","won","price"}
    @AllArgsConstructor
    private static class Outcome {
        String auctionId;
        String placementId;
        boolean won;
        double price;
    }

    public static class Builder {
        private final AuctionSettings settings;
        /**
         * build passes this same list to the auction, so bidders added after build still enter its
         * requests.
         */
        private final List<AuctionBidder> bidders = new ArrayList<>();

        public Builder(AuctionSettings settings) {
            this.settings = settings;
        }

        public Builder addBidder(AuctionBidder bidder) {
            bidders.add(bidder);
            return this;
        }

        public InHouseBiddingAuction build() {
            return new InHouseBiddingAuction(settings, bidders);
        }
    }
}
