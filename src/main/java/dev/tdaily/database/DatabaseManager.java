package dev.tdaily.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import dev.tdaily.config.DatabaseConfig;
import dev.tdaily.util.PluginLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the HikariCP connection pool for the configured backend (SQLite or MySQL).
 */
public final class DatabaseManager {

    private final DatabaseConfig config;
    private final PluginLogger logger;
    /**
     * Null until initialise succeeds; getConnection and shutdown both check for that.
     */
    private HikariDataSource dataSource;

    public DatabaseManager(@NotNull DatabaseConfig config, @NotNull PluginLogger logger) {
        this.config = config;
        this.logger = logger;
    }

    /**
     * Opens the pool. HikariCP connects once while starting, so a wrong file path, host or
     * password throws here instead of on the first query.
     */
    public void initialise() {
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("TDaily-Pool");
        // Compared case-sensitively here; any other type value, including a misspelt one, opens
        // SQLite.
        if ("mysql".equals(config.getType())) {
            hikari.setDriverClassName("com.mysql.cj.jdbc.Driver");
            hikari.setJdbcUrl("jdbc:mysql://" + config.getMysqlHost() + ":" + config.getMysqlPort()
                    + "/" + config.getMysqlDatabase()
                    + "?useSSL=" + config.isMysqlSsl() + "&allowPublicKeyRetrieval=true&characterEncoding=utf8");
            hikari.setUsername(config.getMysqlUsername());
            hikari.setPassword(config.getMysqlPassword());
        } else {
            File file = new File(config.getSqlitePath());
            // The parent folders must exist before the driver opens the file.
            file.getParentFile().mkdirs();
            hikari.setDriverClassName("org.sqlite.JDBC");
            // An absolute path keeps the URL independent of the server's working directory.
            hikari.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
        }
        // The same pool sizes and timeouts apply to both backends; the timeouts are in
        // milliseconds.
        hikari.setMaximumPoolSize(config.getMaxPoolSize());
        hikari.setMinimumIdle(config.getMinimumIdle());
        hikari.setConnectionTimeout(config.getConnectionTimeoutMs());
        hikari.setIdleTimeout(config.getIdleTimeoutMs());
        hikari.setMaxLifetime(config.getMaxLifetimeMs());

        // If this throws, dataSource stays null, which shutdown relies on.
        dataSource = new HikariDataSource(hikari);
        logger.info("Connected to the " + config.getType() + " database.");
    }

    /** Borrows a connection from the pool; the caller closes it to give it back. */
    @NotNull
    public Connection getConnection() throws SQLException {
        if (dataSource == null) {
            throw new SQLException("Database pool is not initialised.");
        }
        // When every connection is in use, this waits up to the connection timeout and then
        // throws.
        return dataSource.getConnection();
    }

    /** Closes the pool. Safe to call when initialise() failed or never ran. */
    public void shutdown() {
        // The isClosed check makes a second shutdown do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}
