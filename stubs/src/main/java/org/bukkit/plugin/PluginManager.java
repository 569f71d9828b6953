// Stand-in for Paper's org.bukkit.plugin.PluginManager: only what TDaily calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** A loaded plug-in (enabled or not) by name, or null. */
    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    void disablePlugin(Plugin plugin);

    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event) throws IllegalStateException;
}
