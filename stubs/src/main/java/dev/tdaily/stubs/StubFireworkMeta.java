// Stand-in server runtime: the meta of a firework rocket (its effects and power).
package dev.tdaily.stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.inventory.meta.FireworkMeta;

public final class StubFireworkMeta extends StubItemMeta implements FireworkMeta {

    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    @Override
    public boolean appliesTo(Material material) {
        return material == Material.FIREWORK_ROCKET;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && effects.isEmpty() && power == 0;
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        if (effect == null) {
            throw new IllegalArgumentException("Effect cannot be null");
        }
        effects.add(effect);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return List.copyOf(effects);
    }

    @Override
    public void setPower(int power) {
        if (power < 0 || power > 255) {
            throw new IllegalArgumentException("Power must be between 0 and 255, got " + power);
        }
        this.power = power;
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public StubFireworkMeta clone() {
        StubFireworkMeta copy = (StubFireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && effects.equals(((StubFireworkMeta) o).effects) && power == ((StubFireworkMeta) o).power;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), effects, power);
    }
}
