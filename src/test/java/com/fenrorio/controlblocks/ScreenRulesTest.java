/*
 * Checks the finer rules of the two screens. For the settings screen these are the ticks box and
 * the close and manual buttons; for the code editor they are keys, mouse selection, scrolling,
 * colouring and the length limit. Tests open the screens through the base class, type through the
 * client's keyboard handler and click widgets by their label. The offsets used for clicks and
 * pixel reads put the editor's text at x 50, y 35, with 6 pixels per character and 12 per line.
 */
package com.fenrorio.controlblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrorio.controlblocks.script.ExecutionMode;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import org.lwjgl.glfw.GLFW;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the settings screen and the code editor. */
class ScreenRulesTest extends GameTestBase {

    KeyboardHandler keys() {
        return game.client.f_91068_;
    }

    void saveEditor() {
        click("💾");
    }

    @Test
    void settingsScreenHidesTicksInPulseClosesAndOpensTheManual() {
        // A new block is in PULSE, where the ticks box is hidden and typing into it leaves "20"; X
        // closes the screen and saves nothing.
        openSettings();
        EditBox ticks = (EditBox) widget("Ticks");
        assertFalse(ticks.isVisible());
        click("Ticks");
        keys().type("5");
        assertEquals("20", ticks.m_94155_());
        click("X");
        assertNull(game.client.f_91080_);
        assertEquals("", entity().getBlockName(), "X saves nothing");

        game.use(POS);
        // The info button prints its message to standard output, so System.out is swapped for a
        // buffer during the click. The finally block puts it back even if the click throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            click("ⓘ");
        } finally {
            System.setOut(out);
        }
        assertEquals("Opening https://manual-pages.example/", printed.toString().trim());
    }

    @Test
    void settingsScreenHandsTypedTicksToTheCodeEditor() {
        // Ticks typed in the settings screen but not saved there are carried into the code editor.
        // Saving the editor stores 45 along with the unchanged script.
        save("log(1)", ExecutionMode.REPEAT, 20);
        openSettings();
        click("Ticks");
        keys().keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        keys().keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        keys().type("45");
        click("[>_] Edit Code");
        saveEditor();
        assertEquals(45, entity().getRepeatInterval());
        assertEquals("log(1)", entity().getScript());
    }

    @Test
    void editorSelectsCutsAndPastesWithKeys() {
        // With "abc\ndef", shift-left twice and a cut remove "ef". Up puts the cursor after 'a',
        // and pasting "1\n2" gives "a1\n2bc\nd". Tab adds four spaces and delete removes 'b'.
        // Right steps past 'c', delete joins the last line, and backspace removes 'c', leaving
        // "a1\n2    d".
        openEditor();
        keys().type("abc");
        keys().keyPress(GLFW.GLFW_KEY_ENTER, 0);
        keys().type("def");
        keys().keyPress(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        keys().keyPress(GLFW.GLFW_KEY_LEFT, GLFW.GLFW_MOD_SHIFT);
        keys().keyPress(GLFW.GLFW_KEY_X, GLFW.GLFW_MOD_CONTROL);
        assertEquals("ef", keys().m_90876_());
        keys().keyPress(GLFW.GLFW_KEY_UP, 0);
        keys().m_90911_("1\n2");
        keys().keyPress(GLFW.GLFW_KEY_V, GLFW.GLFW_MOD_CONTROL);
        keys().keyPress(GLFW.GLFW_KEY_TAB, 0);
        keys().keyPress(GLFW.GLFW_KEY_DELETE, 0);
        keys().keyPress(GLFW.GLFW_KEY_RIGHT, 0);
        keys().keyPress(GLFW.GLFW_KEY_DELETE, 0);
        keys().keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        saveEditor();
        assertEquals("a1\n2    d", entity().getScript());
    }

    @Test
    void editorSelectsWithTheMouseAndScrolls() {
        openEditor();
        keys().type("abc");
        keys().keyPress(GLFW.GLFW_KEY_ENTER, 0);
        keys().type("def");
        Screen editor = game.client.f_91080_;
        // A click and release at column 1 of the first line put the cursor between 'a' and 'b', so
        // typing "12" and a backspace give "a1bc". A cut with no selection then takes that whole
        // line.
        editor.m_6375_(50 + 6, 35 + 1, 0);
        editor.m_6348_(50 + 6, 35 + 1, 0);
        keys().type("12");
        keys().keyPress(GLFW.GLFW_KEY_BACKSPACE, 0);
        keys().keyPress(GLFW.GLFW_KEY_X, GLFW.GLFW_MOD_CONTROL);
        assertEquals("a1bc", keys().m_90876_(), "a click leaves no selection behind");
        keys().type("abc");
        editor.m_6375_(50 + 6, 35 + 1, 0);
        editor.m_7979_(50 + 12, 35 + 12 + 1, 0, 6, 12);
        editor.m_6348_(50 + 12, 35 + 12 + 1, 0);
        keys().type("Z");
        for (int i = 0; i < 30; i++) keys().keyPress(GLFW.GLFW_KEY_ENTER, 0);
        keys().keyPress(GLFW.GLFW_KEY_A, GLFW.GLFW_MOD_CONTROL);
        keys().keyPress(GLFW.GLFW_KEY_C, GLFW.GLFW_MOD_CONTROL);
        assertEquals("aZ" + "\n".repeat(30) + "f", keys().m_90876_());

        editor.m_6050_(100, 100, 5);
        editor.m_6050_(100, 100, -1);
        editor.m_6375_(50, 35 + 1, 0);
        keys().type("Y");
        saveEditor();
        assertEquals("Y", entity().getScript().split("\n", -1)[1]);

        openEditor();
        editor = game.client.f_91080_;
        editor.m_6050_(100, 100, -20);
        editor.m_88315_(new GuiGraphics(427, 240), 0, 0, 0);
        editor.m_6375_(50, 35 + 1, 0);
        keys().type("W");
        saveEditor();
        assertEquals("W", entity().getScript().split("\n", -1)[20], "a frame keeps the wheel's scroll");
    }

    @Test
    void editorColoursTheSyntax() {
        // Pixels are read 2 to the right of each character's left edge, which sits at column times
        // 6. On the first line, columns 0, 4, 6, 8 and 11 hit "var", "x", "=", "12" and "-- note".
        // On the second line, column 14 falls inside the key "time".
        save("var x = 12 -- note\nlog(\"s\") get(time)", ExecutionMode.PULSE, 20);
        openEditor();
        GuiGraphics graphics = new GuiGraphics(427, 240);
        game.client.f_91080_.m_88315_(graphics, 0, 0, 0);
        int line1 = 35 + 2 + 3, line2 = line1 + 12;
        assertEquals(0xFFC678DD, graphics.getPixel(50 + 2, line1), "keyword");
        assertEquals(0xFFD4D4D4, graphics.getPixel(50 + 4 * 6 + 2, line1), "variable");
        assertEquals(0xFF6DC8D6, graphics.getPixel(50 + 6 * 6 + 2, line1), "operator");
        assertEquals(0xFFFCA23D, graphics.getPixel(50 + 8 * 6 + 2, line1), "number");
        assertEquals(0xFF808080, graphics.getPixel(50 + 11 * 6 + 2, line1), "comment");
        assertEquals(0xFF61AFEF, graphics.getPixel(50 + 2, line2), "function");
        assertEquals(0xFF98C379, graphics.getPixel(50 + 4 * 6 + 2, line2), "string");
        assertEquals(0xFF98C379, graphics.getPixel(50 + 14 * 6 + 2, line2), "get() key");
    }

    @Test
    void aScriptTooLongForTheLimitIsCopiedAndReported() {
        // With a limit of 1000, saving 1200 characters closes the editor, copies the script, and
        // reports the copy and the error in chat; the block keeps an empty script.
        game.command("/controlblocks maxScriptLength 1000");
        openEditor();
        keys().type("x".repeat(1200));
        saveEditor();
        assertNull(game.client.f_91080_);
        assertEquals("x".repeat(1200), keys().m_90876_());
        assertEquals(List.of("[ControlBlock] ℹ️ Info: Script copied.",
                "[ControlBlocks] ❌ Error: Script Length is too big. Limit: 1000, Script Length: 1200. Please reduce your script length."),
                chat().subList(1, 3));
        assertEquals("", entity().getScript());

        // With copyBeforeCrash off, the earlier "kept" stays where the copy would go, and only the
        // error line is added to chat.
        game.command("/controlblocks copyBeforeCrash false");
        keys().m_90911_("kept");
        int before = chat().size();
        game.use(POS);
        click("[>_] Edit Code");
        keys().type("y".repeat(1001));
        saveEditor();
        assertNull(game.client.f_91080_);
        assertEquals("kept", keys().m_90876_());
        assertEquals(before + 1, chat().size());
        assertTrue(lastChat().startsWith("[ControlBlocks] ❌ Error: Script Length is too big. Limit: 1000, Script Length: 1001."));
    }
}
