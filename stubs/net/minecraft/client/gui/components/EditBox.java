// Stand-in for Minecraft's EditBox: a one-line text field. Typed characters go at the end and
// Backspace takes the last one away, within the maximum length and the filter.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import java.util.function.Predicate;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94144_(String text) {
        if (filter.test(text)) value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String m_94155_() { return value; }

    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    public void m_94186_(boolean editable) { this.editable = editable; }

    public void m_94194_(boolean visible) { this.visible = visible; }

    private boolean change(String text) {
        if (!editable || text.length() > maxLength || !filter.test(text)) return false;
        value = text;
        return true;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Any character is appended here, where Minecraft's box drops control characters and '§'.
        return change(value + c);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Backspace works here, and it never deletes a word; Minecraft's box also takes
        // arrows, Delete and Ctrl shortcuts.
        return keyCode == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty() && change(value.substring(0, value.length() - 1));
    }

    @Override
    public void render(GuiGraphics graphics) {
        graphics.m_280509_(x, y, x + width, y + height, 0xFF000000);
        graphics.m_280488_(font, value, x + 4, y + (height - 7) / 2, 0xE0E0E0);
    }
}
