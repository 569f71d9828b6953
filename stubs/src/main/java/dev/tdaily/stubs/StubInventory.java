// Stand-in server runtime: an inventory that really holds item stacks in its slots.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StubInventory implements Inventory {

    private static final int MAX_STACK = 64;

    private final InventoryType type;
    private final ItemStack[] slots;
    private final Component title;

    public StubInventory(InventoryType type, int size, Component title) {
        this.type = type;
        this.slots = new ItemStack[size];
        this.title = title == null ? Component.empty() : title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        if (items == null) {
            throw new IllegalArgumentException("Items cannot be null");
        }
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            if (item.getType() == Material.AIR || item.getAmount() <= 0) {
                continue;
            }
            int max = Math.min(item.getMaxStackSize(), MAX_STACK);
            int remaining = item.getAmount();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                ItemStack existing = slots[slot];
                if (existing != null && existing.isSimilar(item) && existing.getAmount() < max) {
                    int moved = Math.min(max - existing.getAmount(), remaining);
                    existing.setAmount(existing.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (slots[slot] == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(max, remaining));
                    slots[slot] = placed;
                    remaining -= placed.getAmount();
                }
            }
            if (remaining < item.getAmount()) {
                added(item, item.getAmount() - remaining);
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Called after part or all of an item was added. */
    protected void added(ItemStack item, int amount) {
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    public Component title() {
        return title;
    }

    /** One line per non-empty slot. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) {
                lines.add(Text.slot(slot, slots[slot]));
            }
        }
        return lines;
    }

    /** How many items of that material the inventory holds. */
    public int count(Material material) {
        int total = 0;
        for (ItemStack item : slots) {
            if (item != null && item.getType() == material) {
                total += item.getAmount();
            }
        }
        return total;
    }

    @Override
    public String toString() {
        return type + " inventory \"" + Text.plain(title) + "\" (" + slots.length + " slots)";
    }
}
