// Stand-in for Paper's org.bukkit.plugin.ServicesManager: only what TDaily calls.
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    void unregisterAll(Plugin plugin);

    /** The registration with the highest priority, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
