/*
 * Wraps one bidding auction for a placement as a state machine. It moves from NOT_STARTED to
 * STARTED once a client is created, to RECEIVED_RESULT when bids arrive, and to WIN_LOSE_REPORTED
 * after the caller reports. startAuction builds the client through AuctionClientFactory, sends an
 * AR event summarising the bids, and then hands the result to the caller's listener.
 * finishAuction, notifyWinnerDisplayed and, once a result exists, discardAuction reset the state
 * and at once start a fresh auction with the same listener. An auction with no bidders, or one
 * that returns no bids, is left in NOT_STARTED.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.common.SdkLogger;

import java.util.Collections;
import java.util.List;

public class Auction {
    private BidAuction client;
    private State state;
    private final AuctionContext context;
    /**
     * Null until the first result, and null again after every reset.
     */
    private BidAuction.AuctionResult result;
    /**
     * Kept so resetAuction can restart with the listener given to the most recent startAuction.
     */
    private BidAuction.AuctionResultListener callback;

    public Auction(AuctionContext context) {
        this.context = context;
        state = State.NOT_STARTED;
    }

    /**
     * Inputs for one auction. The context passed in is narrowed to its application context before
     * it is stored.
     */
    static class AuctionContext {
        final Context appContext;
        final String placementId;
        final AuctionClientType clientType;
        final List<BidAuction.BidderInfo> bidders;
        final AuctionSettings settings;

        public AuctionContext(Context appContext,
                              String placementId,
                              AuctionClientType clientType,
                              List<BidAuction.BidderInfo> bidders,
                              AuctionSettings settings) {
            this.appContext = appContext.getApplicationContext();
            this.placementId = placementId;
            this.clientType = clientType;
            this.bidders = bidders;
            this.settings = settings;
        }

        @Override
        public String toString() {
            // Collections.singletonList wraps the whole bidder list, so it prints inside an extra
            // pair of brackets.
            return "AuctionContext{" +
                    "adType=" + settings.getAdType() +
                    ", auctionClientType=" + clientType +
                    ", bidders=" + Collections.singletonList(bidders) +
                    ", auctionTimeoutMs=" + settings.getTimeoutMs() +
                    ", isInTestMode=" + settings.isTestMode() +
                    '}';
        }
    }

    public enum State {
        NOT_STARTED,
        STARTED,
        RECEIVED_RESULT,
        WIN_LOSE_REPORTED
    }

    /**
     * Restarting inside the reset begins the next auction right away; with no bidders it stays
     * NOT_STARTED and only logs.
     */
    private void resetAuction() {
        result = null;
        state = State.NOT_STARTED;
        startAuction(callback);
    }

    public void finishAuction() {
        SdkLogger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        SdkLogger.logEntered(context.settings.getAdType().name());
        resetAuction();
    }

    public void discardAuction() {
        SdkLogger.logEntered(context.settings.getAdType().name());
        // Before any result, discarding does nothing, so an auction in STARTED keeps running and
        // still delivers to the listener.
        if (state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED) {
            resetAuction();
        }
    }

    public void notifyWinnerDisplayed() {
        SdkLogger.assertTrue(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        SdkLogger.logEntered("Notifying auction display winner: " + this.context.settings.getAdType().name());
        // The current client is told before the reset may replace it with a new one from the
        // factory.
        this.client.notifyWinnerDisplayed();
        resetAuction();
    }

    public State getState() {
        return state;
    }

    public void startAuction(final BidAuction.AuctionResultListener listener) {
        callback = listener;
        SdkLogger.logEntered(this.context.toString());
        // A call in any other state goes to SdkLogger.fail and starts nothing, though the stored
        // callback has already been replaced.
        if (state == State.NOT_STARTED) {
            if (!context.bidders.isEmpty()) {
                state = State.STARTED;
                client = AuctionClientFactory.create(context);
                client.setResultListener(new BidAuction.AuctionResultListener() {
                    private void sendResultEvents(BidAuction.AuctionResult result) {
                        EventsSender.Event event = new EventsSender.Event("AR",
                                "c", EventsSender.EventContext.AUCTION.getShortId(),
                                "at", context.settings.getAdType().getShortId(),
                                "ac", client.getAuctionId());
                        // Bid values from FAN are left out unless FAN itself won. Example: with
                        // bids from FAN and another network and the other network winning, AN0,
                        // AN1 and AB1 are sent. If FAN wins, AB0 and AB1 are both sent.
                        boolean winnerIsFan = result.getWinningBid() != null
                                && result.getWinningBid().getBidder().getAdUnitInfo().network == AdNetworkType.FAN;

                        List<BidAuction.AuctionBid> bids = result.getBids();
                        for (int i = 0; i < bids.size(); i++) {
                            BidAuction.AuctionBid bid = bids.get(i);
                            // Keys carry the bid's index, so the parameters of different bids
                            // never collide.
                            event.putParam("AN" + i, bid.getBidder().getAdUnitInfo().network);
                            if (winnerIsFan || (bid.getBidder().getAdUnitInfo().network != AdNetworkType.FAN)) {
                                event.putParam("AB" + i, bid.getBid());
                            }
                        }

                        EventsSenderHolder.getSender().sendEvent(event);
                    }

                    @Override
                    public void onResult(BidAuction.AuctionResult result) {
                        SdkLogger.logEntered(result.toString());
                        sendResultEvents(result);

                        // Stored before the state changes, so getWinnerId can read it once the
                        // state has left STARTED.
                        Auction.this.result = result;
                        if (result.getBids().isEmpty()) {
                            // if no bids were returned will not notify win/lose later on
                            state = State.NOT_STARTED;
                        } else {
                            state = State.RECEIVED_RESULT;
                        }
                        // Called after the state update, so the listener can call reportWinLose or
                        // getWinnerId directly.
                        listener.onResult(result);
                    }
                });
            } else {
                SdkLogger.logDebug("Not running auction as there are no bidders. ");
            }
        } else {
            SdkLogger.fail("runAction called but state is : " + state);
        }
    }

    /**
     * @param winner   true if caller won, false otherwise
     * @param winValue win value
     */
    public void reportWinLose(final boolean winner, final double winValue) {
        SdkLogger.assertTrue(state == State.RECEIVED_RESULT);
        SdkLogger.logEntered("Notifying auction winner / loser: " + this.context.settings.getAdType().name());
        if (winner) {
            SdkLogger.logDebug("Notifying auction winner [postponed]: " + this.context.settings.getAdType().name() + ", winPrice = " + winValue);
        } else {
            SdkLogger.logDebug("Notifying auction loser [postponed]: " + this.context.settings.getAdType().name() + ", winPrice = " + winValue);
        }

        // The state moves before the client is told, so a second report no longer meets the
        // RECEIVED_RESULT check.
        state = State.WIN_LOSE_REPORTED;
        client.finish(winner, winValue);
    }

    public String getWinnerId() {
        // Null until a result exists. After that it is the winning bid's payload, or null when
        // there is no winning bid.
        if (state == State.NOT_STARTED || state == State.STARTED) {
            return null;
        }
        BidAuction.AuctionBid winner = result.getWinningBid();
        if (winner != null) {
            return winner.getPayload();
        }
        return null;
    }
}
