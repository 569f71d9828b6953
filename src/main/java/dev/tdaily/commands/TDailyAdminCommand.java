/*
 * Dispatches the /tdaily admin command: execute checks tdaily.admin, then routes the first
 * argument, case-insensitively, to reload, stats, reset, give or one of two GUIs, and falls back
 * to help for anything else. Stats and reset accept online players or offline players who have
 * joined before, through resolvePlayer, while give only accepts players who are online now. Stats
 * and reset work through CompletableFutures from the statistics service and the repositories, and
 * reply to the sender from their completion callbacks. Tab completion offers the same subcommand
 * words, then online player names and, for give only, reward ids.
 */
package dev.tdaily.commands;

import dev.tdaily.TDailyPlugin;
import dev.tdaily.config.MessageConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.Reward;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.service.RewardService;
import dev.tdaily.service.StatisticsService;
import dev.tdaily.ui.gui.AdminDashboardGui;
import dev.tdaily.ui.gui.RewardEditorGui;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.SoundUtil;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * /tdaily — admin command with subcommands: dashboard, editor, reload, stats, reset, give, help.
 */
public final class TDailyAdminCommand extends BaseCommand {

    /**
     * Collaborators handed in by the constructor; the three repositories below are used only by
     * the reset subcommand.
     */
    private final TDailyConfig config;
    private final PlayerDataManager playerDataManager;
    private final PlayerDataRepository playerDataRepository;
    private final ClaimRepository claimRepository;
    private final MissionProgressRepository missionProgressRepository;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final RewardService rewardService;
    private final StatisticsService statisticsService;
    private final AdminDashboardGui dashboardGui;
    private final RewardEditorGui editorGui;
    /**
     * Used for two things: reloading when it is a TDailyPlugin, and owning the scheduler task that
     * reloads an online player's data after a reset.
     */
    private final Plugin plugin;

    public TDailyAdminCommand(@NotNull TDailyConfig config,
                              @NotNull MessageConfig messages,
                              @NotNull PlayerDataManager playerDataManager,
                              @NotNull PlayerDataRepository playerDataRepository,
                              @NotNull ClaimRepository claimRepository,
                              @NotNull MissionProgressRepository missionProgressRepository,
                              @NotNull RewardDefinitionManager rewardDefinitionManager,
                              @NotNull RewardService rewardService,
                              @NotNull StatisticsService statisticsService,
                              @NotNull AdminDashboardGui dashboardGui,
                              @NotNull RewardEditorGui editorGui,
                              @NotNull Plugin plugin) {
        super(messages);
        this.config = config;
        this.playerDataManager = playerDataManager;
        this.playerDataRepository = playerDataRepository;
        this.claimRepository = claimRepository;
        this.missionProgressRepository = missionProgressRepository;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.rewardService = rewardService;
        this.statisticsService = statisticsService;
        this.dashboardGui = dashboardGui;
        this.editorGui = editorGui;
        this.plugin = plugin;
    }

    @Override
    protected void execute(@NotNull CommandSender sender, @NotNull String[] args) {
        // The permission check runs before any argument handling, so even the help text needs
        // tdaily.admin.
        if (!requirePermission(sender, "tdaily.admin")) return;

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return;
        }

