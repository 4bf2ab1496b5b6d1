/*
 * Checks edge rules of the control block in a fresh world per test: timed and untimed power
 * output, fallbacks when saved data is loaded, the script length limit at the packet, the admin
 * command's ranges and op level, the execution switch, and globals kept across a server restart.
 * Each test drives the block through the base class's helpers. It reads results from chat, the
 * block entity or the static limits, which the base class resets after every test.
 */
package com.fenrorio.controlblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrorio.controlblocks.config.ServerConfig;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.script.ExecutionMode;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules under the block: power pulses, loading, packets, commands, config and world data. */
class BlockRulesTest extends GameTestBase {

    @Test
    void timedOutpowerEndsAndAPlainOneStays() {
        // outpower(12, 3) should hold 12 for two ticks and drop to 0 on the third, while
        // outpower(12) with no tick count keeps its level.
        run("outpower(12, 3)");
        game.tick(2);
        assertEquals(12, game.level.m_277185_(POS, Direction.UP));
        game.tick(1);
        assertEquals(0, game.level.m_277185_(POS, Direction.UP));
        run("outpower(12)");
        game.tick(5);
        assertEquals(12, entity().getPowerOutput());
    }

    @Test
    void loadFallsBackForUnknownModeBadIntervalAndNoPulseTimer() {
        // The same tag is loaded twice, so the second load keeps every earlier key and only adds
        // the pulse timer; two ticks later the output 9 falls to 0.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("script", "log(1)");
        // An unknown mode name falls back to PULSE, an interval of 0 falls back to 20, and a
        // missing name becomes the empty string.
        tag.m_128359_("executionMode", "SOMETIMES");
        tag.m_128405_("repeatInterval", 0);
        tag.m_128405_("powerOutput", 9);
        entity().m_142466_(tag);
        assertEquals(ExecutionMode.PULSE, entity().getExecutionMode());
        assertEquals(20, entity().getRepeatInterval());
        assertEquals("", entity().getBlockName());
        game.tick(5);
        assertEquals(9, entity().getPowerOutput(), "no pulse timer: the output stays");
        tag.m_128405_("powerPulseTicks", 2);
        entity().m_142466_(tag);
        game.tick(2);
        assertEquals(0, entity().getPowerOutput());
    }

    @Test
    void aScriptLongerThanTheLimitIsRefusedByThePacket() {
        // The limit is inclusive: 1001 characters make the send throw and leave the script empty,
        // while exactly 1000 are stored.
        ControlBlocksMod.MAX_SCRIPT_LENGTH = 1000;
        assertThrows(IllegalArgumentException.class,
                () -> ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(POS, "x".repeat(1001), "n")));
        assertEquals("", entity().getScript());
        ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(POS, "x".repeat(1000), "n"));
        assertEquals(1000, entity().getScript().length());
    }

    @Test
    void commandsCheckTheirRangesAndOpLevel() {
        // Each refused argument returns 0 and leaves the defaults of 10000 and 32000 untouched.
        // The first one, "maxIterations 0", gives the range message for a lower bound of 1, and
        // 50000 is the highest count that is accepted.
        List<String> refused = List.of("maxIterations 0", "maxIterations 50001", "maxScriptLength 999",
                "maxScriptLength 50001", "enabled maybe", "copyBeforeCrash", "nothing");
        for (String args : refused) assertEquals(0, game.command("/controlblocks " + args), args);
        assertEquals("Integer must not be less than 1, found 0", chat().get(0));
        assertEquals(10000, ControlBlocksMod.MAX_ITERATIONS);
        assertEquals(32000, ControlBlocksMod.MAX_SCRIPT_LENGTH);
        assertEquals(1, game.command("/controlblocks maxIterations 50000"));
        // At permission level 3 the command is not even known, so the value set just before stays
        // at 50000.
        game.player.permissionLevel = 3;
        assertEquals(0, game.command("/controlblocks maxIterations 5"));
        assertTrue(lastChat().startsWith("Unknown or incomplete command"));
        assertEquals(50000, ControlBlocksMod.MAX_ITERATIONS);
    }

    @Test
    void disabledExecutionStopsEveryModeAndSurvivesARestart() throws IOException {
        game.command("/controlblocks enabled false");
        int before = chat().size();
        // With execution off, a pulse run, a repeat every tick and a redstone run with the lever
        // still on all add nothing to chat.
        run("log(\"pulse\")");
        save("log(\"repeat\")", ExecutionMode.REPEAT, 1);
        game.tick(3);
        save("log(\"redstone\")", ExecutionMode.REDSTONE, 1);
        game.tick(3);
        assertEquals(before, chat().size());

        // The switch is kept with the world, so it is still off after the restart. The new game
        // starts with an empty chat, and turning execution back on lets the saved repeat script
        // log within one tick.
        restart();
        assertFalse(ServerConfig.isExecutionEnabled());
        save("log(\"repeat\")", ExecutionMode.REPEAT, 1);
        game.tick(3);
        assertEquals(List.of(), chat());
        game.command("/controlblocks enabled true");
        game.tick(1);
        assertEquals("repeat", lastChat());
    }

    @Test
    void globalsKeepNumberBooleanAndTextAcrossASavedWorld() throws IOException {
        // Number, boolean and text globals are read back after a restart: 5 + 1 logs "6", true
        // compares equal to true, and an unset global is joined as "nil".
        run("setglobal(\"n\", 5)\nsetglobal(\"b\", true)\nsetglobal(\"t\", \"hi\")");
        restart();
        List<String> chat = run("log(getglobal(\"n\") + 1)\nif getglobal(\"b\") == true then log(\"bool\") end\nlog(getglobal(\"t\") .. \" \" .. getglobal(\"none\"))");
        assertEquals(List.of("6", "bool", "hi nil"), chat);
    }
}
