/*
 * Replaces the two MySQL writes whose syntax SQLite does not accept and inherits every other
 * statement. Both overrides hand their SQL to write, which binds the nine PlayerData columns in
 * one fixed order and runs the statement through the parent's asyncVoid, returning a future that
 * completes after the statement has run.
 */
package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.util.PluginLogger;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * SQLite player storage. Only insert and upsert differ from MySQL: SQLite spells them INSERT OR
 * IGNORE and ON CONFLICT ... DO UPDATE; the other statements are shared.
 */
public final class SqlitePlayerDataRepository extends MySqlPlayerDataRepository {

    public SqlitePlayerDataRepository(@NotNull DatabaseManager db,
                                      @NotNull Executor executor,
                                      @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }

    /**
     * OR IGNORE turns the statement into a no-op when the uuid already has a row, so inserting a
     * stored player leaves their streak and totals untouched.
     */
    @Override
    @NotNull
    public CompletableFuture<Void> insert(@NotNull PlayerData data) {
        return write("""
                INSERT OR IGNORE INTO tdaily_players
                (uuid, username, current_streak, longest_streak, last_claim_date,
                 total_claimed, total_missed, first_join, last_seen)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
                """, data);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> upsert(@NotNull PlayerData data) {
        // As on MySQL, first_join keeps the value from the first insert.
        return write("""
                INSERT INTO tdaily_players
                (uuid, username, current_streak, longest_streak, last_claim_date,
                 total_claimed, total_missed, first_join, last_seen)
                VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
                ON CONFLICT(uuid) DO UPDATE SET
                    username = excluded.username,
                    current_streak = excluded.current_streak,
                    longest_streak = excluded.longest_streak,
                    last_claim_date = excluded.last_claim_date,
                    total_claimed = excluded.total_claimed,
                    total_missed = excluded.total_missed,
                    last_seen = excluded.last_seen
                """, data);
    }

    /**
     * Both SQL strings list the columns in the order bound here, so adding a column means changing
     * both strings and this method together.
     */
    private CompletableFuture<Void> write(@NotNull String sql, @NotNull PlayerData data) {
        return asyncVoid(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, data.getUuid().toString());
                ps.setString(2, data.getUsername());
                ps.setInt(3, data.getCurrentStreak());
                ps.setInt(4, data.getLongestStreak());
                // A player who has never claimed has no date; Date.valueOf throws on null, so the
                // column is bound as SQL NULL instead.
                if (data.getLastClaimDate() != null)
                    ps.setDate(5, Date.valueOf(data.getLastClaimDate()));
                else
                    ps.setNull(5, Types.DATE);
                ps.setInt(6, data.getTotalClaimed());
                ps.setInt(7, data.getTotalMissed());
                // Timestamp.valueOf throws on null, so first join and last seen must both be set
                // before saving.
                ps.setTimestamp(8, Timestamp.valueOf(data.getFirstJoin()));
                ps.setTimestamp(9, Timestamp.valueOf(data.getLastSeen()));
                ps.executeUpdate();
            }
        });
    }
}
