// Stand-in for Paper's org.bukkit.entity.Item (a dropped item stack): only what TDaily and the server use.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();
}
