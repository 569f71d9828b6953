// Stand-in server runtime: a block of some material at a location.
package dev.tdaily.stubs;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

final class StubBlock implements Block {

    private final Material type;
    private final Location location;

    StubBlock(Material type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + "@" + location;
    }
}
