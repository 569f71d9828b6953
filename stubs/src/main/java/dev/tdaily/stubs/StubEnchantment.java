// Stand-in server runtime: a named enchantment with its highest level.
package dev.tdaily.stubs;

import org.bukkit.enchantments.Enchantment;

public final class StubEnchantment extends Enchantment {

    private final String name;
    private final int maxLevel;

    public StubEnchantment(String name, int maxLevel) {
        this.name = name;
        this.maxLevel = maxLevel;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return name;
    }
}
