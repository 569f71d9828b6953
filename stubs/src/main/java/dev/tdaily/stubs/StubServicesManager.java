// Stand-in server runtime: services registered by plug-ins; the highest priority wins.
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

final class StubServicesManager implements ServicesManager {

    private final List<RegisteredServiceProvider<?>> registrations = new CopyOnWriteArrayList<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        if (service == null || provider == null || plugin == null || priority == null) {
            throw new IllegalArgumentException("Service, provider, plugin and priority cannot be null");
        }
        // Unlike Bukkit's services manager, registering here fires no ServiceRegisterEvent.
        registrations.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    public void unregisterAll(Plugin plugin) {
        // Unlike Bukkit, removing a plug-in's services here fires no ServiceUnregisterEvent.
        registrations.removeIf(registration -> registration.getPlugin() == plugin);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> matching = new ArrayList<>();
        for (RegisteredServiceProvider<?> registration : registrations) {
            if (registration.getService() == service) {
                matching.add(registration);
            }
        }
        if (matching.isEmpty()) {
            return null;
        }
        Collections.sort(matching);
        @SuppressWarnings("unchecked")
        RegisteredServiceProvider<T> best = (RegisteredServiceProvider<T>) matching.get(0);
        return best;
    }
}
