/*
 * Registers the block entity type for ControlBlockEntity under "control_block_entity", tied to the
 * control block. The supplier runs at registration, after blocks exist. ControlBlockEntity's
 * constructor calls CONTROL_BLOCK_ENTITY.get(), so entities can only be made after this
 * registration.
 */
package com.fenrorio.controlblocks.blockentity;

import com.fenrorio.controlblocks.ControlBlocksMod;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ControlBlocksMod.MODID);

    public static final RegistryObject<BlockEntityType<ControlBlockEntity>> CONTROL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("control_block_entity",
                () -> BlockEntityType.Builder.m_155273_(ControlBlockEntity::new,
                        ControlBlocksMod.CONTROL_BLOCK.get()).m_58966_(null));
}
