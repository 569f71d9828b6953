/*
 * Keeps one row per player in tdaily_players and maps it to and from PlayerData. The three write
 * paths differ. insert only creates a row and leaves an existing one untouched. update only
 * changes an existing row. upsert creates or overwrites the row. None of them changes first_join
 * once the row exists, and update never writes it at all. findByUuid and mapRow turn the row back
 * into an object. last_claim_date is the only column both sides treat as nullable. Each call runs
 * on its own connection through the inherited async helpers.
 */
package dev.tdaily.storage;

import dev.tdaily.database.DatabaseManager;
import dev.tdaily.model.PlayerData;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.util.PluginLogger;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class MySqlPlayerDataRepository extends AbstractSqlRepository
        implements PlayerDataRepository {

    public MySqlPlayerDataRepository(@NotNull DatabaseManager db,
                                     @NotNull Executor executor,
                                     @NotNull PluginLogger logger) {
        super(db, executor, logger);
    }

    @Override
    @NotNull
    public CompletableFuture<Void> insert(@NotNull PlayerData data) {
        return asyncVoid(conn -> {
            // INSERT IGNORE turns this into create-if-absent. When the row already exists, the
            // statement changes nothing and the future still succeeds.
            String sql = """
                    INSERT IGNORE INTO tdaily_players
                    (uuid, username, current_streak, longest_streak, last_claim_date,
                     total_claimed, total_missed, first_join, last_seen)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, data.getUuid().toString());
                ps.setString(2, data.getUsername());
                ps.setInt(3, data.getCurrentStreak());
                ps.setInt(4, data.getLongestStreak());
                // A player who has never claimed has no last claim date. It is bound as SQL NULL
                // because Date.valueOf(null) would throw NullPointerException.
                if (data.getLastClaimDate() != null)
                    ps.setDate(5, Date.valueOf(data.getLastClaimDate()));
                else
                    ps.setNull(5, Types.DATE);
                ps.setInt(6, data.getTotalClaimed());
                ps.setInt(7, data.getTotalMissed());
                // firstJoin and lastSeen are not null-checked. A null makes Timestamp.valueOf
                // throw NullPointerException, which bypasses the SQLException logging in the
                // helper.
                ps.setTimestamp(8, Timestamp.valueOf(data.getFirstJoin()));
                ps.setTimestamp(9, Timestamp.valueOf(data.getLastSeen()));
                ps.executeUpdate();
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> update(@NotNull PlayerData data) {
        return asyncVoid(conn -> {
            // first_join is absent from the SET list, so update never alters it. If no row matches
            // the uuid, nothing is written and no error is raised.
            String sql = """
                    UPDATE tdaily_players SET
                        username = ?, current_streak = ?, longest_streak = ?,
                        last_claim_date = ?, total_claimed = ?, total_missed = ?, last_seen = ?
                    WHERE uuid = ?
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, data.getUsername());
                ps.setInt(2, data.getCurrentStreak());
                ps.setInt(3, data.getLongestStreak());
                if (data.getLastClaimDate() != null)
                    ps.setDate(4, Date.valueOf(data.getLastClaimDate()));
                else
                    ps.setNull(4, Types.DATE);
                ps.setInt(5, data.getTotalClaimed());
                ps.setInt(6, data.getTotalMissed());
                ps.setTimestamp(7, Timestamp.valueOf(data.getLastSeen()));
                // The uuid is bound last because the WHERE placeholder follows the seven SET
                // placeholders.
                ps.setString(8, data.getUuid().toString());
                ps.executeUpdate();
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> upsert(@NotNull PlayerData data) {
        return asyncVoid(conn -> {
            // On a duplicate key, VALUES(col) refers to the value this statement tried to insert.
            // Every listed column is therefore overwritten, while first_join keeps its stored
            // value because it is left out of the update list.
            String sql = """
                    INSERT INTO tdaily_players
                    (uuid, username, current_streak, longest_streak, last_claim_date,
                     total_claimed, total_missed, first_join, last_seen)
                    VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON DUPLICATE KEY UPDATE
                        username = VALUES(username),
                        current_streak = VALUES(current_streak),
                        longest_streak = VALUES(longest_streak),
                        last_claim_date = VALUES(last_claim_date),
                        total_claimed = VALUES(total_claimed),
                        total_missed = VALUES(total_missed),
                        last_seen = VALUES(last_seen)
                    """;
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, data.getUuid().toString());
                ps.setString(2, data.getUsername());
                ps.setInt(3, data.getCurrentStreak());
                ps.setInt(4, data.getLongestStreak());
                if (data.getLastClaimDate() != null)
                    ps.setDate(5, Date.valueOf(data.getLastClaimDate()));
                else
                    ps.setNull(5, Types.DATE);
                ps.setInt(6, data.getTotalClaimed());
                ps.setInt(7, data.getTotalMissed());
                // firstJoin is only stored when this statement creates a new row. On the update
                // path it is discarded.
                ps.setTimestamp(8, Timestamp.valueOf(data.getFirstJoin()));
                ps.setTimestamp(9, Timestamp.valueOf(data.getLastSeen()));
                ps.executeUpdate();
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Optional<PlayerData>> findByUuid(@NotNull UUID uuid) {
        return async(conn -> {
            String sql = "SELECT * FROM tdaily_players WHERE uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first row is read. A missing player yields Optional.empty instead
                    // of null.
                    return rs.next() ? Optional.of(mapRow(rs)) : Optional.empty();
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Boolean> exists(@NotNull UUID uuid) {
        return async(conn -> {
            // SELECT 1 with LIMIT 1 checks for presence without fetching any column data.
            String sql = "SELECT 1 FROM tdaily_players WHERE uuid = ? LIMIT 1";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next();
                }
            }
        });
    }

    @Override
    @NotNull
    public CompletableFuture<Void> delete(@NotNull UUID uuid) {
        return asyncVoid(conn -> {
            // Removes only the player row. Claim and mission-progress rows for the same UUID
            // remain until the deleteAll methods of those repositories run.
            String sql = "DELETE FROM tdaily_players WHERE uuid = ?";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Reads columns by name, so the order of columns returned by SELECT * does not matter.
     */
    private PlayerData mapRow(ResultSet rs) throws SQLException {
        UUID uuid = UUID.fromString(rs.getString("uuid"));
        String username = rs.getString("username");
        int currentStreak = rs.getInt("current_streak");
        int longestStreak = rs.getInt("longest_streak");
        Date claimDateSql = rs.getDate("last_claim_date");
        // A SQL NULL claim date maps back to null, which mirrors the setNull branches in the write
        // methods.
        LocalDate lastClaimDate = claimDateSql != null ? claimDateSql.toLocalDate() : null;
        int totalClaimed = rs.getInt("total_claimed");
        int totalMissed = rs.getInt("total_missed");
        // first_join and last_seen are assumed to be non-null. A NULL would make toLocalDateTime
        // throw NullPointerException and fail findByUuid.
        LocalDateTime firstJoin = rs.getTimestamp("first_join").toLocalDateTime();
        LocalDateTime lastSeen = rs.getTimestamp("last_seen").toLocalDateTime();
        return new PlayerData(uuid, username, currentStreak, longestStreak,
                lastClaimDate, totalClaimed, totalMissed, firstJoin, lastSeen);
    }
}
