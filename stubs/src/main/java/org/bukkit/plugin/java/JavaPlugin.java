// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import dev.tdaily.stubs.PluginContext;

/**
 * Unlike Paper's JavaPlugin, this stub has no saveConfig, getDescription, getPluginLoader,
 * onCommand or onTabComplete.
 */
public abstract class JavaPlugin implements Plugin {

    private final PluginContext context;
    private FileConfiguration config;

    /** Only the server's plugin loader may create a plug-in: it hands over the name, data folder and jar. */
    public JavaPlugin() {
        this.context = PluginContext.claim(getClass());
    }

    @Override
    public final String getName() {
        return context.name();
    }

    @Override
    public final File getDataFolder() {
        return context.dataFolder();
    }

    @Override
    public final Server getServer() {
        return context.server();
    }

    @Override
    public Logger getLogger() {
        return context.logger();
    }

    @Override
    public final boolean isEnabled() {
        return context.isEnabled();
    }

    /** The command this plug-in declared in plugin.yml under that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return context.command(name);
    }

    /** plugins/&lt;name&gt;/config.yml, falling back to the config.yml inside the jar for missing values. */
    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        YamlConfiguration loaded = YamlConfiguration.loadConfiguration(configFile());
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            try (Reader reader = new InputStreamReader(defaults, StandardCharsets.UTF_8)) {
                loaded.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Could not read the default config.yml", e);
            }
        }
        config = loaded;
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile().exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
        }
        File out = new File(getDataFolder(), path);
        try (in) {
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because "
                        + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        if (filename == null) {
            throw new IllegalArgumentException("Filename cannot be null");
        }
        URL url = context.resource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    private File configFile() {
        return new File(getDataFolder(), "config.yml");
    }

    @Override
    public String toString() {
        return context.name() + " v" + context.version();
    }
}
