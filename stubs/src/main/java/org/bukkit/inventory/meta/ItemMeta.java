// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta: only what TDaily calls (Paper's component methods).
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta extends Cloneable {

    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    /** A copy of the lore, or null when there is none. */
    List<Component> lore();

    void lore(List<? extends Component> lore);

    void addItemFlags(ItemFlag... itemFlags);

    /** Returns true when the enchantment was added or changed. */
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    void setCustomModelData(Integer data);

    void setUnbreakable(boolean unbreakable);

    ItemMeta clone();
}
