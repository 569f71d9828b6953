/*
 * Keeps one player's streak and claim counters in memory, along with a dirty flag that says
 * whether they changed since the last save. Every mutator sets the flag through markDirty() and
 * markClean() clears it. The constructor starts clean, so data passed in from storage or made by
 * newPlayer() reads as unchanged until the first mutation. getCycleDay() maps the running streak
 * onto a day within a repeating reward cycle.
 */
package dev.tdaily.model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mutable model holding all persistent data for a player.
 */
public final class PlayerData {

    private final UUID uuid;
    private String username;
    private int currentStreak;
    private int longestStreak;
    private LocalDate lastClaimDate;
    private int totalClaimed;
    private int totalMissed;
    /**
     * Fixed at construction; unlike lastSeen it has no setter.
     */
    private final LocalDateTime firstJoin;
    private LocalDateTime lastSeen;

    /** True if data has unsaved modifications. */
    private boolean dirty;

    public PlayerData(@NotNull UUID uuid,
                        @NotNull String username,
                        int currentStreak,
                        int longestStreak,
                        @Nullable LocalDate lastClaimDate,
                        int totalClaimed,
                        int totalMissed,
                        @NotNull LocalDateTime firstJoin,
                        @NotNull LocalDateTime lastSeen) {
        this.uuid = uuid;
        this.username = username;
        this.currentStreak = currentStreak;
        this.longestStreak = longestStreak;
        this.lastClaimDate = lastClaimDate;
        this.totalClaimed = totalClaimed;
        this.totalMissed = totalMissed;
        this.firstJoin = firstJoin;
        this.lastSeen = lastSeen;
        this.dirty = false;
    }

    /** Creates fresh data for a brand-new player. */
    @NotNull
    public static PlayerData newPlayer(@NotNull UUID uuid, @NotNull String username) {
        LocalDateTime now = LocalDateTime.now();
        // Starts with zero streaks and counters, no last claim date, and the same timestamp for
        // first join and last seen.
        return new PlayerData(uuid, username, 0, 0, null, 0, 0, now, now);
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    @NotNull public UUID getUuid() { return uuid; }
    @NotNull public String getUsername() { return username; }
    public int getCurrentStreak() { return currentStreak; }
    public int getLongestStreak() { return longestStreak; }
    @Nullable public LocalDate getLastClaimDate() { return lastClaimDate; }
    public int getTotalClaimed() { return totalClaimed; }
    public int getTotalMissed() { return totalMissed; }
    @NotNull public LocalDateTime getFirstJoin() { return firstJoin; }
    @NotNull public LocalDateTime getLastSeen() { return lastSeen; }
    public boolean isDirty() { return dirty; }

    // ── Setters ───────────────────────────────────────────────────────────────

    public void setUsername(@NotNull String username) {
        this.username = username;
        markDirty();
    }

    /**
     * Raises longestStreak along with currentStreak whenever the new value passes it; for example,
     * current 4 and longest 4 become 5 and 5.
     */
    public void incrementStreak() {
        currentStreak++;
        if (currentStreak > longestStreak) longestStreak = currentStreak;
        markDirty();
    }

    /**
     * Only the current streak drops to 0; longestStreak keeps its best value.
     */
    public void resetStreak() {
        currentStreak = 0;
        markDirty();
    }

    public void setLastClaimDate(@Nullable LocalDate date) {
        lastClaimDate = date;
        markDirty();
    }

    public void incrementTotalClaimed() {
        totalClaimed++;
        markDirty();
    }

    public void incrementTotalMissed() {
        totalMissed++;
        markDirty();
    }

    public void setLastSeen(@NotNull LocalDateTime time) {
        lastSeen = time;
        markDirty();
    }

    public void markClean() {
        this.dirty = false;
    }

    // ── Derived ───────────────────────────────────────────────────────────────

    /**
     * Returns the current day within a reward cycle.
     * Wraps around using the given cycle length.
     *
     * @param cycleLength total number of days in the reward cycle
     * @return day number starting at 1
     */
    public int getCycleDay(int cycleLength) {
        // A zero streak maps to day 1, the first reward; otherwise the streak is shifted to a
        // 0-based value, wrapped, and shifted back.
        if (currentStreak == 0) return 1;
        // With cycleLength 7, streak 7 gives (6 % 7) + 1 = 7 and streak 8 gives (7 % 7) + 1 = 1.
        // cycleLength must be positive, because 0 throws ArithmeticException.
        return ((currentStreak - 1) % cycleLength) + 1;
    }

    private void markDirty() {
        this.dirty = true;
    }
}
