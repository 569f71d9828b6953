// Stand-in for Paper's org.bukkit.Particle: the particles TDaily's configs may name.
package org.bukkit;

/**
 * Bukkit has many more particles; valueOf throws here for any name not listed.
 */
public enum Particle {
    TOTEM_OF_UNDYING,
    HAPPY_VILLAGER,
    ANGRY_VILLAGER,
    HEART,
    FLAME,
    SOUL_FIRE_FLAME,
    END_ROD,
    FIREWORK,
    ENCHANT,
    WITCH,
    PORTAL,
    NOTE,
    CLOUD,
    SMOKE,
    CRIT,
    ENCHANTED_HIT,
    EXPLOSION,
    DRAGON_BREATH,
    GLOW,
    WAX_ON,
    WAX_OFF,
    ELECTRIC_SPARK,
    CHERRY_LEAVES
}
