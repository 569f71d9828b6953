package dev.tdaily.config;

import dev.tdaily.util.ComponentBuilder;

import java.io.File;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Messages from messages.yml in the data folder, in MiniMessage format with {@code {name}}
 * placeholders.
 */
public final class MessageConfig {

    private final Plugin plugin;
    /**
     * Not final because reload swaps in a freshly loaded file.
     */
    private YamlConfiguration messages;

    /**
     * Loads messages.yml at once, copying the bundled default when the file is missing.
     */
    public MessageConfig(@NotNull Plugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Reads messages.yml again from disk. */
    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            // Passing false never overwrites a file, and this only runs when the file is absent,
            // so edits survive.
            plugin.saveResource("messages.yml", false);
        }
        // A file that cannot be parsed loads as an empty configuration, so every key then shows
        // the missing marker.
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Returns the unparsed message; a key missing from the file gives a visible marker instead of
     * null.
     */
    @NotNull
    public String getRaw(@NotNull String key) {
        return messages.getString(key, "<red>Missing message: " + key);
    }

    /** Parses the message with its placeholders given as alternating keys and values. */
    @NotNull
    public Component get(@NotNull String key, @NotNull String... placeholders) {
        return ComponentBuilder.parse(getRaw(key), placeholders);
    }

    /** Same as {@link #get}, with the configured prefix in front. */
    @NotNull
    public Component prefixed(@NotNull String key, @NotNull String... placeholders) {
        // The prefix and the message are parsed as one string, so placeholders are filled in the
        // prefix too. A missing prefix adds nothing.
        return ComponentBuilder.parse(messages.getString("prefix", "") + getRaw(key), placeholders);
    }
}
