// Stand-in for Paper's org.bukkit.event.inventory.InventoryEvent.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {

    protected InventoryView transaction;

    protected InventoryEvent(InventoryView transaction) {
        this.transaction = transaction;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return transaction.getTopInventory();
    }

    public InventoryView getView() {
        return transaction;
    }
}
