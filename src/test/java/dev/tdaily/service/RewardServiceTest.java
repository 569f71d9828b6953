/*
 * Checks the daily claim with custom rewards.yml files written before the server starts, with the
 * economy and LuckPerms installed first. The first test cancels a claim through a RewardClaimEvent
 * listener, then claims for real and checks each part of the bundle, its failures and the order in
 * which they are reported, then refuses a second claim. The second test leaves out one condition
 * per player and expects only the player who meets every condition to be paid, plus a player
 * holding the bypass permission.
 */
package dev.tdaily.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tdaily.ServerTest;
import dev.tdaily.api.TDailyAPI;
import dev.tdaily.api.TDailyProvider;
import dev.tdaily.events.RewardClaimEvent;
import dev.tdaily.model.PlayerData;
import dev.tdaily.stubs.StubEconomy;
import dev.tdaily.stubs.StubPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;

/**
 * The daily claim through RewardService: the bundle, its error paths and the conditions.
 */
class RewardServiceTest extends ServerTest {

    /**
     * The first item has an invalid material, so the bundle must log it and go on with the bread
     * and beef.
     */
    private static final String BUNDLE = """
            day_1:
              icon: BREAD
              bundle:
                items:
                  - {material: NOT_A_MATERIAL, amount: 1}
                  - {material: BREAD, amount: 8}
                  - {material: COOKED_BEEF, amount: 16}
                commands: ["say %player% got day 1"]
                money: 100.0
                xp: 2
                message: "Day 1 paid"
                permission: kit.day1
                sound: {name: ENTITY_EXPERIENCE_ORB_PICKUP}
            """;

    /**
     * Every condition must hold at once; the test leaves them out one at a time.
     */
    private static final String CONDITIONS = """
            day_1:
              icon: BREAD
              conditions:
                permission: vip.claim
                luckperms-group: vip
                min-playtime-hours: 1
                world: world_nether
                min-level: 5
              bundle:
                items: [{material: BREAD, amount: 1}]
            """;

    private StubEconomy economy;

    private void start(String rewards) throws IOException {
        Path folder = Files.createDirectories(root.resolve("plugins/TDaily"));
        // Written before start, so the plug-in loads this file instead of its default rewards.
        Files.writeString(folder.resolve("rewards.yml"), rewards);
        startServer(hosts -> {
            economy = hosts.installEconomy();
            hosts.installLuckPerms();
        });
    }

    private StubPlayer join(String name) throws InterruptedException {
        StubPlayer player = server.join(name);
        // Waits until the join has cached the player's data, so claims can find it.
        await(() -> TDailyProvider.get().getPlayerData(player.getUniqueId()).isPresent());
        return player;
    }

