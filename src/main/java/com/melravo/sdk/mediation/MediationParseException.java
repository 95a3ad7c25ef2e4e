/*
 * Checked exception for mediation instruction content that failed to deserialize, keeping the
 * underlying cause.
 */
package com.melravo.sdk.mediation;

class MediationParseException extends Exception {
    MediationParseException(String message, String content, Throwable e, boolean needResetCache) {
        super(message, e);
    }
}
