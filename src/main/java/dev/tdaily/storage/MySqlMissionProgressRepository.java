/*
 * Keeps one progress counter per player, mission and date in tdaily_mission_progress.
 * incrementProgress creates a row on first use, adds to it without passing the row's goal, and
 * returns the stored value. Readers treat a missing row as progress 0 or not completed.
 * markCompleted and deleteAll only change rows that already exist. Because of that, markCompleted
 * has no effect for a date on which incrementProgress has never run. Every method gets its own
 * pooled connection through the inherited helpers.
 */
package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.util.PluginLogger;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class MySqlMissionProgressRepository extends AbstractSqlRepository
        implements MissionProgressRepository {

    public MySqlMissionProgressRepository(@NotNull DatabaseManager db,
                                          @NotNull Executor executor,
                                          @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> getProgress(@NotNull UUID uuid, @NotNull String missionId,
                                                   @NotNull LocalDate date) {
        return async(conn -> {
            String sql = "SELECT progress FROM tdaily_mission_progress WHERE uuid = ? AND mission_id = ? AND date = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setString(2, missionId);
                ps.setDate(3, Date.valueOf(date));
                try (ResultSet rs = ps.executeQuery()) {
                    // A player with no row for this mission and date reads as 0 progress rather
                    // than as an error.
                    return rs.next() ? rs.getInt("progress") : 0;
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> incrementProgress(@NotNull UUID uuid,
                                                         @NotNull String missionId,
                                                         @NotNull LocalDate date,
                                                         int goal, int amount) {
        // Runs three statements in sequence on one connection: create the row if it is absent, add
        // with a cap, then read back. The read-back exists because executeUpdate reports affected
        // rows, not the new value.
        return async(conn -> {
            // INSERT IGNORE skips the insert instead of failing when it would break a key. An
            // existing row therefore keeps its progress and the goal it was first created with,
            // and later goal arguments are ignored for that row.
            String insertSql = """
                    INSERT IGNORE INTO tdaily_mission_progress
                    (uuid, mission_id, date, progress, goal, completed)
                    VALUES (?, ?, ?, 0, ?, FALSE)
                    """;
            try (PreparedStatement ps = conn.prepareStatement(insertSql)) {
                ps.setString(1, uuid.toString()); ps.setString(2, missionId);
                ps.setDate(3, Date.valueOf(date)); ps.setInt(4, goal);
                ps.executeUpdate();
            }
            // LEAST caps the sum at the stored goal. For example, progress 8, goal 10 and amount 5
            // gives 10, not 13. A negative amount lowers progress with no floor in this SQL.
            String updateSql = """
                    UPDATE tdaily_mission_progress
                    SET progress = LEAST(progress + ?, goal)
                    WHERE uuid = ? AND mission_id = ? AND date = ?
                    """;
            try (PreparedStatement ps = conn.prepareStatement(updateSql)) {
                ps.setInt(1, amount); ps.setString(2, uuid.toString());
                ps.setString(3, missionId); ps.setDate(4, Date.valueOf(date));
                ps.executeUpdate();
            }
            // The value is read again so the caller sees the capped figure that was actually
            // stored.
            String selectSql = "SELECT progress FROM tdaily_mission_progress WHERE uuid = ? AND mission_id = ? AND date = ?";
            try (PreparedStatement ps = conn.prepareStatement(selectSql)) {
                ps.setString(1, uuid.toString()); ps.setString(2, missionId);
                ps.setDate(3, Date.valueOf(date));
                try (ResultSet rs = ps.executeQuery()) {
                    // Returns 0 only if the row is missing even after the insert step.
                    return rs.next() ? rs.getInt("progress") : 0;
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> markCompleted(@NotNull UUID uuid, @NotNull String missionId,
                                                  @NotNull LocalDate date) {
        return asyncVoid(conn -> {
            String sql = """
                    UPDATE tdaily_mission_progress
                    SET completed = TRUE, completed_at = ?
                    WHERE uuid = ? AND mission_id = ? AND date = ?
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                // completed_at is the JVM's current local time, which may fall on a different day
                // than the date key passed in.
                ps.setTimestamp(1, Timestamp.valueOf(LocalDateTime.now()));
                ps.setString(2, uuid.toString()); ps.setString(3, missionId);
                ps.setDate(4, Date.valueOf(date));
                // If no row exists for this key, the update matches nothing and the future still
                // completes normally.
                ps.executeUpdate();
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<List<String>> getCompletedMissions(@NotNull UUID uuid,
                                                                 @NotNull LocalDate date) {
        return async(conn -> {
            String sql = """
                    SELECT mission_id FROM tdaily_mission_progress
                    WHERE uuid = ? AND date = ? AND completed = TRUE
                    """;
            // With no ORDER BY, the order of the returned ids is whatever the database yields.
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString()); ps.setDate(2, Date.valueOf(date));
                List<String> ids = new ArrayList<>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) ids.add(rs.getString("mission_id"));
                }
                // Returns an empty list when the player completed nothing on that date.
                return ids;
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Boolean> isCompleted(@NotNull UUID uuid, @NotNull String missionId,
                                                   @NotNull LocalDate date) {
        return async(conn -> {
            String sql = "SELECT completed FROM tdaily_mission_progress WHERE uuid = ? AND mission_id = ? AND date = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString()); ps.setString(2, missionId);
                ps.setDate(3, Date.valueOf(date));
                try (ResultSet rs = ps.executeQuery()) {
                    // A missing row short-circuits to false before the completed column is read.
                    return rs.next() && rs.getBoolean("completed");
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> deleteAll(@NotNull UUID uuid) {
        return asyncVoid(conn -> {
            // Removes every mission and every date for the player, not just the current day.
            String sql = "DELETE FROM tdaily_mission_progress WHERE uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }
}
