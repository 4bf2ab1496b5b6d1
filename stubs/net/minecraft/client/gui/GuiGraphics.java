// Stand-in for Minecraft's GuiGraphics, a renderer: fills blend into an image, and each character
// of a text is drawn as a 5x7 block of its colour. The image can be written as PNG.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public class GuiGraphics {
    private final BufferedImage image;

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int alpha = color >>> 24;
        for (int x = Math.max(0, Math.min(x1, x2)); x < Math.min(image.getWidth(), Math.max(x1, x2)); x++)
            for (int y = Math.max(0, Math.min(y1, y2)); y < Math.min(image.getHeight(), Math.max(y1, y2)); y++) {
                int under = image.getRGB(x, y), rgb = 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8)
                    rgb |= ((color >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * (255 - alpha)) / 255 << shift;
                image.setRGB(x, y, rgb);
            }
    }

    /** A text colour without alpha is drawn opaque, as the host's font does. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int opaque = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        for (int i = 0; i < text.length(); i++) {
            int cx = x + font.m_92895_(text.substring(0, i));
            if (!Character.isWhitespace(text.charAt(i))) m_280509_(cx, y, cx + 5, y + 7, opaque);
        }
        return x + font.m_92895_(text);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public int getPixel(int x, int y) { return image.getRGB(x, y); }

    public void writePng(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
