/*
 * Starts the daily-reward plugin and serves as the public API object, answering each API call by
 * delegating to the managers and services it builds. onEnable builds in a fixed order:
 * configuration, database connection, schema, repositories on a shared daemon executor, managers,
 * services, GUI screens, listeners, commands, provider registration and a periodic flush. Each
 * component receives the ones built before it, so the order cannot be shuffled. If the connection
 * or schema step fails, the plugin disables itself and returns early, leaving later fields null;
 * onDisable null-checks them and tears down in roughly reverse order.
 */
package dev.tdaily;

import dev.tdaily.api.TDailyAPI;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.commands.DailyCommand;
import dev.tdaily.commands.TDailyAdminCommand;
import dev.tdaily.config.MessageConfig;
import dev.tdaily.config.TDailyConfig;
import dev.tdaily.database.DatabaseManager;
import dev.tdaily.database.SchemaManager;
import dev.tdaily.listeners.BlockBreakListener;
import dev.tdaily.listeners.CraftItemListener;
import dev.tdaily.listeners.EntityDeathListener;
import dev.tdaily.listeners.FishingListener;
import dev.tdaily.listeners.PlayerJoinListener;
import dev.tdaily.listeners.PlayerMoveListener;
import dev.tdaily.listeners.PlayerQuitListener;
import dev.tdaily.manager.GuiSessionManager;
import dev.tdaily.manager.MissionManager;
import dev.tdaily.manager.PlayerDataManager;
import dev.tdaily.manager.RewardDefinitionManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.service.AnimationService;
import dev.tdaily.service.MissionService;
import dev.tdaily.service.RewardService;
import dev.tdaily.service.StatisticsService;
import dev.tdaily.service.StreakService;
import dev.tdaily.storage.RepositoryFactory;
import dev.tdaily.ui.gui.AdminDashboardGui;
import dev.tdaily.ui.gui.DailyCalendarGui;
import dev.tdaily.ui.gui.DailyMissionsGui;
import dev.tdaily.ui.gui.GuiListener;
import dev.tdaily.ui.gui.RewardEditorGui;
import dev.tdaily.ui.gui.RewardHistoryGui;
import dev.tdaily.ui.gui.RewardPreviewGui;
import dev.tdaily.util.PluginLogger;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Main plugin entry point for TDaily.
 */
public final class TDailyPlugin extends JavaPlugin implements TDailyAPI {

    /**
     * Created in onEnable before the config is read; reloadConfigValues checks it for null so it
     * can run either way.
     */
    private PluginLogger pluginLogger;
    private TDailyConfig tdailyConfig;
    private MessageConfig messageConfig;

    private DatabaseManager databaseManager;
    /**
     * Cached pool of daemon threads handed to every repository; it is shut down in onDisable after
     * the database manager.
     */
    private ExecutorService databaseExecutor;

    private PlayerDataRepository playerDataRepository;
    private ClaimRepository claimRepository;
    private MissionProgressRepository missionProgressRepository;

    private PlayerDataManager playerDataManager;
    private RewardDefinitionManager rewardDefinitionManager;
    private MissionManager missionManager;
    private GuiSessionManager sessionManager;

    private StreakService streakService;
    private AnimationService animationService;
    private RewardService rewardService;
    private MissionService missionService;
    private StatisticsService statisticsService;

    private DailyCalendarGui calendarGui;
    private RewardHistoryGui historyGui;
    private RewardPreviewGui previewGui;
    private DailyMissionsGui missionsGui;
    private AdminDashboardGui dashboardGui;
    private RewardEditorGui editorGui;

    /**
     * Stays null if onEnable returns before scheduling, which is why onDisable checks it.
     */
    private BukkitTask flushTask;

