// Stand-in for Paper's org.bukkit.inventory.InventoryView: what a player sees, a top inventory over their own.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface InventoryView {

    Inventory getTopInventory();

    Inventory getBottomInventory();

    HumanEntity getPlayer();

    InventoryType getType();

    Component title();

    /** The title as plain text. */
    String getTitle();
}
