/*
 * Turns each craft into CRAFT mission progress: it skips non-player clickers and creative or
 * spectator players, then passes the recipe result's material name and amount to MissionService.
 */
package dev.tdaily.listeners;

import dev.tdaily.model.MissionType;
import dev.tdaily.service.MissionService;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Listens for crafting to track CRAFT missions, counting the result's amount.
 */
public final class CraftItemListener implements Listener {

    private final MissionService missionService;

    public CraftItemListener(@NotNull MissionService missionService) {
        this.missionService = missionService;
    }

    /**
     * MONITOR runs after every other priority, and ignoreCancelled skips crafts another listener
     * cancelled, so only crafts that go through count.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraft(@NotNull CraftItemEvent event) {
        // getWhoClicked returns a HumanEntity; the pattern both rejects anything that is not a
        // Player and binds it for the calls below.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR) return;

        // The amount is the recipe's output per craft, so one craft of a recipe that yields 4
        // items adds 4 to progress.
        ItemStack result = event.getRecipe().getResult();
        // The material name is what missions compare with their material-filter.
        missionService.recordProgress(player, MissionType.CRAFT, result.getType().name(), result.getAmount());
    }
}
