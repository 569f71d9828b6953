/*
 * Claims the daily reward for a player and hands out reward bundles. claim checks, in order: the
 * cached player data, streak eligibility, the reward for the cycle day and its optional condition.
 * It then fires a cancellable claim event, and after that updates the streak, delivers the bundle,
 * fires streak events, stores a claim record, may play an animation and schedules a flush of dirty
 * player data. The Vault economy and LuckPerms are looked up once, in the constructor. When either
 * is absent, money deposits, permission grants and group checks are skipped. forceGive and
 * deliverMissionReward reuse the same delivery without touching the streak.
 */
package dev.tdaily.service;

import dev.tdaily.config.TDailyConfig;
import dev.tdaily.events.RewardClaimEvent;
import dev.tdaily.events.StreakIncreaseEvent;
import dev.tdaily.events.StreakResetEvent;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.ClaimStatus;
import dev.tdaily.model.Mission;
import dev.tdaily.model.PlayerData;
import dev.tdaily.model.Reward;
import dev.tdaily.model.RewardBundle;
import dev.tdaily.model.RewardCondition;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.util.ComponentBuilder;
import dev.tdaily.util.PluginLogger;
import dev.tdaily.util.SoundUtil;

import java.time.LocalDateTime;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewardService {

    /**
     * Money is deposited only when the bundle amount is strictly greater than this, so zero or
     * negative amounts are skipped.
     */
    private static final double NO_MONEY = 0;

    private final TDailyConfig config;
    private final PlayerDataManager playerDataManager;
    private final RewardDefinitionManager rewardDefinitionManager;
    private final ClaimRepository claimRepository;
    private final StreakService streakService;
    private final AnimationService animationService;
    private final Plugin plugin;
    private final PluginLogger logger;

    /**
     * Null unless Vault is installed and has a registered economy provider; set only by hookVault.
     */
    @Nullable
    private Economy economy;
    /**
     * Null unless LuckPerms is installed and registered; set only by hookLuckPerms.
     */
    @Nullable
    private LuckPerms luckPerms;

    public RewardService(
            @NotNull TDailyConfig config,
            @NotNull PlayerDataManager playerDataManager,
            @NotNull RewardDefinitionManager rewardDefinitionManager,
            @NotNull ClaimRepository claimRepository,
            @NotNull StreakService streakService,
            @NotNull AnimationService animationService,
            @NotNull Plugin plugin,
            @NotNull PluginLogger logger) {

        this.config = config;
        this.playerDataManager = playerDataManager;
        this.rewardDefinitionManager = rewardDefinitionManager;
        this.claimRepository = claimRepository;
        this.streakService = streakService;
        this.animationService = animationService;
        this.plugin = plugin;
        this.logger = logger;

        // Providers are resolved only here, so one registered after this service is built is not
        // seen by it.
        hookVault();
        hookLuckPerms();
    }

    /**
     * The returned future is already complete. It is false when there is no cached data, the
     * player is not eligible, no reward exists for the day, the condition fails or a listener
     * cancels. It is true otherwise, without waiting for the record insert or the flush.
     */
    @NotNull
    public CompletableFuture<Boolean> claim(@NotNull Player player) {
        PlayerData data = playerDataManager.get(player.getUniqueId());

        if (data == null) {
            logger.warning("Claim attempted for " + player.getName() + " but no PlayerData found in cache.");
            return CompletableFuture.completedFuture(false);
        }

        if (!streakService.isEligible(data)) {
            return CompletableFuture.completedFuture(false);
        }

        // Must run before applyStreakOnClaim, because the day comes from the pre-claim streak:
        // with a streak of 6 and a cycle of 7 this gives 6 % 7 + 1 = 7, and a resetting claim
        // gives 1.
        int cycleDay = streakService.getClaimDay(data);
        Reward reward = rewardDefinitionManager.getRewardForDay(cycleDay);

        if (reward == null) {
            logger.warning("No reward found for day " + cycleDay + " (player: " + player.getName() + ")");
            return CompletableFuture.completedFuture(false);
        }

        // Holders of tdaily.bypass skip the condition check entirely.
        if (reward.hasCondition() && !player.hasPermission("tdaily.bypass")) {
            if (!meetsCondition(player, reward.getCondition())) {
                return CompletableFuture.completedFuture(false);
            }
        }

        // The streak passed to listeners is the one this claim makes: 1 when it resets the streak.
        boolean willReset = streakService.evaluateEligibility(data) == StreakService.EligibilityStatus.STREAK_WILL_RESET
                && config.isResetOnMiss();
        // Without a reset the value is the current streak plus one, e.g. 4 becomes 5; listeners
        // see it before the data changes.
        RewardClaimEvent claimEvent = new RewardClaimEvent(player, reward, willReset ? 1 : data.getCurrentStreak() + 1);
        Bukkit.getPluginManager().callEvent(claimEvent);

        // Cancellation comes before any state change, so a cancelled claim leaves the streak,
        // inventory and records untouched.
        if (claimEvent.isCancelled()) {
            return CompletableFuture.completedFuture(false);
        }

        // Re-evaluates eligibility itself, resets and counts a miss when reset-on-miss applies,
        // then increments the streak and sets the last claim date to today; from here on
        // getCurrentStreak is the post-claim value.
        boolean wasReset = streakService.applyStreakOnClaim(data);
        deliverBundle(player, reward.getBundle());

        if (wasReset) {
            // Carries the streak after this claim's increment, not the value before the reset.
            Bukkit.getPluginManager().callEvent(new StreakResetEvent(player, data.getCurrentStreak()));
        }
        // Fired on every successful claim, including one that reset the streak.
        Bukkit.getPluginManager().callEvent(new StreakIncreaseEvent(player, data.getCurrentStreak()));

        // The timestamp uses the JVM default zone, not the configured timezone used for streak
        // dates.
        ClaimRecord record = new ClaimRecord(
                0,
                player.getUniqueId(),
                reward.getId(),
                data.getCurrentStreak(),
                ClaimStatus.CLAIMED,
                LocalDateTime.now()
        );

        // The insert is not awaited; a failure is only logged and the claim still reports success.
        claimRepository.insert(record).exceptionally(ex -> {
            logger.severe("Failed to persist claim record for " + player.getName(), ex);
            return null;
        });

        if (config.isPlayAnimationOnClaim()) {
            animationService.playClaimAnimation(player, reward, data.getCurrentStreak());
        }

        // Starts the flush from the server main thread on a later tick instead of inline; the
        // resulting future is discarded and a failure is only logged.
        CompletableFuture.runAsync(
                () -> playerDataManager.flushDirty().exceptionally(ex -> {
                    logger.severe("Flush failed", ex);
                    return null;
                }),
                Bukkit.getScheduler().getMainThreadExecutor(plugin)
        );

        logger.debug(player.getName() + " claimed day-" + cycleDay + " reward (streak=" + data.getCurrentStreak() + ")");
        return CompletableFuture.completedFuture(true);
    }

    /**
     * Skips eligibility, conditions, events and streak changes, and plays the animation regardless
     * of the config flag, passing -1 in place of a streak; returns false only for an unknown
     * reward id.
     */
    public boolean forceGive(@NotNull Player player, @NotNull String rewardId) {
        Reward reward = rewardDefinitionManager.getRewardById(rewardId);
        if (reward == null) return false;

        deliverBundle(player, reward.getBundle());
        animationService.playClaimAnimation(player, reward, -1);
        return true;
    }

    /**
     * Delivers the mission bundle only: no animation, events or records.
     */
    public void deliverMissionReward(@NotNull Player player, @NotNull Mission mission) {
        deliverBundle(player, mission.getReward());
    }

    /**
     * Applies each part of the bundle that is set, in this order: items, console commands, money,
     * XP levels, XP points, message, permission node and sound.
     */
    private void deliverBundle(@NotNull Player player, @NotNull RewardBundle bundle) {

        for (RewardBundle.BundleItem item : bundle.getItems()) {
            Material mat = Material.matchMaterial(item.material());
            // Unknown names and AIR are logged and skipped; the remaining items are still given.
            if (mat == null || mat == Material.AIR) {
                logger.warning("Invalid item material in bundle: " + item.material());
                continue;
            }
            ItemStack stack = new ItemStack(mat, item.amount());
            // Items that don't fit in the inventory are dropped at the player's feet
            player.getInventory().addItem(stack)
                    .forEach((slot, overflow) ->
                            player.getWorld().dropItemNaturally(player.getLocation(), overflow));
        }

        for (String command : bundle.getCommands()) {
            // Every occurrence is replaced, so "give %player% diamond 1" becomes "give Steve
            // diamond 1" for a player named Steve.
            String resolved = command.replace("%player%", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), resolved);
        }

        // Without a Vault economy the money part is silently dropped.
        if (bundle.getMoney() > NO_MONEY && economy != null) {
            economy.depositPlayer(player, bundle.getMoney());
        }

        // Levels and points are independent; a bundle may grant both.
        if (bundle.getXpLevels() > 0) {
            player.giveExpLevels(bundle.getXpLevels());
        }
        if (bundle.getXpPoints() > 0) {
            player.giveExp(bundle.getXpPoints());
        }

        if (bundle.getMessage() != null) {
            player.sendMessage(ComponentBuilder.parse(bundle.getMessage()));
        }

        if (bundle.getPermission() != null && !bundle.getPermission().isBlank()) {
            // The node is added through LuckPerms' user modification; without LuckPerms the
            // permission part is silently dropped.
            if (luckPerms != null) {
                luckPerms.getUserManager().modifyUser(player.getUniqueId(), user ->
                        user.data().add(Node.builder(bundle.getPermission()).build()));
            }
        }

        if (bundle.getSound() != null) {
            SoundUtil.play(player, bundle.getSound().name(), bundle.getSound().volume(), bundle.getSound().pitch());
        }
    }

    /**
     * Every part the condition sets must hold; a null or empty condition always passes.
     */
    private boolean meetsCondition(@NotNull Player player, @Nullable RewardCondition condition) {
        if (condition == null || condition.isEmpty()) {
            return true;
        }

        if (condition.getPermission() != null) {
            if (!player.hasPermission(condition.getPermission())) return false;
        }

        // Passes when LuckPerms is absent or the user is not loaded; only the primary group is
        // compared, ignoring case.
        if (condition.getLuckPermsGroup() != null && luckPerms != null) {
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user != null && !user.getPrimaryGroup().equalsIgnoreCase(condition.getLuckPermsGroup())) {
                return false;
            }
        }

        if (condition.getMinPlaytimeHours() > 0) {
            // PLAY_ONE_MINUTE is counted in ticks
            long ticksPlayed = player.getStatistic(
                    Statistic.PLAY_ONE_MINUTE);

            // Ticks to hours: 72,000 ticks / 20 = 3,600 seconds / 3,600 = 1.0 hour.
            double hoursPlayed = (ticksPlayed / 20.0) / 3600.0;
            if (hoursPlayed < condition.getMinPlaytimeHours()) return false;
        }

        if (condition.getWorld() != null) {
            // World names are compared ignoring case.
            if (!player.getWorld().getName().equalsIgnoreCase(condition.getWorld())) return false;
        }

        if (condition.getMinLevel() > 0) {
            if (player.getLevel() < condition.getMinLevel()) return false;
        }

        return true;
    }

    private void hookVault() {
        // Both the plugin and a registered economy provider are needed; otherwise economy stays
        // null.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            logger.info("Vault not found. Money rewards will not be available.");
            return;
        }

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager()
                .getRegistration(Economy.class);

        if (rsp != null) {
            economy = rsp.getProvider();
            logger.info("Vault economy hooked successfully.");
        } else {
            logger.warning("Vault found but no economy provider registered. Money rewards disabled.");
        }
    }

    private void hookLuckPerms() {
        // Same two-step lookup as hookVault, leaving luckPerms null on either miss.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") == null) {
            logger.info("LuckPerms not found. Group-based conditions will not be available.");
            return;
        }

        RegisteredServiceProvider<LuckPerms> rsp = Bukkit.getServicesManager()
                .getRegistration(LuckPerms.class);

        if (rsp != null) {
            luckPerms = rsp.getProvider();
            logger.info("LuckPerms hooked successfully.");
        } else {
            logger.warning("LuckPerms found but no provider registered. Group conditions disabled.");
        }
    }
}
