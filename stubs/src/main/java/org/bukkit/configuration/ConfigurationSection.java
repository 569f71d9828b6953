// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: only what TDaily calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A tree of values addressed by dotted paths ("a.b.c"). Getters without a default fall back to the
 * root's defaults; getters with a default return that default when the path is not set here.
 */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Map<String, Object> getValues(boolean deep);

    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets a value; null removes it, a Map or a ConfigurationSection becomes a section. */
    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection createSection(String path, Map<?, ?> values);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    List<Map<?, ?>> getMapList(String path);

    ConfigurationSection getConfigurationSection(String path);

    boolean isConfigurationSection(String path);
}
