/*
 * Drives TDaily's claim flow on a test server with a three-day reward cycle and checks three
 * things: how the gap since the last claim moves the streak, which reward is given, and which
 * events fire. start writes config.yml before the server boots and registers a listener that
 * records claim, increase and reset events as strings in firing order. It then waits until the
 * joined player's data exists. claimAfterGap backdates the last claim date and claims on the
 * server thread. Each test must call start first, since alex and data are set only there.
 */
package dev.tdaily.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.events.RewardClaimEvent;
import dev.tdaily.events.StreakIncreaseEvent;
import dev.tdaily.events.StreakResetEvent;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * The streak rules of StreakService as claims apply them, with a three-day cycle of the default
 * rewards (day 1 bread, day 2 iron, day 3 beef).
 */
class StreakServiceTest extends ServerTest {

    /**
     * Filled by the listener as events fire; each entry names the event and the streak it carries,
     * so one list comparison checks both order and values.
     */
    private final List<String> events = new ArrayList<>();
    private StubPlayer alex;
    private PlayerData data;

    private void start(String config) throws Exception {
        Path folder = Files.createDirectories(root.resolve("plugins/TDaily"));
        // The cycle length is prepended, so every test runs a three-day cycle whatever else it
        // adds, and the file has to be written before startServer for the plugin to read it.
        Files.writeString(folder.resolve("config.yml"), "cycle-length: 3\n" + config);
        startServer();
        Listener recorder = new Listener() {
            @EventHandler
            public void onClaim(RewardClaimEvent event) {
                events.add("claim " + event.getStreak());
            }

            @EventHandler
            public void onIncrease(StreakIncreaseEvent event) {
                events.add("increase " + event.getNewStreak());
            }

            @EventHandler
            public void onReset(StreakResetEvent event) {
                events.add("reset " + event.getNewStreak());
            }
        };
        // Registration runs on the server thread. The provider's instance is cast to Plugin, so
        // registration depends on the provider returning the plugin object itself.
        server.sync(() -> server.getPluginManager().registerEvents(recorder, (Plugin) TDailyProvider.get()));
        alex = server.join("Alex");
        // The player's data may not be present right after join, so the test polls until it is,
        // then keeps the PlayerData object that later claims update.
        await(() -> TDailyProvider.get().getPlayerData(alex.getUniqueId()).isPresent());
        data = TDailyProvider.get().getPlayerData(alex.getUniqueId()).orElseThrow();
    }

    private boolean claimAfterGap(int days) {
        // A null last claim date stays null, so the first claim remains a first claim; otherwise
        // the date becomes today minus days, e.g. 1 looks like a claim yesterday and 0 like a
        // second claim today.
        data.setLastClaimDate(data.getLastClaimDate() == null ? null : LocalDate.now(ZoneOffset.UTC).minusDays(days));
        return server.call(() -> TDailyProvider.get().claimReward(alex)).join();
    }

    @Test
    void theStreakFollowsTheGapSinceTheLastClaimAndTheCycleWraps() throws Exception {
        start("");
        assertTrue(claimAfterGap(0));
        assertFalse(claimAfterGap(0));
        assertEquals(8, alex.inventory().count(Material.BREAD));

        // Set here so the calendar already shows day 2 as claimable; claimAfterGap(1) then sets
        // the same date again.
        data.setLastClaimDate(LocalDate.now(ZoneOffset.UTC).minusDays(1));
        assertCalendarTodayAndPreviewTomorrow("Day 2 — CLAIM NOW!");
        assertTrue(claimAfterGap(1));
        assertEquals(4, alex.inventory().count(Material.IRON_INGOT));
        assertCalendarTodayAndPreviewTomorrow("Day 2 — Claimed Today!");

        // A gap of two days still raises the streak to 3 under the default config, so one skipped
        // day does not reset it; day 3 gives beef.
        assertTrue(claimAfterGap(2));
        assertEquals(16, alex.inventory().count(Material.COOKED_BEEF));
        // Streak 4 wraps to day 1 of the three-day cycle, so bread is given again: 8 earlier plus
        // 8 now makes 16.
        assertTrue(claimAfterGap(1));
        assertEquals(16, alex.inventory().count(Material.BREAD));
        assertEquals(4, data.getCurrentStreak());

        // A three-day gap resets: the streak falls to 1, one miss is counted, and day 1 bread is
        // given again, 16 + 8 = 24.
        assertTrue(claimAfterGap(3));
        assertEquals(24, alex.inventory().count(Material.BREAD));
        assertEquals(1, data.getCurrentStreak());
        assertEquals(1, data.getTotalMissed());
        // Each claim event carries the streak being claimed and fires before the increase; on a
        // reset the reset event comes between them.
        assertEquals(List.of("claim 1", "increase 1", "claim 2", "increase 2", "claim 3", "increase 3", "claim 4", "increase 4",
                "claim 1", "reset 1", "increase 1"), events);
    }

    /** The calendar's cell for today, then the preview's first entry: day 3, tomorrow. */
    private void assertCalendarTodayAndPreviewTomorrow(String todayCell) {
        server.asPlayer("Alex", "daily");
        assertTrue(shows(server.show("Alex"), todayCell));
        server.click("Alex", 6);
        assertTrue(shows(server.show("Alex"), "\"Day 3\" | In 1 day(s)"));
    }

    @Test
    void withoutResetOnMissALongGapContinuesTheStreak() throws Exception {
        start("reset-on-miss: false\n");
        assertTrue(claimAfterGap(0));
        // With reset-on-miss off, a five-day gap still continues from 1 to 2, counts no miss and
        // gives day 2's iron.
        assertTrue(claimAfterGap(5));
        assertEquals(2, data.getCurrentStreak());
        assertEquals(0, data.getTotalMissed());
        assertEquals(4, alex.inventory().count(Material.IRON_INGOT));
    }
}
