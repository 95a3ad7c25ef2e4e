/*
 * A checked exception whose message is the given message, then a space, then the offending rule
 * text.
 */
package com.melravo.sdk.mediation;

class ConditionException extends Exception {
    ConditionException(String message, String rule) {
        super(message + " " + rule);
    }

    ConditionException(String message, String rule, Throwable cause) {
        super(message + " " + rule, cause);
    }
}
