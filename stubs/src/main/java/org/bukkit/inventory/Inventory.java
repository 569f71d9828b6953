// Stand-in for Paper's org.bukkit.inventory.Inventory: only what TDaily calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

public interface Inventory {

    int getSize();

    /** The item in the slot (changes to it change the inventory), or null when the slot is empty. */
    ItemStack getItem(int index);

    /** Puts a copy of the item in the slot; null or AIR empties it. */
    void setItem(int index, ItemStack item);

    /**
     * Adds the items, first onto similar stacks, then into empty slots, up to the max stack size.
     * Returns what did not fit, keyed by the index of the argument.
     */
    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    ItemStack[] getContents();

    void clear();

    InventoryType getType();
}
