/*
 * Nothing here caches the token, so every call must be able to produce one.
 */
package com.melravo.sdk.mediation;

/**
 * Supplies a bidder token. It is asked again on every BidderInfo.getToken call.
 */
public interface BidderTokenSource {
    String getBidderToken();
}
