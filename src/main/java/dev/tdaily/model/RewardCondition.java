package dev.tdaily.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Conditions that must be met before a player is allowed to claim a reward.
 *
 * <p>All conditions are <em>optional</em>.
 *
 * <p>YAML example (rewards.yml):
 * <pre>
 * conditions:
 *   permission: "tdaily.vip"
 *   luckperms-group: "vip"
 *   min-playtime-hours: 10
 *   world: "survival"
 *   min-level: 5
 * </pre>
 */
public final class RewardCondition {

    private final String permission;
    private final String luckPermsGroup;
    private final int minPlaytimeHours;
    private final String world;
    private final int minLevel;

    private RewardCondition(Builder builder) {
        this.permission = builder.permission;
        this.luckPermsGroup = builder.luckPermsGroup;
        this.minPlaytimeHours = builder.minPlaytimeHours;
        this.world = builder.world;
        this.minLevel = builder.minLevel;
    }

    /** Required permission node, or {@code null} if none. */
    @Nullable
    public String getPermission() { return permission; }

    /** Required LuckPerms group name, or {@code null} if none. */
    @Nullable
    public String getLuckPermsGroup() { return luckPermsGroup; }

    /** Minimum playtime in hours, or 0 if none. */
    public int getMinPlaytimeHours() { return minPlaytimeHours; }

    /** Required world name, or {@code null} if none. */
    @Nullable
    public String getWorld() { return world; }

    /** Minimum level, or 0 if none. */
    public int getMinLevel() { return minLevel; }

    /** {@code true} if this object carries no meaningful conditions. */
    public boolean isEmpty() {
        // Negative playtime and level values count as unset, just like 0.
        return permission == null
                && luckPermsGroup == null
                && minPlaytimeHours <= 0
                && world == null
                && minLevel <= 0;
    }

    // ── Builder ───────────────────────────────────────────────────────────────

    public static final class Builder {
        private String permission;
        private String luckPermsGroup;
        private int minPlaytimeHours;
        private String world;
        private int minLevel;

        public Builder permission(@Nullable String perm) { this.permission = perm; return this; }
        public Builder luckPermsGroup(@Nullable String grp) { this.luckPermsGroup = grp; return this; }
        /**
         * The value is stored as given; the zero-or-negative rule is applied in isEmpty().
         */
        public Builder minPlaytimeHours(int hours) { this.minPlaytimeHours = hours; return this; }
        public Builder world(@Nullable String w) { this.world = w; return this; }
        public Builder minLevel(int level) { this.minLevel = level; return this; }

        @NotNull
        public RewardCondition build() { return new RewardCondition(this); }
    }
}
