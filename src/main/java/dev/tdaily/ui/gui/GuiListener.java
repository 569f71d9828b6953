package dev.tdaily.ui.gui;

import dev.tdaily.TDailyPlugin;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.service.RewardService;
import dev.tdaily.service.StreakService;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.SoundUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Main inventory click listener for all tdaily GUIs.
 *
 * <h3>Security</h3>
 * <ul>
 *   <li>ALL clicks in tdaily inventories are cancelled</li>
 *   <li>Clicks in the player's own inventory while a tdaily GUI is open are cancelled too</li>
 *   <li>Only known slot buttons trigger actions; unknown slots are ignored</li>
 *   <li>Inventory identity is verified via {@code sessionManager.isTDailyInventory()}</li>
 * </ul>
 */
public final class GuiListener implements Listener {
    // Slot constants shared across GUIs
    private static final int CALENDAR_SLOT_HISTORY = 2;
    /**
     * Calendar slots 2, 4, 6 and 8 sit in the top row; 45 and 53 are the corners of the bottom row
     * in a 54-slot inventory.
     */
    private static final int CALENDAR_SLOT_MISSIONS = 4;
    private static final int CALENDAR_SLOT_PREVIEW = 6;
    private static final int CALENDAR_SLOT_CLOSE = 8;
    private static final int CALENDAR_SLOT_PREV = 45;
    private static final int CALENDAR_SLOT_NEXT = 53;

    /**
     * These four bottom-row slots must match what RewardHistoryGui and the preview GUI place, or
     * clicks land on filler.
     */
    private static final int NAV_SLOT_BACK = 45;
    private static final int NAV_SLOT_PREV = 46;
    private static final int NAV_SLOT_NEXT = 52;
    private static final int NAV_SLOT_CLOSE = 53;

    // Dashboard slots
    private static final int DASHBOARD_SLOT_EDITOR = 13;
    /**
     * These are read only by the dashboard handler, so they do not clash with the 45-53 navigation
     * row.
     */
    private static final int DASHBOARD_SLOT_RELOAD = 15;
    private static final int DASHBOARD_SLOT_CLOSE = 22;

    private final TDailyConfig config;
    private final GuiSessionManager sessionManager;
    private final PlayerDataManager playerDataManager;
    private final RewardService rewardService;
    private final StreakService streakService;
    private final DailyCalendarGui calendarGui;
    private final RewardHistoryGui historyGui;
    private final RewardPreviewGui previewGui;
    private final DailyMissionsGui missionsGui;
    private final AdminDashboardGui dashboardGui;
    private final RewardEditorGui editorGui;
    private final Plugin plugin;
    private final PluginLogger logger;

    public GuiListener(
        @NotNull final TDailyConfig config,
        @NotNull final GuiSessionManager sessionManager,
        @NotNull final PlayerDataManager playerDataManager,
        @NotNull final RewardService rewardService,
        @NotNull final StreakService streakService,
        @NotNull final DailyCalendarGui calendarGui,
        @NotNull final RewardHistoryGui historyGui,
        @NotNull final RewardPreviewGui previewGui,
        @NotNull final DailyMissionsGui missionsGui,
        @NotNull final AdminDashboardGui dashboardGui,
        @NotNull final RewardEditorGui editorGui,
        @NotNull final Plugin plugin,
        @NotNull final PluginLogger logger
    ) {
        this.config = config;
        this.sessionManager = sessionManager;
        this.playerDataManager = playerDataManager;
        this.rewardService = rewardService;
        this.streakService = streakService;
        this.calendarGui = calendarGui;
        this.historyGui = historyGui;
        this.previewGui = previewGui;
        this.missionsGui = missionsGui;
        this.dashboardGui = dashboardGui;
        this.editorGui = editorGui;
        this.plugin = plugin;
        this.logger = logger;
    }

