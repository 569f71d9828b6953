// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: SnakeYAML does the parsing and dumping.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        Map<String, Object> data = toPlainMap(this);
        if (data.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setAllowUnicode(true);
        options.setWidth(Integer.MAX_VALUE);
        // Only the values are dumped, so no header or comments are written, unlike Bukkit's
        // YamlConfiguration, which also saves the header.
        return new Yaml(options).dump(data);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        map.clear();
        if (input == null) {
            return;
        }
        if (!(input instanceof Map<?, ?> top)) {
            throw new InvalidConfigurationException("Top level is not a map");
        }
        for (Map.Entry<?, ?> entry : top.entrySet()) {
            set(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            logger().log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    private static Map<String, Object> toPlainMap(ConfigurationSection section) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof ConfigurationSection child ? toPlainMap(child) : value);
        }
        return result;
    }

    private static Logger logger() {
        // This falls back to a JDK logger when no server is set; Bukkit.getLogger() itself needs a
        // server.
        return Bukkit.getServer() != null ? Bukkit.getLogger() : Logger.getLogger(YamlConfiguration.class.getName());
    }
}
