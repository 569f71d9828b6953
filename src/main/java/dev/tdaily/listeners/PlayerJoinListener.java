/*
 * On join, loads the player's record through PlayerDataManager and, when join notifications are
 * enabled, schedules a delayed chat reminder about the daily reward and streak. The load completes
 * as a future. Its callback checks that the player is still online and then hands off to the
 * scheduler. The scheduled task checks again before notifyPlayer asks StreakService for the status
 * and picks messages from it.
 */
package dev.tdaily.listeners;

import dev.tdaily.config.MessageConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.service.StreakService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Handles player join events:
 * - Loads player data from the database (async)
 * - Notifies players of available rewards (if enabled)
 */
public final class PlayerJoinListener implements Listener {

    private final TDailyConfig config;
    private final MessageConfig messages;
    private final PlayerDataManager playerDataManager;
    private final StreakService streakService;
    private final Plugin plugin;

    public PlayerJoinListener(
            @NotNull TDailyConfig config,
            @NotNull MessageConfig messages,
            @NotNull PlayerDataManager playerDataManager,
            @NotNull StreakService streakService,
            @NotNull Plugin plugin
    ) {
        this.config = config;
        this.messages = messages;
        this.playerDataManager = playerDataManager;
        this.streakService = streakService;
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(@NotNull PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Load player data async — non-blocking
        playerDataManager.loadPlayer(player.getUniqueId(), player.getName())
                .thenAccept(data -> {
                    // Ensure player is still online before sending messages
                    if (!player.isOnline()) return;

                    // thenAccept may run off the main thread when the load completes
                    // asynchronously; runTaskLater moves the messaging onto the server thread
                    // after getNotifyDelayTicks ticks. No exception handling is needed here, since
                    // loadPlayer recovers failures with a fresh record.
                    if (config.isNotifyOnJoin()) {
                        // Small delay to let the player fully load into the world
                        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                            // The player can leave during the delay, so presence is checked again
                            // before messaging.
                            if (!player.isOnline()) return;
                            notifyPlayer(player, data);
                        }, config.getNotifyDelayTicks());
                    }
                });
    }

    private void notifyPlayer(@NotNull Player player, @NotNull PlayerData data) {
        StreakService.EligibilityStatus status = streakService.evaluateEligibility(data);

        switch (status) {
            // These three statuses announce the reward; the streak reminder is added only when the
            // streak is above zero, so a streak of 4 sends both messages and a streak of 0 sends
            // one.
            case ELIGIBLE, GRACE_PERIOD, STREAK_WILL_RESET -> {
                player.sendMessage(messages.prefixed("join-reward-available"));
                if (data.getCurrentStreak() > 0) {
                    player.sendMessage(messages.prefixed("join-streak-reminder",
                            "streak", String.valueOf(data.getCurrentStreak())));
                }
            }
            // An already claimed reward is not announced, but a running streak is still shown.
            case ALREADY_CLAIMED -> {
                if (data.getCurrentStreak() > 0) {
                    player.sendMessage(messages.prefixed("join-streak-reminder",
                            "streak", String.valueOf(data.getCurrentStreak())));
                }
            }
            default -> {
                // Other statuses — don't notify
            }
        }
    }
}
