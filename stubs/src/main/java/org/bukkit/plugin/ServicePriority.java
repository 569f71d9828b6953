// Stand-in for Paper's org.bukkit.plugin.ServicePriority (its constants are capitalised as in Bukkit).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
