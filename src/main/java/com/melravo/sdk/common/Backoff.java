/*
 * Tracks a doubling retry delay in seconds alongside the time of the last attempt in milliseconds.
 * increaseDelay stamps each attempt and grows the delay, getRemainingDelay gives the wait still
 * due, and reset returns to no wait.
 */
package com.melravo.sdk.common;

public class Backoff {
    private final long initialDelay;
    private final long maxDelay;
    private long lastAttemptTime;
    private long currentDelay;

    public Backoff(int initialDelay, int maxDelay) {
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = 0;
    }

    public long getNextAttemptTime() {
        // Before any increaseDelay both terms are 0, so no wait is due.
        return this.lastAttemptTime + this.currentDelay * 1000;
    }

    public long getRemainingDelay() {
        return Math.max(0, this.getNextAttemptTime() - System.currentTimeMillis());
    }

    /**
     * With initialDelay 5 and maxDelay 60, successive calls give 5, 10, 20, 40, 60, 60 seconds; an
     * overflowing doubling turns negative and is clamped to maxDelay.
     */
    public void increaseDelay() {
        this.lastAttemptTime = System.currentTimeMillis();

        if (this.currentDelay == 0) {
            this.currentDelay = this.initialDelay;
            return;
        }

        if (this.currentDelay >= this.maxDelay) {
            return;
        }

        this.currentDelay *= 2;
        if (this.currentDelay < 0) {
            this.currentDelay = this.maxDelay;
        } else {
            this.currentDelay = Math.min(this.currentDelay, this.maxDelay);
        }
    }

    public void reset() {
        this.currentDelay = 0;
        this.lastAttemptTime = 0;
    }
}
