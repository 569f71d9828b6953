// Stand-in for the Vault plug-in: an in-memory economy registered by a built-in "Vault" plug-in, for money rewards (balance <player> prints it).
package dev.tdaily.stubs;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class StubEconomy implements Economy {

    /** The plug-in named "Vault" that registers this economy. */
    static final class VaultPlugin extends JavaPlugin {
    }

    private final StubServer server;
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    StubEconomy(StubServer server) {
        this.server = server;
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Cannot deposit negative funds");
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        StubPlayer online = server.onlinePlayer(player.getUniqueId());
        if (online != null) {
            online.tell("[money] +" + amount + " (balance " + balance + ")");
        } else {
            server.print("[server] " + player.getName() + " received " + amount + " (balance " + balance + ")");
        }
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }
}
