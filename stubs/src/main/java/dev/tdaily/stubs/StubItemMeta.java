// Stand-in server runtime: the meta of an item (name, lore, flags, enchantments...), held in memory.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

public class StubItemMeta implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Integer customModelData;
    private boolean unbreakable;

    /** A fresh, empty meta of the kind the material takes. */
    public static StubItemMeta forMaterial(Material material) {
        // Only a firework rocket gets a meta of its own kind here, and air gets a meta too;
        // Bukkit's item factory gives many materials their own meta type and gives air none.
        return material == Material.FIREWORK_ROCKET ? new StubFireworkMeta() : new StubItemMeta();
    }

    public boolean appliesTo(Material material) {
        return material != Material.AIR;
    }

    /** Whether nothing has been set. */
    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty() && enchants.isEmpty()
                && customModelData == null && !unbreakable;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component name) {
        this.displayName = name;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<? extends Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer previous = enchants.put(enchantment, level);
        return previous == null || previous != level;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(enchants);
    }

    @Override
    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public StubItemMeta clone() {
        try {
            StubItemMeta copy = (StubItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        StubItemMeta other = (StubItemMeta) o;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && flags.equals(other.flags) && enchants.equals(other.enchants)
                && Objects.equals(customModelData, other.customModelData) && unbreakable == other.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, flags, enchants, customModelData, unbreakable);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("meta{");
        if (displayName != null) {
            text.append("name=\"").append(Text.plain(displayName)).append('"');
        }
        if (lore != null) {
            text.append(" lore=").append(lore.size()).append(" lines");
        }
        if (!enchants.isEmpty()) {
            text.append(" enchants=").append(enchants);
        }
        return text.append('}').toString();
    }
}
