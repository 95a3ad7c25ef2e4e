/*
 * Immutable content description; Lombok generates its builder, getters, equals, hashCode and
 * toString.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Builder
@Getter
public final class Content {
    private final String id;
    private final String title;
    private final String language;
}
