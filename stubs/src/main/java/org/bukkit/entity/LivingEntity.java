// Stand-in for Paper's org.bukkit.entity.LivingEntity: only what TDaily calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    /** The player who killed this entity, or null. */
    Player getKiller();
}
