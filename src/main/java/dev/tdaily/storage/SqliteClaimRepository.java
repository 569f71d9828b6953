package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.util.PluginLogger;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * SQLite claim storage. Every statement of the MySQL repository is plain SQL that SQLite runs as
 * written, so all of it is shared.
 */
public final class SqliteClaimRepository extends MySqlClaimRepository {

    /**
     * Only the constructor is needed; every method is inherited unchanged.
     */
    public SqliteClaimRepository(@NotNull DatabaseManager db,
                                 @NotNull Executor executor,
                                 @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }
}
