// Stand-in for Minecraft's Biome: no world generation here, biomes are known by their key alone.
package net.minecraft.world.level.biome;

public class Biome {
}
