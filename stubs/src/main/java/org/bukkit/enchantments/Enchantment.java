// Stand-in for Paper's org.bukkit.enchantments.Enchantment: only the enchantment TDaily uses for its glint.
package org.bukkit.enchantments;

import dev.tdaily.stubs.StubEnchantment;

public abstract class Enchantment {

    public static final Enchantment LUCK_OF_THE_SEA = new StubEnchantment("LUCK_OF_THE_SEA", 3);

    protected Enchantment() {
    }

    public abstract int getMaxLevel();
}
