// Stand-in for Paper's org.bukkit.event.inventory.InventoryClickEvent: a click on one raw slot of a view.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final int rawSlot;
    private final Inventory clickedInventory;
    private final int slot;

    /**
     * Raw slots below the top inventory's size are in the top inventory, the ones after it in the
     * player's inventory; a negative raw slot is a click outside the window.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
        int topSize = view.getTopInventory().getSize();
        if (rawSlot < 0) {
            this.clickedInventory = null;
            this.slot = rawSlot;
        } else if (rawSlot < topSize) {
            this.clickedInventory = view.getTopInventory();
            this.slot = rawSlot;
        } else {
            this.clickedInventory = view.getBottomInventory();
            // Paper remaps player-inventory slots so the hotbar is 0 to 8; here a 27-slot chest's
            // raw slot 54 gives 27, not 0.
            this.slot = rawSlot - topSize;
        }
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The item in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return clickedInventory == null ? null : clickedInventory.getItem(slot);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
