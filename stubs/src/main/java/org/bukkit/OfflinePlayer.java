// Stand-in for Paper's org.bukkit.OfflinePlayer: only what TDaily calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean hasPlayedBefore();

    long getLastPlayed();

    Player getPlayer();
}
