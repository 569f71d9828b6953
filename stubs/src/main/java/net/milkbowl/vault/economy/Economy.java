// Stand-in for Vault's net.milkbowl.vault.economy.Economy: only what TDaily calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