    /**
     * HIGH priority runs after LOW and NORMAL listeners, so this cancellation overrides any
     * earlier un-cancel.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(@NotNull final InventoryClickEvent event) {
        // Only players hold GUI sessions; any other HumanEntity is ignored.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        final Player player = (Player) event.getWhoClicked();

        // Quick check: does the player have an open tdaily session?
        if (!sessionManager.hasSession(player)) {
            return;
        }

        // Get the open inventory view
        final InventoryView view = event.getView();

        // Ensure the player is actually in a tdaily inventory
        if (view.getTopInventory().getType() == InventoryType.CRAFTING) {
            return;
        }

        // Clicks outside any inventory have no clicked inventory
        final Inventory clickedInv = event.getClickedInventory();
        // Clicks outside the window give a null clicked inventory; the event stays uncancelled
        // because no item can move into the GUI that way.
        if (clickedInv == null) {
            return; // clicked outside
        }

        // The top inventory must be the same instance the session recorded, so other plugins'
        // 54-slot chests are left alone.
        if (!sessionManager.isTDailyInventory(player, view.getTopInventory())) {
            return;
        }

        // === ALWAYS CANCEL the event in tdaily inventories ===
        event.setCancelled(true);

        // Only process clicks in the top inventory (the tdaily GUI itself)
        if (!clickedInv.equals(view.getTopInventory())) {
            // Clicking in player's own inventory while tdaily GUI is open — block shift-clicks etc.
            return;
        }

        // A session with no active type gets its click cancelled but does nothing.
        final GuiSessionManager.GuiType guiType = sessionManager.getActiveGui(player);
        if (guiType == null) {
            return;
        }

        final int slot = event.getSlot();

        // Every GuiType must have a case here; an unlisted type would silently swallow clicks.
        switch (guiType) {
            case CALENDAR -> handleCalendarClick(player, slot);
            case HISTORY -> handleHistoryClick(player, slot);
            case PREVIEW -> handlePreviewClick(player, slot);
            case MISSIONS -> handleMissionsClick(player, slot);
            case DASHBOARD -> handleDashboardClick(player, slot);
            case EDITOR -> handleEditorClick(player, slot);
        }
    }

    /**
     * Only the close of the registered inventory ends the session: when the server swaps to another
     * GUI, it fires the old GUI's close after the new GUI's open() has registered its session.
     */
    @EventHandler
    public void onInventoryClose(@NotNull final InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) {
            return;
        }
        final Player player = (Player) event.getPlayer();
        if (sessionManager.isTDailyInventory(player, event.getInventory())) {
            sessionManager.closeSession(player);
        }
    }

    // ─── Calendar Clicks ───────────────────────────────────────────────────────

    private void handleCalendarClick(@NotNull final Player player, final int slot) {
        // Fixed navigation slots
        switch (slot) {
            case CALENDAR_SLOT_HISTORY -> {
                historyGui.open(player, 0);
                return;
            }
            case CALENDAR_SLOT_MISSIONS -> {
                missionsGui.open(player);
                return;
            }
            case CALENDAR_SLOT_PREVIEW -> {
                previewGui.open(player, 0);
                return;
            }
            case CALENDAR_SLOT_CLOSE -> {
                player.closeInventory();
                return;
            }
            case CALENDAR_SLOT_PREV -> {
                // Calendar, history and preview paging all share the editor page counter kept in
                // the session; Math.max stops it going below page 0.
                final int page = Math.max(0, sessionManager.getEditorPage(player) - 1);
                sessionManager.setEditorPage(player, page);
                calendarGui.open(player, page);
                return;
            }
            case CALENDAR_SLOT_NEXT -> {
                // No upper bound is checked here; the opened GUI must cope with a page past its
                // data.
                final int page = sessionManager.getEditorPage(player) + 1;
                sessionManager.setEditorPage(player, page);
                calendarGui.open(player, page);
                return;
            }
        }

        // === Reward slot claim ===
        // Slots 10-16, 19-25, 28-34, 37-43 are the calendar grid
        handleDayClaim(player, slot);
    }

    private void handleDayClaim(@NotNull final Player player, final int slot) {
        // In a 9-wide grid, slot 20 gives row 2 and column 2, which is inside the claimable area.
        final int row = slot / 9;
        final int col = slot % 9;

        // Only allow clicks in the center columns 1-7 of rows 1-4
        if (row < 1 || row > 4 || col < 1 || col > 7) {
            // Rows 1-4 with columns 1-7 give the 28 grid cells 10-16, 19-25, 28-34 and 37-43.
            return; // border slots — ignore
        }

        // Attempt to claim
        rewardService.claim(player).thenAccept(success -> {
            if (success) {
                // Refresh the calendar after claim
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    calendarGui.refresh(player);
                });
            } else {
                SoundUtil.playDeny(player);
            }
        });
    }

    // ─── History Clicks ────────────────────────────────────────────────────────

    private void handleHistoryClick(@NotNull final Player player, final int slot) {
        switch (slot) {
            // Close here reopens the calendar rather than closing the inventory.
            case NAV_SLOT_BACK, NAV_SLOT_CLOSE -> calendarGui.open(player, 0);
            case NAV_SLOT_PREV -> {
                final int page = Math.max(0, sessionManager.getEditorPage(player) - 1);
                sessionManager.setEditorPage(player, page);
                historyGui.open(player, page);
            }
            case NAV_SLOT_NEXT -> {
                final int page = sessionManager.getEditorPage(player) + 1;
                sessionManager.setEditorPage(player, page);
                historyGui.open(player, page);
            }
        }
    }

    // ─── Preview Clicks ─────────────────────────────────────────────────────────

    private void handlePreviewClick(@NotNull final Player player, final int slot) {
        switch (slot) {
            case NAV_SLOT_BACK, NAV_SLOT_CLOSE -> calendarGui.open(player, 0);
            case NAV_SLOT_PREV -> {
                final int page = Math.max(0, sessionManager.getEditorPage(player) - 1);
                sessionManager.setEditorPage(player, page);
                previewGui.open(player, page);
            }
            case NAV_SLOT_NEXT -> {
                final int page = sessionManager.getEditorPage(player) + 1;
                sessionManager.setEditorPage(player, page);
                previewGui.open(player, page);
            }
        }
    }

    // ─── Missions Clicks ────────────────────────────────────────────────────────

    private void handleMissionsClick(@NotNull final Player player, final int slot) {
        // Missions has no paging; every other slot is ignored.
        if (slot == 18 || slot == 26) { // DailyMissionsGui's Back and Close
            calendarGui.open(player, 0);
        }
    }

    // ─── Dashboard Clicks ───────────────────────────────────────────────────────

    private void handleDashboardClick(@NotNull final Player player, final int slot) {
        if (slot == DASHBOARD_SLOT_CLOSE) {
            player.closeInventory();
        } else if (slot == DASHBOARD_SLOT_EDITOR) {
            editorGui.open(player, 0);
        } else if (slot == DASHBOARD_SLOT_RELOAD) {
            // A thrown reload error is reported to the player rather than left to escape the click
            // handler.
            try {
                // Reload via the main plugin instance
                if (plugin instanceof TDailyPlugin) {
                    ((TDailyPlugin) plugin).reloadSystem();
                }
                player.sendMessage(ComponentBuilder.parse("<green>✔ Configuration reloaded successfully."));
                SoundUtil.playSuccess(player);
                // Reopening the dashboard shows stats rebuilt after the reload.
                dashboardGui.open(player); // Refresh stats
            } catch (final Exception ex) {
                player.sendMessage(ComponentBuilder.parse("<red>✖ Failed to reload: " + ex.getMessage()));
                SoundUtil.playDeny(player);
            }
        }
    }

    // ─── Editor Clicks ──────────────────────────────────────────────────────────

    private void handleEditorClick(@NotNull final Player player, final int slot) {
        // 45 is the same slot as RewardEditorGui's SLOT_BACK; this check runs first, so the
        // editor's back case only runs if the editor's handleClick is called from elsewhere.
        if (slot == NAV_SLOT_BACK) { // Back button
            dashboardGui.open(player);
        } else {
            // Pass all other clicks to RewardEditorGui handler
            editorGui.handleClick(player, slot);
        }
    }
}