    @Override
    public void onEnable() {
        // 1. Initialise logger and configurations
        this.saveDefaultConfig();
        this.pluginLogger = new PluginLogger(this);
        // Must run after the logger exists. On the first call this sets the debug mode; the config
        // and message objects are made once and later reloaded in place.
        reloadConfigValues();

        // 2. Initialise database connection
        this.databaseManager = new DatabaseManager(tdailyConfig.getDatabase(), pluginLogger);
        // On failure the method returns before any repository or service exists. disablePlugin
        // makes Bukkit call onDisable, which skips the fields still null.
        try {
            databaseManager.initialise();
        } catch (Exception e) {
            pluginLogger.severe("Critical database initialization error! Disabling plugin...", e);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 3. Sync DB Schema
        try {
            SchemaManager schemaManager = new SchemaManager(
                    databaseManager, tdailyConfig.getDatabase().getType(), pluginLogger
            );
            // Runs only after a successful initialise, because the schema manager works through
            // the same database manager.
            schemaManager.applySchema();
        } catch (Exception e) {
            pluginLogger.severe("Critical schema migration error! Disabling plugin...", e);
            // The connection opened in step 2 is closed here because onEnable returns before
            // anything else could use it.
            databaseManager.shutdown();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 4. Create repositories
        this.databaseExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "TDaily-Database-Thread");
            t.setDaemon(true);
            return t;
        });
        RepositoryFactory repositoryFactory = new RepositoryFactory(
                databaseManager, tdailyConfig.getDatabase(), databaseExecutor, pluginLogger
        );
        // All three repositories come from one factory, so they share the same connection manager
        // and executor.
        this.playerDataRepository = repositoryFactory.getPlayerDataRepository();
        this.claimRepository = repositoryFactory.getClaimRepository();
        this.missionProgressRepository = repositoryFactory.getMissionProgressRepository();

        // 5. Initialise Managers
        this.playerDataManager = new PlayerDataManager(playerDataRepository, pluginLogger);
        this.rewardDefinitionManager = new RewardDefinitionManager(this, pluginLogger);
        this.missionManager = new MissionManager(this, pluginLogger);
        this.sessionManager = new GuiSessionManager();

        // 6. Initialise Services
        this.streakService = new StreakService(tdailyConfig, pluginLogger);
        this.animationService = new AnimationService(tdailyConfig, messageConfig, this, pluginLogger);
        this.rewardService = new RewardService(
                tdailyConfig, playerDataManager, rewardDefinitionManager, claimRepository, streakService,
                animationService, this, pluginLogger
        );
        this.missionService = new MissionService(
                tdailyConfig, missionManager, missionProgressRepository, rewardService, this, pluginLogger
        );
        this.statisticsService = new StatisticsService(playerDataRepository, claimRepository, pluginLogger);

        // 7. Build GUI screens
        this.editorGui = new RewardEditorGui(tdailyConfig, rewardDefinitionManager, sessionManager);
        this.dashboardGui = new AdminDashboardGui(tdailyConfig, playerDataManager, rewardDefinitionManager, sessionManager, editorGui);
        this.calendarGui = new DailyCalendarGui(tdailyConfig, playerDataManager, rewardDefinitionManager, rewardService, streakService, sessionManager, pluginLogger);
        this.historyGui = new RewardHistoryGui(tdailyConfig, statisticsService, rewardDefinitionManager, sessionManager);
        this.previewGui = new RewardPreviewGui(tdailyConfig, playerDataManager, rewardDefinitionManager, sessionManager, streakService);
        this.missionsGui = new DailyMissionsGui(tdailyConfig, missionService, sessionManager);

        // 8. Register Listeners
        PluginManager pm = getServer().getPluginManager();
        // One listener receives all six screens and the session manager, so it can route inventory
        // events to whichever screen a session belongs to.
        pm.registerEvents(new GuiListener(
                tdailyConfig, sessionManager, playerDataManager, rewardService, streakService,
                calendarGui, historyGui, previewGui, missionsGui, dashboardGui, editorGui, this, pluginLogger
        ), this);
        pm.registerEvents(new PlayerJoinListener(tdailyConfig, messageConfig, playerDataManager, streakService, this), this);
        pm.registerEvents(new PlayerQuitListener(playerDataManager, sessionManager), this);
        pm.registerEvents(new BlockBreakListener(missionService), this);
        pm.registerEvents(new EntityDeathListener(missionService), this);
        pm.registerEvents(new FishingListener(missionService), this);
        pm.registerEvents(new PlayerMoveListener(missionService), this);
        pm.registerEvents(new CraftItemListener(missionService), this);

        // 9. Register Commands
        PluginCommand dailyCmd = getCommand("daily");
        // getCommand returns null when the command is not declared in the plugin descriptor. The
        // handler is then skipped rather than failing startup.
        if (dailyCmd != null) {
            DailyCommand handler = new DailyCommand(messageConfig, calendarGui);
            dailyCmd.setExecutor(handler);
            dailyCmd.setTabCompleter(handler);
        }
        PluginCommand adminCmd = getCommand("tdaily");
        if (adminCmd != null) {
            TDailyAdminCommand handler = new TDailyAdminCommand(
                    tdailyConfig, messageConfig, playerDataManager, playerDataRepository, claimRepository, 
                    missionProgressRepository, rewardDefinitionManager, rewardService, statisticsService, dashboardGui, editorGui, this
            );
            adminCmd.setExecutor(handler);
            adminCmd.setTabCompleter(handler);
        }

