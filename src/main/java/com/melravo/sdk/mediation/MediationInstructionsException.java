/*
 * Carries a failure message, and optionally its cause, for an error tied to a set of mediation
 * instructions.
 */
package com.melravo.sdk.mediation;

class MediationInstructionsException extends Throwable {
    MediationInstructionsException(MediationInstructions instructions, Throwable cause) {
        super(cause.getMessage(), cause);
    }

    MediationInstructionsException(MediationInstructions instructions, String msg) {
        super(msg);
    }
}
