/*
 * Describes a mission: what it tracks (MissionType), how many units complete it (goal), optional
 * material and entity filters, and the RewardBundle given on completion. Instances come only from
 * Builder, which gives every field except id and type a default and checks those two in build().
 * The private constructor copies the builder's fields, so later builder calls do not change a
 * mission already built.
 */
package dev.tdaily.model;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable model for a mission.
 */
public final class Mission {

    private final String id;
    private final String displayName;
    private final String description;
    private final Material icon;
    private final MissionType type;
    private final int goal;
    private final String materialFilter;    // null = any material
    private final String entityFilter;      // null = any entity
    private final RewardBundle reward;

    private Mission(Builder builder) {
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.description = builder.description;
        this.icon = builder.icon;
        this.type = builder.type;
        this.goal = builder.goal;
        this.materialFilter = builder.materialFilter;
        this.entityFilter = builder.entityFilter;
        this.reward = builder.reward;
    }

    @NotNull public String getId() { return id; }

    @NotNull public String getDisplayName() { return displayName; }

    @NotNull public String getDescription() { return description; }

    @NotNull public Material getIcon() { return icon; }

    @NotNull public MissionType getType() { return type; }

    public int getGoal() { return goal; }

    @Nullable public String getMaterialFilter() { return materialFilter; }

    @Nullable public String getEntityFilter() { return entityFilter; }

    @NotNull public RewardBundle getReward() { return reward; }

    /**
     * True only for a non-null, non-blank filter, so "" and " " both count as unfiltered even
     * though getMaterialFilter() returns them unchanged.
     */
    public boolean hasMaterialFilter() {
        return materialFilter != null && !materialFilter.isBlank();
    }

    public boolean hasEntityFilter() {
        return entityFilter != null && !entityFilter.isBlank();
    }

    public static final class Builder {
        private String id;
        private String displayName = "<gray>Mission";
        private String description = "Complete this mission.";
        private Material icon = Material.PAPER;
        private MissionType type;
        private int goal = 1;
        private String materialFilter;
        private String entityFilter;
        /**
         * Each Builder gets its own empty bundle, so a mission built without reward() still
         * returns a non-null RewardBundle whose isEmpty() is true.
         */
        private RewardBundle reward = new RewardBundle.Builder().build();

        public Builder id(@NotNull String id) { this.id = id; return this; }
        public Builder displayName(@NotNull String n) { this.displayName = n; return this; }
        public Builder description(@NotNull String d) { this.description = d; return this; }
        public Builder icon(@NotNull Material m) { this.icon = m; return this; }
        public Builder type(@NotNull MissionType t) { this.type = t; return this; }
        /**
         * Clamps to at least 1, so goal(0) and goal(-5) both store 1 and getGoal() is always
         * positive.
         */
        public Builder goal(int g) { this.goal = Math.max(1, g); return this; }
        public Builder materialFilter(@Nullable String f) { this.materialFilter = f; return this; }
        public Builder entityFilter(@Nullable String f) { this.entityFilter = f; return this; }
        public Builder reward(@NotNull RewardBundle r) { this.reward = r; return this; }

        @NotNull
        public Mission build() {
            // Only id and type are required; a null or blank id, or a null type, throws
            // IllegalStateException instead of building.
            if (id == null || id.isBlank()) throw new IllegalStateException("Mission id must not be blank");
            if (type == null) throw new IllegalStateException("Mission type must not be null");
            return new Mission(this);
        }
    }
}
