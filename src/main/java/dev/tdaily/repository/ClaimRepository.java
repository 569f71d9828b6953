package dev.tdaily.repository;

import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.ClaimStatus;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Data access interface for {@link ClaimRecord} persistence.
 *
 * <p>All operations are async and return {@link CompletableFuture}.
 */
public interface ClaimRepository {

    /**
     * Inserts a new claim record.
     *
     * @param record the record to persist
     */
    @NotNull
    CompletableFuture<Void> insert(@NotNull ClaimRecord record);

    /**
     * Returns the most recent claim records for a player.
     *
     * @param playerId the player
     * @param limit    maximum records to return
     * @return claim records, most recent first
     */
    @NotNull
    CompletableFuture<List<ClaimRecord>> findRecent(@NotNull UUID playerId, int limit);

    /**
     * Returns claim records filtered by status.
     *
     * @param playerId the player
     * @param status   the status filter
     * @param limit    maximum records to return
     * @return matching records
     */
    @NotNull
    CompletableFuture<List<ClaimRecord>> findByStatus(
            @NotNull UUID playerId,
            @NotNull ClaimStatus status,
            int limit
    );

    /**
     * Counts a player's claims with the given status.
     *
     * @param playerId the player
     * @param status   the status to count
     * @return count
     */
    @NotNull
    CompletableFuture<Integer> countByStatus(
            @NotNull UUID playerId,
            @NotNull ClaimStatus status
    );

    /**
     * Deletes all claim records for a player.
     *
     * @param playerId the player
     */
    @NotNull
    CompletableFuture<Void> deleteAll(@NotNull UUID playerId);
}
