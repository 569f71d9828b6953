// Stand-in for Paper's org.bukkit.inventory.Recipe.
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
