/*
 * Runs TDaily against a MariaDB server, writing a mysql config.yml built with
 * MySqlRepositoryTest's helpers into the server root before the plug-in enables. The first test
 * claims day 1 and makes mission progress, checks both through the API and the stats command, and
 * then restarts to find the claim and the progress read back from the database. The second test
 * uses a wrong password and expects the plug-in to disable itself during enable, leaving the
 * provider empty and a later shutdown without errors.
 */
package dev.tdaily.database;

import static dev.tdaily.storage.MySqlRepositoryTest.mysqlConfig;
import static dev.tdaily.storage.MySqlRepositoryTest.password;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubPlayer;

import java.io.File;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/**
 * The plug-in enabled with database.type mysql on the MariaDB server that .ci/run starts.
 * Skipped where TDAILY_MYSQL_* are unset.
 */
class MySqlEnableTest extends ServerTest {

    private File configFile() {
        // The file must exist before startServer so that the plug-in reads the mysql settings on
        // enable.
        return root.resolve("plugins/TDaily/config.yml").toFile();
    }

    @Test
    void aClaimStatsAndMissionProgressAreKeptOnMariaDbAcrossARestart() throws Exception {
        mysqlConfig(password()).save(configFile());
        // A name of its own, as the server's database outlives the test.
        String name = "M" + Integer.toHexString((int) System.nanoTime());
        startServer();
        assertTrue(shows(server.log(), "Connected to the mysql database."));
        StubPlayer player = server.join(name);
        server.waitTicks(40);
        server.asPlayer(name, "daily");
        server.click(name, 10);
        server.waitTicks(20);
        assertEquals(8, player.inventory().count(Material.BREAD));
        server.breakBlock(name, Material.STONE);
        // Two stone breaks should show later as 2/20 on the miner mission after the restart.
        server.breakBlock(name, Material.STONE);
        await(() -> TDailyProvider.get().fetchPlayerData(player.getUniqueId()).join()
                .map(PlayerData::getTotalClaimed).orElse(0) == 1);
        // The stats command reads the database asynchronously, so the test waits for the printed
        // total.
        server.dispatch(server.getConsoleSender(), "tdaily stats " + name);
        await(() -> shows(server.console().received(), "Total claimed: 1"));
        server.stop();

        startServer();
        server.join(name);
        server.waitTicks(40);
        server.asPlayer(name, "daily");
        assertTrue(shows(server.show(name), "Day 1 — Claimed Today!"));
        // Slot 4 of the calendar opens the missions GUI, whose progress must come back from
        // MariaDB.
        server.click(name, 4);
        server.waitTicks(10);
        assertTrue(shows(server.show(name), "Progress: ██████████ 2/20"));
    }

    @Test
    void aWrongPasswordDisablesThePluginCleanly() throws Exception {
        mysqlConfig("wrong-" + password()).save(configFile());
        startServer();
        assertTrue(shows(server.log(), "SEVERE: Critical database initialization error! Disabling plugin..."));
        // The driver's access-denied message is expected to reach the log along with the disabling
        // notice.
        assertTrue(shows(server.log(), "Access denied"));
        assertFalse(server.getPluginManager().isPluginEnabled("TDaily"));
        assertTrue(shows(server.log(), "TDaily Plugin disabled."));
        assertThrows(IllegalStateException.class, TDailyProvider::get);
        server.stop();
        assertFalse(server.isRunning());
        // The absence of this phrase in the log shows that disabling after a failed enable raised
        // no handler errors.
        assertFalse(shows(server.log(), "Error occurred while"));
    }
}
