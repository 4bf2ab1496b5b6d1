// Stand-in for Minecraft's Player (with the Entity and LivingEntity members that the mod reads):
// a named player with a place in a level, health, food, air, experience level and a chat.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class Player {
    private final Level level;
    private final String name;
    private final FoodData foodData = new FoodData();
    public final List<Component> chat = new ArrayList<>();
    public double x, y, z;
    public float health = 20;
    public int airSupply = 300;
    public int f_36078_;

    public Player(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public Level m_9236_() { return level; }
    public float m_21223_() { return health; }
    public FoodData m_36324_() { return foodData; }
    public int m_20146_() { return airSupply; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** The squared distance from this player to a point. */
    public double m_20275_(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }
    public Component m_7755_() { return Component.m_237113_(name); }

    /** A line in this player's chat. */
    public void m_213846_(Component message) { chat.add(message); }
}
