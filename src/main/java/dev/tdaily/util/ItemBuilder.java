package dev.tdaily.util;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fluent builder for {@link ItemStack} instances.
 *
 * <p>String names and lore lines use MiniMessage format and are parsed
 * through {@link ComponentBuilder}.
 */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta  meta;

    /**
     * Start building from a material type.
     *
     * @param material the base material
     */
    public ItemBuilder(@NotNull Material material) {
        this.item = new ItemStack(material);
        // Some materials, such as air, return null meta; failing here stops every later call from
        // hitting a null meta.
        this.meta = this.item.getItemMeta();
        if (this.meta == null) {
            throw new IllegalArgumentException("Material " + material + " does not support ItemMeta");
        }
    }

    /**
     * Start building from an existing ItemStack (clones it).
     *
     * @param source the source item to clone
     */
    public ItemBuilder(@NotNull ItemStack source) {
        // The source is cloned, so building never changes the caller's stack.
        this.item = source.clone();
        this.meta = this.item.getItemMeta();
        if (this.meta == null) {
            throw new IllegalArgumentException("Source item does not support ItemMeta");
        }
    }

    /**
     * Set the display name using MiniMessage format.
     */
    @NotNull
    public ItemBuilder name(@NotNull String miniMessage) {
        this.meta.displayName(ComponentBuilder.parse(miniMessage));
        return this;
    }

    /**
     * Set the display name using a pre-built Component.
     */
    @NotNull
    public ItemBuilder name(@NotNull Component component) {
        this.meta.displayName(component);
        return this;
    }

    /**
     * Set the lore from a list of MiniMessage strings.
     */
    @NotNull
    public ItemBuilder lore(@NotNull List<String> lines) {
        List<Component> loreComps = new ArrayList<>(lines.size());
        for (String line : lines) {
            loreComps.add(ComponentBuilder.parse(line));
        }
        this.meta.lore(loreComps);
        return this;
    }

    /**
     * Set the lore from an array of MiniMessage strings.
     */
    @NotNull
    public ItemBuilder lore(@NotNull String... lines) {
        // List.of rejects null elements, so a null line throws here.
        return lore(List.of(lines));
    }

    /**
     * Append additional lore lines (MiniMessage strings).
     */
    @NotNull
    public ItemBuilder appendLore(@NotNull String... lines) {
        List<Component> existing = this.meta.lore();
        // The current lore is copied into a new list, and missing lore counts as empty, so
        // appending works on items with no lore.
        List<Component> updated  = new ArrayList<>(existing == null ? List.of() : existing);
        for (String line : lines) {
            updated.add(ComponentBuilder.parse(line));
        }
        this.meta.lore(updated);
        return this;
    }

    /**
     * Set the stack amount.
     *
     * @param amount stack size (1–64)
     */
    @NotNull
    public ItemBuilder amount(int amount) {
        // Clamped to 1–64; for example 0 becomes 1 and 100 becomes 64.
        this.item.setAmount(Math.max(1, Math.min(64, amount)));
        return this;
    }

    /** Hide all item flags (useful for decorative/display items). */
    @NotNull
    public ItemBuilder hideFlags() {
        // Adds every ItemFlag, hiding attributes, enchants and similar tooltip sections.
        this.meta.addItemFlags(ItemFlag.values());
        return this;
    }

    /**
     * Add an enchant glint, hiding the enchantment from the tooltip.
     *
     * @param glowing whether to show the glint
     */
    @NotNull
    public ItemBuilder glowing(boolean glowing) {
        if (glowing) {
            // The enchant is used only for its glint; the unsafe-level flag lets it go on any
            // material, and its name is hidden from the tooltip.
            this.meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
            this.meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        return this;
    }

    /**
     * Set the custom model data integer (for resource packs).
     *
     * @param data CMD int value
     */
    @NotNull
    public ItemBuilder customModelData(int data) {
        this.meta.setCustomModelData(data);
        return this;
    }

    /** Make the item unbreakable and hide the unbreakable flag from the tooltip. */
    @NotNull
    public ItemBuilder unbreakable() {
        this.meta.setUnbreakable(true);
        this.meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        return this;
    }

    /** Apply the built meta to the item and return it. */
    @NotNull
    public ItemStack build() {
        // Meta edits live on a separate ItemMeta object, so they reach the item only when it is
        // written back here.
        this.item.setItemMeta(this.meta);
        return this.item;
    }

    // ------------------------------------------------------------------ //
    //  Convenience factories
    // ------------------------------------------------------------------ //

    /**
     * Create a blank-named filler item.
     *
     * @param material the filler material
     * @return filler item
     */
    @NotNull
    public static ItemStack filler(@NotNull Material material) {
        return new ItemBuilder(material)
                .name(" ")
                .hideFlags()
                .build();
    }

    /**
     * Create a simple named + lored button item.
     *
     * @param material button material
     * @param name     MiniMessage name
     * @param lore     MiniMessage lore lines
     * @return button item
     */
    @NotNull
    public static ItemStack button(
            @NotNull Material material,
            @NotNull String name,
            @Nullable String... lore) {
        ItemBuilder b = new ItemBuilder(material).name(name).hideFlags();
        // With no lore lines, the item's existing lore is left unchanged.
        if (lore != null && lore.length > 0) b.lore(lore);
        return b.build();
    }
}
