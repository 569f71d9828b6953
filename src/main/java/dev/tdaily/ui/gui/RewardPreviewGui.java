/*
 * Builds and opens a 54-slot chest that previews upcoming daily rewards for one player, paged
 * through 28 inner entry slots. open looks up the player's data, covers every slot with filler and
 * maps each entry slot to a day ahead of the current claim day, wrapped into the reward cycle. It
 * places an icon from buildPreviewItem for each mapped day, then adds the navigation buttons. It
 * stores the page and a PREVIEW session before showing the inventory.
 */
package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.model.Reward;
import dev.tdaily.service.StreakService;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.ItemBuilder;
import dev.tdaily.util.SoundUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Entry-preview GUI showing the next N rewards ahead of today.
 */
public final class RewardPreviewGui {

    /**
     * Computed once at class load, so each page holds ENTRY_SLOTS.length (28) entries.
     */
    private static final int[] ENTRY_SLOTS = computeEntrySlots();
    private static final int   SLOT_BACK   = 45;
    private static final int   SLOT_PREV   = 46;
    private static final int   SLOT_NEXT   = 52;
    private static final int   SLOT_CLOSE  = 53;

    private final TDailyConfig           config;
    private final PlayerDataManager      playerDataManager;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final GuiSessionManager      sessionManager;
    private final StreakService          streakService;

    public RewardPreviewGui(
            @NotNull TDailyConfig config,
            @NotNull PlayerDataManager playerDataManager,
            @NotNull RewardDefinitionManager rewardDefinitionManager,
            @NotNull GuiSessionManager sessionManager,
            @NotNull StreakService streakService) {
        this.config                = config;
        this.playerDataManager     = playerDataManager;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.sessionManager        = sessionManager;
        this.streakService         = streakService;
    }

    /**
     * Open the preview GUI for a player.
     *
     * @param player the target player
     * @param page   page index
     */
    public void open(@NotNull Player player, int page) {
        PlayerData data = playerDataManager.get(player.getUniqueId());
        // Without loaded data no inventory is created and no session is recorded.
        if (data == null) return;

        GuiConfig guiCfg  = config.getGui();
        Inventory inv     = Bukkit.createInventory(null, 54,
                ComponentBuilder.parse(guiCfg.getPreviewTitle()));

        // Background
        ItemStack filler = GuiFactory.filler(guiCfg);
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        int cycleLength  = config.getCycleLength();
        int currentDay   = streakService.getClaimDay(data);
        // For example, page 1 starts at offset 28, so its first entry is 29 days ahead.
        int startOffset  = page * ENTRY_SLOTS.length;

        for (int i = 0; i < ENTRY_SLOTS.length; i++) {
            int dayOffset  = startOffset + i + 1; // days ahead
            // Wraps into the 1-based cycle: with cycleLength 7, currentDay 6 and dayOffset 3, ((6
            // - 1 + 3) % 7) + 1 = 2. A cycleLength of zero throws ArithmeticException.
            int previewDay = ((currentDay - 1 + dayOffset) % cycleLength) + 1;

            Reward reward = rewardDefinitionManager.getRewardForDay(previewDay);
            // A day with no defined reward keeps the filler in its slot.
            if (reward == null) continue;

            ItemStack icon = buildPreviewItem(reward, previewDay, dayOffset);
            inv.setItem(ENTRY_SLOTS[i], icon);
        }

        // Bottom row
        for (int i = SLOT_PREV; i <= SLOT_NEXT; i++) inv.setItem(i, filler);
        inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
                .name("<gray>← Back to Calendar").hideFlags().build());
        inv.setItem(SLOT_CLOSE, GuiFactory.closeButton(guiCfg));
        // From page 1 upward a previous button is set; on page 0 slot 46 keeps the filler. The
        // next button is always set, because pages wrap around the cycle with no last page.
        if (page > 0) inv.setItem(SLOT_PREV, GuiFactory.prevPage(guiCfg, page - 1));
        inv.setItem(SLOT_NEXT, GuiFactory.nextPage(guiCfg, page + 1));

        // The page is stored before the session opens and the inventory is shown.
        sessionManager.setEditorPage(player, page);
        sessionManager.openSession(player, GuiSessionManager.GuiType.PREVIEW, inv);
        player.openInventory(inv);
        SoundUtil.playClick(player);
    }

    @NotNull
    private ItemStack buildPreviewItem(@NotNull Reward reward, int day, int daysAway) {
        // The name shows the cycle day, with a star for milestones. The lore shows how many days
        // away it is, a blank line and the display name, then the reward's own lore.
        return new ItemBuilder(reward.getIcon())
                .name("<gradient:#2ECC71:#1ABC9C><bold>Day " + day
                        + (reward.isMilestone() ? " ⭐" : ""))
                .lore(
                        "<gray>In <white>" + daysAway + " day(s)",
                        " ",
                        "<gray>" + reward.getDisplayName())
                .appendLore(reward.getLore().toArray(new String[0]))
                .hideFlags()
                .build();
    }

    /**
     * Takes rows 0 to 3 and columns 1 to 7, giving slots 1–7, 10–16, 19–25 and 28–34. This keeps
     * columns 0 and 8 as a border; for example, row 2, column 1 is slot 19.
     */
    private static int[] computeEntrySlots() {
        int[] slots = new int[28];
        int idx = 0;
        for (int row = 0; row < 4; row++)
            for (int col = 1; col <= 7; col++)
                slots[idx++] = row * 9 + col;
        return slots;
    }
}
