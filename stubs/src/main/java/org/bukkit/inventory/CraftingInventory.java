// Stand-in for Paper's org.bukkit.inventory.CraftingInventory: slot 0 holds the result.
package org.bukkit.inventory;

public interface CraftingInventory extends Inventory {

    ItemStack getResult();

    void setResult(ItemStack newResult);
}
