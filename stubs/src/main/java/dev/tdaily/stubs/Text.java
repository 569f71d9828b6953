// Stand-in server runtime: turning components and items into the plain text the server prints.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class Text {

    private Text() {
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** "3 DIAMOND" or "1 CHEST \"Day 1\"". */
    static String item(ItemStack item) {
        return item(item, item.getAmount());
    }

    static String item(ItemStack item, int amount) {
        String text = amount + " " + item.getType().name();
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.hasDisplayName()) {
            text += " \"" + plain(meta.displayName()) + "\"";
        }
        return text;
    }

    /** One line per slot: number, material, amount, plain name and plain lore lines. */
    static String slot(int slot, ItemStack item) {
        StringBuilder line = new StringBuilder().append(slot).append(' ').append(item.getType().name());
        if (item.getAmount() != 1) {
            line.append(" x").append(item.getAmount());
        }
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null) {
            if (meta.hasDisplayName()) {
                line.append(" \"").append(oneLine(plain(meta.displayName()))).append('"');
            }
            List<Component> lore = meta.lore();
            if (lore != null) {
                for (Component loreLine : lore) {
                    line.append(" | ").append(oneLine(plain(loreLine)));
                }
            }
        }
        return line.toString();
    }

    /** A line break inside a name or lore line is shown as "\\n", so that each slot stays on one line. */
    private static String oneLine(String text) {
        return text.replace("\r", "").replace("\n", "\\n");
    }

    static List<String> lines(String text) {
        return new ArrayList<>(List.of(text.split("\\R", -1)));
    }
}
