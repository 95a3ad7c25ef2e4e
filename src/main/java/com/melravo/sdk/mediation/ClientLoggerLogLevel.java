/*
 * Orders client log levels from Debug 0 up to Error 3. getValue gives the int that
 * PamUnityPluginClientLogger.log takes as its level.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Passed to Unity as its int value.
 */
public enum ClientLoggerLogLevel implements Proguard.Keep {
  Debug(0),
  Info(1),
  Warning(2),
  Error(3);

  private final int value;

  ClientLoggerLogLevel(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