        // 10. Register Provider / API hooks
        TDailyProvider.register(this);

        // 11. Schedule periodic database data flushing task
        this.flushTask = getServer().getScheduler().runTaskTimerAsynchronously(this, 
                () -> playerDataManager.flushDirty(), 6000L, 6000L); // Save every 5 minutes

        pluginLogger.info("TDaily Plugin enabled successfully!");
    }

    @Override
    public void onDisable() {
        // Unregister Provider
        TDailyProvider.unregister();

        // Cancel schedule tasks
        if (flushTask != null) {
            flushTask.cancel();
        }

        // Save all dirty player caches synchronously to avoid losing data during shutdown
        if (playerDataManager != null) {
            pluginLogger.info("Saving active player cache to database...");
            // join blocks the thread calling onDisable until the flush finishes. It runs before
            // the database manager and executor below are shut down, so the writes are issued
            // while both are still open.
            playerDataManager.flushDirty().join(); // blocking until flush complete
        }

        // Shutdown database connection pool
        if (databaseManager != null) {
            databaseManager.shutdown();
        }

        // Shutdown database executor thread pool
        if (databaseExecutor != null) {
            databaseExecutor.shutdown();
            try {
                // Waits at most 5 seconds for queued database tasks, then interrupts whatever is
                // still running.
                if (!databaseExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    databaseExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // If the wait itself is interrupted, it falls back to an immediate forced
                // shutdown.
                databaseExecutor.shutdownNow();
            }
        }

        pluginLogger.info("TDaily Plugin disabled.");
    }

    /**
     * Reloads the configuration, messages, reward definitions and missions.
     */
    public void reloadSystem() {
        // Rereads the config file from disk so that getConfig() inside reloadConfigValues returns
        // the new values.
        reloadConfig();
        // The config and messages are reloaded in the instances that the services, GUIs, listeners
        // and commands created in onEnable share.
        reloadConfigValues();
        messageConfig.reload();
        // Reward definitions and missions reload after the config and messages they may depend on.
        rewardDefinitionManager.reload();
        missionManager.reload();
        pluginLogger.info("Hot-reloaded configs, messages, rewards, and missions successfully.");
    }

    private void reloadConfigValues() {
        // The first call constructs the config with the data folder path. Later calls refresh the
        // same object, so every holder sees the new values.
        if (tdailyConfig == null) this.tdailyConfig = new TDailyConfig(getConfig(), getDataFolder().getAbsolutePath());
        else tdailyConfig.reload(getConfig());
        // Only construction happens here; reloading the messages is left to reloadSystem.
        if (messageConfig == null) this.messageConfig = new MessageConfig(this);
        if (pluginLogger != null) {
            pluginLogger.setDebugMode(tdailyConfig.isDebugMode());
        }
    }

    @Override
    @NotNull
    public Optional<PlayerData> getPlayerData(@NotNull UUID uuid) {
        // Reads only the in-memory cache and never touches the database.
        return playerDataManager.getOptional(uuid);
    }

    @Override
    @NotNull
    public CompletableFuture<Optional<PlayerData>> fetchPlayerData(@NotNull UUID uuid) {
        // Always queries the repository, so a cached player gets a fresh database read rather than
        // the cached object.
        return playerDataRepository.findByUuid(uuid);
    }

    @Override
    public boolean isEligibleToClaim(@NotNull Player player) {
        // get returns null for an uncached player, which counts as not eligible instead of
        // reaching the streak check.
        PlayerData data = playerDataManager.get(player.getUniqueId());
        return data != null && streakService.isEligible(data);
    }

    @Override
    @NotNull
    public CompletableFuture<Boolean> claimReward(@NotNull Player player) {
        // The outcome arrives through the returned future.
        return rewardService.claim(player);
    }

    @Override
    public boolean forceGiveReward(@NotNull Player player, @NotNull String rewardId) {
        // Delegates straight to the reward service, which decides whether the given id exists.
        return rewardService.forceGive(player, rewardId);
    }

    @Override
    @NotNull
    public CompletableFuture<StatisticsService.PlayerStats> getPlayerStats(@NotNull UUID uuid) {
        // Statistics are computed by the statistics service from the player and claim
        // repositories.
        return statisticsService.getStats(uuid);
    }
}
