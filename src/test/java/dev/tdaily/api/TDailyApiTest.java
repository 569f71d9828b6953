/*
 * Checks TDailyAPI as another plug-in obtains it from TDailyProvider. getPlayerData reads only the
 * cache of players who are online, while fetchPlayerData returns a future from the database that
 * still finds a player after they quit. Claims go through server.call so they run on the server
 * thread, and the returned futures are joined. The second test contrasts claimReward, which pays
 * once a day, with forceGiveReward, which pays any known reward id regardless of the claim rules.
 */
package dev.tdaily.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubPlayer;

import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * The public API as another plug-in reaches it through {@link TDailyProvider}.
 */
class TDailyApiTest extends ServerTest {

    @Test
    void theProviderServesThePluginWhileEnabledAndPlayerDataComesFromCacheOrDatabase() throws Exception {
        assertThrows(IllegalStateException.class, TDailyProvider::get);
        startServer();
        TDailyAPI api = TDailyProvider.get();
        // The provider returns the plug-in instance itself, not a wrapper around it.
        assertSame(server.getPluginManager().getPlugin("TDaily"), api);

        UUID alex = server.join("Alex").getUniqueId();
        await(() -> api.getPlayerData(alex).isPresent());
        // The stored username appears only after the join's asynchronous write, so the test waits
        // for it.
        await(() -> api.fetchPlayerData(alex).join().map(PlayerData::getUsername).orElse("").equals("Alex"));
        server.quit("Alex");
        // Quitting evicts the cache entry, yet the database row stays and is fetched on the next
        // line.
        assertTrue(api.getPlayerData(alex).isEmpty());
        assertTrue(api.fetchPlayerData(alex).join().isPresent());

        server.stop();
        assertThrows(IllegalStateException.class, TDailyProvider::get);
    }

    @Test
    void aClaimIsPaidOnceADayWhileForceGiveSkipsTheRules() throws Exception {
        startServer();
        TDailyAPI api = TDailyProvider.get();
        StubPlayer alex = server.join("Alex");
        await(() -> api.getPlayerData(alex.getUniqueId()).isPresent());

        assertTrue(api.isEligibleToClaim(alex));
        assertTrue(server.call(() -> api.claimReward(alex)).join());
        assertFalse(api.isEligibleToClaim(alex));
        // A second claim on the same day returns false and must not raise the total above 1.
        assertFalse(server.call(() -> api.claimReward(alex)).join());
        assertEquals(1, api.getPlayerData(alex.getUniqueId()).map(PlayerData::getTotalClaimed).orElseThrow());
        // Stats come from the database asynchronously, so the test waits for the count to reach 1.
        await(() -> api.getPlayerStats(alex.getUniqueId()).join().totalClaimed() == 1);

        // An unknown reward id makes forceGiveReward return false.
        assertFalse(server.call(() -> api.forceGiveReward(alex, "nope")));
        assertTrue(server.call(() -> api.forceGiveReward(alex, "day_5")));
        assertEquals(3, alex.inventory().count(Material.EMERALD));
        // The forced day_5 payout of three emeralds leaves eligibility unchanged, since today's
        // claim is already made.
        assertFalse(api.isEligibleToClaim(alex));
    }
}
