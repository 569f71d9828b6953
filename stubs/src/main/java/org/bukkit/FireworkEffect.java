// Stand-in for Paper's org.bukkit.FireworkEffect: the builder TDaily uses.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public final class FireworkEffect {

    public enum Type {
        BALL,
        BALL_LARGE,
        STAR,
        BURST,
        CREEPER
    }

    private final Type type;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final boolean trail;
    private final boolean flicker;

    private FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean trail, boolean flicker) {
        this.type = type;
        this.colors = List.copyOf(colors);
        this.fadeColors = List.copyOf(fadeColors);
        this.trail = trail;
        this.flicker = flicker;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FireworkEffect other && type == other.type && colors.equals(other.colors)
                && fadeColors.equals(other.fadeColors) && trail == other.trail && flicker == other.flicker;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(type, colors, fadeColors, trail, flicker);
    }

    @Override
    public String toString() {
        return type + " colors " + colors + " fade " + fadeColors
                + (trail ? " trail" : "") + (flicker ? " flicker" : "");
    }

    public static final class Builder {

        private Type type = Type.BALL;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private boolean trail;
        private boolean flicker;

        Builder() {
        }

        public Builder with(Type type) {
            if (type == null) {
                throw new IllegalArgumentException("Cannot have null type");
            }
            this.type = type;
            return this;
        }

        /**
         * Only the Iterable forms of withColor and withFade exist here; Bukkit's builder also
         * takes a single Color or a varargs array, and has no-argument withFlicker and withTrail.
         */
        public Builder withColor(Iterable<?> colors) {
            addColors(this.colors, colors);
            return this;
        }

        public Builder withFade(Iterable<?> colors) {
            addColors(this.fadeColors, colors);
            return this;
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public FireworkEffect build() {
            if (colors.isEmpty()) {
                throw new IllegalStateException("Firework effect must have at least one color");
            }
            return new FireworkEffect(type, colors, fadeColors, trail, flicker);
        }

        private static void addColors(List<Color> target, Iterable<?> colors) {
            if (colors == null) {
                throw new IllegalArgumentException("Cannot have null colors");
            }
            for (Object color : colors) {
                if (!(color instanceof Color c)) {
                    throw new IllegalArgumentException(color + " is not a Color");
                }
                target.add(c);
            }
        }
    }
}
