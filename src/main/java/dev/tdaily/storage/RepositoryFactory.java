package dev.tdaily.storage;

import dev.tdaily.config.DatabaseConfig;
import dev.tdaily.database.DatabaseManager;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.util.PluginLogger;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Factory that selects the correct repository implementations based
 * on the configured database backend (SQLite or MySQL).
 */
public final class RepositoryFactory {

    private final PlayerDataRepository        playerDataRepository;
    private final ClaimRepository             claimRepository;
    private final MissionProgressRepository   missionProgressRepository;

    /**
     * Constructs the factory and instantiates the appropriate repositories.
     *
     * @param databaseManager  the database manager (SQLite or MySQL backed)
     * @param databaseConfig   configuration specifying the backend type
     * @param asyncExecutor    executor for async DB work
     * @param logger           plugin logger
     */
    public RepositoryFactory(@NotNull DatabaseManager databaseManager,
                             @NotNull DatabaseConfig databaseConfig,
                             @NotNull Executor asyncExecutor,
                             @NotNull PluginLogger logger) {
        // Only "mysql", in any letter case, selects the MySQL classes; every other value, null
        // included, falls back to SQLite.
        boolean isMySql = "mysql".equalsIgnoreCase(databaseConfig.getType());

        // The three repositories are always chosen together, so they share one backend and one
        // DatabaseManager.
        this.playerDataRepository = isMySql
                ? new MySqlPlayerDataRepository(databaseManager, asyncExecutor, logger)
                : new SqlitePlayerDataRepository(databaseManager, asyncExecutor, logger);

        this.claimRepository = isMySql
                ? new MySqlClaimRepository(databaseManager, asyncExecutor, logger)
                : new SqliteClaimRepository(databaseManager, asyncExecutor, logger);

        this.missionProgressRepository = isMySql
                ? new MySqlMissionProgressRepository(databaseManager, asyncExecutor, logger)
                : new SqliteMissionProgressRepository(databaseManager, asyncExecutor, logger);

        // The configured type is logged as given, which helps show when an unexpected value fell
        // back to SQLite.
        logger.info("Repositories initialised (backend=" + databaseConfig.getType() + ").");
    }

    @NotNull
    public PlayerDataRepository getPlayerDataRepository() {
        return playerDataRepository;
    }

    @NotNull
    public ClaimRepository getClaimRepository() {
        return claimRepository;
    }

    @NotNull
    public MissionProgressRepository getMissionProgressRepository() {
        return missionProgressRepository;
    }
}