    @Test
    void aClaimPaysTheBundleInItsOrderOnceADayUnlessAListenerCancelsIt() throws Exception {
        start(BUNDLE);
        StubPlayer alex = join("Alex");
        server.sync(() -> {
            // Thirty-five full stacks leave one of the 36 main slots free, so the bread fits and
            // the beef is dropped.
            for (int i = 0; i < 35; i++) alex.getInventory().addItem(new ItemStack(Material.DIRT, 64));
        });
        // A one-element array lets the listener read a value the test changes later.
        boolean[] cancel = {true};
        Listener canceller = new Listener() {
            @EventHandler
            public void onClaim(RewardClaimEvent event) {
                event.setCancelled(cancel[0]);
            }
        };
        // The provider returns the plug-in instance, so it can serve as the listener's owner.
        server.sync(() -> server.getPluginManager().registerEvents(canceller, (Plugin) TDailyProvider.get()));

        server.asPlayer("Alex", "daily");
        server.click("Alex", 10);
        server.waitTicks(5);
        PlayerData data = TDailyProvider.get().getPlayerData(alex.getUniqueId()).orElseThrow();
        assertEquals(0, data.getCurrentStreak());
        assertEquals(0, alex.inventory().count(Material.BREAD));
        // A cancelled claim pays nothing, keeps the streak at 0 and plays the refusal sound.
        assertTrue(shows(alex.received(), "[sound] ENTITY_VILLAGER_NO"));

        cancel[0] = false;
        alex.clearReceived();
        server.click("Alex", 10);
        server.waitTicks(30);
        assertEquals(8, alex.inventory().count(Material.BREAD));
        assertEquals(0, alex.inventory().count(Material.COOKED_BEEF));
        assertTrue(shows(server.log(), "Invalid item material in bundle: NOT_A_MATERIAL"));
        assertTrue(shows(server.log(), "[command] say Alex got day 1"));
        assertEquals(100.0, economy.getBalance(alex));
        assertEquals(2, alex.getLevel());
        // The permission may be granted asynchronously through LuckPerms, so the test waits for
        // it.
        await(() -> alex.hasPermission("kit.day1"));
        List<String> got = alex.received();
        int[] order = {
            indexOf(got, "[item] +8 BREAD"), indexOf(got, "[item] +16 COOKED_BEEF (dropped at your feet)"),
            indexOf(got, "[money] +100.0"), indexOf(got, "[xp] +2 levels"), indexOf(got, "Day 1 paid"),
            indexOf(got, "[sound] ENTITY_EXPERIENCE_ORB_PICKUP"), indexOf(got, "[title] Reward Claimed!")
        };
        // Each index must exceed the one before, and the first must exceed -1, so every line is
        // present and in bundle order.
        for (int i = 0; i < order.length; i++) assertTrue(order[i] > (i == 0 ? -1 : order[i - 1]), got.toString());
        for (String part : List.of("[particle]", "[firework] launched", "[bossbar] show")) assertTrue(shows(got, part), part);
        assertTrue(shows(server.show("Alex"), "Day 1 — Claimed Today!"));
        TDailyAPI api = TDailyProvider.get();
        await(() -> api.getPlayerStats(alex.getUniqueId()).join().totalClaimed() == 1);

        alex.clearReceived();
        server.click("Alex", 10);
        server.waitTicks(5);
        assertTrue(shows(alex.received(), "[sound] ENTITY_VILLAGER_NO"));
        assertEquals(8, alex.inventory().count(Material.BREAD));
        // data is the cached object read earlier, now showing the streak of 1 from the paid claim.
        assertEquals(1, data.getCurrentStreak());
    }

    @Test
    void eachConditionRefusesTheClaimUntilItHoldsAndTheBypassSkipsThemAll() throws Exception {
        start(CONDITIONS);
        TDailyAPI api = TDailyProvider.get();
        // "none" is the one iteration in which every condition is met.
        List<String> conditions = List.of("permission", "group", "playtime", "world", "level", "none");
        for (String missing : conditions) {
            StubPlayer player = join(("Lacks_" + missing));
            if (!missing.equals("permission")) server.perm(player.getName(), "vip.claim");
            if (!missing.equals("group")) server.group(player.getName(), "vip");
            // 72,000 ticks at 20 ticks a second are one hour, matching min-playtime-hours 1.
            if (!missing.equals("playtime")) player.addPlayTicks(72_000);
            if (!missing.equals("world")) server.world(player.getName(), "world_nether");
            if (!missing.equals("level")) server.level(player.getName(), 5);
            // The claim succeeds only when nothing is missing.
            assertEquals(missing.equals("none"), server.call(() -> api.claimReward(player)).join(), missing);
        }

        StubPlayer bypass = join("Bypass");
        // tdaily.bypass lets a player who meets no condition claim.
        server.perm("Bypass", "tdaily.bypass");
        assertTrue(server.call(() -> api.claimReward(bypass)).join());
        assertEquals(1, bypass.inventory().count(Material.BREAD));
    }

    /**
     * Returns the index of the first line with that prefix, or -1 if none has it.
     */
    private static int indexOf(List<String> lines, String start) {
        for (int i = 0; i < lines.size(); i++) if (lines.get(i).startsWith(start)) return i;
        return -1;
    }
}
