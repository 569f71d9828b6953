/*
 * Reads the database section once into final fields: a lowercased backend type, a SQLite file path
 * joined to the data folder path, MySQL connection settings, and connection pool sizes and
 * timeouts in milliseconds. Any missing key falls back to a fixed default, and values are stored
 * as given without validation, so an unrecognised type string is passed on to callers unchanged.
 */
package dev.tdaily.config;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

/**
 * Typed accessor for the database configuration section.
 */
public final class DatabaseConfig {

    private final String type;
    private final String sqlitePath;
    private final String mysqlHost;
    private final int mysqlPort;
    private final String mysqlDatabase;
    private final String mysqlUsername;
    private final String mysqlPassword;
    private final boolean mysqlSsl;
    private final int maxPoolSize;
    private final int minimumIdle;
    private final long connectionTimeoutMs;
    private final long idleTimeoutMs;
    private final long maxLifetimeMs;

    public DatabaseConfig(@NotNull ConfigurationSection section, @NotNull String dataFolderPath) {
        // Lowercased so that callers comparing types see "MySQL" and "mysql" as the same value.
        this.type = section.getString("type", "sqlite").toLowerCase();

        // Dotted keys read nested values, so "sqlite.path" is the path key inside a sqlite
        // subsection.
        String relPath = section.getString("sqlite.path", "tdaily.db");
        // Plain string concatenation: a data folder of "data" and the default "tdaily.db" give
        // "data/tdaily.db"; the configured value is always placed after the folder, even when it
        // starts with a slash.
        this.sqlitePath = dataFolderPath + "/" + relPath;

        this.mysqlHost = section.getString("mysql.host", "localhost");
        this.mysqlPort = section.getInt("mysql.port", 3306);
        this.mysqlDatabase = section.getString("mysql.database", "tdaily");
        this.mysqlUsername = section.getString("mysql.username", "root");
        this.mysqlPassword = section.getString("mysql.password", "");
        this.mysqlSsl = section.getBoolean("mysql.ssl", false);

        // Pool size and minimum idle are stored as given, with no check that the minimum stays at
        // or below the maximum.
        this.maxPoolSize = section.getInt("pool.max-pool-size", 10);
        this.minimumIdle = section.getInt("pool.minimum-idle", 2);
        // Default timeouts: 30000 ms is 30 seconds, 600000 ms is 10 minutes, and 1800000 ms is 30
        // minutes for the maximum connection lifetime.
        this.connectionTimeoutMs = section.getLong("pool.connection-timeout-ms", 30000);
        this.idleTimeoutMs = section.getLong("pool.idle-timeout-ms", 600000);
        this.maxLifetimeMs = section.getLong("pool.max-lifetime-ms", 1800000);
    }

    public @NotNull String getType() {
        return type;
    }

    public @NotNull String getSqlitePath() {
        return sqlitePath;
    }

    public @NotNull String getMysqlHost() {
        return mysqlHost;
    }

    public int getMysqlPort() {
        return mysqlPort;
    }

    public @NotNull String getMysqlDatabase() {
        return mysqlDatabase;
    }

    public @NotNull String getMysqlUsername() {
        return mysqlUsername;
    }

    public @NotNull String getMysqlPassword() {
        return mysqlPassword;
    }

    public boolean isMysqlSsl() {
        return mysqlSsl;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public int getMinimumIdle() {
        return minimumIdle;
    }

    public long getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public long getIdleTimeoutMs() {
        return idleTimeoutMs;
    }

    public long getMaxLifetimeMs() {
        return maxLifetimeMs;
    }
}
