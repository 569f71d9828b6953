package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.util.PluginLogger;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * SQLite mission progress storage. Only the increment differs from MySQL: SQLite spells INSERT
 * IGNORE as INSERT OR IGNORE and LEAST as the two-argument MIN.
 */
public final class SqliteMissionProgressRepository extends MySqlMissionProgressRepository {

    public SqliteMissionProgressRepository(@NotNull DatabaseManager db,
                                           @NotNull Executor executor,
                                           @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> incrementProgress(@NotNull UUID uuid,
                                                         @NotNull String missionId,
                                                         @NotNull LocalDate date,
                                                         int goal, int amount) {
        // As on MySQL the goal of the day's first call is kept, progress is capped at it, and the
        // stored value is read back.
        return asyncVoid(conn -> {
            // OR IGNORE leaves an existing row alone, goal included, so a later call with a
            // different goal does not replace the day's first one.
            try (PreparedStatement ps = conn.prepareStatement("""
                    INSERT OR IGNORE INTO tdaily_mission_progress
                    (uuid, mission_id, date, progress, goal, completed)
                    VALUES (?, ?, ?, 0, ?, FALSE)
                    """)) {
                ps.setString(1, uuid.toString()); ps.setString(2, missionId);
                ps.setDate(3, Date.valueOf(date)); ps.setInt(4, goal);
                ps.executeUpdate();
            }
            // Two-argument MIN is the scalar minimum in SQLite. With progress 8, amount 5 and goal
            // 10, it stores 10.
            try (PreparedStatement ps = conn.prepareStatement("""
                    UPDATE tdaily_mission_progress
                    SET progress = MIN(progress + ?, goal)
                    WHERE uuid = ? AND mission_id = ? AND date = ?
                    """)) {
                // The parameter order follows the placeholders: amount, then uuid, mission_id and
                // date.
                ps.setInt(1, amount); ps.setString(2, uuid.toString());
                ps.setString(3, missionId); ps.setDate(4, Date.valueOf(date));
                ps.executeUpdate();
            }
        }).thenCompose(v -> getProgress(uuid, missionId, date));
    }
}
