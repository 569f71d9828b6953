// Stand-in for Paper's org.bukkit.Statistic: only the statistic TDaily reads.
package org.bukkit;

public enum Statistic {
    /** Ticks the player has spent online. */
    PLAY_ONE_MINUTE
}
