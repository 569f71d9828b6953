/*
 * Holds one day's reward as parsed from a rewards.yml entry: its key as id, the day number taken
 * from the digits of that key, display text, icon, lore, milestone flag, the RewardBundle to hand
 * out and an optional RewardCondition. Builder supplies defaults for everything but id. build()
 * checks the id, and the private constructor copies the fields, turning lore into an unmodifiable
 * list.
 */
package dev.tdaily.model;

import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable model for a single day's reward.
 * Loaded from rewards.yml and held in memory by {@link dev.tdaily.manager.RewardDefinitionManager}.
 */
public final class Reward {

    private final String id;
    private final int day;
    private final String displayName;
    private final Material icon;
    private final List<String> lore;
    private final boolean milestone;
    private final RewardBundle bundle;
    private final RewardCondition condition;   // nullable

    private Reward(Builder builder) {
        this.id = builder.id;
        this.day = builder.day;
        this.displayName = builder.displayName;
        this.icon = builder.icon;
        // List.copyOf makes an unmodifiable copy, so changing the list passed to lore() afterwards
        // does not affect this reward; a null element in that list throws NullPointerException.
        this.lore = List.copyOf(builder.lore);
        this.milestone = builder.milestone;
        this.bundle = builder.bundle;
        this.condition = builder.condition;
    }

    @NotNull
    public String getId() { return id; }

    public int getDay() { return day; }

    @NotNull
    public String getDisplayName() { return displayName; }

    @NotNull
    public Material getIcon() { return icon; }

    @NotNull
    public List<String> getLore() { return lore; }

    public boolean isMilestone() { return milestone; }

    @NotNull
    public RewardBundle getBundle() { return bundle; }

    @Nullable
    public RewardCondition getCondition() { return condition; }

    /** True if this reward has an attached condition that must be met before claiming. */
    public boolean hasCondition() { return condition != null && !condition.isEmpty(); }

    // ── Builder ───────────────────────────────────────────────────────────────

    public static final class Builder {
        private String id;
        /**
         * Left at 0 unless day() is called, and build() does not check it; RewardDefinitionManager
         * skips keys whose day is 0 or less before building.
         */
        private int day;
        private String displayName = "<gray>Day Reward";
        private Material icon = Material.CHEST;
        private List<String> lore = List.of();
        private boolean milestone = false;
        private RewardBundle bundle = new RewardBundle.Builder().build();
        /**
         * Null means no condition; hasCondition() also reports false for a condition whose fields
         * are all unset.
         */
        private RewardCondition condition = null;

        public Builder id(@NotNull String id) { this.id = id; return this; }
        public Builder day(int day) { this.day = day; return this; }
        public Builder displayName(@NotNull String name) { this.displayName = name; return this; }
        public Builder icon(@NotNull Material mat) { this.icon = mat; return this; }
        public Builder lore(@NotNull List<String> lore) { this.lore = lore; return this; }
        public Builder milestone(boolean m) { this.milestone = m; return this; }
        public Builder bundle(@NotNull RewardBundle b) { this.bundle = b; return this; }
        public Builder condition(@Nullable RewardCondition c) { this.condition = c; return this; }

        @NotNull
        public Reward build() {
            if (id == null || id.isBlank()) throw new IllegalStateException("Reward id must not be blank");
            return new Reward(this);
        }
    }

    @Override
    public String toString() {
        return "Reward{id='" + id + "', day=" + day + ", milestone=" + milestone + '}';
    }
}
