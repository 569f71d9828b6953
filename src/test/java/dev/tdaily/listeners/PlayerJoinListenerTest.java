/*
 * Covers what happens on join and quit. A join loads or creates the player's data into the cache
 * and, after a delay, tells the player whether a reward is ready and what their streak is. A quit
 * saves the data and evicts it from the cache, and the rejoin helper waits until the database
 * shows the saved last claim date before joining again. The second test locks the SQLite file so
 * the join's lookup fails, then checks that nothing was cached, so the quit cannot overwrite the
 * stored streak.
 */
package dev.tdaily.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyAPI;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubPlayer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Join and quit: the player's data loaded or created, the delayed notice, saved and evicted on quit,
 * and a load that fails.
 */
class PlayerJoinListenerTest extends ServerTest {

    private static final String READY = "Your daily reward is ready!";
    private static final String STREAK = "Current streak: 1 day(s)";

    @Test
    void theNoticeFollowsTheDelayAndTheStreakAndQuitSavesAndEvicts() throws Exception {
        startServer();
        TDailyAPI api = TDailyProvider.get();
        StubPlayer first = server.join("Alex");
        // After 25 ticks the data is cached but the notice has not yet been sent, and after 25
        // more it has.
        server.waitTicks(25);
        assertTrue(api.getPlayerData(first.getUniqueId()).isPresent());
        assertFalse(shows(first.received(), READY));
        server.waitTicks(25);
        assertTrue(shows(first.received(), READY));
        // The streak line is left out while the streak is still 0.
        assertFalse(shows(first.received(), STREAK));

        assertTrue(server.call(() -> api.claimReward(first)).join());
        // A claim made today means the rejoin shows the streak but no ready notice.
        StubPlayer alex = rejoin(LocalDate.now(ZoneOffset.UTC));
        assertFalse(shows(alex.received(), READY));
        assertTrue(shows(alex.received(), STREAK));

        LocalDate yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1);
        // The cached date is changed before the quit so that the quit saves yesterday as the last
        // claim date.
        api.getPlayerData(alex.getUniqueId()).orElseThrow().setLastClaimDate(yesterday);
        alex = rejoin(yesterday);
        assertTrue(shows(alex.received(), READY));
        // A claim made yesterday keeps the streak at 1 while today's reward becomes ready again.
        assertTrue(shows(alex.received(), STREAK));
    }

    @Test
    void aLoadThatFailsCachesNothingSoTheQuitKeepsTheStoredStreak() throws Exception {
        startServer();
        TDailyAPI api = TDailyProvider.get();
        StubPlayer first = server.join("Alex");
        server.waitTicks(25);
        assertTrue(server.call(() -> api.claimReward(first)).join());
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // The rejoin confirms that a streak of 1 and today's claim date are stored before the
        // locked join.
        rejoin(today);

        server.quit("Alex");
        // Another connection holds the database while Alex joins, so the lookup fails.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("plugins/TDaily/tdaily.db"));
             Statement lock = db.createStatement()) {
            // An exclusive transaction blocks the plug-in's connection, so the join's lookup
            // fails.
            lock.execute("BEGIN EXCLUSIVE");
            StubPlayer alex = server.join("Alex");
            // Even with the failed lookup, the player is still told a reward is ready.
            await(() -> shows(alex.received(), READY));
            // Committing releases the lock before the next quit tries to save.
            lock.execute("COMMIT");
        }
        // The failed load left no cache entry behind.
        assertTrue(api.getPlayerData(first.getUniqueId()).isEmpty());
        // Had the quit saved default data, the stored streak would be gone and this line would be
        // missing.
        assertTrue(shows(rejoin(today).received(), STREAK));
    }

    /** Quits, waits until the database holds that last claim date, and joins again. */
    private StubPlayer rejoin(LocalDate lastClaim) throws InterruptedException {
        server.quit("Alex");
        TDailyAPI api = TDailyProvider.get();
        // The uuid is taken from the offline player because the online object is gone after the
        // quit.
        UUID uuid = server.getOfflinePlayer("Alex").getUniqueId();
        assertTrue(api.getPlayerData(uuid).isEmpty());
        // Quit saves off the main thread, so the helper waits until the database holds the
        // expected date.
        await(() -> api.fetchPlayerData(uuid).join().map(PlayerData::getLastClaimDate).filter(lastClaim::equals).isPresent());
        StubPlayer alex = server.join("Alex");
        // Fifty ticks cover the notice delay measured in the first test.
        server.waitTicks(50);
        return alex;
    }
}
