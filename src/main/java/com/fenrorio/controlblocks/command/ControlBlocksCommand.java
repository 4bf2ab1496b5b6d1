/*
 * Registers a Brigadier command tree rooted at "controlblocks" that lets a source passing the
 * level-4 check change the mod's runtime switches and limits. Each setter branch parses one typed
 * argument and writes it to shared state. enabled goes through ServerConfig, which saves it to the
 * config file. maxIterations, maxScriptLength and copyBeforeCrash overwrite public static fields
 * of ControlBlocksMod, and SaveScriptPacket reads MAX_SCRIPT_LENGTH. The help branch changes
 * nothing and only sends fixed text.
 */
package com.fenrorio.controlblocks.command;

import com.fenrorio.controlblocks.ControlBlocksMod;
import com.fenrorio.controlblocks.config.ServerConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class ControlBlocksCommand {

    /**
     * Every executes lambda returns 1, which Brigadier counts as one successful run. No branch
     * checks values itself, because the argument types reject bad input before the lambda is
     * reached.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("controlblocks")
                .requires(src -> src.m_6761_(4)) // OP Level 4 required
                
                // Command: /controlblocks enabled <true/false>
                .then(Commands.m_82127_("enabled")
                        .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // The bool argument accepts only true or false, so a mistyped
                                    // state fails parsing and this code never runs.
                                    boolean state = BoolArgumentType.getBool(ctx, "state");
                                    return setEnabled(ctx.getSource(), state);
                                })
                        )
                )
                
                // Command: /controlblocks maxIterations <int>
                .then(Commands.m_82127_("maxIterations")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1, 50000))
                                .executes(ctx -> {
                                        // integer(1, 50000) bounds the value at parse time, so
                                        // iterations is always between 1 and 50000; for example, 0
                                        // or 60000 is rejected before this lambda runs.
                                        int iterations = IntegerArgumentType.getInteger(ctx, "value");
                                        // This writes straight into a static field rather than
                                        // going through ServerConfig, so unlike the enabled
                                        // branch, no config file is saved here.
                                        ControlBlocksMod.MAX_ITERATIONS = iterations;
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks] ✅ Success: Max iterations set to " + iterations),
                                                true
                                        );
                                        return 1;
                                })
                        )
                )

                // Command: /controlblocks maxScriptLength <int>
                .then(Commands.m_82127_("maxScriptLength")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(1000, 50000))
                                .executes(ctx -> {
                                        // The value is bounded to 1000..50000 at parse time, so
                                        // the lower bound here differs from the one on
                                        // maxIterations.
                                        int length = IntegerArgumentType.getInteger(ctx, "value");
                                        // SaveScriptPacket passes this same static as the script's
                                        // string limit when it encodes and decodes, so the new
                                        // length applies to every script packet handled after this
                                        // point.
                                        ControlBlocksMod.MAX_SCRIPT_LENGTH = length;
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks] ✅ Success: Max Script Length set to " + length),
                                                true
                                        );
                                        return 1;
                                })
                        )
                )

                // controlblocks copyBeforeCrash true/false
                .then(Commands.m_82127_("copyBeforeCrash")
                        .then(Commands.m_82129_("state", BoolArgumentType.bool())
                                .executes(ctx -> {
                                        // Like the numeric limits, this flag is stored only in a
                                        // static field of ControlBlocksMod, with no config save.
                                        boolean copyBeforeCrashSTATE = BoolArgumentType.getBool(ctx, "state");
                                        ControlBlocksMod.DO_COPY_BEFORE_CRASH = copyBeforeCrashSTATE;
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks] ✅ Success: copyBeforeCrash is now set to " + copyBeforeCrashSTATE),
                                                true
                                        );
                                        return 1;
                                })
                        )
                )
                
                // Help
                .then(Commands.m_82127_("help")
                        .then(Commands.m_82127_("enabled")
                                .executes(ctx -> {
                                        // Help subcommands take no argument and touch no state;
                                        // each sends one fixed message.
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks Help] Use 'enabled' followed by true or false to enable or disable if the Control Blocks will execute."),
                                                true
                                        );
                                        return 1;
                                })
                        )
                        .then(Commands.m_82127_("maxIterations")
                                .executes(ctx -> {
                                        // The Min and Max in this text match the bounds on the
                                        // maxIterations argument above, so a change to one should
                                        // be made to both.
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks Help] Use 'maxIterations' followed by a number to define the number of times a loops will be gone thru in a script before ending the script." +
                                                    " This is used to detect and stop infinite loops that could crash/freeze the game. Min: 1, Max: 50000"),
                                                true
                                        );
                                        return 1;
                                })
                        )
                        .then(Commands.m_82127_("maxScriptLength")
                                .executes(ctx -> {
                                        // The Min and Max here likewise mirror integer(1000,
                                        // 50000) on the maxScriptLength argument.
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks Help] Use 'maxScriptLength' followed by a number to define the maximum amount of characters that a script can be." +
                                                    " This is used to prevent NBT Chunk Ban. Making it to high could harm your world. Min: 1000, Max: 50000, Default: 32000"
                                                ),
                                                true
                                        );
                                        return 1;
                                })
                        )
                        .then(Commands.m_82127_("copyBeforeCrash")
                                .executes(ctx -> {
                                        ctx.getSource().m_288197_(
                                                () -> Component.m_237113_("[Control Blocks Help] Use 'copyBeforeCrash' followed by true or false to decide if scripts will be copied to user's clipboard when the script length is too big and the editor closes." +
                                                    " This can prevent you or others from loosing big scripts."),
                                                true
                                        );
                                        return 1;
                                })
                        )
                )

        );
    }

    /**
     * This is the only setter that persists its value: ServerConfig.setExecutionEnabled sets the
     * config entry and saves the spec. Only after that is the message chosen from the same flag.
     */
    private static int setEnabled(CommandSourceStack source, boolean enabled) {
        ServerConfig.setExecutionEnabled(enabled);
        
        // Broadcast message to all players
        String msg = enabled ? "[Control Blocks] ✅ Success: Execution enabled by an administrator." : 
                               "[Control Blocks] ✅ Success: Execution disabled by an administrator.";
        
        source.m_81377_().m_6846_().m_240416_(Component.m_237113_(msg), false);
        
        // The method returns 1 whether or not the flag changed; for example, enabling an already
        // enabled server still reports success.
        return 1;
    }
}
