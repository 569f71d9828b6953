/*
 * Reads a player's statistics through the repositories and turns each failure into a logged
 * fallback of zeros or an empty list. Callers therefore get a normally completed future rather
 * than an exceptional one. Streak totals come from the stored player data, while the claimed and
 * missed counts are counted from claim records.
 */
package dev.tdaily.service;

import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.ClaimStatus;
import dev.tdaily.model.PlayerData;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.util.PluginLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

public final class StatisticsService {

    private final PlayerDataRepository playerDataRepository;
    private final ClaimRepository claimRepository;
    private final PluginLogger logger;

    public StatisticsService(
            @NotNull PlayerDataRepository playerDataRepository,
            @NotNull ClaimRepository claimRepository,
            @NotNull PluginLogger logger) {

        this.playerDataRepository = playerDataRepository;
        this.claimRepository = claimRepository;
        this.logger = logger;
    }

    public record PlayerStats(
            int currentStreak,
            int longestStreak,
            int totalClaimed,
            int totalMissed
    ) {}

    @NotNull
    public CompletableFuture<PlayerStats> getStats(@NotNull UUID uuid) {
        return playerDataRepository.findByUuid(uuid)
                .thenApply(opt -> {
                    // A player with no stored data gets all zeros, the same as on a failure, so
                    // callers cannot tell the two apart.
                    if (opt.isEmpty()) return new PlayerStats(0, 0, 0, 0);
                    PlayerData data = opt.get();
                    return new PlayerStats(
                            data.getCurrentStreak(),
                            data.getLongestStreak(),
                            data.getTotalClaimed(),
                            data.getTotalMissed()
                    );
                })
                .exceptionally(ex -> {
                    logger.severe("Failed to fetch stats for " + uuid, ex);
                    return new PlayerStats(0, 0, 0, 0);
                });
    }

    @NotNull
    public CompletableFuture<List<ClaimRecord>> getRecentClaims(@NotNull UUID uuid, int limit) {
        // The limit is passed through unchanged; a failure yields an empty immutable list.
        return claimRepository.findRecent(uuid, limit)
                .exceptionally(ex -> {
                    logger.severe("Failed to fetch recent claims for " + uuid, ex);
                    return List.of();
                });
    }

    @NotNull
    public CompletableFuture<Map<String, Integer>> getCounts(@NotNull UUID uuid) {
        // Both count queries start at once; thenCombine waits for both.
        CompletableFuture<Integer> claimed = claimRepository.countByStatus(uuid, ClaimStatus.CLAIMED);
        CompletableFuture<Integer> missed = claimRepository.countByStatus(uuid, ClaimStatus.MISSED);
        return claimed.thenCombine(missed, (c, m) -> {
            // The map is mutable on success, but the fallback from Map.of is immutable. If either
            // query fails, both entries fall back to zero.
            Map<String, Integer> map = new HashMap<>();
            map.put("claimed", c);
            map.put("missed", m);
            return map;
        }).exceptionally(ex -> {
            logger.severe("Failed to fetch claim counts for " + uuid, ex);
            return Map.of("claimed", 0, "missed", 0);
        });
    }
}
