package dev.tdaily.listeners;

import dev.tdaily.model.MissionType;
import dev.tdaily.service.MissionService;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for fishing to track FISH_CATCH missions; each caught fish counts once.
 */
public final class FishingListener implements Listener {

    private final MissionService missionService;

    public FishingListener(@NotNull MissionService missionService) {
        this.missionService = missionService;
    }

    /**
     * MONITOR with ignoreCancelled counts only catches that other plugins let through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(@NotNull PlayerFishEvent event) {
        // Casting, reeling in nothing and hooking entities are other states and do not count.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;

        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        // No material is passed, so every item caught counts alike, fish or not.
        missionService.recordProgress(player, MissionType.FISH_CATCH, 1);
    }
}
