// Stand-in server runtime: a crafting grid (a player's own 2x2 or a crafting table's 3x3) whose slot 0 is the result.
package dev.tdaily.stubs;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

final class StubCraftingInventory extends StubInventory implements CraftingInventory {

    StubCraftingInventory(InventoryType type) {
        super(type, type == InventoryType.WORKBENCH ? 10 : 5, Component.text("Crafting"));
    }

    @Override
    public ItemStack getResult() {
        return getItem(0);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(0, newResult);
    }
}
