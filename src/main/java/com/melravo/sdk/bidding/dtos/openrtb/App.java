/*
 * Immutable OpenRTB app description, created through the Lombok builder because no public
 * constructor is generated; equality covers every field.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@Builder
@Getter
public final class App {
    private final String id;
    private final String name;
    private final String bundle;
    private final String domain;
    private final String storeurl;
    private final List<String> cat;
    private final List<String> sectioncat;
    private final List<String> pagecat;
    private final String ver;
    /**
     * These are Integer rather than int, so a value the builder never sets stays null instead of
     * zero.
     */
    private final Integer privacypolicy;
    private final Integer paid;
    private final Publisher publisher;
    private final Content content;
    private final String keywords;
}
