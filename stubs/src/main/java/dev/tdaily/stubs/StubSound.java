// Stand-in server runtime: a named sound, the value behind each org.bukkit.Sound constant.
package dev.tdaily.stubs;

import org.bukkit.Sound;

public final class StubSound implements Sound {

    private final String name;

    public StubSound(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
