/*
 * Covers each job of the mod end to end through the host game: registration at load, redstone
 * output and input, the settings screen and code editor, the save packets and their checks, and
 * the three execution modes. It also covers the script language with its errors and built-ins,
 * wait, functions added from outside, the admin command, and saving and syncing the block entity.
 * Each test starts from the base class's fresh world with one control block and saves through the
 * same packets the editors send. PULSE scripts are fired by switching the lever beside the block.
 */
package com.fenrorio.controlblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrorio.controlblocks.block.ControlBlock;
import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;
import com.fenrorio.controlblocks.blockentity.ModBlockEntities;
import com.fenrorio.controlblocks.config.ServerConfig;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveModePacket;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.screen.ControlBlockCodeScreen;
import com.fenrorio.controlblocks.screen.ControlBlockScreen;
import com.fenrorio.controlblocks.script.ControlScriptAPI;
import com.fenrorio.controlblocks.script.ExecutionMode;
import com.fenrorio.controlblocks.script.Executor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test for each of the mod's jobs, through the mod as the game joins it. */
class JobsTest extends GameTestBase {

    @Test
    void modLoadRegistersBlockItemEntityConfigPacketsAndCommand() {
        // One id names both the block and its item, and the item must wrap the very block the mod
        // holds; the block entity type has an id of its own.
        ResourceLocation id = new ResourceLocation("controlblocks", "control_block");
        assertInstanceOf(ControlBlock.class, ForgeRegistries.BLOCKS.getValue(id));
        BlockItem item = assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(id));
        assertSame(ControlBlocksMod.CONTROL_BLOCK.get(), item.getBlock());
        assertSame(ModBlockEntities.CONTROL_BLOCK_ENTITY.get(),
                ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(new ResourceLocation("controlblocks", "control_block_entity")));
        // The server config file is written into the world's serverconfig folder at load.
        assertTrue(Files.exists(worldDir.resolve("serverconfig/controlblocks-server.toml")));
        save("log(1)", ExecutionMode.REPEAT, 5);
        assertEquals("log(1)", entity().getScript());
        // The command counts "help enabled" as one success.
        assertEquals(1, game.command("/controlblocks help enabled"));
    }

    @Test
    void blockGivesItsPowerOnEverySideAndTracksRedstoneBesideIt() {
        ControlBlockEntity be = entity();
        // With power 11, every one of the six sides reads 11, and so does the block above.
        be.setPowerOutput(11, -1);
        for (Direction d : Direction.values()) assertEquals(11, game.level.m_277185_(POS, d));
        assertEquals(11, game.level.m_277086_(POS.m_121945_(Direction.UP)));
        // wasPowered follows the lever at once: true at 15 and false at 0.
        lever(15);
        assertTrue(be.wasPowered());
        lever(0);
        assertFalse(be.wasPowered());
    }

    @Test
    void usingTheBlockOpensTheEditorWithItsSettings() {
        // Opening the screen shows the saved name "test" and interval 40. Looking up the
        // "[Redstone]" widget by its label fails the test if the mode button reads otherwise.
        save("log(1)", ExecutionMode.REDSTONE, 40);
        openSettings();
        assertInstanceOf(ControlBlockScreen.class, game.client.f_91080_);
        assertEquals("test", ((EditBox) widget("Block Name")).m_94155_());
        assertEquals("40", ((EditBox) widget("Ticks")).m_94155_());
        widget("[Redstone]");
        click("[>_] Edit Code");
        assertInstanceOf(ControlBlockCodeScreen.class, game.client.f_91080_);
        // Select all and copy in the code editor must give back exactly the saved script through
        // the keyboard handler.
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL);
        assertEquals("log(1)", game.client.f_91068_.m_90876_());
    }

    @Test
    void settingsScreenSavesNameModeAndClampedTicks() {
        openSettings();
        click("Block Name");
        game.client.f_91068_.type("Lamp");
        click("Repeat");
        // Two backspaces clear the default "20". The 'x' in "1x00000" is refused, so the box holds
        // "100000", and saving clamps it down to 72000.
        click("Ticks");
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        game.client.f_91068_.type("1x00000");
        assertEquals("100000", ((EditBox) widget("Ticks")).m_94155_());
        click("💾");
        assertNull(game.client.f_91080_);
        assertEquals("Lamp", entity().getBlockName());
        assertEquals(ExecutionMode.REPEAT, entity().getExecutionMode());
        assertEquals(72000, entity().getRepeatInterval());
    }

    @Test
    void codeEditorTypesAndSavesTheScript() {
        openEditor();
        // Enter puts a newline between the two lines and the backspace removes the extra ')', so
        // the saved script has two lines. The lever's first rise runs it, and x + 1 logs "2".
        game.client.f_91068_.type("var x = 1");
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_ENTER, 0);
        game.client.f_91068_.type("log(x + 1))");
        game.client.f_91068_.keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        click("💾");
        assertNull(game.client.f_91080_);
        assertEquals("var x = 1\nlog(x + 1)", entity().getScript());
        lever(15);
        assertEquals(List.of("2"), chat());
    }

    @Test
    void savePacketsSetScriptNameModeAndInterval() {
        ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(POS, "log(1)", "Named"));
        ModNetwork.CHANNEL.sendToServer(new SaveModePacket(POS, ExecutionMode.REDSTONE, 33));
        assertEquals("log(1)", entity().getScript());
        assertEquals("Named", entity().getBlockName());
        assertEquals(ExecutionMode.REDSTONE, entity().getExecutionMode());
        assertEquals(33, entity().getRepeatInterval());
        // An interval of 0 is stored as 1.
        ModNetwork.CHANNEL.sendToServer(new SaveModePacket(POS, ExecutionMode.REPEAT, 0));
        assertEquals(1, entity().getRepeatInterval());
        // A player 20 blocks away on x, and then one at permission level 2, both have their saves
        // dropped, so the earlier script and mode stay.
        game.player.x = 20;
        save("log(2)", ExecutionMode.PULSE, 5);
        game.player.x = 0;
        game.player.permissionLevel = 2;
        save("log(3)", ExecutionMode.PULSE, 5);
        assertEquals("log(1)", entity().getScript(), "only an op level 4 player within reach changes the block");
        assertEquals(ExecutionMode.REPEAT, entity().getExecutionMode());
    }

    @Test
    void executionModesPulseRepeatAndRedstone() {
        // The lever stays on after its first rise, so twelve more ticks add no pulse run;
        // switching it off and on again gives the second run.
        save("log(\"run\")", ExecutionMode.PULSE, 5);
        lever(15);
        game.tick(12);
        assertEquals(1, chat().size(), "pulse runs once per rising edge");
        lever(0);
        lever(15);
        assertEquals(2, chat().size());

        // In REPEAT with interval 5, ten ticks give two runs, so the count goes from 2 to 4; the
        // lever is still on but plays no part.
        save("log(\"run\")", ExecutionMode.REPEAT, 5);
        game.tick(10);
        assertEquals(4, chat().size(), "repeat runs every 5 ticks");

        // In REDSTONE, with the lever off, the count holds at 4 for ten ticks; with it on, ten
        // ticks run twice more and reach 6.
        save("log(\"run\")", ExecutionMode.REDSTONE, 5);
        lever(0);
        game.tick(10);
        assertEquals(4, chat().size(), "redstone waits for power");
        lever(15);
        game.tick(10);
        assertEquals(6, chat().size());
    }

    @Test
    void languageRunsAndErrorsReachEveryPlayer() {
        // A second player is added to the player list, so the error must reach both players' chat.
        ServerPlayer alex = new ServerPlayer(game.level, "Alex", 0);
        game.server.m_6846_().add(alex);
        // The for loop runs i = 1, 3, 5, 7, 9, so total is 25, and the while loop stops at n = 3.
        // sq(4) is 16, 7 / 2 is 3.5, and (2 - 5) is -3 because a '-' followed by a space is lexed
        // as subtraction. The second loop takes each branch once: k = 1 hits if, k = 2 hits elseif
        // and k = 3 hits else.
        List<String> chat = run("""
                -- sums 1, 3, 5, 7, 9
                var total = 0
                for i = 1, 9, 2 then
                  total = total + i
                end
                var n = 0
                while n < 3 then
                  n = n + 1
                end
                function sq(x)
                  return x * x
                end
                log("total " .. total .. " n " .. n .. " sq " .. sq(4) .. " " .. 7 / 2 .. " " .. (2 - 5))
                for k = 1, 3 then
                  if k == 1 then log("one") elseif k != 3 then log("two") else log("three") end
                end
                """);
        assertEquals(List.of("total 25 n 3 sq 16 3.5 -3", "one", "two", "three"), chat);
        run("log(1)\nlog(2 *)");
        assertEquals("[ControlScript Error] Line 2: unexpected ')' in expression", lastChat());
        assertEquals(lastChat(), alex.chat.get(alex.chat.size() - 1).getString());
    }

    @Test
    void builtInsReadAndWriteTheWorld() {
        // Light level 12 is set at the block so that get(light) has a known value.
        game.level.setBlockLight(POS, 12);
        // abs(-4) reads -4 as one negative number because the '-' follows '('; round(2.6) is 3 and
        // randint(7, 7) can only be 7. With the lever on, inpower() and inpower("west") give 15.
        // The expected 9 from inpower(0, 64, 1, "north") matches the 9 just sent out by POS, which
        // lies directly north of that spot. The lexer keeps "player.health" and "@p" as one word
        // each, and the last line must pass v's value 7 into the command, setting the iteration
        // limit to 7.
        List<String> chat = run("""
                log(abs(-4) .. " " .. round(2.6) .. " " .. randint(7, 7))
                outpower(9)
                log(inpower() .. " " .. inpower("west") .. " " .. inpower(0, 64, 1, "north"))
                broadcast("ch", 42)
                log(get(listen, "ch"))
                setglobal("g", 5)
                log(getglobal("g"))
                log(get(weather) .. " " .. get(players) .. " " .. get(light) .. " " .. get(biome))
                log(get(block, 0, 64, 0) .. " " .. get(block, 0, 65, 0))
                log(get(player.name, @p) .. " " .. get(player.health, @p) .. " " .. get(player.gamemode, @p))
                var v = 7
                run(controlblocks maxIterations v)
                """);
        assertEquals(List.of("4 3 7", "15 15 9", "42", "5", "clear 1 12 minecraft:plains",
                "controlblocks:control_block minecraft:air", "Steve 20 survival"), chat);
        assertEquals(9, entity().getPowerOutput());
        assertEquals(7, ControlBlocksMod.MAX_ITERATIONS);
    }

    @Test
    void waitGoesOnLaterAndEditingDropsIt() {
        // wait(5) after logging "a" holds the rest of the script: four ticks later only "a" shows,
        // and the fifth tick logs "b".
        run("log(\"a\")\nwait(5)\nlog(\"b\")");
        game.tick(4);
        assertEquals(List.of("a"), chat());
        game.tick(1);
        assertEquals(List.of("a", "b"), chat());

        run("log(\"c\")\nwait(5)\nlog(\"d\")");
        // Saving a new script while "c" waits drops the pending "d". The save alone does not run
        // "new", because the lever is already on.
        save("log(\"new\")", ExecutionMode.PULSE, 20);
        game.tick(10);
        assertEquals(List.of("a", "b", "c"), chat());

        // The while body waits twice as n goes to 2. Then the for body waits once for each k and
        // adds 1 and 2, so after four ticks n is 5.
        run("var n = 0\nwhile n < 2 then\n  n = n + 1\n  wait(1)\nend\nfor k = 1, 2 then\n  wait(1)\n  n = n + k\nend\nlog(n)");
        game.tick(4);
        assertEquals(List.of("a", "b", "c", "5"), chat(), "loops go on after a wait in their body");
    }

    @Test
    void otherModsAddValueAndVoidFunctions() {
        // The value function returns 21 * 2 = 42 and the void one renames the block, so the script
        // sets the name to "m" joined with 42, which is "m42".
        ControlScriptAPI.registerFunction("twice", (args, ctx) -> Executor.toNumber(args.get(0), "x") * 2);
        ControlScriptAPI.registerVoidFunction("rename", (args, ctx) -> ctx.getEntity().setBlockName(Executor.stringify(args.get(0))));
        run("rename(\"m\" .. twice(21))");
        assertEquals("m42", entity().getBlockName());
    }

    @Test
    void commandsSetTheLimitsAndExecution() {
        // Each setting answers in chat. The last message confirms copyBeforeCrash, and help for a
        // setting starts with its usage line.
        game.command("/controlblocks enabled false");
        assertFalse(ServerConfig.isExecutionEnabled());
        assertEquals("[Control Blocks] ✅ Success: Execution disabled by an administrator.", lastChat());
        game.command("/controlblocks maxIterations 123");
        game.command("/controlblocks maxScriptLength 2000");
        game.command("/controlblocks copyBeforeCrash false");
        assertEquals(123, ControlBlocksMod.MAX_ITERATIONS);
        assertEquals(2000, ControlBlocksMod.MAX_SCRIPT_LENGTH);
        assertFalse(ControlBlocksMod.DO_COPY_BEFORE_CRASH);
        assertEquals("[Control Blocks] ✅ Success: copyBeforeCrash is now set to false", lastChat());
        game.command("/controlblocks help maxScriptLength");
        assertTrue(lastChat().startsWith("[Control Blocks Help] Use 'maxScriptLength'"));
    }

    @Test
    void blockEntitySavesLoadsAndSyncsToTheClient() {
        save("log(1)", ExecutionMode.REPEAT, 7);
        entity().setPowerOutput(5, 30);
        // A tag taken from the block loads into a new entity at the same spot with every field
        // intact; the pulse timer of 30 is kept in the tag under powerPulseTicks.
        CompoundTag tag = entity().m_187482_();
        ControlBlockEntity copy = new ControlBlockEntity(POS, entity().m_58900_());
        copy.m_142466_(tag);
        assertEquals("log(1)", copy.getScript());
        assertEquals("test", copy.getBlockName());
        assertEquals(ExecutionMode.REPEAT, copy.getExecutionMode());
        assertEquals(7, copy.getRepeatInterval());
        assertEquals(5, copy.getPowerOutput());
        assertEquals(30, tag.m_128451_("powerPulseTicks"));

        // One tick sends the block's data to the client, whose copy then holds the same script,
        // mode and interval.
        game.tick(1);
        ControlBlockEntity client = (ControlBlockEntity) game.clientLevel.m_7702_(POS);
        assertEquals("log(1)", client.getScript());
        assertEquals(ExecutionMode.REPEAT, client.getExecutionMode());
        assertEquals(7, client.getRepeatInterval());
    }
}
