// Stand-in server runtime: what the server keeps about a player across sessions and restarts (stub-players.yml).
package dev.tdaily.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

final class PlayerRecord {

    final UUID uuid;
    volatile String name;
    volatile long firstPlayed;
    volatile long lastPlayed;
    volatile long playTicks;
    volatile boolean op;
    /**
     * Granted and denied nodes are saved with the record and come back after a restart, whereas
     * Bukkit keeps no per-player permissions itself; its permission attachments last only for the
     * session.
     */
    final Map<String, Boolean> permissions = new LinkedHashMap<>();

    PlayerRecord(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static Map<UUID, PlayerRecord> load(File file) {
        Map<UUID, PlayerRecord> records = new LinkedHashMap<>();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String key : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(key);
            if (section == null) {
                continue;
            }
            PlayerRecord record = new PlayerRecord(section.getString("name", key), UUID.fromString(key));
            record.firstPlayed = section.getLong("first-played", 0);
            record.lastPlayed = section.getLong("last-played", 0);
            record.playTicks = section.getLong("play-ticks", 0);
            record.op = section.getBoolean("op", false);
            for (String node : section.getStringList("permissions")) {
                boolean denied = node.startsWith("-");
                record.permissions.put(denied ? node.substring(1) : node, !denied);
            }
            records.put(record.uuid, record);
        }
        return records;
    }

    static void save(File file, Iterable<PlayerRecord> records) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        for (PlayerRecord record : records) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("name", record.name);
            values.put("first-played", record.firstPlayed);
            values.put("last-played", record.lastPlayed);
            values.put("play-ticks", record.playTicks);
            values.put("op", record.op);
            // permission nodes contain dots, so they are kept as a list ("-node" for a denied one)
            List<String> nodes = new ArrayList<>();
            synchronized (record.permissions) {
                record.permissions.forEach((node, granted) -> nodes.add(granted ? node : "-" + node));
            }
            values.put("permissions", nodes);
            yaml.createSection(record.uuid.toString(), values);
        }
        yaml.save(file);
    }
}
