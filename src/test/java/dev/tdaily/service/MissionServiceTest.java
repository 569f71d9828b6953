/*
 * Feeds game actions through StubServer so that TDaily's listeners turn them into daily mission
 * progress, and checks that progress in the missions GUI and the rewards paid through the economy
 * installed at start. Helpers write a config.yml taken from the project resources with chosen text
 * replaced, reopen the GUI until the expected text appears, and count the mission-complete titles.
 * The tests cover which actions count, the once-a-day completion and its reset on a new date, a
 * completion cancelled by a listener, today's mission selection, the disabled switch and the GUI's
 * return buttons.
 */
package dev.tdaily.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.events.MissionCompleteEvent;
import dev.tdaily.stubs.StubEconomy;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * Daily missions from the game events the listeners turn into progress to the mission rewards,
 * with the default missions.yml and Vault's stand-in economy.
 */
class MissionServiceTest extends ServerTest {

    /**
     * Assigned inside the startServer callback, so it holds the economy hooked before TDaily
     * loads.
     */
    private StubEconomy economy;
    private StubPlayer alex;

    /** Starts the server with the default config.yml, each {@code from, to} pair replaced. */
    private void start(String... replacements) throws Exception {
        Path config = root.resolve("plugins/TDaily/config.yml");
        Files.createDirectories(config.getParent());
        // The resources copy is used as the base, so every test starts from the shipped defaults.
        String text = Files.readString(Path.of("src/main/resources/config.yml"));
        // Arguments come in pairs and String.replace changes every match; for example
        // start("per-day: 3", "per-day: 5") turns each "per-day: 3" into "per-day: 5".
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.writeString(config, text);
        startServer(hosts -> economy = hosts.installEconomy());
        alex = server.join("Alex");
        server.waitTicks(20);
    }

    private void repeat(int times, Runnable action) {
        for (int i = 0; i < times; i++) action.run();
    }

    /**
     * The missions GUI as the calendar's slot 4 opens it, opened again (for up to ten seconds)
     * until it shows every expected text, since progress is stored on database threads.
     */
    private List<String> missionsGui(String... expected) {
        // The loop has no bound in its header; it ends on the tenth try even if text is missing,
        // letting the caller's assertion fail.
        for (int tries = 1; ; tries++) {
            server.waitTicks(10);
            // Closing before reopening makes the GUI render fresh progress.
            server.close("Alex");
            server.asPlayer("Alex", "daily");
            server.click("Alex", 4);
            server.waitTicks(10);
            List<String> lines = server.show("Alex");
            // With no expected text, allMatch is true, so the first rendering is returned at once.
            if (tries == 10 || Stream.of(expected).allMatch(text -> shows(lines, text))) return lines;
        }
    }

    private long titles() {
        return alex.received().stream().filter(line -> line.startsWith("[title] ✔ MISSION COMPLETE")).count();
    }

    /** Waits up to ten seconds for that many completions. */
    private void awaitTitles(long count) {
        // Each try advances one tick, for up to 200 ticks.
        for (int i = 0; i < 200 && titles() < count; i++) server.waitTicks(1);
    }

    @Test
    void eachListenerFeedsItsMissionUntilItPaysItsRewardAndCreativeOrSpectatorNeverCount() throws Exception {
        // Raising the daily count from 3 to 5 makes all five listener missions active at once.
        start("per-day: 3", "per-day: 5");
        for (GameMode mode : List.of(GameMode.CREATIVE, GameMode.SPECTATOR)) {
            // Nothing done in creative or spectator mode may count, which the progress figures
            // below confirm.
            server.gameMode("Alex", mode);
            server.breakBlock("Alex", Material.STONE);
            server.kill("Alex", EntityType.ZOMBIE);
            server.fish("Alex");
            server.craft("Alex", Material.STICK, 16);
            server.move("Alex", 20);
        }
        server.gameMode("Alex", GameMode.SURVIVAL);
        repeat(19, () -> server.breakBlock("Alex", Material.STONE));
        // Dirt does not count, since 19 stone and one dirt show 19/20.
        server.breakBlock("Alex", Material.DIRT);
        server.kill("Alex", EntityType.ZOMBIE);
        // Only the zombie counts, leaving the hunter at 1/5.
        server.kill("Alex", EntityType.SKELETON);
        server.fish("Alex");
        server.craft("Alex", Material.STICK, 4);
        // Planks do not count, so four sticks show 4/16.
        server.craft("Alex", Material.OAK_PLANKS, 4);
        // Nine blocks still show 0/500, yet they count, because 491 more later reach exactly
        // 500/500.
        server.move("Alex", 9);
        List<String> progresses = List.of("19/20", "1/5", "1/3", "4/16", "0/500");
        List<String> gui = missionsGui(progresses.toArray(String[]::new));
        for (String progress : progresses) {
            assertTrue(shows(gui, "Progress: ██████████ " + progress), progress);
        }
        assertTrue(shows(gui, "Reward: $50"));
        assertEquals(0, titles());

        server.breakBlock("Alex", Material.STONE);
        repeat(4, () -> server.kill("Alex", EntityType.ZOMBIE));
        repeat(2, () -> server.fish("Alex"));
        server.craft("Alex", Material.STICK, 12);
        // 491 plus the earlier 9 completes the 500-block goal.
        server.move("Alex", 491);
        awaitTitles(5);
        gui = missionsGui();
        for (String progress : List.of("20/20", "5/5", "3/3", "16/16", "500/500")) {
            assertTrue(shows(gui, progress + " |   | "), progress);
        }
        assertEquals(5, titles());
        // Four of the five missions pay money, 50 + 75 + 40 + 30 = 195 in all, while the others
        // pay arrows and levels.
        assertEquals(50 + 75 + 40 + 30, economy.getBalance(alex));
        assertEquals(16, alex.inventory().count(Material.ARROW));
        assertEquals(2 + 3 + 1, alex.getLevel());
        assertTrue(alex.received().contains("Mission complete: Miner!"));
    }

