/*
 * AdUnitsManager moves an entry from IDLE through LOADING and LOADED to SHOWING, and back to IDLE
 * when it finishes.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * States of a shared ad unit, reported through AdsListener.onStateChanged.
 */
public enum AdState implements Proguard.Keep {
  IDLE,
  LOADING,
  LOADED,
  SHOWING,
  SUSPENDED
}
