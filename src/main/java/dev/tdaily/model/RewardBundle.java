/*
 * Collects what a claimed reward gives or shows: items, commands, money, experience levels and
 * points, a message, a title, a sound and a permission. Builder gathers these, appending items and
 * commands one call at a time. build() snapshots the two lists into unmodifiable copies, so the
 * builder can keep changing without affecting bundles already built. isEmpty() reports whether
 * every field is still at its unset value.
 */
package dev.tdaily.model;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes everything that happens when a player claims a reward.
 * <p>
 * All fields are optional — only populate what you need.
 */
public final class RewardBundle {

    private final List<BundleItem> items;
    private final List<String> commands;
    private final double money;
    private final int xpLevels;
    private final int xpPoints;
    private final String message;
    private final String title;
    private final BundleSound sound;
    private final String permission;       // null = not set

    private RewardBundle(Builder builder) {
        this.items = List.copyOf(builder.items);
        this.commands = List.copyOf(builder.commands);
        this.money = builder.money;
        this.xpLevels = builder.xpLevels;
        this.xpPoints = builder.xpPoints;
        this.message = builder.message;
        this.title = builder.title;
        this.sound = builder.sound;
        this.permission = builder.permission;
    }

    @NotNull public List<BundleItem> getItems() { return items; }

    @NotNull public List<String> getCommands() { return commands; }

    public double getMoney() { return money; }

    public int getXpLevels() { return xpLevels; }

    public int getXpPoints() { return xpPoints; }

    @Nullable public String getMessage() { return message; }

    @Nullable public String getTitle() { return title; }

    @Nullable public BundleSound getSound() { return sound; }

    @Nullable public String getPermission() { return permission; }

    /** Returns true if the bundle has nothing to give (all fields are empty/null). */
    public boolean isEmpty() {
        // Money is compared exactly to 0, so any nonzero amount, including a negative one, makes
        // the bundle non-empty; a blank message or title also counts as set because only null is
        // checked.
        return items.isEmpty()
                && commands.isEmpty()
                && money == 0
                && xpLevels == 0
                && xpPoints == 0
                && message == null
                && title == null
                && sound == null
                && permission == null;
    }

    // ── Nested types ──────────────────────────────────────────────────────────

    /** An item to give to the player. */
    public record BundleItem(@NotNull String material, int amount) {
        /**
         * The compact constructor rejects amounts below 1, so addItem() throws for amount 0; in
         * RewardDefinitionManager that failure drops the whole reward with a warning.
         */
        public BundleItem {
            if (amount < 1) throw new IllegalArgumentException("Item amount must be >= 1");
        }

        @NotNull
        public String material() { return material; }
    }

    /** A sound played when the reward is claimed. */
    public record BundleSound(@NotNull String name, float volume, float pitch) {
        @NotNull
        public String name() { return name; }
    }

    // ── Builder ───────────────────────────────────────────────────────────────

    public static final class Builder {
        /**
         * Final and reused for every build(); the constructor copies it, so later addItem() calls
         * reach only bundles built after them.
         */
        private final List<BundleItem> items = new ArrayList<>();
        private final List<String> commands = new ArrayList<>();
        private double money;
        private int xpLevels;
        private int xpPoints;
        private String message;
        private String title;
        private BundleSound sound;
        private String permission;

        public Builder addItem(@NotNull String material, int amount) {
            items.add(new BundleItem(material, amount));
            return this;
        }

        public Builder addCommand(@NotNull String command) {
            commands.add(command);
            return this;
        }

        /**
         * Stored as given, with no range check, so negative values are kept.
         */
        public Builder money(double amount) { this.money = amount; return this; }

        public Builder xpLevels(int levels) { this.xpLevels = levels; return this; }

        public Builder xpPoints(int points) { this.xpPoints = points; return this; }

        public Builder message(@Nullable String msg) { this.message = msg; return this; }

        public Builder title(@Nullable String title) { this.title = title; return this; }

        public Builder sound(@Nullable String name, float volume, float pitch) {
            // A null name discards volume and pitch and leaves no sound, as when a sound section
            // in rewards.yml has no name.
            this.sound = name == null ? null : new BundleSound(name, volume, pitch);
            return this;
        }

        public Builder permission(@Nullable String perm) { this.permission = perm; return this; }

        public RewardBundle build() { return new RewardBundle(this); }
    }
}