        // Lowercasing lets "Reload" or "RELOAD" reach the same case; an unknown word falls through
        // to the default help branch.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "reload" -> handleReload(sender);
            case "stats" -> handleStats(sender, args);
            case "reset" -> handleReset(sender, args);
            case "give" -> handleGive(sender, args);
            case "dashboard" -> {
                // The GUI branches cast the sender to Player, so requirePlayer must pass first; a
                // return here leaves execute entirely.
                if (!requirePlayer(sender)) return;
                dashboardGui.open((Player) sender);
            }
            case "editor" -> {
                if (!requirePlayer(sender)) return;
                editorGui.open((Player) sender, 0);
            }
            default -> sendHelp(sender);
        }
    }

    @Override
    protected @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // Returns no suggestions to senders without tdaily.admin, matching the check in execute.
        if (!sender.hasPermission("tdaily.admin")) return Collections.emptyList();

        if (args.length == 1) {
            return filter(List.of("dashboard", "editor", "reload", "stats", "reset", "give", "help"), args[0]);
        }
        // Example: "/tdaily give St" has two arguments, so the names of online players are passed
        // to filter along with the partial text "St".
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("stats") || sub.equals("reset") || sub.equals("give")) {
                List<String> names = Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName).toList();
                return filter(names, args[1]);
            }
        }
        // Only give takes a third argument, which is suggested from the ids of every loaded reward
        // definition.
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            List<String> ids = rewardDefinitionManager.getAllRewards().stream()
                    .map(Reward::getId).toList();
            return filter(ids, args[2]);
        }
        return Collections.emptyList();
    }

    // ─────────────────────────── Subcommand Handlers ───────────────────────────

    private void handleReload(@NotNull CommandSender sender) {
        // Any exception thrown during the reload is caught, and its message fills the error
        // placeholder of reload-failed; player senders also hear the deny sound instead of the
        // success sound.
        try {
            if (plugin instanceof TDailyPlugin pluginInstance) {
                pluginInstance.reloadSystem();
            }
            sender.sendMessage(messages.prefixed("reload-success"));
            if (sender instanceof Player player) {
                SoundUtil.playSuccess(player);
            }
        } catch (Exception ex) {
            sender.sendMessage(messages.prefixed("reload-failed", "error", ex.getMessage()));
            if (sender instanceof Player player) {
                SoundUtil.playDeny(player);
            }
        }
    }

    private void handleStats(@NotNull CommandSender sender, @NotNull String[] args) {
        // Needs a player name as the second argument.
        if (args.length < 2) {
            sender.sendMessage(ComponentBuilder.parse("<red>Usage: /tdaily stats <player>"));
            return;
        }
        String targetName = args[1];
        // Null means the name matches neither an online player nor an offline player known to the
        // server.
        OfflinePlayer target = resolvePlayer(targetName);
        if (target == null) {
            sender.sendMessage(messages.prefixed("player-not-found", "player", targetName));
            return;
        }

        UUID uuid = target.getUniqueId();
        // The stats lines are sent from the completion callback, so they appear only after the
        // lookup finishes.
        statisticsService.getStats(uuid).thenAccept(stats -> {
            // The header shows the name as the sender typed it, not the name stored on the
            // resolved player.
            sender.sendMessage(messages.get("admin-stats-header", "player", targetName));
            sender.sendMessage(messages.get("admin-stats-streak", "streak", String.valueOf(stats.currentStreak())));
            sender.sendMessage(messages.get("admin-stats-longest", "longest", String.valueOf(stats.longestStreak())));
            sender.sendMessage(messages.get("admin-stats-claimed", "claimed", String.valueOf(stats.totalClaimed())));
            sender.sendMessage(messages.get("admin-stats-missed", "missed", String.valueOf(stats.totalMissed())));
        });
    }

    private void handleReset(@NotNull CommandSender sender, @NotNull String[] args) {
        if (args.length < 2) {
            sender.sendMessage(ComponentBuilder.parse("<red>Usage: /tdaily reset <player>"));
            return;
        }
        String targetName = args[1];
        OfflinePlayer target = resolvePlayer(targetName);
        if (target == null) {
            sender.sendMessage(messages.prefixed("player-not-found", "player", targetName));
            return;
        }

        // Reset works in three steps: evict the cached data, delete the player's rows from the
        // three repositories together, then reload the data if the player is online.
        UUID uuid = target.getUniqueId();
        
        // Drop cached player data
        playerDataManager.evict(uuid);

        // Wipe database tables
        CompletableFuture.allOf(
                playerDataRepository.delete(uuid),
                claimRepository.deleteAll(uuid),
                missionProgressRepository.deleteAll(uuid)
        ).thenRun(() -> {
            // allOf completes only after all three deletes finish; if any of them fails, this
            // callback is skipped and the exceptionally handler below runs instead.
            sender.sendMessage(messages.prefixed("admin-reset-success", "player", targetName));
            // Reload empty data for online player
            Player online = target.getPlayer();
            if (online != null && online.isOnline()) {
                // The evicted cache entry is filled again for an online player; runTask moves
                // loadPlayer onto the server's main thread, because this callback can run on
                // whichever thread finished the last delete.
                Bukkit.getScheduler().runTask(plugin,
                        () -> playerDataManager.loadPlayer(uuid, targetName));
            }
        }).exceptionally(ex -> {
            // The exceptionally function must return a value for the Void future, hence the null.
            sender.sendMessage(ComponentBuilder.parse("<red>✖ Database error occurred during reset. Check console."));
            return null;
        });
    }

    private void handleGive(@NotNull CommandSender sender, @NotNull String[] args) {
        // give needs a player name and a reward id.
        if (args.length < 3) {
            sender.sendMessage(ComponentBuilder.parse("<red>Usage: /tdaily give <player> <rewardId>"));
            return;
        }

        String targetName = args[1];
        // Bukkit.getPlayer only finds online players, unlike resolvePlayer, so give cannot target
        // someone who is offline.
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            sender.sendMessage(messages.prefixed("player-not-found", "player", targetName));
            return;
        }

        String rewardId = args[2];
        // forceGive reports only success or failure, so the failure message carries no reason.
        boolean success = rewardService.forceGive(target, rewardId);
        if (success) {
            sender.sendMessage(messages.prefixed("admin-give-success", "reward", rewardId, "player", targetName));
        } else {
            sender.sendMessage(messages.prefixed("admin-give-failed"));
        }
    }

    /**
     * The static help lines should be kept in step with the subcommand cases in execute.
     */
    private void sendHelp(@NotNull CommandSender sender) {
        sender.sendMessage(ComponentBuilder.parse("<gradient:#FFD700:#FFA500><bold>✦ TDaily Administrative Commands ✦</bold></gradient>"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily dashboard <gray>— Opens the admin dashboard"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily editor <gray>— Opens the reward editor"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily reload <gray>— Hot-reloads all configs"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily stats <player> <gray>— View a player's statistics"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily reset <player> <gray>— Wipes player history and stats"));
        sender.sendMessage(ComponentBuilder.parse("<yellow>/tdaily give <player> <rewardId> <gray>— Force-gives a reward"));
    }

    /* Resolves a name to an online player, or to an offline player who has joined before; null otherwise */
    private OfflinePlayer resolvePlayer(String name) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) return online;
        // getOfflinePlayer by name returns an object even for names the server has never seen, so
        // the check below is what separates known players from unknown ones.
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        // A player counts as known if either hasPlayedBefore is true or a last-played time above
        // zero is recorded.
        return (offline.hasPlayedBefore() || offline.getLastPlayed() > 0) ? offline : null;
    }
}
