// The game's part, a stand-in for Minecraft and Forge loading the mod: it creates the mod-loading
// context and the mod, posts registration and common setup, starts a server (overworld, a client
// level, one player) with its server config, and ticks the world. main() is the example: it runs a
// script file in a control block and prints each chat line with its tick.
package host;

import com.fenrorio.controlblocks.ControlBlocksMod;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveModePacket;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.script.ExecutionMode;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Game {
    private static boolean modLoaded;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final Level clientLevel;
    public final ServerPlayer player;
    public final Minecraft client;

    /** Loads the mod once per process, as the game does. */
    public static synchronized void loadMod() {
        if (modLoaded) return;
        modLoaded = true;
        IEventBus modBus = new EventBus();
        new ControlBlocksMod(new FMLJavaModLoadingContext(modBus));
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCK_ENTITY_TYPES));
        modBus.post(new FMLCommonSetupEvent());
    }

    /** Starts a server on the world folder, with one op level 4 player at 0 64 0 and its client. */
    public Game(Path worldDir) throws IOException {
        loadMod();
        server = new MinecraftServer(worldDir);
        level = server.overworld();
        player = new ServerPlayer(level, "Steve", 4);
        player.y = 64;
        server.m_6846_().add(player);
        clientLevel = new Level(null, true);
        client = new Minecraft(clientLevel, player, 427, 240);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** The player uses (right-clicks) the block at pos on the client. */
    public void use(BlockPos pos) {
        BlockState state = clientLevel.m_8055_(pos);
        state.m_60734_().m_6227_(state, clientLevel, pos, player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP));
    }

    /** The player types a command in chat. */
    public int command(String command) {
        return server.m_129892_().m_230957_(player.createCommandSourceStack(), command);
    }

    /** Usage: Game <script file> [ticks] */
    public static void main(String[] args) throws IOException {
        String script = Files.readString(Path.of(args[0]));
        int ticks = args.length > 1 ? Integer.parseInt(args[1]) : 40;
        Game game = new Game(Files.createTempDirectory("controlblocks-world"));
        BlockPos pos = new BlockPos(0, 64, 0);
        game.level.setBlock(pos, ControlBlocksMod.CONTROL_BLOCK.get().m_49966_());
        // Saved as the editor's save does.
        ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(pos, script, "example"));
        ModNetwork.CHANNEL.sendToServer(new SaveModePacket(pos, ExecutionMode.PULSE, 20));
        game.tick(1);
        System.out.println("[tick " + game.server.getTickCount() + "] a lever beside the block is switched on");
        game.level.setSignalSource(pos.m_121945_(Direction.WEST), 15);
        game.tick(ticks);
        game.server.stop();
    }
}
