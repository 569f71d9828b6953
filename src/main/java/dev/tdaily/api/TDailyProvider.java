package dev.tdaily.api;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

/**
 * Static provider for accessing TDailyAPI.
 */
public final class TDailyProvider {

    private static TDailyAPI instance = null;

    private TDailyProvider() {
        throw new UnsupportedOperationException("Static provider class");
    }

    /**
     * Retrieves the current instance of the TDailyAPI.
     *
     * @return The TDailyAPI instance.
     * @throws IllegalStateException if TDaily is not loaded yet.
     */
    @NotNull
    public static TDailyAPI get() {
        // Fails fast before enable, after disable, or if enable stopped early on a database error.
        if (instance == null) {
            throw new IllegalStateException("TDaily API has not been initialized yet.");
        }
        return instance;
    }

    @ApiStatus.Internal
    public static void register(@NotNull TDailyAPI api) {
        // Only one registration is allowed; unregister must clear it before a new one, for example
        // on a plugin reload.
        if (instance != null) {
            throw new IllegalStateException("TDaily API is already registered.");
        }
        instance = api;
    }

    @ApiStatus.Internal
    public static void unregister() {
        // Clears the instance unconditionally, so this is a no-op when nothing is registered.
        instance = null;
    }
}
