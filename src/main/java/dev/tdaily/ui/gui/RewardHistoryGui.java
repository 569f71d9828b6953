/*
 * Shows a player's recent claim records 28 to a page, each as an item giving its status, reward
 * ID, date and streak day. open() fills a 54-slot inventory with filler, loads up to 200 recent
 * claims asynchronously from StatisticsService, then on the server thread places the page's
 * entries and navigation, stores the page, registers a HISTORY session and opens the inventory.
 * The stored page is the one GuiListener's previous and next buttons step from.
 */
package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.Reward;
import dev.tdaily.service.StatisticsService;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.ItemBuilder;
import dev.tdaily.util.SoundUtil;

import java.time.format.DateTimeFormatter;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Reward claim history GUI.
 */
public final class RewardHistoryGui {
    /**
     * 28 entries fill a grid of 4 rows by 7 columns; only the newest 200 claims are fetched, so at
     * most 8 pages exist.
     */
    private static final int RECORDS_PER_PAGE = 28;
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * Inventory slots for a page's entries, in the order the records are placed.
     */
    private static final int[] ENTRY_SLOTS = computeEntrySlots();

    private static final int SLOT_BACK = 45;
    private static final int SLOT_PREV = 46;
    private static final int SLOT_NEXT = 52;
    private static final int SLOT_CLOSE = 53;

    private final TDailyConfig config;
    private final StatisticsService statisticsService;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final GuiSessionManager sessionManager;

    public RewardHistoryGui(
        @NotNull final TDailyConfig config,
        @NotNull final StatisticsService statisticsService,
        @NotNull final RewardDefinitionManager rewardDefinitionManager,
        @NotNull final GuiSessionManager sessionManager
    ) {
        this.config = config;
        this.statisticsService = statisticsService;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.sessionManager = sessionManager;
    }

    public void open(@NotNull final Player player, final int page) {
        final GuiConfig guiCfg = config.getGui();
        final Inventory inv = Bukkit.createInventory(
            null, 54,
            ComponentBuilder.parse(guiCfg.getHistoryTitle())
        );

        final ItemStack filler = GuiFactory.filler(guiCfg);
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // The callback may run off the server thread, so only the slicing happens here and all
        // inventory and session work is scheduled with runTask.
        statisticsService.getRecentClaims(player.getUniqueId(), 200).thenAccept(records -> {
            // Page 2 covers records 56 to 83, with the end clamped to the record count; a page
            // past the end gives an empty list and only navigation is drawn.
            final int from = page * RECORDS_PER_PAGE;
            final int to = Math.min(from + RECORDS_PER_PAGE, records.size());
            final List<ClaimRecord> pageRecords =
                from < records.size() ? records.subList(from, to) : List.of();

            Bukkit.getScheduler().runTask(
                Bukkit.getPluginManager().getPlugin("TDaily"), () -> {
                    populateHistory(inv, pageRecords, guiCfg);
                    addNavigation(inv, guiCfg, page, records.size());
                    sessionManager.setEditorPage(player, page);
                    sessionManager.openSession(player, GuiSessionManager.GuiType.HISTORY, inv);
                    player.openInventory(inv);
                }
            );
        });

        // The session is registered only as the inventory opens, so until then the GUI still on
        // screen keeps its own session and its clicks stay cancelled.
        SoundUtil.playClick(player);
    }

    private void populateHistory(
        @NotNull final Inventory inv,
        @NotNull final List<ClaimRecord> records,
        @NotNull final GuiConfig guiCfg
    ) {
        for (int i = 0; i < ENTRY_SLOTS.length && i < records.size(); i++) {
            final ClaimRecord record = records.get(i);
            inv.setItem(ENTRY_SLOTS[i], buildRecordItem(record, guiCfg));
        }
    }

    @NotNull
    private ItemStack buildRecordItem(
        @NotNull final ClaimRecord record,
        @NotNull final GuiConfig guiCfg
    ) {
        final boolean claimed = record.isClaimed();
        // The green or red pane chosen by claim status is only the fallback icon.
        Material mat = claimed
            ? Material.LIME_STAINED_GLASS_PANE
            : Material.RED_STAINED_GLASS_PANE;

        // Try to resolve item icon
        final Reward reward = rewardDefinitionManager.getRewardById(record.getRewardId());
        // A reward that is still defined lends its own icon; a record of a removed reward keeps
        // the status pane.
        if (reward != null) {
            mat = reward.getIcon();
        }

        // Dates are shown to the minute using DATE_FMT.
        final String dateStr = record.getClaimedAt().format(DATE_FMT);
        final String statusColor = claimed ? "<green>" : "<red>";
        final String statusText = claimed ? "✔ Claimed" : "✖ Missed";

        return new ItemBuilder(mat)
            .name(statusColor + "<bold>" + statusText + " — Day " + record.getStreakDay())
            .lore(
                "<gray>Reward: <white>" + record.getRewardId(),
                "<gray>Date: <white>" + dateStr,
                "<gray>Streak Day: <white>" + record.getStreakDay()
            )
            .hideFlags()
            .build();
    }

    private void addNavigation(
        @NotNull final Inventory inv,
        @NotNull final GuiConfig guiCfg,
        final int page,
        final int totalRecords
    ) {
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
            .name("<gray>← Back to Calendar").hideFlags().build());
        inv.setItem(SLOT_CLOSE, GuiFactory.closeButton(guiCfg));

        // Previous is drawn only after the first page; otherwise its slot keeps the filler.
        if (page > 0) inv.setItem(SLOT_PREV, GuiFactory.prevPage(guiCfg, page - 1));
        // For example, 60 records give ceil(60 / 28) = 3 pages, so Next appears on pages 0 and 1;
        // with no records maxPages is 0 and Next never appears.
        final int maxPages = (int) Math.ceil(totalRecords / (double) RECORDS_PER_PAGE);
        if (page < maxPages - 1) inv.setItem(SLOT_NEXT, GuiFactory.nextPage(guiCfg, page + 1));
    }

    /**
     * Builds the slots row by row from columns 1 to 7 of rows 0 to 3, giving 1 to 7, 10 to 16, 19
     * to 25 and 28 to 34, so columns 0 and 8 stay filler.
     */
    private static int[] computeEntrySlots() {
        final int[] slots = new int[RECORDS_PER_PAGE];
        int idx = 0;
        for (int row = 0; row < 4; row++) {
            for (int col = 1; col <= 7; col++) {
                slots[idx++] = row * 9 + col;
            }
        }
        return slots;
    }
}
