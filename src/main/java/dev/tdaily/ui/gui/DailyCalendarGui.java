package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.events.CalendarOpenEvent;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.model.Reward;
import dev.tdaily.service.RewardService;
import dev.tdaily.service.StreakService;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.SoundUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Main daily reward calendar GUI.
 * <p>
 * Layout: 54 slots (6 rows × 9 columns).
 * <ul>
 *   <li>Row 1 (slots 0-8): Border filler + info items at 0, 2, 4, 6, 8.</li>
 *   <li>Rows 2-5 (slots 9-44): Day cells (4 rows × 7 columns).</li>
 *   <li>Row 6 (slots 45-53): Navigation: 45=previous page, 49=filler, 53=next page.</li>
 * </ul>
 */
public final class DailyCalendarGui {

    /** Slots used for day cells, row by row from the inner area. */
    private static final int[] DAY_SLOTS = computeDaySlots();

    /**
     * The info buttons use the even slots 0–8 of the top row, and the odd slots in between keep
     * the filler.
     */
    private static final int SLOT_PLAYER_INFO = 0;
    private static final int SLOT_HISTORY     = 2;
    private static final int SLOT_MISSIONS    = 4;
    private static final int SLOT_PREVIEW     = 6;
    private static final int SLOT_CLOSE       = 8;

    private static final int SLOT_PREV = 45;
    private static final int SLOT_NEXT = 53;

    private final TDailyConfig         config;
    private final PlayerDataManager    playerDataManager;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final RewardService        rewardService;
    private final StreakService        streakService;
    private final GuiSessionManager    sessionManager;
    private final PluginLogger         logger;

    public DailyCalendarGui(@NotNull TDailyConfig config,
                             @NotNull PlayerDataManager playerDataManager,
                             @NotNull RewardDefinitionManager rewardDefinitionManager,
                             @NotNull RewardService rewardService,
                             @NotNull StreakService streakService,
                             @NotNull GuiSessionManager sessionManager,
                             @NotNull PluginLogger logger) {
        this.config                  = config;
        this.playerDataManager       = playerDataManager;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.rewardService           = rewardService;
        this.streakService           = streakService;
        this.sessionManager          = sessionManager;
        this.logger                  = logger;
    }

