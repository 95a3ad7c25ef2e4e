/*
 * Empty Geo type with no fields or methods beyond those inherited from Object.
 */
package com.melravo.sdk.bidding.dtos.openrtb;

public class Geo {
}
