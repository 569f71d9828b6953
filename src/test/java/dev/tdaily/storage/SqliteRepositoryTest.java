/*
 * Opens a real SQLite database in a per-test temporary folder, applies the schema, and exercises
 * the player, claim and mission repositories that RepositoryFactory builds over it. Each
 * repository call returns a future that the tests join, so every assertion sees a finished write.
 * open runs before every test in a fixed order. The pool is initialised before the schema is
 * applied, and the schema exists before the repositories touch the tables. close then shuts the
 * pool and the executor down. Subclasses switch the backend by overriding config() and inherit
 * every case.
 */
package dev.tdaily.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.config.DatabaseConfig;
import dev.tdaily.database.DatabaseManager;
import dev.tdaily.database.SchemaManager;
import dev.tdaily.model.ClaimRecord;
import dev.tdaily.model.ClaimStatus;
import dev.tdaily.model.PlayerData;
import dev.tdaily.repository.ClaimRepository;
import dev.tdaily.repository.MissionProgressRepository;
import dev.tdaily.repository.PlayerDataRepository;
import dev.tdaily.util.PluginLogger;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQLite backend as RepositoryFactory builds it, on a real database file.
 */
class SqliteRepositoryTest {

    @TempDir
    Path dir;

    /**
     * Runs the repositories' asynchronous work; a cached pool creates threads as needed and is
     * shut down in close after each test.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private DatabaseManager db;
    private PlayerDataRepository players;
    private ClaimRepository claims;
    private MissionProgressRepository missions;

    /**
     * A dynamic proxy answers getLogger with a plain JDK logger and gives null for every other
     * Plugin method. PluginLogger therefore works here only while it needs nothing else from the
     * plugin, and a method with a primitive return type would throw NullPointerException on that
     * null.
     */
    static PluginLogger logger() {
        Plugin plugin = (Plugin) Proxy.newProxyInstance(Plugin.class.getClassLoader(), new Class<?>[]{Plugin.class},
                (proxy, method, args) -> method.getName().equals("getLogger") ? Logger.getLogger("TDailyTest") : null);
        return new PluginLogger(plugin);
    }

    /** The backend under test: SQLite in the temporary folder. */
    DatabaseConfig config() {
        // An empty section leaves every database key at its default, and only the data folder is
        // given, so the database file is created inside dir.
        return new DatabaseConfig(new YamlConfiguration(), dir.toString());
    }

    @BeforeEach
    void open() throws Exception {
        DatabaseConfig config = config();
        db = new DatabaseManager(config, logger());
        db.initialise();
        new SchemaManager(db, config.getType(), logger()).applySchema();
        // Applying it again on an existing database must not fail.
        new SchemaManager(db, config.getType(), logger()).applySchema();
        RepositoryFactory factory = new RepositoryFactory(db, config, executor, logger());
        players = factory.getPlayerDataRepository();
        claims = factory.getClaimRepository();
        missions = factory.getMissionProgressRepository();
    }

    @AfterEach
    void close() {
        db.shutdown();
        executor.shutdown();
    }

    @Test
    void playerInsertIgnoresExistingRowsAndUpsertKeepsFirstJoin() {
        UUID uuid = UUID.randomUUID();
        LocalDateTime firstJoin = LocalDateTime.of(2026, 1, 1, 12, 0);
        players.insert(new PlayerData(uuid, "Alex", 0, 0, null, 0, 0, firstJoin, firstJoin)).join();
        // A second insert of the same uuid is ignored, not an error.
        players.insert(new PlayerData(uuid, "Other", 9, 9, null, 9, 9, LocalDateTime.now(), LocalDateTime.now())).join();
        // The first username remains, showing the second insert left the row unchanged.
        assertEquals("Alex", players.findByUuid(uuid).join().orElseThrow().getUsername());

        LocalDate claimed = LocalDate.of(2026, 12, 11);
        // upsert overwrites the streaks, last claim date and counters of the existing row, but the
        // firstJoin check below shows the original first-join time survives although now() is
        // passed.
        players.upsert(new PlayerData(uuid, "Alex", 3, 5, claimed, 4, 1, LocalDateTime.now(), LocalDateTime.now())).join();
        PlayerData loaded = players.findByUuid(uuid).join().orElseThrow();
        assertEquals(3, loaded.getCurrentStreak());
        assertEquals(5, loaded.getLongestStreak());
        assertEquals(claimed, loaded.getLastClaimDate());
        assertEquals(firstJoin, loaded.getFirstJoin());

        UUID fresh = UUID.randomUUID();
        // upsert of an unknown uuid inserts the row; the new player's null last claim date must
        // read back as null, not as some default date.
        players.upsert(PlayerData.newPlayer(fresh, "Steve")).join();
        assertTrue(players.exists(fresh).join());
        assertEquals(null, players.findByUuid(fresh).join().orElseThrow().getLastClaimDate());
        players.delete(fresh).join();
        assertFalse(players.exists(fresh).join());
    }

