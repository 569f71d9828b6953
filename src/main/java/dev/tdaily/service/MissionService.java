package dev.tdaily.service;

import dev.tdaily.config.TDailyConfig;
import dev.tdaily.events.MissionCompleteEvent;
import dev.tdaily.manager.MissionManager;
import dev.tdaily.model.Mission;
import dev.tdaily.model.MissionType;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.SoundUtil;
import dev.tdaily.util.TimeUtil;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks and updates player mission progress for the current server day.
 *
 * <p>Mission progress is stored per mission ID per date.
 * When a mission goal is reached the reward is automatically delivered.
 */
public final class MissionService {

    private final TDailyConfig config;
    private final MissionManager missionManager;
    private final MissionProgressRepository progressRepository;
    private final RewardService rewardService;
    private final Plugin plugin;
    private final PluginLogger logger;
    // The last progress update of each player's mission ("uuid:missionId"); the next one waits for it.
    private final Map<String, CompletableFuture<Void>> updates = new ConcurrentHashMap<>();

    public MissionService(
            @NotNull TDailyConfig config,
            @NotNull MissionManager missionManager,
            @NotNull MissionProgressRepository progressRepository,
            @NotNull RewardService rewardService,
            @NotNull Plugin plugin,
            @NotNull PluginLogger logger
    ) {
        this.config = config;
        this.missionManager = missionManager;
        this.progressRepository = progressRepository;
        this.rewardService = rewardService;
        this.plugin = plugin;
        this.logger = logger;
    }

    /**
     * Records progress toward missions of the given type for a player.
     *
     * @param player   the acting player
     * @param type     the mission type that was triggered
     * @param filterValue the context-specific value (material name, entity type) or {@code null}
     * @param amount   the amount of progress to add (usually 1)
     */
    public void recordProgress(
            @NotNull Player player,
            @NotNull MissionType type,
            @Nullable String filterValue,
            int amount
    ) {
        if (!config.isMissionsEnabled()) return;

        LocalDate today = TimeUtil.today(config.getTimezone());

        // Update every one of today's missions of this type whose filter matches
        for (Mission mission : getTodaysMissions(player)) {
            if (mission.getType() != type) continue;
            if (!matchesFilter(mission, type, filterValue)) continue;

            String missionId = mission.getId();
            int goal = mission.getGoal();

            // The completion check and the increment are separate async calls, so the updates of
            // one player's mission are chained: none checks before the one before it has stored
            // its completion.
            updates.compute(player.getUniqueId() + ":" + missionId, (key, previous) ->
                    (previous != null ? previous : CompletableFuture.<Void>completedFuture(null)).thenCompose(
                    done -> progressRepository.isCompleted(player.getUniqueId(), missionId, today)
                    .thenCompose(completed -> {
                        // The -1 sentinel marks an already completed mission, so progress is not
                        // incremented again and the completion is not repeated.
                        if (completed) return CompletableFuture.completedFuture(-1); // skip
                        return progressRepository.incrementProgress(
                                player.getUniqueId(), missionId, today, goal, amount
                        );
                    })
                    .thenCompose(newProgress -> {
                        if (newProgress < 0) return CompletableFuture.completedFuture(null); // already completed
                        // The goal is compared with >= rather than ==, so an increment that
                        // overshoots the goal still completes the mission.
                        if (newProgress >= goal) {
                            return progressRepository.markCompleted(player.getUniqueId(), missionId, today)
                                    .thenRun(() -> Bukkit.getScheduler().runTask(plugin,
                                            () -> onMissionComplete(player, mission)
                                    ));
                        }
                        return CompletableFuture.completedFuture(null);
                    })
                    .exceptionally(ex -> {
                        logger.severe("Mission progress error for " + player.getName()
                                + " mission=" + missionId, ex);
                        return null;
                    })));
        }
    }

