// Stand-in server runtime: a world; particles, fireworks and dropped items in it are shown to the players there.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StubWorld implements World {

    /** How far from a dropped item a player may stand and still be the one it was dropped for. */
    private static final double PICKUP_RANGE = 4.0;

    private final StubServer server;
    private final String name;

    StubWorld(StubServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location spawnLocation() {
        return new Location(this, 0.5, 64.0, 0.5);
    }

    public List<StubPlayer> players() {
        List<StubPlayer> here = new ArrayList<>();
        for (StubPlayer player : server.onlinePlayers()) {
            if (player.getWorld() == this) {
                here.add(player);
            }
        }
        return here;
    }

    void tellPlayers(String line) {
        for (StubPlayer player : players()) {
            player.tell(line);
        }
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // The offsets and extra are ignored, and nothing is drawn; Paper renders the particles,
        // but this stub only sends a text line to the players in this world.
        tellPlayers("[particle] " + particle + " x" + count + " at " + location);
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz) {
        // Only Firework can be spawned here, while Paper can spawn any spawnable entity class.
        if (clazz != Firework.class) {
            throw new IllegalArgumentException("The stand-in cannot spawn a " + clazz.getName());
        }
        StubFirework firework = new StubFirework(this, location);
        tellPlayers("[firework] launched at " + location);
        return clazz.cast(firework);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StubItemEntity dropped = new StubItemEntity(this, location, item);
        StubPlayer nearest = null;
        double best = PICKUP_RANGE;
        for (StubPlayer player : players()) {
            double distance = player.getLocation().distance(location);
            if (distance <= best) {
                best = distance;
                nearest = player;
            }
        }
        if (nearest != null) {
            nearest.tell("[item] +" + Text.item(item) + " (dropped at your feet)");
        } else {
            server.print("[server] " + Text.item(item) + " dropped at " + location);
        }
        return dropped;
    }

    @Override
    public String toString() {
        return "World " + name;
    }
}
