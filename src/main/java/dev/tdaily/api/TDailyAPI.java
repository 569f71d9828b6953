package dev.tdaily.api;

import dev.tdaily.model.PlayerData;
import dev.tdaily.service.StatisticsService;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Public API for interacting with TDaily.
 * This interface can be obtained using {@link TDailyProvider#get()}.
 */
public interface TDailyAPI {

    /**
     * Gets a player's loaded TDaily data.
     * Returns Optional.empty() if the player's data is not currently cached in memory.
     *
     * @param uuid The player's UUID.
     * @return Optional of PlayerData
     */
    @NotNull
    Optional<PlayerData> getPlayerData(@NotNull UUID uuid);

    /**
     * Fetches a player's data from the database asynchronously.
     *
     * @param uuid The player's UUID.
     * @return A CompletableFuture containing an Optional of PlayerData
     */
    @NotNull
    CompletableFuture<Optional<PlayerData>> fetchPlayerData(@NotNull UUID uuid);

    /**
     * Checks whether a player is currently eligible to claim their daily reward.
     *
     * @param player The player.
     * @return true if eligible, else false
     */
    boolean isEligibleToClaim(@NotNull Player player);

    /**
     * Claims the player's daily reward.
     *
     * @param player The player.
     * @return A CompletableFuture containing true if claimed successfully, false otherwise.
     */
    @NotNull
    CompletableFuture<Boolean> claimReward(@NotNull Player player);

    /**
     * Forces giving a specific reward ID to a player.
     *
     * @param player The player.
     * @param rewardId The reward identifier.
     * @return true if given successfully
     */
    boolean forceGiveReward(@NotNull Player player, @NotNull String rewardId);

    /**
     * Fetches player claim statistics asynchronously.
     *
     * @param uuid The player's UUID.
     * @return A CompletableFuture containing player statistics.
     */
    @NotNull
    CompletableFuture<StatisticsService.PlayerStats> getPlayerStats(@NotNull UUID uuid);
}
