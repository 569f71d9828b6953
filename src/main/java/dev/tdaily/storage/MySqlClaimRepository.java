/*
 * Stores claim records in the tdaily_claims table and reads them back as ClaimRecord objects. Each
 * public method hands a lambda to the inherited async or asyncVoid helper. That helper runs the
 * lambda on the shared executor with a fresh connection and closes the connection once the lambda
 * returns. It also logs any SQLException and turns it into a failed future. Both query methods
 * share mapRows to turn rows into records. The class keeps no state of its own beyond the
 * inherited fields, so calls need no particular order.
 */
package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.ClaimStatus;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.util.PluginLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class MySqlClaimRepository extends AbstractSqlRepository implements ClaimRepository {

    public MySqlClaimRepository(@NotNull DatabaseManager db,
                                @NotNull Executor executor,
                                @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> insert(@NotNull ClaimRecord record) {
        return asyncVoid(conn -> {
            String sql = """
                    INSERT INTO tdaily_claims (uuid, reward_id, streak_day, status, claimed_at)
                    VALUES (?, ?, ?, ?, ?)
                    """;
            // The id column is not supplied here, yet mapRows later reads it back, so the table
            // itself must provide its value.
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, record.getUuid().toString());
                ps.setString(2, record.getRewardId());
                ps.setInt(3, record.getStreakDay());
                // The status is stored by its enum name so that mapRows can rebuild it with
                // ClaimStatus.valueOf.
                ps.setString(4, record.getStatus().name());
                // A null claimedAt makes Timestamp.valueOf throw NullPointerException. That
                // exception is not a SQLException, so it fails the future without being logged.
                ps.setTimestamp(5, Timestamp.valueOf(record.getClaimedAt()));
                ps.executeUpdate();
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<List<ClaimRecord>> findRecent(@NotNull UUID uuid, int limit) {
        return async(conn -> {
            String sql = """
                    SELECT * FROM tdaily_claims WHERE uuid = ?
                    ORDER BY claimed_at DESC LIMIT ?
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                // The limit is clamped to at least 1, so a limit of 0 or -5 becomes LIMIT 1 and
                // never reaches the SQL as zero or negative.
                ps.setInt(2, Math.max(1, limit));
                // The ResultSet is not closed by its own try block, but closing the
                // PreparedStatement closes it too.
                return mapRows(ps.executeQuery());
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<List<ClaimRecord>> findByStatus(
            @NotNull UUID uuid, @NotNull ClaimStatus status, int limit) {
        return async(conn -> {
            String sql = """
                    SELECT * FROM tdaily_claims WHERE uuid = ? AND status = ?
                    ORDER BY claimed_at DESC LIMIT ?
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setString(2, status.name());
                // The same clamp applies here: the newest matching rows come first, and at least
                // one is requested.
                ps.setInt(3, Math.max(1, limit));
                return mapRows(ps.executeQuery());
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> countByStatus(@NotNull UUID uuid,
                                                     @NotNull ClaimStatus status) {
        return async(conn -> {
            String sql = "SELECT COUNT(*) FROM tdaily_claims WHERE uuid = ? AND status = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.setString(2, status.name());
                try (ResultSet rs = ps.executeQuery()) {
                    // COUNT(*) yields exactly one row even when nothing matches. The 0 fallback
                    // only covers a result set that is somehow empty.
                    return rs.next() ? rs.getInt(1) : 0;
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> deleteAll(@NotNull UUID uuid) {
        return asyncVoid(conn -> {
            String sql = "DELETE FROM tdaily_claims WHERE uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Converts every remaining row in order. An unknown status string makes valueOf throw
     * IllegalArgumentException, and a NULL claimed_at throws NullPointerException, and either one
     * fails the whole query.
     */
    private List<ClaimRecord> mapRows(ResultSet rs) throws SQLException {
        List<ClaimRecord> records = new ArrayList<>();
        while (rs.next()) {
            records.add(new ClaimRecord(
                    rs.getLong("id"),
                    UUID.fromString(rs.getString("uuid")),
                    rs.getString("reward_id"),
                    rs.getInt("streak_day"),
                    ClaimStatus.valueOf(rs.getString("status")),
                    rs.getTimestamp("claimed_at").toLocalDateTime()));
        }
        // Returns an empty list, not null, when the query matched no rows.
        return records;
    }
}
