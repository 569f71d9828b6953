/*
 * On quit, passes the player's UUID to PlayerDataManager for unloading and then clears the
 * player's GUI session state. It holds no state of its own; both managers are shared with the rest
 * of the plugin.
 */
package dev.tdaily.listeners;

import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.PlayerDataManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Handles player quit events:
 * - Saves and evicts the player's data (async)
 * - Clears every GUI session state of the player
 */
public final class PlayerQuitListener implements Listener {

    private final PlayerDataManager playerDataManager;
    private final GuiSessionManager sessionManager;

    public PlayerQuitListener(@NotNull PlayerDataManager playerDataManager,
                              @NotNull GuiSessionManager sessionManager) {
        this.playerDataManager = playerDataManager;
        this.sessionManager = sessionManager;
    }

    /**
     * MONITOR runs after other quit handlers, which may still read the cached data;
     * ignoreCancelled is absent because PlayerQuitEvent cannot be cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(@NotNull PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerDataManager.unloadPlayer(player.getUniqueId());
        sessionManager.clearAll(player);
    }
}
