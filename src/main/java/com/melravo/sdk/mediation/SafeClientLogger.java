/*
 * Wraps another ClientLogger so that logging never fails the caller: a null delegate drops the
 * message, and any Throwable the delegate throws is swallowed.
 */
package com.melravo.sdk.mediation;

class SafeClientLogger implements ClientLogger {

    private ClientLogger delegate;

    public SafeClientLogger(ClientLogger delegate) {
        this.delegate = delegate;
    }

    @Override
    public void log(ClientLoggerLogLevel logLevel, String tag, String message, Throwable error) {

        if (delegate == null) return;

        try {
            delegate.log(logLevel, tag, message, error);
        } catch (Throwable t) {
            // failures of the delegate are ignored
        }
    }
}
