package dev.tdaily.service;

import dev.tdaily.config.TDailyConfig;
import dev.tdaily.model.PlayerData;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.TimeUtil;

import java.time.LocalDate;
import java.time.ZoneId;

import org.jetbrains.annotations.NotNull;

/**
 * Computes daily claim eligibility and streak changes using calendar days in the configured
 * timezone.
 */
public final class StreakService {

    private final TDailyConfig config;
    private final PluginLogger logger;

    public StreakService(@NotNull TDailyConfig config, @NotNull PluginLogger logger) {
        this.config = config;
        this.logger = logger;
    }

    public enum EligibilityStatus {
        /**
         * Player has already claimed today.
         */
        ALREADY_CLAIMED,

        /**
         * Player can claim right now with no streak impact.
         */
        ELIGIBLE,

        /**
         * Player missed yesterday but is within the grace-period window.
         */
        GRACE_PERIOD,

        /**
         * Player's streak will be reset if they claim now.
         */
        STREAK_WILL_RESET
    }

    @NotNull
    public EligibilityStatus evaluateEligibility(@NotNull PlayerData data) {
        ZoneId zone = config.getTimezone();
        LocalDate today = TimeUtil.today(zone);
        LocalDate lastClaim = data.getLastClaimDate();

        if (lastClaim == null) {
            return EligibilityStatus.ELIGIBLE;
        }

        long daysSinceLast = TimeUtil.daysBetween(lastClaim, today);

        if (daysSinceLast == 0) {
            return EligibilityStatus.ALREADY_CLAIMED;
        }

        if (daysSinceLast == 1) {
            return EligibilityStatus.ELIGIBLE;
        }

        // Grace hours are rounded up to whole days. For example, 36 h becomes 2 days, so a gap of
        // 2 days still counts as grace. Gaps of 0 and 1 are handled before this point.
        long graceLimitDays = (long) Math.ceil(config.getGracePeriodHours() / 24.0);

        if (daysSinceLast <= graceLimitDays) {
            return EligibilityStatus.GRACE_PERIOD;
        }

        return EligibilityStatus.STREAK_WILL_RESET;
    }

    /**
     * Every status except ALREADY_CLAIMED allows a claim. A claim that would break the streak is
     * still allowed and resets it.
     */
    public boolean isEligible(@NotNull PlayerData data) {
        EligibilityStatus status = evaluateEligibility(data);
        return status == EligibilityStatus.ELIGIBLE
                || status == EligibilityStatus.GRACE_PERIOD
                || status == EligibilityStatus.STREAK_WILL_RESET;
    }

    public boolean applyStreakOnClaim(@NotNull PlayerData data) {
        EligibilityStatus status = evaluateEligibility(data);
        boolean wasReset = false;

        // With reset-on-miss disabled, a missed day continues the streak and is not counted as
        // missed.
        if (status == EligibilityStatus.STREAK_WILL_RESET && config.isResetOnMiss()) {
            data.resetStreak();
            data.incrementTotalMissed();
            wasReset = true;
            logger.debug("Streak reset for " + data.getUuid() + " before incrementing.");
        }

        // Always runs, so after a reset the streak becomes 1.
        data.incrementStreak();
        data.setLastClaimDate(TimeUtil.today(config.getTimezone()));
        data.incrementTotalClaimed();

        logger.debug("Streak for " + data.getUuid() + " is now " + data.getCurrentStreak() + " (wasReset=" + wasReset + ")");

        return wasReset;
    }

    /**
     * The cycle day that today's claim pays, or paid once it is made: the N-th claim of a cycle
     * pays day N, and a claim that resets the streak pays day 1.
     */
    public int getClaimDay(@NotNull PlayerData data) {
        EligibilityStatus status = evaluateEligibility(data);
        if (status == EligibilityStatus.ALREADY_CLAIMED) return data.getCycleDay(config.getCycleLength());
        if (status == EligibilityStatus.STREAK_WILL_RESET && config.isResetOnMiss()) return 1;
        return data.getCurrentStreak() % config.getCycleLength() + 1;
    }

    /**
     * Returns 0 when there is no streak or when the grace window has already been reached. For
     * example, with a 2-day limit and 1 day since the last claim, this returns 1.
     */
    public long daysUntilStreakReset(@NotNull PlayerData data) {
        LocalDate lastClaim = data.getLastClaimDate();

        if (lastClaim == null || data.getCurrentStreak() == 0) {
            return 0;
        }

        ZoneId zone = config.getTimezone();
        LocalDate today = TimeUtil.today(zone);
        long daysSinceLast = TimeUtil.daysBetween(lastClaim, today);
        // A one-day gap is always eligible, so the window is at least one day.
        long graceLimitDays = Math.max(1, (long) Math.ceil(config.getGracePeriodHours() / 24.0));

        if (daysSinceLast >= graceLimitDays) return 0;
        return graceLimitDays - daysSinceLast;
    }
}
