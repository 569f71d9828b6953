/*
 * Forwards info, warning and severe messages to the plugin's java.util.logging Logger, and passes
 * debug messages on at INFO level with a [DEBUG] prefix only while the flag set by setDebugMode is
 * on.
 */
package dev.tdaily.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Thin wrapper around the plugin's logger with a switchable debug level.
 */
public final class PluginLogger {

    private final Logger logger;
    /**
     * Volatile so a change made by setDebugMode is seen by debug calls on other threads; it starts
     * false, so debug output stays off until enabled.
     */
    private volatile boolean debugMode;

    public PluginLogger(@NotNull Plugin plugin) {
        this.logger = plugin.getLogger();
    }

    public void info(@NotNull String message) {
        logger.info(message);
    }

    public void warning(@NotNull String message) {
        logger.warning(message);
    }

    public void severe(@NotNull String message, @NotNull Throwable throwable) {
        logger.log(Level.SEVERE, message, throwable);
    }

    /** Logged only while debug mode is on. */
    public void debug(@NotNull String message) {
        if (debugMode) {
            // Logged at INFO, so it appears without changing the logger's level.
            logger.info("[DEBUG] " + message);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
