/*
 * Turns deaths of entities killed by a player in survival or adventure mode into MOB_KILL mission
 * progress, keyed by the entity type's enum name.
 */
package dev.tdaily.listeners;

import dev.tdaily.model.MissionType;
import dev.tdaily.service.MissionService;

import org.bukkit.GameMode;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for entity deaths to track MOB_KILL missions.
 * Only counts kills by players (not by environment or other mobs).
 */
public final class EntityDeathListener implements Listener {

    private final MissionService missionService;

    public EntityDeathListener(@NotNull MissionService missionService) {
        this.missionService = missionService;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(@NotNull EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();

        // getKiller is null when no player caused the death, such as fall damage or a mob attack,
        // so those deaths are ignored.
        Player killer = entity.getKiller();
        if (killer == null) return;

        if (killer.getGameMode() == GameMode.CREATIVE
                || killer.getGameMode() == GameMode.SPECTATOR) return;

        // The enum constant name, for example ZOMBIE, is the detail MissionService receives with
        // the progress.
        String entityType = event.getEntityType().name();
        missionService.recordProgress(killer, MissionType.MOB_KILL, entityType);
    }
}