    @Test
    void aMissionCompletesOnceADayAndAgainTheNextDayAndACancelledCompletionPaysNothing() throws Exception {
        start();
        Plugin plugin = server.getPluginManager().getPlugin("TDaily");
        // The listener is registered on the server thread and cancels only the hunter's
        // completion.
        server.sync(() -> server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onComplete(MissionCompleteEvent event) {
                event.setCancelled(event.getMission().getId().equals("hunter"));
            }
        }, plugin));
        // In one burst, all checks can run before the completion is stored.
        repeat(30, () -> server.breakBlock("Alex", Material.STONE));
        // Thirty breaks pass the goal of 20, yet only one title may follow.
        repeat(6, () -> server.kill("Alex", EntityType.ZOMBIE));
        // The hunter is shown as done even though its completion was cancelled.
        assertTrue(shows(missionsGui("20/20", "✔ Hunter"), "✔ Hunter"));
        repeat(5, () -> server.breakBlock("Alex", Material.STONE));
        server.waitTicks(40);
        assertEquals(1, titles());
        assertEquals(50, economy.getBalance(alex));
        // The cancelled hunter pays nothing, so only the miner's 50 arrives and no arrows.
        assertEquals(0, alex.inventory().count(Material.ARROW));

        // The stored progress becomes yesterday's.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("plugins/TDaily/tdaily.db"));
             PreparedStatement ps = db.prepareStatement("UPDATE tdaily_mission_progress SET date = ?")) {
            // The date is set two days back, and exactly two progress rows exist, the miner's and
            // the hunter's.
            ps.setDate(1, Date.valueOf(LocalDate.now().minusDays(2)));
            assertEquals(2, ps.executeUpdate());
        }
        server.breakBlock("Alex", Material.STONE);
        List<String> gui = missionsGui("1/20");
        assertTrue(shows(gui, "1/20"));
        // On the new day both missions start again from zero.
        assertTrue(shows(gui, "0/5"));
        repeat(19, () -> server.breakBlock("Alex", Material.STONE));
        awaitTitles(2);
        assertEquals(2, titles());
        // The miner pays a second time, bringing the balance to 100.
        assertEquals(100, economy.getBalance(alex));
    }

    @Test
    void onlyTodaysMissionsCountAndDisabledMissionsCountNothing() throws Exception {
        start();
        // Crafting and movement are not among today's default missions, as the absent Crafter
        // entry shows, while fishing three times completes the angler.
        server.craft("Alex", Material.STICK, 16);
        server.move("Alex", 500);
        repeat(3, () -> server.fish("Alex"));
        List<String> gui = missionsGui("✔ Angler");
        assertFalse(shows(gui, "Crafter"));
        assertTrue(shows(gui, "✔ Angler"));
        awaitTitles(1);
        server.waitTicks(20);
        assertEquals(1, titles());
        // The angler's reward is not money, so the balance stays at 0.
        assertEquals(0, economy.getBalance(alex));
        server.stop();

        // Turning missions.enabled off must stop all progress and completions.
        start("missions:\n  enabled: true", "missions:\n  enabled: false");
        repeat(20, () -> server.breakBlock("Alex", Material.STONE));
        repeat(3, () -> server.fish("Alex"));
        server.waitTicks(20);
        assertFalse(shows(missionsGui(), "Progress"));
        assertEquals(0, titles());
    }

    @Test
    void missionsGuiBackAndCloseReturnToTheCalendar() throws Exception {
        start();
        for (int slot : new int[]{18, 26}) {
            assertTrue(missionsGui().get(0).startsWith("⚔ Daily Missions"));
            assertTrue(server.click("Alex", slot).isCancelled());
            // Slots 18 and 26 both return to the calendar, and the click is cancelled so no item
            // moves.
            assertTrue(server.show("Alex").get(0).startsWith("✦ Daily Rewards ✦"), "slot " + slot);
        }
    }
}
