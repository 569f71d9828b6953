package dev.tdaily.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.jetbrains.annotations.NotNull;

/**
 * MiniMessage-aware component builder.
 */
public final class ComponentBuilder {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private ComponentBuilder() {}

    /**
     * Parse a MiniMessage string into an Adventure Component.
     *
     * @param miniMessage the MiniMessage-formatted string
     * @return parsed component
     */
    @NotNull
    public static Component parse(@NotNull String miniMessage) {
        // Parse and serialize share one MiniMessage instance built once when the class loads.
        return MINI_MESSAGE.deserialize(miniMessage);
    }

    /**
     * Serialize an Adventure Component back into a MiniMessage string.
     *
     * @param component the component to serialize
     * @return MiniMessage-formatted string
     */
    @NotNull
    public static String serialize(@NotNull Component component) {
        return MINI_MESSAGE.serialize(component);
    }

    /**
     * Parse with placeholder substitution.
     * Placeholders in the string must follow the format {@code {key}}.
     *
     * @param miniMessage the message template
     * @param placeholders key-value pairs (key and value alternating)
     * @return parsed component with placeholders replaced before MiniMessage parsing
     */
    @NotNull
    public static Component parse(@NotNull String miniMessage, @NotNull String... placeholders) {
        // An odd count would leave a key with no value, so it fails at once rather than dropping
        // the last key.
        if (placeholders.length % 2 != 0) {
            throw new IllegalArgumentException("Placeholders must be supplied as key-value pairs");
        }
        String result = miniMessage;
        for (int i = 0; i < placeholders.length; i += 2) {
            // Substitution happens before MiniMessage parsing, so tags inside values are parsed
            // too. Pairs are applied in order, so a value holding a later {key} is itself
            // replaced.
            result = result.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        return MINI_MESSAGE.deserialize(result);
    }
}
