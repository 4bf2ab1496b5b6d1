/*
 * Runs ControlScript source on the server by lexing it, parsing the tokens together with the
 * source into a program, and running that program on a fresh Executor. Failures become chat
 * messages; a WaitSignal instead becomes a pause, queued on the block entity with its tick count.
 * resume takes such a saved signal and rebuilds an Executor from its stack and function table,
 * without reparsing. A resumed run may wait again, so a script can proceed in segments spaced by
 * ticks.
 */
package com.fenrorio.controlblocks.script;

import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Entry point for executing ControlScript on the server.
 * Holds references to level, position and block entity.
 */
public class ControlScriptEngine {

    private final Level level;
    private final BlockPos pos;
    private final MinecraftServer server;
    private final ControlBlockEntity entity;

    public ControlScriptEngine(Level level, BlockPos pos, ControlBlockEntity entity) {
        this.level = level;
        this.pos = pos;
        // Null when the level has no server; execute and resume then return without running
        // anything.
        this.server = level.m_7654_();
        this.entity = entity;
    }

    /**
     * Parse and execute a ControlScript string.
     * Errors are caught and reported as chat messages to all players.
     */
    public void execute(String script) {
        if (server == null) return;
        // A null or blank script is ignored silently, with no chat message.
        if (script == null || script.isBlank()) {
            return;
        }

        try {
            Lexer lexer = new Lexer(script);
            List<Token> tokens = lexer.tokenize();
            Parser parser = new Parser(tokens, script);
            Parser.ProgramNode program = parser.parse();
            Executor executor = new Executor(level, pos, entity);
            executor.execute(program);
        } catch (Executor.WaitSignal wait) {
            // A wait is not a failure: the signal holds the remaining state and is queued rather
            // than reported.
            scheduleResume(wait);
        } catch (ControlScriptException e) {
            broadcastError(e.getFormattedMessage());
        } catch (Exception e) {
            // Any other exception is reported with its message, which prints as "null" when the
            // exception has none.
            broadcastError("[ControlScript Error] Unexpected error: " + e.getMessage());
        }
    }

    /**
     * Resume execution from a suspended WaitSignal.
     */
    public void resume(Executor.WaitSignal savedState) {
        if (server == null) return;
        try {
            // The saved frames and functions let execution continue where the wait stopped.
            Executor executor = new Executor(level, pos, entity, savedState.savedStack, savedState.savedFunctions);
            executor.resume();
        } catch (Executor.WaitSignal nextWait) {
            // A further wait inside resumed code is queued the same way, chaining one segment
            // after another.
            scheduleResume(nextWait);
        } catch (ControlScriptException e) {
            broadcastError(e.getFormattedMessage());
        } catch (Exception e) {
            broadcastError("[ControlScript Error] Unexpected error: " + e.getMessage());
        }
    }

    private void scheduleResume(Executor.WaitSignal wait) {
        // Without a block entity there is nowhere to queue the wait, so the rest of the script is
        // dropped with an error.
        if (entity == null) {
            broadcastError("[ControlScript] ❌ Error: wait() is not supported in this context");
            return;
        }
        entity.scheduleWait(wait.ticks, wait);
    }

    private void broadcastError(String msg) {
        if (server != null) {
            // The false flag sends a normal chat line rather than an action-bar overlay.
            server.m_6846_().m_240416_(Component.m_237113_(msg), false);
        }
    }
}
