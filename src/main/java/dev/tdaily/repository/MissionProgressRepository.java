package dev.tdaily.repository;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Data access interface for daily mission progress.
 *
 * <p>All operations are async and return {@link CompletableFuture}.
 */
public interface MissionProgressRepository {

    /**
     * Returns the current progress count for a player mission on a given date.
     *
     * @param playerId  the player UUID
     * @param missionId the mission identifier
     * @param date      the date
     * @return progress count
     */
    @NotNull
    CompletableFuture<Integer> getProgress(
            @NotNull UUID playerId,
            @NotNull String missionId,
            @NotNull LocalDate date
    );

    /**
     * Increments progress by {@code amount} toward the mission's goal.
     *
     * @param playerId  the player UUID
     * @param missionId the mission identifier
     * @param date      the date
     * @param goal      the mission goal
     * @param amount    the amount to add
     * @return the new progress value after increment
     */
    @NotNull
    CompletableFuture<Integer> incrementProgress(
            @NotNull UUID playerId,
            @NotNull String missionId,
            @NotNull LocalDate date,
            int goal,
            int amount
    );

    /**
     * Marks a mission as completed for the given date.
     *
     * @param playerId  the player UUID
     * @param missionId the mission identifier
     * @param date      the date
     */
    @NotNull
    CompletableFuture<Void> markCompleted(
            @NotNull UUID playerId,
            @NotNull String missionId,
            @NotNull LocalDate date
    );

    /**
     * Returns all completed mission IDs for a player on a given date.
     *
     * @param playerId the player UUID
     * @param date     the date
     * @return list of completed mission IDs
     */
    @NotNull
    CompletableFuture<List<String>> getCompletedMissions(
            @NotNull UUID playerId,
            @NotNull LocalDate date
    );

    /**
     * Checks whether a specific mission is completed for the given date.
     *
     * @param playerId  the player UUID
     * @param missionId the mission identifier
     * @param date      the date
     * @return {@code true} if the mission is completed
     */
    @NotNull
    CompletableFuture<Boolean> isCompleted(
            @NotNull UUID playerId,
            @NotNull String missionId,
            @NotNull LocalDate date
    );

    /**
     * Deletes all mission progress for a player.
     *
     * @param playerId the player UUID
     */
    @NotNull
    CompletableFuture<Void> deleteAll(@NotNull UUID playerId);
}
