/*
 * A BiddingKit Waterfall backed by a TreeSet, so entries iterate in the entries' natural order and
 * an entry that compares equal to one already present is not added. insert(Bid) wraps the bid with
 * its price and bidder name first. entries() returns the live set, and the copy shares the entry
 * objects.
 */
package com.melravo.sdk.mediation;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import java.util.SortedSet;
import java.util.TreeSet;

class SortedWaterfall implements Waterfall {
    SortedSet<WaterfallEntry> entries = new TreeSet<>();

    public SortedWaterfall() {
    }

    @Override
    public Waterfall createWaterfallCopy() {
        Waterfall c = new SortedWaterfall();
        for (WaterfallEntry e : entries) {
            c.insert(e);
        }
        return c;
    }

    @Override
    public Iterable<WaterfallEntry> entries() {
        return entries;
    }

    @Override
    public void insert(WaterfallEntry entry) {
        entries.add(entry);
    }

    @Override
    public void insert(Bid bid) {
        entries.add(new BidWaterfallEntry(bid, bid.getPrice(), bid.getBidderName()));
    }

}