    @Test
    void claimsAreReadNewestFirstAndCountedByStatus() {
        UUID uuid = UUID.randomUUID();
        LocalDateTime t = LocalDateTime.of(2026, 12, 1, 10, 0);
        // The three records are a day apart in claimed_at, which makes the newest-first order
        // below well defined.
        claims.insert(new ClaimRecord(0, uuid, "day_1", 1, ClaimStatus.CLAIMED, t)).join();
        claims.insert(new ClaimRecord(0, uuid, "day_2", 2, ClaimStatus.CLAIMED, t.plusDays(1))).join();
        claims.insert(new ClaimRecord(0, uuid, "day_3", 3, ClaimStatus.MISSED, t.plusDays(2))).join();

        // A limit of 2 over three records keeps the two newest, day_3 then day_2, and the newest
        // one's claimed_at reads back unchanged.
        List<ClaimRecord> recent = claims.findRecent(uuid, 2).join();
        assertEquals(List.of("day_3", "day_2"), recent.stream().map(ClaimRecord::getRewardId).toList());
        assertEquals(t.plusDays(2), recent.get(0).getClaimedAt());
        // CLAIMED counts 2 because the MISSED record is excluded; findByStatus filters the same
        // way, leaving only day_3.
        assertEquals(2, claims.countByStatus(uuid, ClaimStatus.CLAIMED).join());
        assertEquals(List.of("day_3"), claims.findByStatus(uuid, ClaimStatus.MISSED, 10).join()
                .stream().map(ClaimRecord::getRewardId).toList());

        claims.deleteAll(uuid).join();
        assertTrue(claims.findRecent(uuid, 10).join().isEmpty());
    }

    @Test
    void missionProgressIsCappedAtTheFirstGoalAndKeptPerDay() {
        UUID uuid = UUID.randomUUID();
        LocalDate today = LocalDate.of(2026, 12, 12);
        assertEquals(0, missions.getProgress(uuid, "miner", today).join());
        // As the checks show, the arguments after the date are goal then amount: goal 5 and amount
        // 3 give progress 3.
        assertEquals(3, missions.incrementProgress(uuid, "miner", today, 5, 3).join());
        // The goal of the day's first call stays, and progress never passes it.
        assertEquals(5, missions.incrementProgress(uuid, "miner", today, 50, 4).join());
        // Progress equal to the goal does not complete the mission; only markCompleted does.
        assertFalse(missions.isCompleted(uuid, "miner", today).join());

        missions.markCompleted(uuid, "miner", today).join();
        assertTrue(missions.isCompleted(uuid, "miner", today).join());
        assertEquals(List.of("miner"), missions.getCompletedMissions(uuid, today).join());
        // The next day starts again from zero.
        assertEquals(0, missions.getProgress(uuid, "miner", today.plusDays(1)).join());

        missions.deleteAll(uuid).join();
        assertEquals(0, missions.getProgress(uuid, "miner", today).join());
    }

    @Test
    void aFailedOpenThrowsAndShutdownStaysSafe() {
        // The database path is a directory, so the pool cannot open it.
        File blocker = dir.resolve("blocker").toFile();
        // mkdirs returns false when the folder already exists, so isDirectory accepts that case
        // too.
        assertTrue(blocker.mkdirs() || blocker.isDirectory());
        YamlConfiguration section = new YamlConfiguration();
        // With dir as the data folder, this relative path names the directory created above.
        section.set("sqlite.path", "blocker");
        DatabaseManager broken = new DatabaseManager(new DatabaseConfig(section, dir.toString()), logger());
        assertThrows(RuntimeException.class, broken::initialise);
        // shutdown must cope with a pool that never opened, and getConnection afterwards reports
        // SQLException instead of returning a connection.
        broken.shutdown();
        assertThrows(java.sql.SQLException.class, broken::getConnection);
    }
}
