// Stand-in for Paper's org.bukkit.event.inventory.CraftItemEvent: a click on a crafting result.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Recipe recipe;

    /**
     * Takes no slot type, click type or action, which Bukkit's constructor requires.
     */
    public CraftItemEvent(Recipe recipe, InventoryView view, int rawSlot) {
        super(view, rawSlot);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
