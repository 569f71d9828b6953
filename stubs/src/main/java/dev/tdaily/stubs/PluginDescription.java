// Stand-in server runtime: a plug-in's plugin.yml (name, main, version, dependencies, commands, permissions).
package dev.tdaily.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescription {

    /** Who has a permission nobody granted: everyone, ops, non-ops or nobody. */
    public enum Default {
        TRUE, FALSE, OP, NOT_OP;

        boolean appliesTo(boolean op) {
            return switch (this) {
                case TRUE -> true;
                case FALSE -> false;
                case OP -> op;
                case NOT_OP -> !op;
            };
        }

        static Default parse(Object value, Default fallback) {
            if (value == null) {
                return fallback;
            }
            return switch (value.toString().trim().toLowerCase(Locale.ROOT)) {
                case "true" -> TRUE;
                case "false" -> FALSE;
                case "op", "isop", "operator" -> OP;
                case "not op", "notop", "!op", "not operator" -> NOT_OP;
                default -> throw new IllegalArgumentException("Unknown permission default: " + value);
            };
        }
    }

    public record CommandSpec(String name, String description, String usage, List<String> aliases, String permission) {
    }

    public record PermissionSpec(String name, Default byDefault, Map<String, Boolean> children) {
    }

    private final String name;
    private final String main;
    private final String version;
    private final String apiVersion;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, CommandSpec> commands;
    private final Map<String, PermissionSpec> permissions;

    private PluginDescription(String name, String main, String version, String apiVersion, List<String> depend,
                              List<String> softDepend, Map<String, CommandSpec> commands,
                              Map<String, PermissionSpec> permissions) {
        this.name = name;
        this.main = main;
        this.version = version;
        this.apiVersion = apiVersion;
        this.depend = depend;
        this.softDepend = softDepend;
        this.commands = commands;
        this.permissions = permissions;
    }

    public String name() {
        return name;
    }

    public String main() {
        return main;
    }

    public String version() {
        return version;
    }

    public String apiVersion() {
        return apiVersion;
    }

    public List<String> depend() {
        return depend;
    }

    public List<String> softDepend() {
        return softDepend;
    }

    public Map<String, CommandSpec> commands() {
        return commands;
    }

    public Map<String, PermissionSpec> permissions() {
        return permissions;
    }

    public String fullName() {
        return name + " v" + version;
    }

    /** Reads plugin.yml from a jar, or from a directory such as target/classes. */
    static PluginDescription read(File source) throws IOException {
        String text;
        if (source.isDirectory()) {
            File file = new File(source, "plugin.yml");
            if (!file.isFile()) {
                throw new IllegalArgumentException(source + " has no plugin.yml");
            }
            text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } else if (source.isFile()) {
            try (JarFile jar = new JarFile(source)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IllegalArgumentException(source + " has no plugin.yml");
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } else {
            throw new IllegalArgumentException(source + " does not exist");
        }
        return parse(text, source.toString());
    }

    static PluginDescription builtIn(String name, String version) {
        return new PluginDescription(name, null, version, null, List.of(), List.of(), Map.of(), Map.of());
    }

    static PluginDescription parse(String text, String source) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        if (!(loaded instanceof Map<?, ?> yaml)) {
            throw new IllegalArgumentException("plugin.yml of " + source + " is not a map");
        }
        String name = required(yaml, "name", source);
        if (!name.matches("[A-Za-z0-9 _.-]+")) {
            throw new IllegalArgumentException("Invalid plugin name '" + name + "' in " + source);
        }
        name = name.replace(' ', '_');
        String main = required(yaml, "main", source);
        String version = required(yaml, "version", source);
        Object apiVersion = yaml.get("api-version");

        Map<String, CommandSpec> commands = new LinkedHashMap<>();
        if (yaml.get("commands") instanceof Map<?, ?> commandMap) {
            for (Map.Entry<?, ?> entry : commandMap.entrySet()) {
                String command = String.valueOf(entry.getKey());
                Map<?, ?> details = entry.getValue() instanceof Map<?, ?> m ? m : Map.of();
                commands.put(command.toLowerCase(Locale.ROOT), new CommandSpec(command,
                        string(details.get("description")), string(details.get("usage")),
                        strings(details.get("aliases")),
                        details.get("permission") == null ? null : details.get("permission").toString()));
            }
        }

        Default fallback = Default.parse(yaml.get("default-permission"), Default.OP);
        Map<String, PermissionSpec> permissions = new LinkedHashMap<>();
        if (yaml.get("permissions") instanceof Map<?, ?> permissionMap) {
            for (Map.Entry<?, ?> entry : permissionMap.entrySet()) {
                addPermission(permissions, String.valueOf(entry.getKey()), entry.getValue(), fallback);
            }
        }
        return new PluginDescription(name, main, version, apiVersion == null ? null : apiVersion.toString(),
                strings(yaml.get("depend")), strings(yaml.get("softdepend")), commands, permissions);
    }

    private static void addPermission(Map<String, PermissionSpec> permissions, String node, Object value, Default fallback) {
        Map<?, ?> details = value instanceof Map<?, ?> m ? m : Map.of();
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object childValue = details.get("children");
        if (childValue instanceof Map<?, ?> childMap) {
            for (Map.Entry<?, ?> child : childMap.entrySet()) {
                String childNode = String.valueOf(child.getKey());
                if (child.getValue() instanceof Map<?, ?>) {
                    // a child declared inline is itself a permission, granted by its parent
                    addPermission(permissions, childNode, child.getValue(), fallback);
                    children.put(childNode.toLowerCase(Locale.ROOT), true);
                } else {
                    children.put(childNode.toLowerCase(Locale.ROOT), !Boolean.FALSE.equals(child.getValue()));
                }
            }
        } else {
            for (String child : strings(childValue)) {
                children.put(child.toLowerCase(Locale.ROOT), true);
            }
        }
        String key = node.toLowerCase(Locale.ROOT);
        permissions.put(key, new PermissionSpec(key, Default.parse(details.get("default"), fallback), children));
    }

    private static String required(Map<?, ?> yaml, String key, String source) {
        Object value = yaml.get(key);
        if (value == null || value.toString().isBlank()) {
            throw new IllegalArgumentException("plugin.yml of " + source + " has no " + key);
        }
        return value.toString();
    }

    private static String string(Object value) {
        return value == null ? "" : value.toString();
    }

    private static List<String> strings(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List<?> list) {
            for (Object element : list) {
                result.add(String.valueOf(element));
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return result;
    }
}
