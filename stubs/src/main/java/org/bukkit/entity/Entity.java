// Stand-in for Paper's org.bukkit.entity.Entity: only what TDaily calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    EntityType getType();

    /** A copy of the entity's location. */
    Location getLocation();

    World getWorld();

    boolean isValid();
}
