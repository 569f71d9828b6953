// Stand-in server runtime: a player's 36-slot inventory (slot 0 is the main hand); what it receives is shown to the player.
package dev.tdaily.stubs;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StubPlayerInventory extends StubInventory implements PlayerInventory {

    /**
     * Fixed here, while Bukkit uses whichever hotbar slot is selected.
     */
    private static final int MAIN_HAND_SLOT = 0;

    private final StubPlayer owner;

    StubPlayerInventory(StubPlayer owner) {
        // No armor or off-hand slots exist.
        super(InventoryType.PLAYER, 36, Component.text("Inventory"));
        this.owner = owner;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(MAIN_HAND_SLOT);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND_SLOT, item);
    }

    @Override
    protected void added(ItemStack item, int amount) {
        owner.tell("[item] +" + Text.item(item, amount));
    }
}
