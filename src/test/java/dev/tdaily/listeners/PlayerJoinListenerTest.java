package dev.tdaily.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyAPI;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.stubs.StubPlayer;

import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;

/**
 * Join and quit: the player's data loaded or created, the delayed notice, saved and evicted on quit.
 */
class PlayerJoinListenerTest extends ServerTest {

    private static final String READY = "Your daily reward is ready!";
    private static final String STREAK = "Current streak: 1 day(s)";

    @Test
    void theNoticeFollowsTheDelayAndTheStreakAndQuitSavesAndEvicts() throws Exception {
        startServer();
        TDailyAPI api = TDailyProvider.get();
        StubPlayer first = server.join("Alex");
        server.waitTicks(25);
        assertTrue(api.getPlayerData(first.getUniqueId()).isPresent());
        assertFalse(shows(first.received(), READY));
        server.waitTicks(25);
        assertTrue(shows(first.received(), READY));
        assertFalse(shows(first.received(), STREAK));

        assertTrue(server.call(() -> api.claimReward(first)).join());
        StubPlayer alex = rejoin();
        assertFalse(shows(alex.received(), READY));
        assertTrue(shows(alex.received(), STREAK));

        api.getPlayerData(alex.getUniqueId()).orElseThrow().setLastClaimDate(LocalDate.now(ZoneOffset.UTC).minusDays(1));
        alex = rejoin();
        assertTrue(shows(alex.received(), READY));
        assertTrue(shows(alex.received(), STREAK));
    }

    private StubPlayer rejoin() throws InterruptedException {
        server.quit("Alex");
        assertTrue(TDailyProvider.get().getPlayerData(server.getOfflinePlayer("Alex").getUniqueId()).isEmpty());
        StubPlayer alex = server.join("Alex");
        server.waitTicks(50);
        return alex;
    }
}
