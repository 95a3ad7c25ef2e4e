/*
 * Wraps a bidding-kit bid with its CPM in cents and an entry name, so waterfall entries can be
 * sorted with the highest price first.
 */
package com.melravo.sdk.mediation;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

class BidWaterfallEntry implements WaterfallEntry, Comparable<BidWaterfallEntry> {

    private final Bid bid;
    private final double cpmCents;
    private final String entryName;

    public BidWaterfallEntry(Bid bid, double cpmCents, String entryName) {
        this.bid = bid;
        this.cpmCents = cpmCents;
        this.entryName = entryName;
    }

    /**
     * Returns 1 when the other entry pays more, so 150 cents sorts ahead of 120. Equal CPMs return
     * -1 in both directions, never 0.
     */
    @Override
    public int compareTo(BidWaterfallEntry another) {
        return (another.getCPMCents() > getCPMCents()) ? 1 : -1; //reverse
    }

    @Override
    public Bid getBid() {
        return bid;
    }

    @Override
    public double getCPMCents() {
        return cpmCents;
    }

    @Override
    public String getEntryName() {
        return entryName;
    }
}
