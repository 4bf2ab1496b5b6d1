// Stand-in for Minecraft's MinecraftServer: one world folder with an overworld, the players, the
// commands and the mods' server configs; it counts and runs ticks and saves the world on stop.
package net.minecraft.server;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import java.io.IOException;
import java.nio.file.Path;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ServerLevel overworld;
    private int tickCount;

    /** Loads the server configs from the world's serverconfig folder and registers the commands. */
    public MinecraftServer(Path worldDir) throws IOException {
        overworld = new ServerLevel(this, worldDir.resolve("data"));
        for (ModConfig config : ModLoadingContext.get().getConfigs())
            if (config.type() == ModConfig.Type.SERVER)
                config.spec().load(worldDir.resolve("serverconfig").resolve(config.fileName()));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public PlayerList m_6846_() { return playerList; }

    public Commands m_129892_() { return commands; }

    /** The server console's source: op level 4, replies printed. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(c -> System.out.println(c.getString()), new Vec3(0, 0, 0), overworld, 4, false);
    }

    public ServerLevel overworld() { return overworld; }

    public int getTickCount() { return tickCount; }

    public void tick() {
        tickCount++;
        overworld.tick();
    }

    public void stop() throws IOException {
        overworld.m_8895_().save();
    }
}
