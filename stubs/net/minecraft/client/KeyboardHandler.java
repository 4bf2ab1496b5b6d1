// Stand-in for Minecraft's KeyboardHandler: holds the clipboard, and hands key presses and typed
// characters to the open screen as the window reports them.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

public class KeyboardHandler {
    private String clipboard = "";

    public void m_90911_(String text) { clipboard = text; }

    public String m_90876_() { return clipboard; }

    /** Host: a key goes down, with its GLFW modifier bits. */
    public void keyPress(int keyCode, int modifiers) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) screen.m_7933_(keyCode, 0, modifiers);
    }

    /** Host: typing text; each character is its key's press, then the character itself. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            keyPress(Character.toUpperCase(c), 0);
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen != null) screen.m_5534_(c, 0);
        }
    }
}
