/*
 * Holds one stored reward action for a player: the player's UUID, the reward ID, the streak day it
 * counted as, its ClaimStatus and when it happened. All fields are final and set once by the
 * constructor, and the two boolean checks compare the status, so a PENDING or FUTURE record
 * answers false to both.
 */
package dev.tdaily.model;

import java.time.LocalDateTime;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable record of a single reward action for a player.
 */
public final class ClaimRecord {

    /**
     * Row identifier, taken as given; the constructor does not check it.
     */
    private final long id;
    private final UUID uuid;
    private final String rewardId;
    private final int streakDay;
    private final ClaimStatus status;
    private final LocalDateTime claimedAt;

    public ClaimRecord(long id,
                        @NotNull UUID uuid,
                        @NotNull String rewardId,
                        int streakDay,
                        @NotNull ClaimStatus status,
                        @NotNull LocalDateTime claimedAt) {
        this.id = id;
        this.uuid = uuid;
        this.rewardId = rewardId;
        this.streakDay = streakDay;
        this.status = status;
        this.claimedAt = claimedAt;
    }

    public long getId() { return id; }

    @NotNull public UUID getUuid() { return uuid; }

    @NotNull public String getRewardId() { return rewardId; }

    public int getStreakDay() { return streakDay; }

    @NotNull public ClaimStatus getStatus() { return status; }

    @NotNull public LocalDateTime getClaimedAt() { return claimedAt; }

    public boolean isClaimed() { return status == ClaimStatus.CLAIMED; }

    public boolean isMissed() { return status == ClaimStatus.MISSED; }
}
