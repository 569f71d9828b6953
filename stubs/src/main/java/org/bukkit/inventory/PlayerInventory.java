// Stand-in for Paper's org.bukkit.inventory.PlayerInventory: only what TDaily calls.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    /** The item in the main hand; an AIR stack when the hand is empty. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
