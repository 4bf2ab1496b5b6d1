// Stand-in for Minecraft's Util: opening an address prints it, as there is no browser here.
package net.minecraft;

public class Util {
    public static OS m_137581_() { return OS.UNKNOWN; }

    public enum OS {
        UNKNOWN;

        public void m_137646_(String uri) {
            System.out.println("Opening " + uri);
        }
    }
}
