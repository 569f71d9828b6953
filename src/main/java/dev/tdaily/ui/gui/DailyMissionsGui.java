/*
 * Shows a 27-slot menu of the player's missions for today, each with a ten-block progress bar and
 * a one-line reward summary. Progress comes from MissionService as futures, and once all have
 * finished, work moves to the server thread. There each mission's progress is fetched again and
 * its item is set by its own scheduled task. Then the back and close buttons are placed and a
 * MISSIONS session is opened with the inventory. The menu may therefore appear before its mission
 * items, which fill in as their tasks run.
 */
package dev.tdaily.ui.gui;

import dev.tdaily.config.GuiConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.model.Mission;
import dev.tdaily.model.RewardBundle;
import dev.tdaily.service.MissionService;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.ItemBuilder;
import dev.tdaily.util.SoundUtil;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Shows today's daily missions and their completion progress.
 * 27-slot layout: 3 rows of 9, with back button at slot 18.
 */
public final class DailyMissionsGui {

    /**
     * There are only seven slots, so missions beyond the seventh are not shown.
     */
    private static final int[] MISSION_SLOTS = {1, 2, 3, 4, 5, 6, 7}; // top row center
    private static final int SLOT_BACK  = 18;
    private static final int SLOT_CLOSE = 26;

    private final TDailyConfig config;
    private final MissionService missionService;
    private final GuiSessionManager sessionManager;

    public DailyMissionsGui(@NotNull TDailyConfig config,
                             @NotNull MissionService missionService,
                             @NotNull GuiSessionManager sessionManager) {
        this.config          = config;
        this.missionService  = missionService;
        this.sessionManager  = sessionManager;
    }

    public void open(@NotNull Player player) {
        GuiConfig guiCfg = config.getGui();
        Inventory inv = Bukkit.createInventory(null, 27,
                ComponentBuilder.parse(guiCfg.getMissionsTitle()));

        ItemStack filler = GuiFactory.filler(guiCfg);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        List<Mission> missions = missionService.getTodaysMissions(player);

        // Fetch all progress async, then populate
        CompletableFuture<?>[] futures = missions.stream()
                .map(m -> missionService.getProgress(player, m.getId()))
                .toArray(CompletableFuture[]::new);

        CompletableFuture.allOf(futures).thenRun(() -> {
            // Future callbacks may run off the server thread, so inventory and player changes are
            // handed to the scheduler using the plugin looked up by name.
            Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("TDaily"), () -> {
                for (int i = 0; i < MISSION_SLOTS.length && i < missions.size(); i++) {
                    Mission mission = missions.get(i);
                    missionService.getProgress(player, mission.getId()).thenAccept(progress -> {
                        Bukkit.getScheduler().runTask(Bukkit.getPluginManager().getPlugin("TDaily"), () -> {
                            // The slot comes from the mission's position in the list rather than
                            // from i, because the lambda cannot capture the changing loop
                            // variable.
                            int slot = MISSION_SLOTS[missions.indexOf(mission)];
                            inv.setItem(slot, buildMissionItem(mission, progress));
                        });
                    });
                }

                // Back button
                inv.setItem(SLOT_BACK, new ItemBuilder(Material.ARROW)
                        .name("<gray>← Back to Calendar")
                        .hideFlags()
                        .build());

                // Close
                inv.setItem(SLOT_CLOSE, GuiFactory.closeButton(guiCfg));

                sessionManager.openSession(player, GuiSessionManager.GuiType.MISSIONS, inv);
                player.openInventory(inv);
            });
        });

        // The click sound plays at once, while the inventory and its session are only opened later
        // from the scheduled task.
        SoundUtil.playClick(player);
    }

    @NotNull
    private ItemStack buildMissionItem(@NotNull Mission mission, int progress) {
        // Progress at or above the goal counts as completed, for example 5 of 5 or 6 of 5.
        boolean completed = progress >= mission.getGoal();
        String displayName = (completed ? "<green><bold>✔ " : "<yellow><bold>⚔ ")
                + mission.getDisplayName();

        String progressBar = progressBar(progress, mission.getGoal());

        return new ItemBuilder(mission.getIcon())
                .name(displayName)
                .lore(
                        "<gray>" + mission.getDescription(),
                        " ",
                        "<gray>Progress: " + progressBar + " <white>" + progress + "/" + mission.getGoal(),
                        " ",
                        "<gray>Reward: <white>" + buildRewardSummary(mission),
                        completed ? "<green>✔ Completed!" : "<yellow>In progress..."
                )
                .hideFlags()
                .build();
    }

    @NotNull
    private String progressBar(int current, int goal) {
        int bars = 10;
        // The float result is truncated, so 3 of 8 gives 3.75 and draws 3 green blocks; progress
        // above the goal gives more than 10, which still draws all ten green.
        int filled = (int) ((float) current / goal * bars);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bars; i++) {
            sb.append(i < filled ? "<green>█" : "<dark_gray>█");
        }
        return sb.toString();
    }

    @NotNull
    private String buildRewardSummary(@NotNull Mission mission) {
        RewardBundle bundle = mission.getReward();
        // Only the first non-empty part is shown, in the order money, XP, items; money is cut to
        // whole units, so 12.75 shows as $12.
        if (bundle.getMoney() > 0) return "$" + (long) bundle.getMoney();
        if (bundle.getXpLevels() > 0) return bundle.getXpLevels() + " XP Level(s)";
        if (!bundle.getItems().isEmpty()) return bundle.getItems().size() + " item(s)";
        return "None";
    }
}
