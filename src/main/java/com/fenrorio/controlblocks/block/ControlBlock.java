/*
 * Defines a block backed by ControlBlockEntity. It hands out a ticker that calls the entity's
 * tick() and reports the entity's stored power output as its value. It reacts to neighbor changes
 * according to the execution mode, and on use opens an edit screen filled from the entity's
 * fields. Ticking and neighbor handling are skipped when the level's f_46443_ flag is set, while
 * the screen opens only when that flag is set.
 */
package com.fenrorio.controlblocks.block;

import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;
import com.fenrorio.controlblocks.blockentity.ModBlockEntities;
import com.fenrorio.controlblocks.screen.ControlBlockScreen;
import com.fenrorio.controlblocks.script.ExecutionMode;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class ControlBlock extends BaseEntityBlock {

    public ControlBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60913_(-1.0F, 3600000.0F)
                .m_60999_());
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ControlBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is set, so tick() runs only in levels where the flag is
        // clear.
        if (level.f_46443_) return null;
        return m_152132_(type, ModBlockEntities.CONTROL_BLOCK_ENTITY.get(),
                (lv, pos, st, be) -> be.tick());
    }

    @Override
    public boolean m_7899_(BlockState state) {
        return true;
    }

    /**
     * Direction is ignored, so every side gives the same value, 0–15 as clamped by setPowerOutput;
     * a missing or different block entity gives 0.
     */
    @Override
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof ControlBlockEntity cbe) return cbe.getPowerOutput();
        return 0;
    }

    @Override
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // This delegates so both methods return the same value for each side.
        return m_6378_(state, level, pos, direction);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        if (level.f_46443_) return;

        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ControlBlockEntity cbe)) return;

        boolean powered = level.m_276867_(pos);
        ExecutionMode mode = cbe.getExecutionMode();

        // Only a false-to-true change runs the script. If the block stays powered through several
        // neighbor updates, wasPowered is already true and nothing reruns. REPEAT mode does
        // nothing here and runs purely from the ticker.
        if (mode == ExecutionMode.PULSE) {
            if (powered && !cbe.wasPowered()) {
                // Rising edge: run the script once
                cbe.runScript();
            }
            // This is written after the run and also on power loss, so the falling edge is
            // recorded and the next rising edge is detected.
            cbe.setWasPowered(powered);
        } else if (mode == ExecutionMode.REDSTONE) {
            // Just track state; the BE ticker uses wasPowered to decide to repeat
            cbe.setWasPowered(powered);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The screen gets a snapshot of the script, mode, interval and name as held by this
        // level's copy of the entity.
        if (level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ControlBlockEntity cbe) {
                openScreen(pos, cbe.getScript(), cbe.getExecutionMode(),
                        cbe.getRepeatInterval(), cbe.getBlockName());
            }
        }
        // The result depends only on the flag, so it is the same whether or not a block entity was
        // found.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Kept as a separate client-only method so the Minecraft and screen classes are touched only
     * through this call.
     */
    @OnlyIn(Dist.CLIENT)
    private void openScreen(BlockPos pos, String script, ExecutionMode mode, int repeatInterval, String blockName) {
        Minecraft.m_91087_().m_91152_(
                new ControlBlockScreen(pos, script, mode, repeatInterval, blockName));
    }
}
