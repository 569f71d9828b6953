// Stand-in for Paper's org.bukkit.Sound: an interface with constants, as in current Paper.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import dev.tdaily.stubs.StubSound;

public interface Sound {

    /**
     * Only these 25 sounds exist in this stub while the game has hundreds, so valueOf throws
     * IllegalArgumentException for any other name, even one a real server accepts.
     */
    Sound UI_BUTTON_CLICK = new StubSound("UI_BUTTON_CLICK");
    Sound UI_TOAST_CHALLENGE_COMPLETE = new StubSound("UI_TOAST_CHALLENGE_COMPLETE");
    Sound UI_TOAST_IN = new StubSound("UI_TOAST_IN");
    Sound ENTITY_PLAYER_LEVELUP = new StubSound("ENTITY_PLAYER_LEVELUP");
    Sound ENTITY_VILLAGER_NO = new StubSound("ENTITY_VILLAGER_NO");
    Sound ENTITY_VILLAGER_YES = new StubSound("ENTITY_VILLAGER_YES");
    Sound ENTITY_VILLAGER_TRADE = new StubSound("ENTITY_VILLAGER_TRADE");
    Sound ENTITY_EXPERIENCE_ORB_PICKUP = new StubSound("ENTITY_EXPERIENCE_ORB_PICKUP");
    Sound ENTITY_ITEM_PICKUP = new StubSound("ENTITY_ITEM_PICKUP");
    Sound ENTITY_FIREWORK_ROCKET_LAUNCH = new StubSound("ENTITY_FIREWORK_ROCKET_LAUNCH");
    Sound ENTITY_FIREWORK_ROCKET_BLAST = new StubSound("ENTITY_FIREWORK_ROCKET_BLAST");
    Sound ENTITY_FIREWORK_ROCKET_TWINKLE = new StubSound("ENTITY_FIREWORK_ROCKET_TWINKLE");
    Sound ENTITY_ENDERMAN_TELEPORT = new StubSound("ENTITY_ENDERMAN_TELEPORT");
    Sound ENTITY_ENDER_DRAGON_GROWL = new StubSound("ENTITY_ENDER_DRAGON_GROWL");
    Sound ENTITY_WITHER_SPAWN = new StubSound("ENTITY_WITHER_SPAWN");
    Sound BLOCK_NOTE_BLOCK_PLING = new StubSound("BLOCK_NOTE_BLOCK_PLING");
    Sound BLOCK_NOTE_BLOCK_BELL = new StubSound("BLOCK_NOTE_BLOCK_BELL");
    Sound BLOCK_NOTE_BLOCK_CHIME = new StubSound("BLOCK_NOTE_BLOCK_CHIME");
    Sound BLOCK_NOTE_BLOCK_HARP = new StubSound("BLOCK_NOTE_BLOCK_HARP");
    Sound BLOCK_NOTE_BLOCK_BASS = new StubSound("BLOCK_NOTE_BLOCK_BASS");
    Sound BLOCK_CHEST_OPEN = new StubSound("BLOCK_CHEST_OPEN");
    Sound BLOCK_CHEST_CLOSE = new StubSound("BLOCK_CHEST_CLOSE");
    Sound BLOCK_ANVIL_USE = new StubSound("BLOCK_ANVIL_USE");
    Sound BLOCK_AMETHYST_BLOCK_CHIME = new StubSound("BLOCK_AMETHYST_BLOCK_CHIME");
    Sound BLOCK_BEACON_ACTIVATE = new StubSound("BLOCK_BEACON_ACTIVATE");

    /** Returns the sound constant with that name; throws IllegalArgumentException for an unknown one. */
    static Sound valueOf(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        try {
            Field field = Sound.class.getField(name);
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == Sound.class) {
                return (Sound) field.get(null);
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // falls through to the exception below
        }
        throw new IllegalArgumentException("No sound named " + name);
    }
}
