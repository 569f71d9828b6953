// Stand-in for Paper's org.bukkit.configuration.MemorySection: the in-memory tree behind every config.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    /** Creates a root section; only a Configuration may be one. */
    protected MemorySection() {
        if (!(this instanceof Configuration configuration)) {
            throw new IllegalStateException("Cannot create a root section that is not a Configuration");
        }
        this.root = configuration;
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Keys come only from this section's own map; Bukkit also adds the defaults' keys when the
        // root's options ask to copy defaults.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (String childKey : child.getKeys(true)) {
                    keys.add(entry.getKey() + "." + childKey);
                }
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        // Values in the defaults are never merged in, unlike Bukkit when copy-defaults is on.
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (Map.Entry<String, Object> inner : child.getValues(true).entrySet()) {
                    values.put(entry.getKey() + "." + inner.getKey(), inner.getValue());
                }
            }
        }
        return values;
    }

    /** Whether the path has a value here or in the defaults. */
    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path == null) {
            throw new IllegalArgumentException("Path cannot be null");
        }
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object value = map.get(path);
            return value == null ? def : value;
        }
        Object child = map.get(path.substring(0, dot));
        if (child instanceof ConfigurationSection section) {
            return section.get(path.substring(dot + 1), def);
        }
        return def;
    }

    /** The value at this path in the root's defaults, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        if (defaults == null) {
            return null;
        }
        return defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    public void set(String path, Object value) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot set to an empty path");
        }
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            MemorySection section;
            if (child instanceof MemorySection existing) {
                section = existing;
            } else if (value == null) {
                return;
            } else {
                section = new MemorySection(this, head);
                map.put(head, section);
            }
            section.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof ConfigurationSection section) {
            createSection(path, section.getValues(false));
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot create a section at an empty path");
        }
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object child = map.get(head);
            ConfigurationSection section = child instanceof ConfigurationSection existing
                    ? existing : createSection(head);
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> inner) {
                section.createSection(key, inner);
            } else {
                section.set(key, entry.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        // Only String, Number, Boolean or Character values become text here; Bukkit's getString
        // calls toString on any non-null value, so a list or section gives text there but null or
        // the default here.
        return isScalar(value) ? value.toString() : null;
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, null);
        return isScalar(value) ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0L;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, null) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number n ? n.doubleValue() : 0.0;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    private List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object element : list) {
                if (isScalar(element)) {
                    result.add(element.toString());
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object element : list) {
                if (element instanceof Map<?, ?> m) {
                    result.add(m);
                } else if (element instanceof ConfigurationSection section) {
                    // Sections in the list are turned into their own values here; Bukkit's
                    // getMapList keeps only Map elements and skips sections.
                    result.add(section.getValues(false));
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults hold a section, this returns that defaults section itself; Bukkit
        // instead creates an empty section at the path in this tree and returns it.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    private static boolean isScalar(Object value) {
        return value instanceof String || value instanceof Number
                || value instanceof Boolean || value instanceof Character;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', keys=" + map.keySet() + "]";
    }
}
