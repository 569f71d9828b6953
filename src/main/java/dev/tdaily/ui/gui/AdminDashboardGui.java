/*
 * Builds and shows a 27-slot admin menu to players holding the tdaily.admin permission, and
 * refuses others with a message. The menu is a full filler background with four items laid over
 * it: a statistics book read once from the config and managers when the menu opens, editor and
 * reload entries, and a close button. The inventory is registered as a DASHBOARD session before it
 * is opened, so the session holds the same inventory the player sees.
 */
package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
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
 * Admin dashboard — a simple 27-slot menu showing system info
 * and providing access to reward editor and reload.
 */
public final class AdminDashboardGui {

    /**
     * Slots count left to right, nine per row: 11, 13 and 15 are columns 2, 4 and 6 of the middle
     * row (9 + 2 = 11), and 22 is the centre of the bottom row (18 + 4).
     */
    private static final int SLOT_STATS    = 11;
    private static final int SLOT_EDITOR   = 13;
    private static final int SLOT_RELOAD   = 15;
    private static final int SLOT_CLOSE    = 22;

    private final TDailyConfig         config;
    private final PlayerDataManager    playerDataManager;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final GuiSessionManager    sessionManager;
    private final RewardEditorGui      editorGui;

    public AdminDashboardGui(@NotNull TDailyConfig config,
                              @NotNull PlayerDataManager playerDataManager,
                              @NotNull RewardDefinitionManager rewardDefinitionManager,
                              @NotNull GuiSessionManager sessionManager,
                              @NotNull RewardEditorGui editorGui) {
        this.config                  = config;
        this.playerDataManager       = playerDataManager;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.sessionManager          = sessionManager;
        this.editorGui               = editorGui;
    }

    public void open(@NotNull Player player) {
        // The check runs before any inventory is built, so a refused player gets only the message
        // and no session.
        if (!player.hasPermission("tdaily.admin")) {
            player.sendMessage(ComponentBuilder.parse("<red>You don't have permission to access the admin dashboard."));
            return;
        }

        GuiConfig guiCfg = config.getGui();
        Inventory inv = Bukkit.createInventory(null, 27,
                ComponentBuilder.parse(guiCfg.getDashboardTitle()));

        ItemStack filler = GuiFactory.filler(guiCfg);
        // Every slot gets the filler first, and the later setItem calls overwrite just the four
        // button slots.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Both counts are taken once here, so the lore shows this snapshot and does not change
        // while the menu stays open.
        int onlineCached = playerDataManager.allCached().size();
        int loadedRewards = rewardDefinitionManager.size();

        inv.setItem(SLOT_STATS, new ItemBuilder(Material.BOOKSHELF)
                .name("<gradient:#FFD700:#FFA500><bold>System Statistics")
                .lore(
                        "<gray>Database Backend: <white>" + config.getDatabase().getType(),
                        "<gray>Active Player Cache: <white>" + onlineCached,
                        "<gray>Loaded Rewards: <white>" + loadedRewards,
                        "<gray>Missions Enabled: <white>" + (config.isMissionsEnabled() ? "Yes" : "No"),
                        "<gray>Timezone: <white>" + config.getTimezone()
                )
                .hideFlags()
                .build());

        inv.setItem(SLOT_EDITOR, new ItemBuilder(Material.WRITABLE_BOOK)
                .name("<gradient:#8E44AD:#6C3483><bold>✏ Reward Editor")
                .lore("<gray>Create, edit, duplicate, and delete",
                      "<gray>reward definitions in-game.")
                .hideFlags()
                .build());

        inv.setItem(SLOT_RELOAD, new ItemBuilder(Material.REDSTONE_TORCH)
                .name("<gradient:#E74C3C:#C0392B><bold>⚙ Reload Configurations")
                .lore("<gray>Reloads config.yml, rewards.yml, messages.yml,",
                      "<gray>and missions.yml from disk.")
                .hideFlags()
                .build());

        inv.setItem(SLOT_CLOSE, GuiFactory.closeButton(guiCfg));

        // The session is opened with this inventory before openInventory, so the inventory is
        // already registered when it appears.
        sessionManager.openSession(player, GuiSessionManager.GuiType.DASHBOARD, inv);
        player.openInventory(inv);
        SoundUtil.playClick(player);
    }
}
