package dev.tdaily.manager;

import dev.tdaily.model.Reward;
import dev.tdaily.model.RewardBundle;
import dev.tdaily.model.RewardCondition;
import dev.tdaily.util.PluginLogger;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads, parses and indexes reward definitions from rewards.yml.
 *
 * <h3>rewards.yml format (each top-level key is a reward ID):</h3>
 * <pre>
 * day_1:
 *   display-name: "<green><bold>✓ Day 1"
 *   icon: EMERALD
 *   milestone: false
 *   lore:
 *     - "<gray>Welcome back! Here's a small gift."
 *   bundle:
 *     money: 100.0
 *     xp: 5
 *     items:
 *       - material: DIAMOND
 *         amount: 1
 *     commands:
 *       - "say %player% claimed day 1!"
 *     message: "<green>Day 1 reward collected!"
 *     title: "<green>Day 1!"
 *     sound:
 *       name: ENTITY_PLAYER_LEVELUP
 *       volume: 1.0
 *       pitch: 1.0
 *     permission: "tdaily.example"
 * </pre>
 */
public final class RewardDefinitionManager {

    private final Plugin plugin;
    private final PluginLogger logger;

    /** Ordered map: day-number → Reward. */
    private final Map<Integer, Reward> rewardsByDay = new TreeMap<>();

    /** Lookup by reward-id key. */
    private final Map<String, Reward> rewardsById = new LinkedHashMap<>();

    private YamlConfiguration config;
    private File rewardsFile;