    /**
     * Convenience overload without a filter value.
     */
    public void recordProgress(
            @NotNull Player player,
            @NotNull MissionType type,
            int amount
    ) {
        recordProgress(player, type, null, amount);
    }

    /**
     * Convenience overload with filter value, amount = 1.
     */
    public void recordProgress(
            @NotNull Player player,
            @NotNull MissionType type,
            @NotNull String filterValue
    ) {
        recordProgress(player, type, filterValue, 1);
    }

    /**
     * Returns today's missions (randomized subset or first missions, based on config).
     *
     * @param player the player (used for randomization seed)
     * @return list of missions for today
     */
    @NotNull
    public List<Mission> getTodaysMissions(@NotNull Player player) {
        if (!config.isMissionsEnabled()) return List.of();

        if (config.isMissionsRandomize()) {
            // Deterministic random subset seeded by player UUID + date
            LocalDate today = TimeUtil.today(config.getTimezone());
            // The UUID's high bits are XORed with the epoch day, so a player gets the same
            // selection all day and a new one each day. Two players with the same high bits get
            // identical selections.
            long seed = player.getUniqueId().getMostSignificantBits() ^ today.toEpochDay();
            Random rng = new Random(seed);

            List<Mission> all = new ArrayList<>(missionManager.getAllMissions());
            Collections.shuffle(all, rng);
            // The sublist is a view of a local copy, and it is capped at the number of missions
            // that exist.
            return all.subList(0, Math.min(config.getMissionsPerDay(), all.size()));
        }

        return missionManager.getFirstMissions(config.getMissionsPerDay());
    }

    /**
     * Returns a player's async progress on a mission for today.
     *
     * @param player the player
     * @param missionId the mission ID
     * @return future with current progress
     */
    @NotNull
    public CompletableFuture<Integer> getProgress(@NotNull Player player, @NotNull String missionId) {
        LocalDate today = TimeUtil.today(config.getTimezone());
        return progressRepository.getProgress(player.getUniqueId(), missionId, today);
    }

    private void onMissionComplete(@NotNull Player player, @NotNull Mission mission) {
        MissionCompleteEvent event = new MissionCompleteEvent(player, mission);
        Bukkit.getPluginManager().callEvent(event);

        // A cancelled event skips the reward, title and sound. The mission stays marked completed
        // because it was stored before this call.
        if (event.isCancelled()) return;

        // Give mission reward
        if (!mission.getReward().isEmpty()) {
            rewardService.deliverMissionReward(player, mission);
        }

        // Show completion title
        player.showTitle(Title.title(
                ComponentBuilder.parse("<gradient:#2ECC71:#1ABC9C><bold>✔ MISSION COMPLETE"),
                ComponentBuilder.parse("<green>" + stripTags(mission.getDisplayName())),
                Title.Times.times(
                        Duration.ofMillis(200),
                        Duration.ofMillis(2000),
                        Duration.ofMillis(500)
                )
        ));

        SoundUtil.playSuccess(player);
        logger.debug(player.getName() + " completed mission: " + mission.getId());
    }

    private boolean matchesFilter(
            @NotNull Mission mission,
            @NotNull MissionType type,
            @Nullable String filterValue
    ) {
        return switch (type) {
            case BLOCK_BREAK, CRAFT -> {
                // A mission without a material filter counts every block or craft. A mission with
                // one never matches a null filter value.
                if (!mission.hasMaterialFilter()) yield true; // no filter = counts everything
                yield filterValue != null && mission.getMaterialFilter().equalsIgnoreCase(filterValue);
            }
            case MOB_KILL -> {
                if (!mission.hasEntityFilter()) yield true;
                yield filterValue != null && mission.getEntityFilter().equalsIgnoreCase(filterValue);
            }
            // These types have no filter, so every event of the type counts.
            case FISH_CATCH, DISTANCE -> true;
        };
    }

    private String stripTags(@NotNull String s) {
        return MiniMessage.miniMessage().stripTags(s);
    }
}
