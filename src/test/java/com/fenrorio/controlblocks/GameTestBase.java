package com.fenrorio.controlblocks;

import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveModePacket;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.script.ExecutionMode;
import host.Game;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test gets a new world, booted through the host's Game, with a control block at POS. */
abstract class GameTestBase {
    static final BlockPos POS = new BlockPos(0, 64, 0);
    static final BlockPos LEVER = POS.m_121945_(Direction.WEST);

    @TempDir
    Path worldDir;
    Game game;

    @BeforeEach
    void startGame() throws IOException {
        game = new Game(worldDir);
        game.level.setBlock(POS, ControlBlocksMod.CONTROL_BLOCK.get().m_49966_());
    }

    @AfterEach
    void restoreLimits() {
        ControlBlocksMod.MAX_ITERATIONS = 10000;
        ControlBlocksMod.MAX_SCRIPT_LENGTH = 32000;
        ControlBlocksMod.DO_COPY_BEFORE_CRASH = true;
    }

    /** Stops the server, starts a new one on the same world folder, and places the block again. */
    void restart() throws IOException {
        game.server.stop();
        startGame();
    }

    ControlBlockEntity entity() {
        return (ControlBlockEntity) game.level.m_7702_(POS);
    }

    /** Saves as the editors do: script and name, then mode and interval. */
    void save(String script, ExecutionMode mode, int interval) {
        ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(POS, script, "test"));
        ModNetwork.CHANNEL.sendToServer(new SaveModePacket(POS, mode, interval));
    }

    void lever(int power) {
        game.level.setSignalSource(LEVER, power);
    }

    /** Saves the script in PULSE mode and switches the lever off and on; returns the chat. */
    List<String> run(String script) {
        save(script, ExecutionMode.PULSE, 20);
        lever(0);
        lever(15);
        return chat();
    }

    List<String> chat() {
        return game.player.chat.stream().map(Component::getString).toList();
    }

    String lastChat() {
        List<String> chat = chat();
        return chat.get(chat.size() - 1);
    }

    /** Uses the block on the client, after a tick has brought the client up to date. */
    void openSettings() {
        game.tick(1);
        game.use(POS);
    }

    void openEditor() {
        openSettings();
        click("[>_] Edit Code");
    }

    AbstractWidget widget(String label) {
        return game.client.f_91080_.children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    void click(String label) {
        AbstractWidget w = widget(label);
        game.client.f_91080_.m_6375_(w.getX() + 1, w.getY() + 1, 0);
    }
}