    /**
     * The constructor loads definitions right away, so rewards.yml is read (and copied from the
     * jar if absent) as soon as this manager is created.
     */
    public RewardDefinitionManager(@NotNull Plugin plugin, @NotNull PluginLogger logger) {
        this.plugin = plugin;
        this.logger = logger;
        load();
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Reload definitions from disk. */
    public void reload() {
        // Both indexes are cleared before reloading so that keys removed from the file do not
        // survive a reload.
        rewardsByDay.clear();
        rewardsById.clear();
        load();
    }

    /** Return the Reward for a specific day (1-indexed). */
    @Nullable
    public Reward getRewardForDay(int day) {
        Reward r = rewardsByDay.get(day);
        // If no exact match, fall back to day 1
        if (r == null && day != 1) {
            r = rewardsByDay.get(1);
        }
        return r;
    }

    /** Lookup by YAML key (e.g. "day_7"). */
    @Nullable
    public Reward getRewardById(@NotNull String id) {
        return rewardsById.get(id);
    }

    @NotNull
    public Collection<Reward> getAllRewards() {
        // Iteration follows YAML key order because rewardsById is a LinkedHashMap; the view is
        // read-only but reflects later reloads.
        return Collections.unmodifiableCollection(rewardsById.values());
    }

    /**
     * Counts distinct day numbers, so it can be smaller than getAllRewards() when two keys parse
     * to the same day.
     */
    public int size() {
        return rewardsByDay.size();
    }

    /**
     * Persist current config (with any runtime modifications) back to disk.
     */
    public boolean saveToFile() {
        try {
            // Writes the raw config, including edits made through getRawConfig(); the parsed
            // Reward objects are not rebuilt until reparse() or reload() is called.
            config.save(rewardsFile);
            return true;
        } catch (Exception ex) {
            logger.severe("Failed to save rewards.yml: " + ex.getMessage(), ex);
            return false;
        }
    }

    /** Returns the raw YAML config for direct manipulation. */
    @NotNull
    public YamlConfiguration getRawConfig() {
        return config;
    }

    // ── Private loading ───────────────────────────────────────────────────────

    private void load() {
        rewardsFile = new File(plugin.getDataFolder(), "rewards.yml");

        // saveResource with replace=false copies the bundled default only when the file is
        // missing, so server edits are never overwritten.
        if (!rewardsFile.exists()) {
            plugin.saveResource("rewards.yml", false);
        }

        config = YamlConfiguration.loadConfiguration(rewardsFile);
        reparse();
    }

    /**
     * Parses the in-memory YAML again, edits made through getRawConfig() included, without
     * reading rewards.yml.
     */
    public void reparse() {
        rewardsByDay.clear();
        rewardsById.clear();
        int loaded = 0;
        // Only top-level keys are read; a top-level value that is not a section is skipped
        // silently.
        for (String key : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(key);
            if (section == null) continue;
            try {
                Reward reward = parseReward(key, section);
                if (reward != null) {
                    rewardsById.put(key, reward);
                    // A later key with the same day number replaces the earlier one in
                    // rewardsByDay, while both stay in rewardsById.
                    rewardsByDay.put(reward.getDay(), reward);
                    loaded++;
                }
            } catch (Exception ex) {
                logger.warning("Failed to load reward '" + key + "': " + ex.getMessage());
            }
        }

        logger.info("Loaded " + loaded + " rewards from rewards.yml.");
    }

    @Nullable
    private Reward parseReward(@NotNull String id, @NotNull ConfigurationSection section) {
        // Keys with no digits, or whose digits parse to 0, are rejected here because day numbers
        // are 1-indexed.
        int day = parseDayFromKey(id);
        if (day <= 0) {
            logger.warning("Could not parse day number from reward key '" + id + "'. Skipping.");
            return null;
        }

        // icon
        String iconStr = section.getString("icon", "CHEST");
        // An unknown icon name falls back to CHEST instead of failing the reward.
        Material icon = Material.matchMaterial(iconStr);
        if (icon == null) icon = Material.CHEST;

        // milestone flag
        boolean milestone = section.getBoolean("milestone", false);

        // bundle
        ConfigurationSection bundleSection = section.getConfigurationSection("bundle");
        RewardBundle bundle = bundleSection != null ? parseBundle(bundleSection) : new RewardBundle.Builder().build();

        // condition (optional)
        ConfigurationSection condSection = section.getConfigurationSection("conditions");
        // A missing conditions section leaves the condition null, which Reward.hasCondition()
        // treats as having no condition.
        RewardCondition condition = condSection != null ? parseCondition(condSection) : null;

        return new Reward.Builder()
                .id(id)
                .day(day)
                .displayName(section.getString("display-name", "<gray>Day " + day + " Reward"))
                .icon(icon)
                .lore(section.getStringList("lore"))
                .milestone(milestone)
                .bundle(bundle)
                .condition(condition)
                .build();
    }

    /**
     * Every digit in the key is concatenated, so "day_1_v2" gives 12, not 1. A digit run too large
     * for an int gives -1.
     */
    private int parseDayFromKey(@NotNull String key) {
        // takes all digits of the key, e.g. "day_7" -> 7
        String digits = key.replaceAll("[^0-9]", "");
        if (digits.isBlank()) return -1;
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @NotNull
    private RewardBundle parseBundle(@NotNull ConfigurationSection section) {
        RewardBundle.Builder builder = new RewardBundle.Builder();

        // items
        List<Map<?, ?>> items = section.getMapList("items");
        for (Map<?, ?> item : items) {
            // A missing material becomes the string "null" here and is passed on unchecked.
            String mat = String.valueOf(item.get("material"));
            // Integer.parseInt throws on a non-numeric amount, and an amount below 1 is rejected
            // by BundleItem; either failure drops the whole reward in load().
            int amt = item.containsKey("amount")
                    ? Integer.parseInt(String.valueOf(item.get("amount")))
                    : 1;
            builder.addItem(mat.toUpperCase(), amt);
        }

        // commands
        for (String cmd : section.getStringList("commands")) {
            builder.addCommand(cmd);
        }

        // scalar fields
        builder.money(section.getDouble("money", 0.0));
        // The "xp" key holds levels; raw experience points come from "xp-points".
        builder.xpLevels(section.getInt("xp", 0));
        builder.xpPoints(section.getInt("xp-points", 0));
        builder.message(section.getString("message"));
        builder.title(section.getString("title"));
        ConfigurationSection snd = section.getConfigurationSection("sound");
        // A sound section with no name yields no sound, because the builder maps a null name to
        // null.
        if (snd != null) {
            builder.sound(snd.getString("name"), (float) snd.getDouble("volume", 1.0), (float) snd.getDouble("pitch", 1.0));
        }
        builder.permission(section.getString("permission"));

        return builder.build();
    }

    @NotNull
    private RewardCondition parseCondition(@NotNull ConfigurationSection section) {
        // Missing numeric keys default to 0, which RewardCondition.isEmpty() counts as no
        // requirement.
        return new RewardCondition.Builder()
                .permission(section.getString("permission"))
                .luckPermsGroup(section.getString("luckperms-group"))
                .minPlaytimeHours(section.getInt("min-playtime-hours", 0))
                .world(section.getString("world"))
                .minLevel(section.getInt("min-level", 0))
                .build();
    }
}
