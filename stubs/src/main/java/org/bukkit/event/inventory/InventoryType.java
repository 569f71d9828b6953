// Stand-in for Paper's org.bukkit.event.inventory.InventoryType: the kinds of inventory the stand-in has.
package org.bukkit.event.inventory;

public enum InventoryType {
    /** A chest-like container, as made by Bukkit.createInventory(holder, size, title). */
    CHEST,
    /** A crafting table: the result slot and a 3x3 grid. */
    WORKBENCH,
    /** The player's own 2x2 crafting grid, the top of the view when nothing else is open. */
    CRAFTING,
    /** The player's own inventory. */
    PLAYER
}
