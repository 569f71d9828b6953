// Stand-in server runtime: a firework rocket; detonating it shows its effects to the players in the world.
package dev.tdaily.stubs;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

final class StubFirework extends StubEntity implements Firework {

    private StubFireworkMeta meta = new StubFireworkMeta();

    StubFirework(StubWorld world, Location location) {
        super(EntityType.FIREWORK_ROCKET, world, location);
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta fireworkMeta) {
        this.meta = ((StubFireworkMeta) fireworkMeta).clone();
    }

    @Override
    public void detonate() {
        if (!isValid()) {
            return;
        }
        remove();
        String effects = meta.getEffects().isEmpty() ? "no effects" : meta.getEffects().toString();
        world().tellPlayers("[firework] exploded: " + effects + ", power " + meta.getPower());
    }
}
