/*
 * Drives TDaily end to end on StubServer, loaded from target/classes with SQLite storage. The
 * first test opens /daily, claims day 1 from the calendar and checks the bread, the chat line and
 * the console command. It then stops the server and starts it again on the same temporary root, so
 * the data files and the stored streak must survive the restart. The second test checks that
 * /daily refuses the console and a player whose tdaily.use permission is negated.
 */
package dev.tdaily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.api.TDailyProvider;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * The plug-in as the server loads it: from its classes and plugin.yml, enabled on SQLite.
 */
class TDailyPluginTest extends ServerTest {

    @Test
    void aClaimFromTheCalendarPaysDayOneAndIsStillThereAfterARestart() {
        startServer();
        StubPlayer alex = server.join("Alex");
        // Forty ticks give the join's data load time to finish before the calendar is opened.
        server.waitTicks(40);
        server.asPlayer("Alex", "daily");
        assertTrue(shows(server.show("Alex"), "Day 1 — CLAIM NOW!"));

        // Clicking slot 10 claims day 1, which the test checks through eight bread and the
        // collected message.
        server.click("Alex", 10);
        server.waitTicks(20);
        assertEquals(8, alex.inventory().count(Material.BREAD));
        assertTrue(alex.received().contains("Day 1 reward collected!"));
        assertTrue(shows(server.log(), "[command] say Alex claimed the day 1 reward!"));
        server.stop();
        // Once stopped, the provider must throw again, so disabling the plug-in unregisters it.
        assertThrows(IllegalStateException.class, TDailyProvider::get);

        startServer();
        // The same @TempDir root is reused, so the files written in the first run must still be
        // present.
        for (String file : List.of("config.yml", "messages.yml", "rewards.yml", "missions.yml", "tdaily.db")) {
            assertTrue(Files.exists(root.resolve("plugins/TDaily/" + file)), file);
        }
        alex = server.join("Alex");
        server.waitTicks(40);
        // The streak of 1 is read back from storage after the restart, not from the first run's
        // cache.
        assertEquals(1, TDailyProvider.get().getPlayerData(alex.getUniqueId()).orElseThrow().getCurrentStreak());
        server.asPlayer("Alex", "daily");
        assertTrue(shows(server.show("Alex"), "Day 1 — Claimed Today!"));
    }

    @Test
    void dailyRefusesTheConsoleAndPlayersWithoutThePermission() {
        startServer();
        server.dispatch(server.getConsoleSender(), "daily");
        assertTrue(shows(server.console().received(), "Only players can use this command."));

        StubPlayer steve = server.join("Steve");
        server.waitTicks(5);
        server.perm("Steve", "-tdaily.use");
        server.asPlayer("Steve", "daily");
        assertTrue(shows(steve.received(), "You don't have permission to do that."));
        // The view still shows the default crafting screen, so the refused command opened no
        // calendar.
        assertTrue(shows(server.show("Steve"), "CRAFTING"));
    }
}
