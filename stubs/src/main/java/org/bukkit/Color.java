// Stand-in for Paper's org.bukkit.Color: the named colours (read by reflection) and RGB values.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;

public final class Color {

    public static final Color WHITE = fromRGB(0xFFFFFF);
    public static final Color SILVER = fromRGB(0xC0C0C0);
    public static final Color GRAY = fromRGB(0x808080);
    public static final Color BLACK = fromRGB(0x000000);
    public static final Color RED = fromRGB(0xFF0000);
    public static final Color MAROON = fromRGB(0x800000);
    public static final Color YELLOW = fromRGB(0xFFFF00);
    public static final Color OLIVE = fromRGB(0x808000);
    public static final Color LIME = fromRGB(0x00FF00);
    public static final Color GREEN = fromRGB(0x008000);
    public static final Color AQUA = fromRGB(0x00FFFF);
    public static final Color TEAL = fromRGB(0x008080);
    public static final Color BLUE = fromRGB(0x0000FF);
    public static final Color NAVY = fromRGB(0x000080);
    public static final Color FUCHSIA = fromRGB(0xFF00FF);
    public static final Color PURPLE = fromRGB(0x800080);
    public static final Color ORANGE = fromRGB(0xFFA500);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) {
            throw new IllegalArgumentException("RGB value out of range: " + Integer.toHexString(rgb));
        }
        return new Color(rgb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color other && other.rgb == rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    /** The constant's name when the value is a named colour, otherwise #RRGGBB. */
    @Override
    public String toString() {
        // Bukkit's Color.toString prints the ARGB value in hex and never a name; this stub returns
        // the name of a public static Color field with the same RGB, else #RRGGBB.
        for (Field field : Color.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class) {
                try {
                    if (this.equals(field.get(null))) {
                        return field.getName();
                    }
                } catch (IllegalAccessException ignored) {
                    // public field, cannot happen
                }
            }
        }
        return String.format(Locale.ROOT, "#%06X", rgb);
    }
}
