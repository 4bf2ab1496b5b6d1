// Stand-in for Minecraft's MapColor: no maps are drawn here.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283947_ = new MapColor();
}
