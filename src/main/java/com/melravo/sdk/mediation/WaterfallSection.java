/*
 * Names the two sections under which a WaterfallRule's waterfall map keys its ordered source id
 * lists.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * AUCTION holds the bidder sources, WATERFALL the priced sources tried in order.
 */
public enum WaterfallSection implements Proguard.Keep {
    AUCTION,
    WATERFALL
}
