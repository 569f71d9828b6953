package dev.tdaily.manager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks which player has which GUI open.
 *
 * This prevents two issues:
 *  1. InventoryCloseEvent firing for unrelated inventories if we don't
 *     track which inventories belong to this plugin.
 *  2. State leaking between GUI sessions (e.g. editor selection of one
 *     reward surviving into the next session).
 *
 * All GUI listeners must check hasSession(player) before acting.
 * All GUI open methods must register via openSession().
 * All GUI close/logout events must deregister via closeSession().
 */
public final class GuiSessionManager {

    public enum GuiType {
        CALENDAR,
        HISTORY,
        PREVIEW,
        MISSIONS,
        DASHBOARD,
        EDITOR
    }

    private final Map<UUID, GuiType> activeSessions = new ConcurrentHashMap<>();
    private final Map<UUID, Inventory> openInventories = new ConcurrentHashMap<>();

    // Editor-specific transient state
    private final Map<UUID, String> editorSelection = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> editorPage = new ConcurrentHashMap<>();

    // ── Session lifecycle ────────────────────────────────────────────────────

    public void openSession(@NotNull Player player, @NotNull GuiType type, @NotNull Inventory inventory) {
        activeSessions.put(player.getUniqueId(), type);
        openInventories.put(player.getUniqueId(), inventory);
    }

    /**
     * Editor selection and page survive this call; only clearAll removes them.
     */
    public void closeSession(@NotNull Player player) {
        activeSessions.remove(player.getUniqueId());
        openInventories.remove(player.getUniqueId());
    }

    @Nullable
    public GuiType getActiveGui(@NotNull Player player) {
        return activeSessions.get(player.getUniqueId());
    }

    public boolean hasSession(@NotNull Player player) {
        return activeSessions.containsKey(player.getUniqueId());
    }

    /**
     * Returns true only if the given inventory is the one this plugin opened
     * for this specific player. Guards against close-event cross-contamination.
     */
    public boolean isTDailyInventory(@NotNull Player player, @NotNull Inventory inventory) {
        // Equality against the one registered inventory, so a close event for another inventory of
        // the same player is not taken for this plugin's.
        Inventory registered = openInventories.get(player.getUniqueId());
        return registered != null && registered.equals(inventory);
    }

    // ── Editor state ─────────────────────────────────────────────────────────

    public void setEditorSelection(@NotNull Player player, @Nullable String rewardId) {
        if (rewardId == null) {
            editorSelection.remove(player.getUniqueId());
        } else {
            editorSelection.put(player.getUniqueId(), rewardId);
        }
    }

    @Nullable
    public String getEditorSelection(@NotNull Player player) {
        return editorSelection.get(player.getUniqueId());
    }

    public void setEditorPage(@NotNull Player player, int page) {
        // Negative pages are stored as 0; an unset page also reads as 0.
        editorPage.put(player.getUniqueId(), Math.max(0, page));
    }

    public int getEditorPage(@NotNull Player player) {
        return editorPage.getOrDefault(player.getUniqueId(), 0);
    }

    // ── Full cleanup ─────────────────────────────────────────────────────────

    /**
     * Removes all session data for a player. Call on logout.
     */
    public void clearAll(@NotNull Player player) {
        UUID uuid = player.getUniqueId();
        activeSessions.remove(uuid);
        openInventories.remove(uuid);
        editorSelection.remove(uuid);
        editorPage.remove(uuid);
    }
}
