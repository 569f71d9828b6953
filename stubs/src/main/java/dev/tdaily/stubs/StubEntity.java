// Stand-in server runtime: what every entity of the stand-in (mob, dropped item, firework) shares.
package dev.tdaily.stubs;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

abstract class StubEntity implements Entity {

    private final EntityType type;
    private final StubWorld world;
    private final Location location;
    private volatile boolean removed;

    StubEntity(EntityType type, StubWorld world, Location location) {
        this.type = type;
        this.world = world;
        this.location = location.clone();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    StubWorld world() {
        return world;
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    void remove() {
        removed = true;
    }

    @Override
    public String toString() {
        return type + "@" + location;
    }
}
