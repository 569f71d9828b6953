// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException.
package org.bukkit.configuration;

/**
 * Bukkit also has no-argument and cause-only constructors.
 */
public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
