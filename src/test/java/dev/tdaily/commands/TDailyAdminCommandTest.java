/*
 * Runs /tdaily from the console and from players, covering help, the GUIs, reload, stats, reset
 * and give, together with tab completion. Each test starts a fresh server, and the admin checks
 * rely on op status, since a plain player is refused. Stats and reset are checked for players who
 * are online and for players who have quit and exist only in the database. A private helper opens
 * its own SQLite connection to count a player's rows in the three tables, and the tests wait on it
 * because the plug-in writes asynchronously.
 */
package dev.tdaily.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubConsoleSender;
import dev.tdaily.stubs.StubPlayer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * /tdaily from the console and from players: each subcommand with good and wrong input, and its
 * tab completion.
 */
class TDailyAdminCommandTest extends ServerTest {

    @Test
    void helpAnswersAdminsOnlyAndTheGuisOpenForPlayersOnly() {
        startServer();
        StubConsoleSender console = server.getConsoleSender();
        // No subcommand, an upper-case HELP and an unknown subcommand all print the help, so
        // subcommand matching ignores case.
        for (String line : List.of("tdaily", "tdaily HELP", "tdaily bogus")) server.dispatch(console, line);
        assertEquals(3, console.received().stream().filter(l -> l.contains("Administrative Commands")).count());
        server.dispatch(console, "tdaily dashboard");
        server.dispatch(console, "tdaily editor");
        // Both GUI subcommands refuse the console, since they need a player to open for.
        assertEquals(2, console.received().stream().filter(l -> l.contains("Only players can use")).count());

        StubPlayer steve = server.join("Steve");
        server.asPlayer("Steve", "tdaily");
        server.asPlayer("Steve", "tdaily stats Steve");
        // Without op, Steve is refused twice and no statistics are printed.
        assertEquals(2, steve.received().stream().filter(l -> l.contains("You don't have permission")).count());
        assertFalse(shows(steve.received(), "Statistics for"));

        // Op status alone is enough to open both GUIs.
        server.op("Steve");
        server.asPlayer("Steve", "tdaily dashboard");
        assertTrue(shows(server.show("Steve"), "Admin Dashboard"));
        server.asPlayer("Steve", "tdaily editor");
        assertTrue(shows(server.show("Steve"), "Reward Editor"));
    }

    @Test
    void reloadReadsTheFilesAgainAndReportsAFailure() throws Exception {
        startServer();
        StubConsoleSender console = server.getConsoleSender();
        Path folder = root.resolve("plugins/TDaily");
        Path messages = folder.resolve("messages.yml");
        // replaceFirst swaps the whole player-not-found line for a template that uses {player},
        // which the next stats call must then show.
        Files.writeString(messages, Files.readString(messages)
                .replaceFirst("player-not-found: .*", "player-not-found: \"No such player: {player}\""));
        // Appending day_8 lets tab completion prove that rewards.yml was read again.
        Files.writeString(folder.resolve("rewards.yml"), "\nday_8:\n  icon: APPLE\n", StandardOpenOption.APPEND);
        Path config = folder.resolve("config.yml");
        Files.writeString(config, Files.readString(config).replaceFirst("calendar-title: .*", "calendar-title: \"Reloaded Calendar\""));
        server.join("Alex");
        server.waitTicks(20);
        server.dispatch(console, "tdaily reload");
        assertTrue(shows(console.received(), "Configuration, messages, rewards and missions reloaded."));
        server.dispatch(console, "tdaily stats Nobody");
        assertTrue(shows(console.received(), "No such player: Nobody"));
        // Only day_8 matches the typed prefix, and day_8 exists only because the reload read the
        // appended entry.
        assertEquals(List.of("day_8"), server.tabComplete(console, "tdaily give Alex day_8"));
        server.asPlayer("Alex", "daily");
        // The first line shown is the inventory title, which now carries the reloaded calendar
        // title.
        assertTrue(server.show("Alex").get(0).startsWith("Reloaded Calendar"));

        Files.writeString(config, Files.readString(config).replaceFirst("timezone: .*", "timezone: \"Mars/Olympus\""));
        server.dispatch(console, "tdaily reload");
        // A timezone that cannot be parsed makes reload report a failure that carries the parser's
        // message.
        assertTrue(shows(console.received(), "Reload failed: Unknown time-zone ID: Mars/Olympus"));
    }

