// Stand-in server runtime: a living entity (a mob) that can be killed by a player.
package dev.tdaily.stubs;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

final class StubMob extends StubEntity implements LivingEntity {

    private Player killer;

    StubMob(EntityType type, StubWorld world, Location location) {
        super(type, world, location);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    void die(Player killedBy) {
        this.killer = killedBy;
        remove();
    }
}
