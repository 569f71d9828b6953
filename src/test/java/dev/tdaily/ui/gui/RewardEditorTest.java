/*
 * Uses the reward editor GUI as an operator and checks that edits stay in memory until Save.
 * Reopening the editor and the calendar shows them at once while rewards.yml stays unchanged, the
 * Save click writes them all, and a reload rereads the file. A non-op player is refused first and
 * keeps the crafting view.
 */
package dev.tdaily.ui.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The reward editor: edits stay in memory and show at once, Save writes them to rewards.yml.
 */
class RewardEditorTest extends ServerTest {

    @Test
    void editsShowOnReopeningAndInTheCalendarAndSaveWritesThem() throws Exception {
        startServer();
        StubPlayer steve = server.join("Steve");
        StubPlayer alex = server.join("Alex");
        server.op("Alex");
        server.waitTicks(40);
        server.asPlayer("Steve", "tdaily editor");
        assertTrue(shows(steve.received(), "You don't have permission to do that."));
        assertTrue(server.show("Steve").get(0).contains("CRAFTING"));

        server.asPlayer("Alex", "tdaily editor");
        server.click("Alex", 0);  // select day_1
        server.click("Alex", 46); // milestone on
        // With nothing in hand the icon click is refused with a message; the emerald block held
        // next becomes day_1's icon.
        server.click("Alex", 47); // empty hand
        assertTrue(shows(alex.received(), "You must be holding an item in your main hand to set the icon."));
        server.hand("Alex", Material.EMERALD_BLOCK);
        server.click("Alex", 47);
        server.click("Alex", 1);  // select day_2
        server.click("Alex", 49); // delete it
        server.click("Alex", 0);  // select day_1 again
        server.click("Alex", 48); // duplicate as day-8, after the highest day, not day-7
        server.click("Alex", 50); // create day-9
        server.close("Alex");

        server.asPlayer("Alex", "tdaily editor");
        List<String> editor = server.show("Alex");
        assertTrue(slot(editor, 0).contains("EMERALD_BLOCK") && slot(editor, 0).contains("Milestone Reward"));
        // Deleting day_2 shifts the later rewards left, so slot 1 now holds day_3.
        assertTrue(slot(editor, 1).contains("ID: day_3"));
        // The duplicate copies day_1's new icon, and the created day-9 gets a default chest icon,
        // name and description.
        assertTrue(slot(editor, 6).contains("ID: day-8") && slot(editor, 6).contains("EMERALD_BLOCK"));
        assertTrue(slot(editor, 7).contains("CHEST \"Day 9 Reward\" | Claim your daily reward!"));
        server.asPlayer("Alex", "daily");
        assertTrue(slot(server.show("Alex"), 10).contains("MILESTONE — Day 1"));
        Path file = root.resolve("plugins/TDaily/rewards.yml");
        // Before Save none of the edits are on disk.
        assertFalse(Files.readString(file).contains("day-8"));

        server.asPlayer("Alex", "tdaily editor");
        server.click("Alex", 52);
        assertTrue(shows(alex.received(), "Successfully saved all changes to rewards.yml"));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file.toFile());
        assertTrue(saved.getBoolean("day_1.milestone"));
        assertEquals("EMERALD_BLOCK", saved.getString("day_1.icon"));
        assertEquals("EMERALD_BLOCK", saved.getString("day-8.icon"));
        // The created reward's default bundle money is saved as 100.
        assertEquals(100.0, saved.getDouble("day-9.bundle.money"));
        assertFalse(saved.contains("day_2"));

        // Editing the saved file and reloading must replace the editor's in-memory rewards, so
        // slot 1, whose icon was COOKED_BEEF, now shows LAPIS_BLOCK.
        Files.writeString(file, Files.readString(file).replace("icon: COOKED_BEEF", "icon: LAPIS_BLOCK"));
        server.dispatch(server.getConsoleSender(), "tdaily reload");
        server.asPlayer("Alex", "tdaily editor");
        assertTrue(slot(server.show("Alex"), 1).contains("LAPIS_BLOCK"));
    }

    private static String slot(List<String> lines, int slot) {
        // Same lookup as in GuiTest: the trailing space stops slot 1 matching slot 10 and up, and
        // an absent slot gives an empty string.
        return lines.stream().filter(line -> line.startsWith(slot + " ")).findFirst().orElse("");
    }
}
