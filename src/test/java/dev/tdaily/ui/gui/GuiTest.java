/*
 * Drives the plugin's inventory GUIs on a test server through commands and slot clicks. Each open
 * view is read as text lines: the first holds the title, and slot entries start with their slot
 * number and a space. The first test walks the calendar, preview, history, admin dashboard and
 * reward editor twice. Through assertLocked it checks that every screen reached from another
 * cancels clicks in both its own and the player's inventory, then that a cancelled
 * CalendarOpenEvent stops the calendar from opening. The second test seeds thirty claims straight
 * into the SQLite file and checks paging of calendar, preview and history at their first and last
 * pages.
 */
package dev.tdaily.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.events.CalendarOpenEvent;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

/**
 * The player GUIs and the admin dashboard as a player moves between them.
 */
class GuiTest extends ServerTest {

    @Test
    void everyGuiOpenedFromAnotherKeepsItsSessionSoNoClickTakesAnItem() {
        startServer();
        StubPlayer alex = server.join("Alex");
        server.op("Alex");
        server.hand("Alex", Material.DIAMOND);
        // Waits 40 ticks so the player's data can be ready before the first command.
        server.waitTicks(40);

        // Two rounds, so every screen is also reached again after the first round's GUIs were
        // closed.
        for (int round = 0; round < 2; round++) {
            server.asPlayer("Alex", "daily");
            assertTrue(slot(assertLocked("Daily Rewards", 54), 11)
                    .endsWith("\"Day 2\" | Not yet available. |   | 📦 1 item(s) | 💰 $150 | ⚡ 3 XP Level(s)"));
            // Slot 6 opens the preview, 52 turns to its second page where slot 46 then offers
            // Previous Page, and 45 returns to the calendar.
            server.click("Alex", 6);
            assertLocked("Reward Preview", 54);
            server.click("Alex", 52);
            assertTrue(slot(assertLocked("Reward Preview", 54), 46).contains("Previous Page"));
            server.click("Alex", 45);
            assertLocked("Daily Rewards", 54);
            server.click("Alex", 2);
            // Until the history has loaded, the calendar is on screen and keeps its session.
            assertTrue(server.click("Alex", 1).isCancelled());
            assertLocked("Reward History", 54);
            server.click("Alex", 53);
            assertLocked("Daily Rewards", 54);
            // The refresh after the claim shows page 0 again, though the preview was paged.
            server.click("Alex", 10);
            assertTrue(slot(assertLocked("Daily Rewards", 54), 10).contains("Day 1 — Claimed Today!"));
            server.click("Alex", 8);

            server.asPlayer("Alex", "tdaily dashboard");
            assertLocked("Admin Dashboard", 27);
            server.click("Alex", 13);
            assertLocked("Reward Editor", 54);
            server.click("Alex", 0);
            assertTrue(slot(assertLocked("Reward Editor", 54), 46).contains("Toggle Milestone"));
            server.click("Alex", 45);
            assertLocked("Admin Dashboard", 27);
            server.click("Alex", 15);
            assertLocked("Admin Dashboard", 27);
            // Slot 22 closes the dashboard, so the view falls back to the player's crafting
            // inventory.
            server.click("Alex", 22);
            assertTrue(server.show("Alex").get(0).contains("CRAFTING"));
        }
        // The diamond held in hand is still exactly one after both rounds, so no cancelled click
        // moved or duplicated it.
        assertEquals(1, alex.inventory().count(Material.DIAMOND));
        assertTrue(shows(alex.received(), "Configuration reloaded successfully."));

        // A listener that cancels CalendarOpenEvent must stop /daily from opening anything,
        // leaving the crafting view in place.
        server.sync(() -> server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void veto(CalendarOpenEvent event) {
                event.setCancelled(true);
            }
        }, server.getPluginManager().getPlugin("TDaily")));
        server.asPlayer("Alex", "daily");
        assertTrue(server.show("Alex").get(0).contains("CRAFTING"));
    }

    @Test
    void calendarPreviewAndHistoryPageWithinTheirBounds() throws Exception {
        Path config = root.resolve("plugins/TDaily/config.yml");
        Files.createDirectories(config.getParent());
        // Editing the bundled text gives a thirty-day cycle; this depends on the bundled file
        // containing exactly "cycle-length: 7", or the replace changes nothing.
        Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("cycle-length: 7", "cycle-length: 30"));
        startServer();
        StubPlayer alex = server.join("Alex");
        server.waitTicks(40);
        // The claims are written straight into the plugin's SQLite file, bypassing the claim flow.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("plugins/TDaily/tdaily.db"));
             PreparedStatement insert = db.prepareStatement("INSERT INTO tdaily_claims "
                     + "(uuid, reward_id, streak_day, status, claimed_at) VALUES (?, 'day_1', ?, 'CLAIMED', ?)")) {
            for (int day = 1; day <= 30; day++) {
                insert.setString(1, alex.getUniqueId().toString());
                insert.setInt(2, day);
                // Day d is claimed 31 - d days ago: day 1 thirty days back, day 30 yesterday, so
                // newest-first order runs from day 30 down.
                insert.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now().minusDays(31 - day)));
                insert.executeUpdate();
            }
        }

        server.asPlayer("Alex", "daily");
        List<String> page = server.show("Alex");
        // The calendar's first page ends with day 28 in slot 43 and offers Next Page in slot 53.
        assertTrue(slot(page, 43).contains("Day 28") && slot(page, 53).contains("Next Page"));
        // Slot 45 on the first page changes nothing: no Previous Page appears and day 1 stays in
        // slot 10.
        server.click("Alex", 45);
        page = server.show("Alex");
        assertFalse(slot(page, 45).contains("Previous Page"));
        assertTrue(slot(page, 10).contains("Day 1"));
        server.click("Alex", 53);
        page = server.show("Alex");
        // The last page holds only days 29 and 30, nothing after slot 11 and no Next Page.
        assertTrue(slot(page, 10).contains("Day 29") && slot(page, 11).contains("Day 30"));
        assertFalse(slot(page, 12).contains("Day") || slot(page, 53).contains("Next Page"));
        server.click("Alex", 45);
        assertTrue(slot(server.show("Alex"), 10).contains("Day 1"));

        server.click("Alex", 6);
        // The preview's first page reaches day 29 in slot 34; its next page continues with day 30
        // and wraps to day 1.
        assertTrue(slot(server.show("Alex"), 34).contains("Day 29"));
        server.click("Alex", 52);
        page = server.show("Alex");
        assertTrue(slot(page, 1).contains("\"Day 30\"") && slot(page, 2).contains("\"Day 1\""));
        server.click("Alex", 53);

        server.click("Alex", 2);
        // The history needs time to load, so the test waits 20 ticks before reading it.
        server.waitTicks(20);
        page = server.show("Alex");
        // Newest first, day 30 in slot 1 down to day 3 in slot 34 fills the first page with 28
        // claims.
        assertTrue(slot(page, 1).contains("Day 30") && slot(page, 34).contains("Day 3"));
        assertTrue(slot(page, 52).contains("Next Page") && !slot(page, 46).contains("Previous Page"));
        server.click("Alex", 52);
        server.waitTicks(20);
        page = server.show("Alex");
        // The last page holds the remaining days 2 and 1 and nothing more, with Previous Page but
        // no Next Page.
        assertTrue(slot(page, 1).contains("Day 2") && slot(page, 2).contains("Day 1"));
        assertFalse(slot(page, 3).contains("Claimed") || slot(page, 52).contains("Next Page"));
        assertTrue(slot(page, 46).contains("Previous Page"));
    }

    /**
     * Waits for the GUI to open, checks its title, that a click in it and one in the player's own
     * inventory are cancelled, and returns what it shows.
     */
    private List<String> assertLocked(String title, int size) {
        // Ten ticks let the GUI open before its lines are read.
        server.waitTicks(10);
        List<String> lines = server.show("Alex");
        assertTrue(lines.get(0).contains(title), lines.get(0));
        assertTrue(server.click("Alex", 1).isCancelled());
        // Slot number size is the first slot past the top inventory, so this click lands in the
        // player's own inventory.
        assertTrue(server.click("Alex", size).isCancelled());
        return lines;
    }

    private static String slot(List<String> lines, int slot) {
        // The trailing space keeps slot 1 from matching slots 10 to 19; a missing slot gives an
        // empty string, so contains checks fail instead of throwing.
        return lines.stream().filter(line -> line.startsWith(slot + " ")).findFirst().orElse("");
    }
}
