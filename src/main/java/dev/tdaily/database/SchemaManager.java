/*
 * Builds three CREATE TABLE IF NOT EXISTS statements, choosing the auto-increment id and timestamp
 * column types for the backend, and runs them in order on one pooled connection borrowed from
 * DatabaseManager. DatabaseManager.initialise must have run first, because getConnection throws
 * while the pool is absent. Running it again leaves existing tables as they are, since IF NOT
 * EXISTS skips them; their columns are never altered.
 */
package dev.tdaily.database;

import dev.tdaily.util.PluginLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the plugin's tables when they are absent, in the dialect of the configured backend.
 */
public final class SchemaManager {

    private final DatabaseManager databaseManager;
    private final boolean mysql;
    private final PluginLogger logger;

    public SchemaManager(@NotNull DatabaseManager databaseManager, @NotNull String type,
                         @NotNull PluginLogger logger) {
        this.databaseManager = databaseManager;
        // Compared ignoring case, so "MySQL" and "mysql" both select the MySQL dialect; any other
        // value, including a typo, gets the SQLite dialect.
        this.mysql = "mysql".equalsIgnoreCase(type);
        this.logger = logger;
    }

    /**
     * The primary keys are what INSERT IGNORE and ON DUPLICATE KEY in the repositories match on:
     * uuid for players, and (uuid, mission_id, date) for mission progress.
     */
    public void applySchema() throws SQLException {
        // Only tdaily_claims uses this id column; SQLite needs exactly INTEGER PRIMARY KEY to
        // auto-assign row ids, while MySQL uses a BIGINT with AUTO_INCREMENT.
        String autoId = mysql ? "BIGINT AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";
        // Used for first_join, last_seen, claimed_at and completed_at.
        String dateTime = mysql ? "DATETIME" : "TIMESTAMP";
        List<String> statements = List.of(
                "CREATE TABLE IF NOT EXISTS tdaily_players ("
                        + "uuid VARCHAR(36) NOT NULL PRIMARY KEY, "
                        + "username VARCHAR(16) NOT NULL, "
                        + "current_streak INT NOT NULL DEFAULT 0, "
                        + "longest_streak INT NOT NULL DEFAULT 0, "
                        + "last_claim_date DATE NULL, "
                        + "total_claimed INT NOT NULL DEFAULT 0, "
                        + "total_missed INT NOT NULL DEFAULT 0, "
                        + "first_join " + dateTime + " NOT NULL, "
                        + "last_seen " + dateTime + " NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tdaily_claims ("
                        + "id " + autoId + ", "
                        + "uuid VARCHAR(36) NOT NULL, "
                        + "reward_id VARCHAR(64) NOT NULL, "
                        + "streak_day INT NOT NULL, "
                        + "status VARCHAR(16) NOT NULL, "
                        + "claimed_at " + dateTime + " NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tdaily_mission_progress ("
                        + "uuid VARCHAR(36) NOT NULL, "
                        + "mission_id VARCHAR(64) NOT NULL, "
                        + "date DATE NOT NULL, "
                        + "progress INT NOT NULL DEFAULT 0, "
                        + "goal INT NOT NULL, "
                        + "completed BOOLEAN NOT NULL DEFAULT FALSE, "
                        + "completed_at " + dateTime + " NULL, "
                        + "PRIMARY KEY (uuid, mission_id, date))"
        );
        // Both resources close after the loop, giving the connection back to the pool even when a
        // statement throws; a failing statement stops the ones after it, and its SQLException
        // reaches the caller.
        try (Connection conn = databaseManager.getConnection(); Statement st = conn.createStatement()) {
            for (String sql : statements) {
                st.execute(sql);
            }
        }
        // Reached only when all three statements succeeded.
        logger.info("Database schema is up to date.");
    }
}
