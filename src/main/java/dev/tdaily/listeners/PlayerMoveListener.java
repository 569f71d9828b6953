/*
 * Converts horizontal player movement outside creative and spectator mode into DISTANCE mission
 * progress. Distance is summed per player UUID and sent to MissionService only in whole blocks,
 * once at least FLUSH_THRESHOLD blocks have built up. The fractional remainder carries into the
 * next flush.
 */
package dev.tdaily.listeners;

import dev.tdaily.model.MissionType;
import dev.tdaily.service.MissionService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for player movement to track DISTANCE missions.
 * Accumulates whole blocks moved before recording to avoid
 * per-tick progress updates.
 */
public final class PlayerMoveListener implements Listener {

    private final MissionService missionService;

    // Accumulated distance per player, flushed in whole blocks
    private final Map<UUID, Double> accumulatedDistance = new ConcurrentHashMap<>();

    // Minimum distance (blocks) before flushing a mission progress update
    private static final double FLUSH_THRESHOLD = 10.0;

    public PlayerMoveListener(@NotNull MissionService missionService) {
        this.missionService = missionService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(@NotNull PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        Location from = event.getFrom();
        Location to = event.getTo();

        // Only X and Z count, so jumping or falling adds nothing; a move with no horizontal
        // change, such as turning the head, returns early.
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        if (dx == 0 && dz == 0) return;
        double delta = Math.sqrt(dx * dx + dz * dz);
        if (delta <= 0) return;

        UUID uuid = player.getUniqueId();
        double accumulated = accumulatedDistance.getOrDefault(uuid, 0.0) + delta;

        if (accumulated >= FLUSH_THRESHOLD) {
            // Truncation keeps the fraction: 9.6 accumulated plus a 0.7 step gives 10.3, which
            // records 10 blocks and keeps 0.3.
            int blocks = (int) accumulated;
            accumulatedDistance.put(uuid, accumulated - blocks);
            missionService.recordProgress(player, MissionType.DISTANCE, blocks);
        } else {
            accumulatedDistance.put(uuid, accumulated);
        }
    }

    /**
     * Discards accumulated distance for a player.
     */
    public void clear(@NotNull UUID uuid) {
        // Entries otherwise stay in the map for every player who has moved, so this is the only
        // way one is removed.
        accumulatedDistance.remove(uuid);
    }
}
