/*
 * Registers the mod's one block and its item through deferred registers, and hooks common setup
 * and command registration. The constructor attaches the block, item and block-entity registers to
 * the mod event bus and registers the server config. It then subscribes this instance on the Forge
 * bus so that onRegisterCommands fires, while network registration waits for common setup.
 */
package com.fenrorio.controlblocks;

import com.fenrorio.controlblocks.block.ControlBlock;
import com.fenrorio.controlblocks.blockentity.ModBlockEntities;
import com.fenrorio.controlblocks.command.ControlBlocksCommand;
import com.fenrorio.controlblocks.config.ServerConfig;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod("controlblocks")
public class ControlBlocksMod {

    public static final String MODID = "controlblocks";
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * The block and its item share the id "control_block".
     */
    public static final RegistryObject<Block> CONTROL_BLOCK =
            BLOCKS.register("control_block", ControlBlock::new);

    /**
     * The supplier runs only when the item registry is filled, after blocks exist, so
     * CONTROL_BLOCK.get() resolves; calling it at class load would fail.
     */
    public static final RegistryObject<Item> CONTROL_BLOCK_ITEM =
            ITEMS.register("control_block",
                () -> new BlockItem(CONTROL_BLOCK.get(), new Item.Properties()));

    /**
     * These are public, non-final defaults that any code can overwrite at runtime, and nothing in
     * this class reads them.
     */
    public static int MAX_ITERATIONS = 10000;
    public static int MAX_SCRIPT_LENGTH = 32000;
    public static boolean DO_COPY_BEFORE_CRASH = true;

    public ControlBlocksMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        modEventBus.addListener(this::commonSetup);

        // Without these three calls the deferred entries are never created and every
        // RegistryObject.get() fails.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);

        ServerConfig.register();

        // This is needed for the @SubscribeEvent method below to be called, because
        // RegisterCommandsEvent is posted on the Forge bus, not the mod bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after parallel setup, not concurrently
        // with other mods.
        event.enqueueWork(() -> {
            ModNetwork.register();
        });
        LOGGER.info("Control Blocks mod loading!");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ControlBlocksCommand.register(event.getDispatcher());
    }
}
