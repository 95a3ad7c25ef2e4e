/*
 * Simulated bid auction that, one second after a result listener is set, answers with fake bids
 * chosen by a static strategy. Each bidder from the context stored by addBid gets a random
 * four-character payload and a price that falls in list order from 9.99. The chosen order
 * therefore decides which bidder gets the top price. Each instance runs a single scheduled task on
 * its own one-thread executor.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.SdkLogger;
import com.melravo.sdk.common.StringGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MockAuctionClient implements BidAuction {

    /**
     * Precondition: set by addBid before the scheduled task runs, because the task reads its
     * settings and bidders.
     */
    private Auction.AuctionContext auctionContext;

    enum Strategy {
        FIRST_BIDDER_WIN,
        LAST_BIDDER_WIN,
        RANDOM_WINNER,
        NO_BIDS_RETURNED,
    }

    /**
     * Static, so a change applies to every mock instance.
     */
    private static Strategy strategy = Strategy.FIRST_BIDDER_WIN;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void addBid(Auction.AuctionContext auctionContext) {
        SdkLogger.logEntry();
        this.auctionContext = auctionContext;
    }

    @Override
    public void setResultListener(final AuctionResultListener listener) {
        SdkLogger.logEntry();
        // Runs once, one second later, on the executor's thread, so the listener is called off the
        // caller's thread.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                switch (strategy) {
                    case NO_BIDS_RETURNED:
                        // An empty bid list, which Auction treats by returning to NOT_STARTED.
                        listener.onResult(new AuctionResult(auctionContext.settings.getAdType(), new ArrayList<AuctionBid>()));
                        break;

                    case FIRST_BIDDER_WIN:
                    case LAST_BIDDER_WIN:
                    case RANDOM_WINNER: {
                        double price = 9.99;
                        // Copied so shuffling or reversing never reorders the context's own list.
                        List<BidderInfo> bidders = new ArrayList<>(auctionContext.bidders);
                        List<AuctionBid> bids = new ArrayList<>(bidders.size());

                        if (strategy == Strategy.RANDOM_WINNER) {
                            Collections.shuffle(bidders);
                        }
                        if (strategy == Strategy.LAST_BIDDER_WIN) {
                            Collections.reverse(bidders);
                        }

                        for (int i = 0; i < bidders.size(); ++i) {
                            BidderInfo bidder = bidders.get(i);
                            bids.add(new AuctionBid(bidder, price, StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 4)));
                            // Each following bid is 1.37 lower, floored at zero. Example: 9.99,
                            // 8.62, 7.25 and so on; the eighth bidder gets about 0.40 and the
                            // ninth gets 0.
                            price = Math.max(0, price - 1.37);
                        }
                        SdkLogger.logDebug("calling onAuctionComplete()");
                        listener.onResult(new AuctionResult(auctionContext.settings.getAdType(), bids));
                    }
                    break;
                }

            }
        }, 1, TimeUnit.SECONDS);
        // The scheduled result still runs; the thread ends after it.
        executor.shutdown();
    }

    @Override
    public void notifyWinnerDisplayed() {
        SdkLogger.logEntry();
    }

    @Override
    public void finish(boolean won, double price) {
        SdkLogger.logEntry();
    }

    @Override
    public String getAuctionId() {
        // Fixed id, so every AR event from the mock carries ac set to MOCK.
        return "MOCK";
    }
}
