// Stand-in for Minecraft's AbstractWidget: a widget with bounds and a label, clicked with the left
// button inside it.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x, y, width, height;
    private final Component message;
    protected boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, no active flag is checked and no click sound plays.
        if (button != 0 || !visible || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        onClick();
        return true;
    }

    protected void onClick() {
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    public boolean m_5534_(char c, int modifiers) { return false; }

    public abstract void render(GuiGraphics graphics);

    public Component getMessage() { return message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public boolean isVisible() { return visible; }
}
