// Stand-in server runtime: what the server hands a JavaPlugin when creating it (name, data folder, jar, state).
package dev.tdaily.stubs;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginContext {

    private static final ThreadLocal<PluginContext> PENDING = new ThreadLocal<>();

    private final StubServer server;
    private final PluginDescription description;
    private final File source;
    private final URLClassLoader loader;
    private final File dataFolder;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private volatile JavaPlugin plugin;
    private volatile boolean enabled;

    PluginContext(StubServer server, PluginDescription description, File source, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.source = source;
        this.loader = loader;
        this.dataFolder = new File(new File(server.getRoot(), "plugins"), description.name());
        this.logger = new StubLogger(server, description.name());
    }

    /** Called by JavaPlugin's constructor: the context the loader prepared for it. */
    public static PluginContext claim(Class<?> pluginClass) {
        PluginContext context = PENDING.get();
        if (context == null) {
            throw new IllegalStateException(pluginClass.getName()
                    + " can only be created by the server's plugin loader");
        }
        PENDING.remove();
        return context;
    }

    /** Creates the plug-in's main class with this context waiting for its constructor. */
    JavaPlugin construct(Callable<? extends JavaPlugin> constructor) throws Exception {
        PENDING.set(this);
        try {
            plugin = constructor.call();
            return plugin;
        } finally {
            PENDING.remove();
        }
    }

    public String name() {
        return description.name();
    }

    public String version() {
        return description.version();
    }

    public File dataFolder() {
        return dataFolder;
    }

    public Server server() {
        return server;
    }

    public Logger logger() {
        return logger;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A command this plug-in declared, by name or alias, or null. */
    public PluginCommand command(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(key);
        if (command != null) {
            return command;
        }
        for (PluginCommand candidate : commands.values()) {
            for (String alias : candidate.getAliases()) {
                if (alias.equalsIgnoreCase(key)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** A resource of the plug-in's own jar or directory (never one of the server's), or null. */
    public URL resource(String name) {
        return loader == null ? null : loader.findResource(name);
    }

    Map<String, PluginCommand> commands() {
        return commands;
    }

    PluginDescription description() {
        return description;
    }

    File source() {
        return source;
    }

    JavaPlugin plugin() {
        return plugin;
    }
}
