// Stand-in for the LuckPerms plug-in: a built-in "LuckPerms" plug-in whose service implements the real LuckPerms
// API's interfaces through proxies, answering only what is called: the user manager's getUser and the
// loadUser/saveUser behind modifyUser, a user's primary group and data().add, and the node builder behind
// Node.builder(key). Primary groups are kept in memory; an added node is granted as a server permission.
package dev.tdaily.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.plugin.java.JavaPlugin;

public final class StubLuckPerms {

    /** The plug-in named "LuckPerms" that registers the service; disabling it takes the service back. */
    static final class LuckPermsPlugin extends JavaPlugin {
        @Override
        public void onDisable() {
            callProvider("unregister", null);
        }
    }

    private interface Answer {
        /** The answer to a call, or UNANSWERED for a call that is not part of the stand-in. */
        Object answer(String method, Object[] args);
    }

    private static final Object UNANSWERED = new Object();

    private final StubServer server;
    private final Map<UUID, String> primaryGroups = new ConcurrentHashMap<>();
    private final LuckPerms api;

    StubLuckPerms(StubServer server) {
        this.server = server;
        UserManager users = proxy(UserManager.class, (method, args) -> switch (method) {
            // Only online players are found here; real LuckPerms also returns any user still
            // loaded.
            case "getUser" -> args[0] instanceof UUID id && server.onlinePlayer(id) != null ? user(id) : null;
            case "loadUser" -> CompletableFuture.completedFuture(user((UUID) args[0]));
            case "saveUser" -> CompletableFuture.completedFuture(null);
            default -> UNANSWERED;
        });
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, (method, args) ->
                method.equals("forKey") ? builder((String) args[0]) : UNANSWERED);
        this.api = proxy(LuckPerms.class, (method, args) -> switch (method) {
            case "getUserManager" -> users;
            case "getNodeBuilderRegistry" -> builders;
            default -> UNANSWERED;
        });
        callProvider("register", api);
    }

    LuckPerms api() {
        return api;
    }

    /** Sets the player's primary group (the player must have joined before). */
    void setPrimaryGroup(UUID player, String name, String group) {
        primaryGroups.put(player, group);
        server.print("[LuckPerms] " + name + "'s primary group is now " + group);
    }

    private User user(UUID id) {
        NodeMap data = proxy(NodeMap.class, (method, args) -> {
            if (!method.equals("add") || args.length != 1) return UNANSWERED;
            String key = ((Node) args[0]).getKey();
            StubPlayer player = server.onlinePlayer(id);
            server.print("[LuckPerms] granted node " + key + " to " + (player != null ? player.getName() : id));
            // This always gives SUCCESS and keeps nothing for an offline player; real LuckPerms
            // stores the node in the user's data and gives FAIL_ALREADY_HAS for a node already
            // held.
            if (player != null) server.perm(player.getName(), key);
            return DataMutateResult.SUCCESS;
        });
        return proxy(User.class, (method, args) -> switch (method) {
            case "getPrimaryGroup" -> primaryGroups.getOrDefault(id, "default");
            case "data" -> data;
            default -> UNANSWERED;
        });
    }

    private static NodeBuilder<?, ?> builder(String key) {
        Node node = proxy(PermissionNode.class, (method, args) -> switch (method) {
            case "getKey" -> key;
            default -> UNANSWERED;
        });
        return proxy(NodeBuilder.class, (method, args) -> method.equals("build") ? node : UNANSWERED);
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        InvocationHandler handler = (proxy, method, args) -> {
            Object[] given = args == null ? new Object[0] : args;
            switch (method.getName()) {
                case "hashCode": if (given.length == 0) return System.identityHashCode(proxy); break;
                case "equals": if (given.length == 1) return proxy == given[0]; break;
                case "toString": if (given.length == 0) return type.getSimpleName() + " (stand-in)"; break;
                default: break;
            }
            Object result = answer.answer(method.getName(), given);
            if (result != UNANSWERED) return result;
            if (method.isDefault()) return InvocationHandler.invokeDefault(proxy, method, args);
            throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName()
                    + " is not part of the LuckPerms stand-in");
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    /** LuckPermsProvider's register/unregister are the LuckPerms plug-in's own (package-private) calls. */
    private static void callProvider(String name, LuckPerms api) {
        try {
            Method method = name.equals("register")
                    ? LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class)
                    : LuckPermsProvider.class.getDeclaredMethod(name);
            method.setAccessible(true);
            if (method.getParameterCount() == 1) method.invoke(null, api); else method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not " + name + " the LuckPerms service", e);
        }
    }
}
