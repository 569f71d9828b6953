// Stand-in for Paper's org.bukkit.block.Block: only what TDaily calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {

    Material getType();
}
