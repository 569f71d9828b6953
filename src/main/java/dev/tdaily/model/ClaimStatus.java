package dev.tdaily.model;

/** Status of a reward in the streak calendar for a specific day. */
public enum ClaimStatus {
    /** Player has claimed this day's reward. */
    CLAIMED,
    /** Player missed this day. */
    MISSED,
    /** Reward is waiting to be claimed. */
    PENDING,
    /** Future day — streak hasn't reached it yet. */
    FUTURE
}
