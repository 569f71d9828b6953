/*
 * Reads missions.yml from the plugin's data folder, turning each top-level section into a Mission
 * stored under its section key. The pool is served for random or file-order selection. The
 * constructor loads at once, and reload clears and reparses. The LinkedHashMap keeps the file's
 * key order, which getFirstMissions relies on. A section that fails to parse is logged and left
 * out without stopping the rest.
 */
package dev.tdaily.manager;

import dev.tdaily.model.Mission;
import dev.tdaily.model.MissionType;
import dev.tdaily.model.RewardBundle;
import dev.tdaily.util.PluginLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the mission pool loaded from missions.yml.
 * Provides selection of random/sequential missions.
 */
public final class MissionManager {

    private final Plugin plugin;
    private final PluginLogger logger;
    private final Map<String, Mission> missions = new LinkedHashMap<>();

    public MissionManager(@NotNull Plugin plugin, @NotNull PluginLogger logger) {
        this.plugin = plugin;
        this.logger = logger;
        load();
    }

    public void reload() {
        // Clearing first means a mission removed from the file disappears; the map stays empty
        // until load finishes.
        missions.clear();
        load();
    }

    @NotNull
    public Collection<Mission> getAllMissions() {
        // Read-only view backed by the map, so it reflects later reloads.
        return Collections.unmodifiableCollection(missions.values());
    }

    @Nullable
    public Mission getMission(@NotNull String id) {
        return missions.get(id);
    }

    /**
     * Returns up to {@code count} random missions from the pool.
     */
    @NotNull
    public List<Mission> getRandomMissions(int count) {
        List<Mission> all = new ArrayList<>(missions.values());
        // Shuffling a copy leaves the stored order untouched for getFirstMissions.
        Collections.shuffle(all);
        // A count above the pool size returns the whole shuffled pool, e.g. 8 of 5 gives 5; a
        // negative count makes subList throw.
        return all.subList(0, Math.min(count, all.size()));
    }

    /**
     * Returns the first {@code count} missions in YAML order.
     */
    @NotNull
    public List<Mission> getFirstMissions(int count) {
        List<Mission> all = new ArrayList<>(missions.values());
        return all.subList(0, Math.min(count, all.size()));
    }

    public int size() {
        return missions.size();
    }

    // ── Load / parse ─────────────────────────────────────────────────────────

    private void load() {
        File file = new File(plugin.getDataFolder(), "missions.yml");
        if (!file.exists()) {
            // false means an existing file is never overwritten; the bundled default is copied
            // only when no file is there.
            plugin.saveResource("missions.yml", false);
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        int loaded = 0;

        // Only top-level keys are read; a key whose value is not a section is skipped silently.
        for (String key : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(key);
            if (section == null) continue;
            // Any parse error, such as a non-numeric item amount, drops just this mission, and the
            // count below excludes it.
            try {
                Mission mission = parseMission(key, section);
                if (mission != null) {
                    missions.put(key, mission);
                    loaded++;
                }
            } catch (Exception ex) {
                logger.warning("Failed to load mission '" + key + "': " + ex.getMessage());
            }
        }

        logger.info("Loaded " + loaded + " missions from missions.yml.");
    }

    @Nullable
    private Mission parseMission(@NotNull String id, @NotNull ConfigurationSection section) {
        String typeStr = section.getString("type");
        if (typeStr == null) {
            logger.warning("Mission '" + id + "' has no type. Skipping.");
            return null;
        }

        MissionType type;
        try {
            // Type names are case-insensitive, so mob_kill becomes MOB_KILL; an unknown name skips
            // the mission with a warning.
            type = MissionType.valueOf(typeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            logger.warning("Mission '" + id + "' has invalid type '" + typeStr + "'. Skipping.");
            return null;
        }

        String iconStr = section.getString("icon", "PAPER");
        // An icon name that matchMaterial cannot resolve falls back to PAPER rather than rejecting
        // the mission.
        Material icon = Material.matchMaterial(iconStr);
        if (icon == null) {
            icon = Material.PAPER;
        }

        ConfigurationSection rewardSection = section.getConfigurationSection("reward");
        // A missing reward section yields an empty bundle, so each mission still gets a reward
        // object.
        RewardBundle reward = rewardSection != null ? parseBundle(rewardSection) : new RewardBundle.Builder().build();

        return new Mission.Builder()
                .id(id)
                .displayName(section.getString("display-name", "<gray>" + id))
                .description(section.getString("description", "Complete this mission."))
                .icon(icon)
                .type(type)
                .goal(section.getInt("goal", 1))
                .materialFilter(section.getString("material-filter"))
                .entityFilter(section.getString("entity-filter"))
                .reward(reward)
                .build();
    }

    @NotNull
    private RewardBundle parseBundle(@NotNull ConfigurationSection section) {
        RewardBundle.Builder builder = new RewardBundle.Builder();

        List<Map<?, ?>> items = section.getMapList("items");
        for (Map<?, ?> item : items) {
            String mat = String.valueOf(item.get("material"));
            // An item entry like {material: diamond, amount: 3} becomes addItem("DIAMOND", 3);
            // amount defaults to 1, and a non-numeric amount throws NumberFormatException up to
            // load.
            int amt = item.containsKey("amount") ? Integer.parseInt(String.valueOf(item.get("amount"))) : 1;
            builder.addItem(mat.toUpperCase(), amt);
        }

        for (String cmd : section.getStringList("commands")) {
            builder.addCommand(cmd);
        }

        builder.money(section.getDouble("money", 0.0));
        builder.xpLevels(section.getInt("xp", 0));
        builder.xpPoints(section.getInt("xp-points", 0));
        builder.message(section.getString("message"));
        builder.title(section.getString("title"));

        ConfigurationSection snd = section.getConfigurationSection("sound");
        if (snd != null) {
            // Volume and pitch default to 1.0 and are narrowed to float.
            builder.sound(
                    snd.getString("name"),
                    (float) snd.getDouble("volume", 1.0),
                    (float) snd.getDouble("pitch", 1.0)
            );
        }

        builder.permission(section.getString("permission"));

        return builder.build();
    }
}