    /**
     * Opens the daily reward calendar for the given player.
     *
     * @param player the player
     * @param page   the page index (0-based) for cycles wider than 28 days
     */
    public void open(@NotNull Player player, int page) {
        // A cancelled CalendarOpenEvent stops the method before any data lookup or inventory work,
        // so listeners can veto opening at no cost.
        CalendarOpenEvent event = new CalendarOpenEvent(player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;

        PlayerData data = playerDataManager.get(player.getUniqueId());
        // Player data only comes from the cache; if nothing is loaded yet the calendar is not
        // opened and the player sees no message, only a warning in the log.
        if (data == null) {
            logger.warning("Cannot open calendar for " + player.getName() + ": no PlayerData in cache.");
            return;
        }

        GuiConfig guiCfg = config.getGui();
        Inventory inv = Bukkit.createInventory(null, 54,
                ComponentBuilder.parse(guiCfg.getCalendarTitle()));

        // Fill background
        ItemStack filler = GuiFactory.filler(guiCfg);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // Top row buttons
        inv.setItem(SLOT_PLAYER_INFO,
                GuiFactory.playerInfo(data.getCurrentStreak(), data.getLongestStreak(), data.getTotalClaimed()));
        inv.setItem(SLOT_HISTORY,  GuiFactory.historyButton());
        inv.setItem(SLOT_MISSIONS, GuiFactory.missionsButton());
        inv.setItem(SLOT_PREVIEW,  GuiFactory.previewButton());
        inv.setItem(SLOT_CLOSE,    GuiFactory.closeButton(guiCfg));

        // Determine cycle day range for this page
        int cycleLength  = config.getCycleLength();
        // With 28 cells per page, page 0 shows days 1–28 and page 1 shows days 29–56.
        int daysPerPage  = DAY_SLOTS.length; // 28
        int startDay     = page * daysPerPage + 1;
        // Cells are compared with this cycle day: days before it are drawn as claimed, the day
        // itself is today's cell, and later days are future cells.
        int currentCycleDay = streakService.getClaimDay(data);

        // Check eligibility
        StreakService.EligibilityStatus eligibility = streakService.evaluateEligibility(data);

        // Place day items
        for (int i = 0; i < daysPerPage; i++) {
            int day  = startDay + i;
            // On the last page the loop stops once it passes the cycle length, and the remaining
            // day slots keep the filler.
            if (day > cycleLength) break;

            int slot = DAY_SLOTS[i];
            Reward reward = rewardDefinitionManager.getRewardForDay(day);
            // A day with no reward definition is skipped and its cell keeps the filler rather than
            // showing an empty slot.
            if (reward == null) continue;

            ItemStack item;
            // A day earlier in the cycle is shown as claimed whether or not the player actually
            // claimed it; missed days are not told apart here.
            if (day < currentCycleDay) {
                // Days before today are shown as claimed
                if (reward.isMilestone()) {
                    item = GuiFactory.milestoneDay(guiCfg, day, reward, true);
                } else {
                    item = GuiFactory.claimedDay(guiCfg, day, reward);
                }
            } else if (day == currentCycleDay) {
                // Today's claimable slot
                if (eligibility == StreakService.EligibilityStatus.ALREADY_CLAIMED) {
                    item = GuiFactory.currentDayClaimed(reward, day);
                } else if (reward.isMilestone()) {
                    item = GuiFactory.milestoneDay(guiCfg, day, reward, false);
                } else {
                    // The streak is shown plus one, which is the streak the player would have
                    // after claiming today.
                    item = GuiFactory.currentDay(reward, day, data.getCurrentStreak() + 1);
                }
            } else {
                // Future days
                if (reward.isMilestone()) {
                    item = GuiFactory.milestoneDay(guiCfg, day, reward, false);
                } else {
                    item = GuiFactory.futureDay(guiCfg, day, reward);
                }
            }

            inv.setItem(slot, item);
        }

        // Navigation row
        for (int i = 46; i <= 52; i++) {
            inv.setItem(i, filler);
        }
        if (page > 0) {
            inv.setItem(SLOT_PREV, GuiFactory.prevPage(guiCfg, page - 1));
        }

        // Worked example: a cycle of 30 days gives ceil(30 / 28) = 2 pages, so the next button
        // appears only on page 0. A cycle of exactly 28 gives 1 page and no next button.
        int maxPages = (int) Math.ceil((double) cycleLength / daysPerPage);
        if (page < maxPages - 1) {
            inv.setItem(SLOT_NEXT, GuiFactory.nextPage(guiCfg, page + 1));
        }

        sessionManager.setEditorPage(player, page);
        sessionManager.openSession(player, GuiSessionManager.GuiType.CALENDAR, inv);
        player.openInventory(inv);
        SoundUtil.playClick(player);
    }

    /**
     * Refreshes this calendar for the player (re-opens with current data).
     *
     * @param player the player
     */
    public void refresh(@NotNull Player player) {
        // The calendar page comes from the session's editor-page field, which each paged GUI sets
        // to the page it opens, so a refresh shows the page on screen.
        int page = sessionManager.getEditorPage(player); // reuse editor page field as calendar page
        open(player, page);
    }

    // ---- Internal --------------------------------------------------------

    /**
     * Computes the 28 available slots for day cells (inside a standard chest border).
     * Skips border slots: row 0 (0-8), col 0 and col 8 of each row.
     *
     * @return an array of 28 slot indexes
     */
    private static int[] computeDaySlots() {
        int[] slots = new int[28];
        int idx = 0;
        // Rows 1-4 (slots 9-44), columns 1-7
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                // Worked example: row 1, col 1 gives slot 10 and row 4, col 7 gives slot 43, so
                // the cells cover slots 10–16, 19–25, 28–34 and 37–43, which avoids the border
                // columns.
                slots[idx++] = row * 9 + col;
            }
        }
        return slots;
    }
}
