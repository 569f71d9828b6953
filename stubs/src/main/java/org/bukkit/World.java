// Stand-in for Paper's org.bukkit.World: only what TDaily calls.
package org.bukkit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {

    String getName();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    Item dropItemNaturally(Location location, ItemStack item);
}
