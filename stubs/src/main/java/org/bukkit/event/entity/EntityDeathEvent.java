// Stand-in for Paper's org.bukkit.event.entity.EntityDeathEvent.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Has no dropped-experience value, unlike Bukkit's EntityDeathEvent with getDroppedExp and
 * setDroppedExp.
 */
public class EntityDeathEvent extends EntityEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final List<ItemStack> drops;

    public EntityDeathEvent(LivingEntity what, List<ItemStack> drops) {
        super(what);
        this.drops = drops;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
