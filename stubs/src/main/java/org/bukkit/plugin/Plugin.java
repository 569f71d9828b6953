// Stand-in for Paper's org.bukkit.plugin.Plugin: only what TDaily calls.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    String getName();

    File getDataFolder();

    FileConfiguration getConfig();

    void saveDefaultConfig();

    void reloadConfig();

    void saveResource(String resourcePath, boolean replace);

    /** A resource of the plug-in's own jar, or null. */
    InputStream getResource(String filename);

    Logger getLogger();

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();
}
