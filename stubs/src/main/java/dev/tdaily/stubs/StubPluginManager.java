// Stand-in server runtime: loads plug-ins from jars or directories, enables and disables them, routes events,
// and knows the commands and permissions their plugin.yml declares.
package dev.tdaily.stubs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StubPluginManager implements PluginManager {

    private record Handler(PluginContext owner, Listener listener, Method method, Class<?> eventType,
                           EventPriority priority, boolean ignoreCancelled, long order) {
    }

    private static final Comparator<Handler> ORDER =
            Comparator.comparing(Handler::priority).thenComparingLong(Handler::order);

    private final StubServer server;
    private final List<PluginContext> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commandsByLabel = new ConcurrentHashMap<>();
    private final Map<String, PluginDescription.PermissionSpec> permissions = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final AtomicLong handlerOrder = new AtomicLong();

    StubPluginManager(StubServer server) {
        this.server = server;
    }

    // ---- loading, enabling, disabling ---------------------------------------------------------

    /** Loads the plug-ins (onLoad), then enables them with their dependencies first. */
    List<Plugin> load(List<File> sources) throws Exception {
        List<PluginContext> loaded = new ArrayList<>();
        for (File source : sources) {
            PluginDescription description = PluginDescription.read(source);
            if (getPlugin(description.name()) != null) {
                throw new IllegalArgumentException("A plug-in named " + description.name() + " is already loaded");
            }
            // Each plug-in gets its own loader over the server's classes only, so it cannot see
            // other plug-ins' classes, unlike Bukkit, where a plug-in can use the classes of the
            // plug-ins it depends on.
            URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()},
                    StubServer.class.getClassLoader());
            PluginContext context = new PluginContext(server, description, source, loader);
            server.print("[server] Loading " + description.fullName() + " from " + source);
            Class<?> mainClass = Class.forName(description.main(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(mainClass)) {
                throw new IllegalArgumentException(description.main() + " does not extend JavaPlugin");
            }
            context.construct(() -> (JavaPlugin) mainClass.getDeclaredConstructor().newInstance());
            register(context);
            loaded.add(context);
        }
        // onLoad runs in the order the sources were given, not in dependency order as Bukkit loads
        // them.
        for (PluginContext context : loaded) {
            try {
                context.plugin().onLoad();
            } catch (Throwable t) {
                server.printError("Error occurred while loading " + context.description().fullName(), t);
            }
        }
        List<Plugin> result = new ArrayList<>();
        for (PluginContext context : dependencyOrder(loaded)) {
            enable(context);
            result.add(context.plugin());
        }
        return result;
    }

    /** Adds a plug-in that lives inside the server (such as the Vault stand-in) and enables it. */
    <T extends JavaPlugin> T addBuiltIn(PluginDescription description, java.util.function.Supplier<T> constructor) {
        PluginContext context = new PluginContext(server, description, null, null);
        try {
            context.construct(constructor::get);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        register(context);
        enable(context);
        @SuppressWarnings("unchecked")
        T plugin = (T) context.plugin();
        return plugin;
    }

    private void register(PluginContext context) {
        plugins.add(context);
        JavaPlugin plugin = context.plugin();
        for (PluginDescription.CommandSpec spec : context.description().commands().values()) {
            PluginCommand command = new PluginCommand(spec.name(), plugin);
            command.setDescription(spec.description());
            command.setUsage(spec.usage());
            command.setAliases(spec.aliases());
            command.setPermission(spec.permission());
            context.commands().put(spec.name().toLowerCase(Locale.ROOT), command);
            String prefix = context.name().toLowerCase(Locale.ROOT) + ":";
            List<String> labels = new ArrayList<>();
            labels.add(spec.name());
            labels.addAll(spec.aliases());
            for (String label : labels) {
                String key = label.toLowerCase(Locale.ROOT);
                commandsByLabel.putIfAbsent(key, command);
                commandsByLabel.putIfAbsent(prefix + key, command);
            }
        }
        // A node that a later plug-in declares again replaces the earlier one, while Bukkit keeps
        // the first and warns.
        permissions.putAll(context.description().permissions());
    }

    /** Plug-ins whose depend/softdepend are among the others come after those. */
    private List<PluginContext> dependencyOrder(List<PluginContext> loaded) {
        List<PluginContext> ordered = new ArrayList<>();
        List<PluginContext> waiting = new ArrayList<>(loaded);
        while (!waiting.isEmpty()) {
            PluginContext next = null;
            for (PluginContext candidate : waiting) {
                boolean ready = true;
                List<String> wanted = new ArrayList<>(candidate.description().depend());
                wanted.addAll(candidate.description().softDepend());
                for (String name : wanted) {
                    for (PluginContext other : waiting) {
                        if (other != candidate && other.name().equals(name)) {
                            ready = false;
                        }
                    }
                }
                if (ready) {
                    next = candidate;
                    break;
                }
            }
            if (next == null) {
                next = waiting.get(0); // a cycle: take them in the order given
            }
            waiting.remove(next);
            ordered.add(next);
        }
        return ordered;
    }

    private void enable(PluginContext context) {
        if (context.isEnabled()) {
            return;
        }
        // A plug-in missing a hard dependency was still constructed and got onLoad; Bukkit refuses
        // to load such a plug-in at all.
        for (String name : context.description().depend()) {
            if (!isPluginEnabled(name)) {
                server.print("[server] Could not enable " + context.description().fullName()
                        + ": missing dependency " + name);
                return;
            }
        }
        context.logger().info("Enabling " + context.description().fullName());
        context.setEnabled(true);
        try {
            context.plugin().onEnable();
        } catch (Throwable t) {
            server.printError("Error occurred while enabling " + context.description().fullName()
                    + " (Is it up to date?)", t);
            disablePlugin(context.plugin());
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        PluginContext context = contextOf(plugin);
        if (context == null || !context.isEnabled()) {
            return;
        }
        context.logger().info("Disabling " + context.description().fullName());
        context.setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.printError("Error occurred while disabling " + context.description().fullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(handler -> handler.owner() == context);
    }

    void disableAll() {
        List<PluginContext> reversed = new ArrayList<>(plugins);
        java.util.Collections.reverse(reversed);
        for (PluginContext context : reversed) {
            disablePlugin(context.plugin());
        }
    }

    private PluginContext contextOf(Plugin plugin) {
        for (PluginContext context : plugins) {
            if (context.plugin() == plugin) {
                return context;
            }
        }
        return null;
    }

    @Override
    public Plugin getPlugin(String name) {
        for (PluginContext context : plugins) {
            if (context.name().equals(name)) {
                return context.plugin();
            }
        }
        return null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    // ---- events -------------------------------------------------------------------------------

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        PluginContext context = contextOf(plugin);
        if (context == null) {
            throw new IllegalArgumentException("Unknown plug-in " + plugin);
        }
        // Bukkit throws IllegalPluginAccessException here, not IllegalStateException.
        if (!context.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // The declared methods of every superclass are taken, private ones included; Bukkit takes
        // only the class's public methods (inherited ones too) plus its own declared methods, so
        // it skips a private handler in a superclass.
        for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                EventHandler annotation = method.getAnnotation(EventHandler.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    context.logger().severe(context.name() + " attempted to register an invalid EventHandler method "
                            + method.toGenericString());
                    continue;
                }
                method.setAccessible(true);
                handlers.add(new Handler(context, listener, method, parameters[0], annotation.priority(),
                        annotation.ignoreCancelled(), handlerOrder.getAndIncrement()));
            }
        }
    }

    /**
     * Hands the event to every handler whose parameter type the event is an instance of, from LOWEST
     * to MONITOR. A synchronous event may only be fired on the main thread, an asynchronous one only off it.
     */
    @Override
    public void callEvent(Event event) {
        if (server.isRunning()) {
            if (event.isAsynchronous() && server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
            }
            if (!event.isAsynchronous() && !server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
            }
        }
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            // Matching is by instanceof, so a handler for a parent event type gets every subclass
            // event; Bukkit goes by the event's own HandlerList instead, and it refuses to
            // register a handler for a type without one.
            if (handler.eventType().isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(ORDER);
        for (Handler handler : matching) {
            if (!handler.owner().isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.printError("Could not pass event " + event.getEventName() + " to "
                        + handler.owner().description().fullName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.printError("Could not pass event " + event.getEventName() + " to "
                        + handler.owner().description().fullName(), e);
            }
        }
    }

    // ---- commands and permissions -------------------------------------------------------------

    /** The plugin.yml command with that label (name, alias, or "plugin:name"), or null. */
    PluginCommand findCommand(String label) {
        return commandsByLabel.get(label.toLowerCase(Locale.ROOT));
    }

    List<String> commandLabels() {
        List<String> labels = new ArrayList<>();
        for (String label : commandsByLabel.keySet()) {
            if (!label.contains(":")) {
                labels.add(label);
            }
        }
        labels.sort(null);
        return labels;
    }

    /**
     * A node granted or denied to the player wins; then the plugin.yml defaults (and the children of
     * every node the player has); a node nobody declared is for ops only.
     */
    boolean hasPermission(PlayerRecord player, String node) {
        String wanted = node.toLowerCase(Locale.ROOT);
        Map<String, Boolean> effective = new HashMap<>();
        for (PluginDescription.PermissionSpec spec : permissions.values()) {
            if (spec.byDefault().appliesTo(player.op)) {
                apply(spec.name(), true, effective, new HashSet<>());
            }
        }
        synchronized (player.permissions) {
            for (Map.Entry<String, Boolean> grant : player.permissions.entrySet()) {
                apply(grant.getKey().toLowerCase(Locale.ROOT), grant.getValue(), effective, new HashSet<>());
            }
        }
        Boolean value = effective.get(wanted);
        if (value != null) {
            return value;
        }
        PluginDescription.PermissionSpec declared = permissions.get(wanted);
        return declared != null ? declared.byDefault().appliesTo(player.op) : player.op;
    }

    private void apply(String node, boolean value, Map<String, Boolean> effective, Set<String> seen) {
        if (!seen.add(node)) {
            return;
        }
        effective.put(node, value);
        PluginDescription.PermissionSpec spec = permissions.get(node);
        if (spec != null) {
            for (Map.Entry<String, Boolean> child : spec.children().entrySet()) {
                // a child set to false is given the opposite of its parent
                apply(child.getKey(), child.getValue() == value, effective, seen);
            }
        }
    }
}
