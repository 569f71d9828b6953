// Stand-in for Paper's org.bukkit.inventory.ItemStack: a material, an amount and an optional meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import dev.tdaily.stubs.StubItemMeta;

public class ItemStack implements Cloneable {

    private Material type;
    private int amount;
    private StubItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of this item's meta (a fresh one if it has none); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : StubItemMeta.forMaterial(type);
    }

    /** Stores a copy of the meta; returns false when this material takes no meta. */
    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            this.meta = null;
            return true;
        }
        if (type == Material.AIR || !(itemMeta instanceof StubItemMeta stub) || !stub.appliesTo(type)) {
            return false;
        }
        this.meta = stub.clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** Same material and meta, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(effectiveMeta(), other.effectiveMeta());
    }

    private StubItemMeta effectiveMeta() {
        return meta == null || meta.isEmpty() ? null : meta;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.amount == amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, effectiveMeta());
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
