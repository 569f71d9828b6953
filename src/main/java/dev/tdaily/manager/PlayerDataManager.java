package dev.tdaily.manager;

import dev.tdaily.model.PlayerData;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.util.PluginLogger;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages in-memory caching of PlayerData objects.
 * All persistence goes through the repository layer.
 *
 * Thread-safe: uses ConcurrentHashMap for the in-memory cache.
 * All database calls return CompletableFutures.
 */
public final class PlayerDataManager {

    private final PlayerDataRepository repository;
    private final PluginLogger logger;

    private final ConcurrentMap<UUID, PlayerData> cache = new ConcurrentHashMap<>();

    public PlayerDataManager(
            @NotNull PlayerDataRepository repository,
            @NotNull PluginLogger logger
    ) {
        this.repository = repository;
        this.logger = logger;
    }

    // ── Cache access ─────────────────────────────────────────────────────────

    @Nullable
    public PlayerData get(@NotNull UUID uuid) {
        return cache.get(uuid);
    }

    @NotNull
    public Optional<PlayerData> getOptional(@NotNull UUID uuid) {
        return Optional.ofNullable(cache.get(uuid));
    }

    public boolean isCached(@NotNull UUID uuid) {
        return cache.containsKey(uuid);
    }

    @NotNull
    public Collection<PlayerData> allCached() {
        // This is a live view of the cache, not a copy.
        return cache.values();
    }

    // ── Player loading / unloading ────────────────────────────────────────────

    /**
     * Loads a player from the database into the cache asynchronously.
     * If no record exists, creates a new one.
     *
     * @param uuid     the player's UUID
     * @param username the player's current username
     * @return future resolving to the loaded/created PlayerData
     */
    @NotNull
    public CompletableFuture<PlayerData> loadPlayer(@NotNull UUID uuid, @NotNull String username) {
        return repository.findByUuid(uuid)
                .thenCompose(optData -> {
                    if (optData.isPresent()) {
                        PlayerData data = optData.get();
                        // Ensure username and last-seen time are up to date
                        data.setUsername(username);
                        data.setLastSeen(LocalDateTime.now());
                        cache.put(uuid, data);
                        return CompletableFuture.completedFuture(data);
                    } else {
                        // Create new player
                        PlayerData newData = PlayerData.newPlayer(uuid, username);
                        // The new record is cached before the insert finishes, so lookups work at
                        // once; if the insert fails, it stays cached and is saved on unload.
                        cache.put(uuid, newData);
                        return repository.insert(newData)
                                .thenApply(v -> newData);
                    }
                })
                .exceptionally(ex -> {
                    logger.severe("Failed to load player data for " + uuid + ": " + ex.getMessage(), ex);
                    // A fresh record is returned but not cached, since the failed lookup may hide
                    // stored progress that an unload would overwrite with it
                    return PlayerData.newPlayer(uuid, username);
                });
    }

    /**
     * Saves and evicts a player from the cache.
     *
     * @param uuid the player's UUID
     * @return future resolving when the save completes
     */
    @NotNull
    public CompletableFuture<Void> unloadPlayer(@NotNull UUID uuid) {
        // Removed from the cache before saving, so a second unload returns at once without saving
        // again.
        PlayerData data = cache.remove(uuid);
        if (data == null) {
            return CompletableFuture.completedFuture(null);
        }
        data.setLastSeen(LocalDateTime.now());
        // Every unloaded record is saved, dirty or not; a failed save is only logged and the data
        // is gone from memory.
        return repository.upsert(data)
                .exceptionally(ex -> {
                    logger.severe("Failed to save player data for " + uuid + " on unload: " + ex.getMessage(), ex);
                    return null;
                });
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    /**
     * Saves all dirty in-memory records to the database.
     *
     * @return future resolving when all saves complete
     */
    @NotNull
    public CompletableFuture<Void> flushDirty() {
        var futures = cache.values().stream()
                .filter(PlayerData::isDirty)
                .map(data -> {
                    data.setLastSeen(LocalDateTime.now());
                    return repository.upsert(data)
                            .thenRun(data::markClean)
                            .exceptionally(ex -> {
                                logger.severe("Failed to flush dirty data for " + data.getUuid() + ": " + ex.getMessage(), ex);
                                return null;
                            });
                })
                .toArray(CompletableFuture[]::new);

        // With no dirty records this completes at once.
        return CompletableFuture.allOf(futures);
    }

    /**
     * Directly puts a PlayerData into the cache.
     */
    public void put(@NotNull PlayerData data) {
        cache.put(data.getUuid(), data);
    }

    /**
     * Removes a player from the cache without saving.
     */
    public void evict(@NotNull UUID uuid) {
        cache.remove(uuid);
    }
}
