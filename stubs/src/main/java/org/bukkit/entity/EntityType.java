// Stand-in for Paper's org.bukkit.entity.EntityType: the types TDaily's missions and the console use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true),
    ZOMBIE(true),
    HUSK(true),
    DROWNED(true),
    ZOMBIE_VILLAGER(true),
    SKELETON(true),
    STRAY(true),
    WITHER_SKELETON(true),
    CREEPER(true),
    SPIDER(true),
    CAVE_SPIDER(true),
    ENDERMAN(true),
    WITCH(true),
    SLIME(true),
    MAGMA_CUBE(true),
    BLAZE(true),
    GHAST(true),
    PHANTOM(true),
    PILLAGER(true),
    PIGLIN(true),
    WITHER(true),
    ENDER_DRAGON(true),
    COW(true),
    PIG(true),
    SHEEP(true),
    CHICKEN(true),
    RABBIT(true),
    HORSE(true),
    WOLF(true),
    VILLAGER(true),
    COD(true),
    SALMON(true),
    ITEM(false),
    FIREWORK_ROCKET(false),
    FISHING_BOBBER(false),
    EXPERIENCE_ORB(false);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    /** Whether entities of this type are living (can die and have a killer). */
    public boolean isAlive() {
        return alive;
    }
}
