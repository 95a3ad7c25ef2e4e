/*
 * Failure reasons for load and show; AdUnitsManager itself reports NO_FILL when show finds no
 * loaded ad.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Load and show failures, passed to Unity by name.
 */
public enum AdError implements Proguard.Keep {
  NO_FILL,
  NOT_CONFIGURED,
  NETWORK_ERROR,
  SERVER_ERROR,
  TIMEOUT,
  INVALID_REQUEST,
  LOAD_TOO_FREQUENTLY,
  DISABLED,
  SHOW_FAILED,
  INTERNAL_ERROR,
  UNKNOWN
}
