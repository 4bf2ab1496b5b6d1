// Stand-in for Minecraft's Block: a block type with its one state, named by the block registry.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockState m_49966_() { return defaultState; }

    public Holder.Reference<Block> m_204297_() {
        return new Holder.Reference<>(new ResourceKey<>(ForgeRegistries.BLOCKS.getKey(this)));
    }
}
