/*
 * Groups the level, block position, server and owning ControlBlockEntity that a running script
 * works against, fixed at construction and read through getters.
 */
package com.fenrorio.controlblocks.script;

import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ScriptContext {
    private final Level level;
    private final BlockPos pos;
    private final MinecraftServer server;
    private final ControlBlockEntity entity;

    public ScriptContext(Level level, BlockPos pos, MinecraftServer server, ControlBlockEntity entity) {
        this.level = level;
        this.pos = pos;
        this.server = server;
        this.entity = entity;
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public MinecraftServer getServer() { return server; }
    public ControlBlockEntity getEntity() { return entity; }

    /**
     * Returns null when the level is not a ServerLevel, so callers that need server-only access
     * must check.
     */
    public ServerLevel getServerLevel() {
        return level instanceof ServerLevel sl ? sl : null;
    }
}
