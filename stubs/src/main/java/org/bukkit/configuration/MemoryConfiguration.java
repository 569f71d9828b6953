// Stand-in for Paper's org.bukkit.configuration.MemoryConfiguration: a root section held in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {

    private Configuration defaults;

    public MemoryConfiguration() {
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }
}
