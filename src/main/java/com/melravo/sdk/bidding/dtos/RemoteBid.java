/*
 * Holds one remote bid's bidder, price, currency, ad unit and rendering data, and exposes them
 * through the Bid interface.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.bidding.gen.Bid;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class RemoteBid implements Bid {
    BidderType bidderType;
    Double price;
    String currency;
    String adUnitId;
    SdkRenderingDataDto sdKRenderingData;

    @Override
    public String getBidderName() {
        return bidderType.name();
    }

    @Override
    public String getPayload() {
        // The payload is the adm markup string, so a null rendering object here throws
        // NullPointerException.
        return sdKRenderingData.getAdm();
    }

    public String getPlacementId() {
        return adUnitId;
    }
}
