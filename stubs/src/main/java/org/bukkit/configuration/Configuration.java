// Stand-in for Paper's org.bukkit.configuration.Configuration: a root section with optional defaults.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
