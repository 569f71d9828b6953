package dev.tdaily.listeners;

import dev.tdaily.model.MissionType;
import dev.tdaily.service.MissionService;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for broken blocks to track BLOCK_BREAK missions.
 */
public final class BlockBreakListener implements Listener {

    private final MissionService missionService;

    public BlockBreakListener(@NotNull MissionService missionService) {
        this.missionService = missionService;
    }

    /**
     * MONITOR with ignoreCancelled counts only breaks that really happen, after every other plugin
     * has had its say.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(@NotNull BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Creative and spectator breaks never count, as for the other mission listeners.
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        // The material name, such as STONE, is what missions compare with their material-filter.
        missionService.recordProgress(player, MissionType.BLOCK_BREAK, event.getBlock().getType().name());
    }
}
