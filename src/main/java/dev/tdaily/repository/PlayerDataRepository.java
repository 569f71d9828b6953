package dev.tdaily.repository;

import dev.tdaily.model.PlayerData;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Data access interface for {@link PlayerData} persistence.
 *
 * <p>All operations are asynchronous and return {@link CompletableFuture}.
 */
public interface PlayerDataRepository {

    /**
     * Inserts a new player data record.
     *
     * @param data the player data to persist
     * @return a future that completes when the insert is done
     */
    @NotNull
    CompletableFuture<Void> insert(@NotNull PlayerData data);

    /**
     * Updates an existing player data record.
     *
     * @param data the player data to update
     * @return a future that completes when the update is done
     */
    @NotNull
    CompletableFuture<Void> update(@NotNull PlayerData data);

    /**
     * Inserts or updates a player data record.
     *
     * @param data the player data to persist
     * @return a future that completes when the upsert is done
     */
    @NotNull
    CompletableFuture<Void> upsert(@NotNull PlayerData data);

    /**
     * Finds a player data record by UUID.
     *
     * @param uuid the player UUID
     * @return an optional containing the record, or empty if not found
     */
    @NotNull
    CompletableFuture<Optional<PlayerData>> findByUuid(@NotNull UUID uuid);

    /**
     * Checks if a player data record exists.
     *
     * @param uuid the player UUID
     * @return {@code true} if a record exists
     */
    @NotNull
    CompletableFuture<Boolean> exists(@NotNull UUID uuid);

    /**
     * Deletes a player data record.
     *
     * @param uuid the player UUID
     * @return a future that completes when deletion is done
     */
    @NotNull
    CompletableFuture<Void> delete(@NotNull UUID uuid);
}
