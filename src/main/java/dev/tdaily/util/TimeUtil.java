package dev.tdaily.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Date and timezone utilities.
 *
 * <p>All canonical comparisons use {@code LocalDate}. Display strings are
 * formatted with a standard ISO formatter.
 */
public final class TimeUtil {

    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE;

    private TimeUtil() {}

    /**
     * Get the current date for a given timezone.
     *
     * @param zone the timezone
     * @return today's {@link LocalDate}
     */
    @NotNull
    public static LocalDate today(@NotNull ZoneId zone) {
        return ZonedDateTime.now(zone).toLocalDate();
    }

    /**
     * Get the current date in UTC.
     *
     * @return UTC today
     */
    @NotNull
    public static LocalDate todayUtc() {
        // Dates depend on the zone, so the UTC date can differ from the server's local date near
        // midnight.
        return today(ZoneId.of("UTC"));
    }

    /**
     * Format a {@link LocalDate} as a display string.
     *
     * @param date the date to format
     * @return ISO date string (YYYY-MM-DD)
     */
    @NotNull
    public static String format(@NotNull LocalDate date) {
        return date.format(DATE_FORMATTER);
    }

    /**
     * Parse an ISO date string back into a {@link LocalDate}.
     *
     * @param dateStr YYYY-MM-DD string
     * @return parsed date
     * @throws java.time.format.DateTimeParseException if the string is malformed
     */
    @NotNull
    public static LocalDate parse(@NotNull String dateStr) {
        return LocalDate.parse(dateStr, DATE_FORMATTER);
    }

    /**
     * Calculate whole days between two dates (absolute difference).
     *
     * @param from first date
     * @param to   second date
     * @return day count
     */
    public static long daysBetween(@NotNull LocalDate from, @NotNull LocalDate to) {
        // The sign is dropped, so the argument order does not matter; 3 days back and 3 days ahead
        // both give 3.
        return Math.abs(ChronoUnit.DAYS.between(from, to));
    }

    /**
     * Determine if a date matches today in the given timezone.
     *
     * @param date the date to check
     * @param zone the timezone
     * @return {@code true} if {@code date} equals today in {@code zone}
     */
    public static boolean isToday(@NotNull LocalDate date, @NotNull ZoneId zone) {
        return date.equals(today(zone));
    }

    /**
     * Determine if a date is yesterday in the given timezone.
     *
     * @param date the date to check
     * @param zone the timezone
     * @return {@code true} if {@code date} equals yesterday in {@code zone}
     */
    public static boolean isYesterday(@NotNull LocalDate date, @NotNull ZoneId zone) {
        return date.equals(today(zone).minusDays(1));
    }

    /**
     * Produce a human-readable "hours remaining" string.
     *
     * @param hoursRemaining hours left
     * @return formatted string like "4h 23m"
     */
    @NotNull
    public static String formatHoursRemaining(double hoursRemaining) {
        // Zero or negative time means the wait is over, so "Now" is returned.
        if (hoursRemaining <= 0) return "Now";

        // Truncates toward zero; for example 4.39 h is 263.4 minutes, which becomes 263, giving
        // "4h 23m".
        long totalMinutes = (long) (hoursRemaining * 60);
        long hours        = totalMinutes / 60;
        long minutes      = totalMinutes % 60;

        if (hours > 0 && minutes > 0) return hours + "h " + minutes + "m";
        if (hours > 0)                return hours + "h";
        if (minutes > 0)              return minutes + "m";
        // This is reached when a positive value is under one minute, for example 0.01 h.
        return "Less than a minute";
    }
}
