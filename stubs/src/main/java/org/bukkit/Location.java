// Stand-in for Paper's org.bukkit.Location: only what TDaily calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

/**
 * Unlike Bukkit's Location, no yaw or pitch is kept and the world cannot be changed, so equals and
 * hashCode compare only world and x, y, z.
 */
public class Location implements Cloneable {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** Moves this location and returns it (not a copy). */
    public Location add(double dx, double dy, double dz) {
        this.x += dx;
        this.y += dy;
        this.z += dz;
        return this;
    }

    public double distance(Location other) {
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between different worlds");
        }
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location other
                && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world == null ? null : world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        String name = world == null ? "null" : world.getName();
        return String.format(Locale.ROOT, "%s %.1f,%.1f,%.1f", name, x, y, z);
    }
}
