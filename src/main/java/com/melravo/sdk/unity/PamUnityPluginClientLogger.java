/*
 * Gives the game one log callback. The level arrives as a ClientLoggerLogLevel value, for example
 * 3 for Error.
 */
package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Implemented by the game's scripts: the level as its int value and the error as text.
 */
public interface PamUnityPluginClientLogger extends Proguard.Keep {

  void log(int logLevel, String tag, String message, String error);
}
