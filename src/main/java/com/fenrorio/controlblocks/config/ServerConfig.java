/*
 * Defines the mod's server-side Forge config spec, which holds one boolean, executionEnabled,
 * defaulting to true, under the "Security & Limits" section. The static block builds SPEC once,
 * when the class loads. register hands SPEC to Forge as a SERVER config. setExecutionEnabled
 * updates the value and saves the spec, so a change made by command is written to the file.
 */
package com.fenrorio.controlblocks.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class ServerConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    // Configuration Values
    public static final ForgeConfigSpec.BooleanValue EXECUTION_ENABLED;

    static {
        BUILDER.comment("Control Blocks Server Configuration File.",
                "All settings can be changed via commands with OP Level 4",
                "ControlBlocks V1.0.1"
                );
        
        BUILDER.push("Security & Limits");

        EXECUTION_ENABLED = BUILDER
                .comment("[EXECUTION]",
                        "Set to false to disable execution. Set to true to enable execution.",
                        "Command: [/controlblocks enabled true] or [/controlblocks enabled false]")
                .define("executionEnabled", true);
        // Entries defined between push and pop sit under that section key, and build must come
        // after pop.
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SPEC, "controlblocks-server.toml");
    }

    // Accessors
    public static boolean isExecutionEnabled() { return EXECUTION_ENABLED.get(); }

    // Setters (for commands)
    public static void setExecutionEnabled(boolean enabled) {
        EXECUTION_ENABLED.set(enabled);
        SPEC.save();
    }
}
