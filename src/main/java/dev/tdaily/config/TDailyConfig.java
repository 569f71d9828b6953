package dev.tdaily.config;

import java.time.ZoneId;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Typed accessor for config.yml. Values are read when the object is built and again, in the same
 * instance, by {@link #reload}, so everything that holds this object sees the reloaded values.
 */
public final class TDailyConfig {

    /**
     * Final and never replaced by reload, unlike the other sections.
     */
    private final DatabaseConfig database;
    /**
     * Reload builds new GuiConfig and AnimationConfig objects. Code that kept an old one keeps the
     * old values and should call the getter again.
     */
    private GuiConfig gui;
    private AnimationConfig animation;

    private boolean debugMode;
    private int cycleLength;
    private ZoneId timezone;
    private int gracePeriodHours;
    private boolean resetOnMiss;
    private boolean playAnimationOnClaim;
    private boolean showTitleOnClaim;
    private boolean notifyOnJoin;
    private long notifyDelayTicks;
    private boolean missionsEnabled;
    private boolean missionsRandomize;
    private int missionsPerDay;

    /**
     * dataFolderPath only reaches DatabaseConfig; the other sections do not use it.
     */
    public TDailyConfig(@NotNull FileConfiguration config, @NotNull String dataFolderPath) {
        // A missing section reads as an empty one, so every key falls back to its default.
        this.database = new DatabaseConfig(section(config, "database"), dataFolderPath);
        reload(config);
    }

    /**
     * Reads every value but the database section again. The database settings stay those of the
     * start, since the connection pool opened with them is kept.
     */
    public void reload(@NotNull FileConfiguration config) {
        // Read first: an unknown zone throws before any value is replaced.
        this.timezone = ZoneId.of(config.getString("timezone", "UTC"));
        // Built from an empty section when gui is absent, so its own defaults apply.
        this.gui = new GuiConfig(section(config, "gui"));
        this.animation = new AnimationConfig(section(config, "animation"));

        // Each key falls back to the default shown when it is missing from config.yml.
        this.debugMode = config.getBoolean("debug", false);
        this.cycleLength = config.getInt("cycle-length", 7);
        // 48 hours is two days.
        this.gracePeriodHours = config.getInt("grace-period-hours", 48);
        this.resetOnMiss = config.getBoolean("reset-on-miss", true);
        this.playAnimationOnClaim = config.getBoolean("play-animation-on-claim", true);
        this.showTitleOnClaim = config.getBoolean("show-title-on-claim", true);
        this.notifyOnJoin = config.getBoolean("notify-on-join", true);
        // 40 ticks is 2 seconds at 20 ticks per second.
        this.notifyDelayTicks = config.getLong("notify-delay-ticks", 40);
        // Dotted paths read keys nested under the missions section.
        this.missionsEnabled = config.getBoolean("missions.enabled", true);
        this.missionsRandomize = config.getBoolean("missions.randomize", false);
        this.missionsPerDay = config.getInt("missions.per-day", 3);
    }

    /**
     * A path that holds a plain value instead of a section also counts as missing, since
     * getConfigurationSection then returns null.
     */
    private static @NotNull ConfigurationSection section(@NotNull FileConfiguration config, @NotNull String path) {
        ConfigurationSection section = config.getConfigurationSection(path);
        return section != null ? section : new YamlConfiguration();
    }

    /**
     * Always the values read at start-up, even after reload.
     */
    public @NotNull DatabaseConfig getDatabase() {
        return database;
    }

    public @NotNull GuiConfig getGui() {
        return gui;
    }

    public @NotNull AnimationConfig getAnimation() {
        return animation;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public int getCycleLength() {
        return cycleLength;
    }

    public @NotNull ZoneId getTimezone() {
        return timezone;
    }

    public int getGracePeriodHours() {
        return gracePeriodHours;
    }

    public boolean isResetOnMiss() {
        return resetOnMiss;
    }

    public boolean isPlayAnimationOnClaim() {
        return playAnimationOnClaim;
    }

    public boolean isShowTitleOnClaim() {
        return showTitleOnClaim;
    }

    public boolean isNotifyOnJoin() {
        return notifyOnJoin;
    }

    public long getNotifyDelayTicks() {
        return notifyDelayTicks;
    }

    public boolean isMissionsEnabled() {
        return missionsEnabled;
    }

    public boolean isMissionsRandomize() {
        return missionsRandomize;
    }

    public int getMissionsPerDay() {
        return missionsPerDay;
    }
}