    @Test
    void statsAndResetFindOnlineAndReturningPlayersAndResetWipesTheirRows() throws Exception {
        startServer();
        StubConsoleSender console = server.getConsoleSender();
        StubPlayer alex = server.join("Alex");
        StubPlayer steve = server.join("Steve");
        server.waitTicks(20);
        // Each player claims day 1 and breaks one stone, giving one row each in the players,
        // claims and mission progress tables.
        for (String name : List.of("Alex", "Steve")) {
            server.asPlayer(name, "daily");
            server.click(name, 10);
            server.breakBlock(name, Material.STONE);
        }
        // Alex quits, so from here on his data exists only in the database.
        server.quit("Alex");
        // Ghost never joins, and the test expects stats to report him as not found.
        server.perm("Ghost", "tdaily.use");

        server.dispatch(console, "tdaily stats");
        assertTrue(shows(console.received(), "Usage: /tdaily stats <player>"));
        server.dispatch(console, "tdaily stats Ghost");
        assertTrue(shows(console.received(), "Player Ghost was not found."));
        // Writes happen off the main thread, so the test waits until all three rows of the offline
        // player are stored.
        await(() -> rows(alex.getUniqueId()).equals(List.of(1, 1, 1)));
        await(() -> TDailyProvider.get().fetchPlayerData(alex.getUniqueId()).join()
                .map(PlayerData::getTotalClaimed).orElse(0) == 1);
        // The lower-case name still finds Alex, so the lookup ignores case.
        server.dispatch(console, "tdaily stats alex");
        await(() -> shows(console.received(), "Total claimed: 1"));

        server.dispatch(console, "tdaily reset");
        assertTrue(shows(console.received(), "Usage: /tdaily reset <player>"));
        server.dispatch(console, "tdaily reset Nobody");
        assertTrue(shows(console.received(), "Player Nobody was not found."));
        server.dispatch(console, "tdaily reset Alex");
        await(() -> shows(console.received(), "Reset all TDaily data of Alex."));
        // Resetting the offline Alex removes his rows from all three tables.
        await(() -> rows(alex.getUniqueId()).equals(List.of(0, 0, 0)));

        server.dispatch(console, "tdaily reset Steve");
        await(() -> TDailyProvider.get().getPlayerData(steve.getUniqueId())
                .map(PlayerData::getTotalClaimed).orElse(-1) == 0);
        // Resetting the online Steve zeroes his cached data and deletes his claims and mission
        // progress, but his players row stays.
        await(() -> rows(steve.getUniqueId()).equals(List.of(1, 0, 0)));
    }

    @Test
    void giveNeedsAnOnlinePlayerAndAKnownReward() {
        startServer();
        StubConsoleSender console = server.getConsoleSender();
        server.join("Alex");
        // Alex joined and then quit, so he is known to the server but offline, and give refuses
        // him.
        server.quit("Alex");
        StubPlayer steve = server.join("Steve");

        server.dispatch(console, "tdaily give Steve");
        assertTrue(shows(console.received(), "Usage: /tdaily give <player> <rewardId>"));
        server.dispatch(console, "tdaily give Alex day_2");
        assertTrue(shows(console.received(), "Player Alex was not found."));
        server.dispatch(console, "tdaily give Steve nope");
        assertTrue(shows(console.received(), "Could not give that reward"));
        // A failed give must leave the inventory unchanged.
        assertEquals(0, steve.inventory().count(Material.IRON_INGOT));
        server.dispatch(console, "tdaily give Steve day_2");
        assertTrue(shows(console.received(), "Gave reward day_2 to Steve."));
        // The default day_2 reward pays four iron ingots.
        assertEquals(4, steve.inventory().count(Material.IRON_INGOT));
    }

    @Test
    void tabCompletesSubcommandsThenOnlinePlayersThenRewardIdsForAdminsOnly() {
        startServer();
        StubConsoleSender console = server.getConsoleSender();
        server.join("Alex");
        StubPlayer steve = server.join("Steve");
        // A player without op gets no completions at all.
        assertEquals(List.of(), server.tabComplete(steve, "tdaily "));

        server.op("Steve");
        // Subcommands are offered in this fixed order once the sender is an admin.
        assertEquals(List.of("dashboard", "editor", "reload", "stats", "reset", "give", "help"),
                server.tabComplete(steve, "tdaily "));
        // Prefix matching ignores case, so RE matches both reload and reset.
        assertEquals(List.of("reload", "reset"), server.tabComplete(console, "tdaily RE"));
        assertEquals(List.of("Alex", "Steve"), server.tabComplete(console, "tdaily stats "));
        // Player names are matched case-insensitively, and only players who are online are
        // offered.
        assertEquals(List.of("Steve"), server.tabComplete(console, "tdaily reset s"));
        assertEquals(List.of("Alex"), server.tabComplete(steve, "tdaily give a"));
        // An empty third argument offers every reward id, seven with the default rewards.yml.
        assertEquals(7, server.tabComplete(console, "tdaily give Alex ").size());
        assertEquals(List.of("day_7"), server.tabComplete(console, "tdaily give Alex day_7"));
        // Help takes no argument, and stats takes only one, so nothing is completed after them.
        assertEquals(List.of(), server.tabComplete(console, "tdaily help "));
        assertEquals(List.of(), server.tabComplete(console, "tdaily stats Alex "));
    }

    /** Counts the player's rows in the players, claims and mission progress tables. */
    private List<Integer> rows(UUID uuid) {
        // A separate connection to the plug-in's own SQLite file reads what has really been
        // written.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("plugins/TDaily/tdaily.db"))) {
            Integer[] counts = new Integer[3];
            String[] tables = {"tdaily_players", "tdaily_claims", "tdaily_mission_progress"};
            for (int i = 0; i < 3; i++) {
                // Table names come only from the fixed array, while the uuid is bound as a string
                // parameter.
                try (PreparedStatement ps = db.prepareStatement("SELECT COUNT(*) FROM " + tables[i] + " WHERE uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        counts[i] = rs.getInt(1);
                    }
                }
            }
            return List.of(counts);
        } catch (SQLException e) {
            // SQLException becomes unchecked so the helper can be called inside await lambdas.
            throw new IllegalStateException(e);
        }
    }
}
