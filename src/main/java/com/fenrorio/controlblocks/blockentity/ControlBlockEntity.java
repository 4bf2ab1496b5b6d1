/*
 * Holds a control block's script, name, execution mode, repeat interval and power output, saves
 * them to and loads them from a tag, and drives script runs from a per-tick method. Each tick
 * first counts down a timed power pulse. It then either counts down a pending wait and resumes the
 * paused script, or in REPEAT and REDSTONE modes counts ticks and calls runScript every
 * repeatInterval ticks. Every run or resume builds a fresh ControlScriptEngine given this entity,
 * and a static map shares broadcast values among all instances. Wait state, tickCounter and
 * wasPowered are not saved, so they restart after a reload.
 */
package com.fenrorio.controlblocks.blockentity;

import com.fenrorio.controlblocks.config.ServerConfig;
import com.fenrorio.controlblocks.script.ControlScriptEngine;
import com.fenrorio.controlblocks.script.ExecutionMode;
import com.fenrorio.controlblocks.script.Executor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ControlBlockEntity extends BlockEntity {

    private String script = "";
    private String blockName = "";
    private ExecutionMode executionMode = ExecutionMode.PULSE;
    private int repeatInterval = 20;
    private int tickCounter = 0;
    private boolean wasPowered = false;
    private int powerOutput = 0;
    /**
     * -1 means no timer, and a positive value counts down to switching the output off. 0 or any
     * other negative value leaves the output on until it is changed.
     */
    private int powerPulseTicks = -1;

    // Broadcast channels shared by all control blocks
    private static final Map<String, Object> broadcastChannels = new HashMap<>();

    /**
     * The map is static, so it spans every level and block and is never saved; getBroadcast
     * returns null for a channel never set.
     */
    public static void setBroadcast(String channel, Object value) {
        broadcastChannels.put(channel, value);
    }

    public static Object getBroadcast(String channel) {
        return broadcastChannels.get(channel);
    }

    // Wait state — resumed once the tick countdown reaches zero
    private int waitTicksRemaining = -1;
    private Executor.WaitSignal pendingWait = null;

    /**
     * Ticks below 1 become 1, so the earliest resume is the next tick. For example,
     * scheduleWait(3) counts 3→2→1→0 and resumes on the third tick after.
     */
    public void scheduleWait(int ticks, Executor.WaitSignal state) {
        this.waitTicksRemaining = Math.max(1, ticks);
        this.pendingWait = state;
    }

    public ControlBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CONTROL_BLOCK_ENTITY.get(), pos, state);
    }

    public String getScript() { return script; }
    public void setScript(String script) {
        this.script = script;
        // Reset stale power so the block doesn't behave as a power source after editing
        this.powerOutput = 0;
        this.powerPulseTicks = -1;
        // Also clear any pending wait state — script changed
        this.waitTicksRemaining = -1;
        this.pendingWait = null;
        m_6596_();
        // f_58857_ is null before the entity has a level, so the notifications are skipped then,
        // while the fields are still reset.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Tell neighbors (including connected wires) that our power output
            // may have changed, so adjacent wires don't stay charged from stale state
            f_58857_.m_46672_(f_58858_, f_58857_.m_8055_(f_58858_).m_60734_());
            // Also push a block update to this position
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public String getBlockName() { return blockName; }
    /**
     * null becomes "", so the saved blockName is never null.
     */
    public void setBlockName(String name) { this.blockName = name == null ? "" : name; m_6596_(); }

    public ExecutionMode getExecutionMode() { return executionMode; }
    public void setExecutionMode(ExecutionMode mode) { this.executionMode = mode; m_6596_(); }

    public int getRepeatInterval() { return repeatInterval; }
    /**
     * There is no check here. In tick() a value of 1 or less runs the script every tick, while
     * loading replaces values of 0 or less with 20.
     */
    public void setRepeatInterval(int t) { this.repeatInterval = t; m_6596_(); }

    public boolean wasPowered() { return wasPowered; }
    /**
     * This is not marked dirty or saved; ControlBlock sets it on neighbor changes.
     */
    public void setWasPowered(boolean v) { this.wasPowered = v; }

    public int getPowerOutput() { return powerOutput; }
    public void setPowerOutput(int level, int ticks) {
        // The level is clamped to 0–15, so 20 becomes 15 and -3 becomes 0; ticks is kept as given.
        this.powerOutput = Math.max(0, Math.min(15, level));
        this.powerPulseTicks = ticks;
        m_6596_();
    }

    public void tick() {
        if (f_58857_ == null || f_58857_.f_46443_) return;

        // Drain power pulse timer
        if (powerOutput > 0 && powerPulseTicks > 0) {
            powerPulseTicks--;
            if (powerPulseTicks == 0) {
                powerOutput = 0;
                f_58857_.m_46672_(f_58858_, f_58857_.m_8055_(f_58858_).m_60734_());
                m_6596_();
            }
        }

        // Resume pending wait
        if (waitTicksRemaining > 0) {
            waitTicksRemaining--;
            if (waitTicksRemaining == 0 && pendingWait != null) {
                // Clearing the fields before resume means a new scheduleWait made during resume()
                // is kept rather than wiped.
                Executor.WaitSignal state = pendingWait;
                pendingWait = null;
                waitTicksRemaining = -1;
                // Re-create engine and resume
                ControlScriptEngine engine = new ControlScriptEngine(f_58857_, f_58858_, this);
                engine.resume(state);
            }
            return; // Skip normal execution while waiting
        }

        if (script == null || script.isEmpty()) return;

        // With the default interval of 20, tickCounter reaches 20 on the twentieth tick, the
        // script runs and counting restarts; PULSE does nothing in tick().
        if (executionMode == ExecutionMode.REPEAT) {
            tickCounter++;
            if (tickCounter >= repeatInterval) {
                tickCounter = 0;
                runScript();
            }
        } else if (executionMode == ExecutionMode.REDSTONE) {
            // Ticks are counted only while powered. Losing power resets the counter, so each
            // powered stretch waits a full interval before its first run.
            if (wasPowered) {
                tickCounter++;
                if (tickCounter >= repeatInterval) {
                    tickCounter = 0;
                    runScript();
                }
            } else {
                tickCounter = 0;
            }
        }
    }

    /**
     * The wait state is not checked here, so a rising edge from ControlBlock starts a new run even
     * while a paused one is waiting.
     */
    public void runScript() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        if (script == null || script.isEmpty()) return;

        // When this returns false no engine is made, in any mode.
        if (!ServerConfig.isExecutionEnabled()) return;

        ControlScriptEngine engine = new ControlScriptEngine(f_58857_, f_58858_, this);
        engine.execute(script);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("script", script);
        tag.m_128359_("blockName", blockName);
        tag.m_128359_("executionMode", executionMode.name());
        tag.m_128405_("repeatInterval", repeatInterval);
        tag.m_128405_("powerOutput", powerOutput);
        tag.m_128405_("powerPulseTicks", powerPulseTicks);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.script = tag.m_128461_("script");
        this.blockName = tag.m_128441_("blockName") ? tag.m_128461_("blockName") : "";
        try {
            // A missing or unknown mode name makes valueOf throw, which falls back to PULSE.
            this.executionMode = ExecutionMode.valueOf(tag.m_128461_("executionMode"));
        } catch (Exception e) {
            this.executionMode = ExecutionMode.PULSE;
        }
        this.repeatInterval = tag.m_128451_("repeatInterval");
        // A stored interval of 0 or less is replaced with 20, so the counters in tick() do not
        // fire every tick after a reload.
        if (this.repeatInterval <= 0) this.repeatInterval = 20;
        this.powerOutput = tag.m_128451_("powerOutput");
        // Without a stored key the output is kept with no timer.
        this.powerPulseTicks = tag.m_128441_("powerPulseTicks") ? tag.m_128451_("powerPulseTicks") : -1;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }
}
