/*
 * Receives log output: level, tag, message and an optional throwable.
 */
package com.melravo.sdk.mediation;

/**
 * Receives log messages.
 */
public interface ClientLogger {

    void log(ClientLoggerLogLevel logLevel, String tag, String message, Throwable error);

}
