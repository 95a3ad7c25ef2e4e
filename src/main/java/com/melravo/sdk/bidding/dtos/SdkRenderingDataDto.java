/*
 * Carries the ad markup string that RemoteBid returns as its payload, with Lombok-generated
 * constructors and accessors.
 */
package com.melravo.sdk.bidding.dtos;

import com.melravo.sdk.common.Proguard;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SdkRenderingDataDto implements Proguard.Keep, Proguard.KeepMethods {
    String adm;
}
