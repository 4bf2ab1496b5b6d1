package com.fenrorio.controlblocks.script;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores persistent global variables across the entire world.
 * Uses Minecraft's SavedData system for persistence.
 */
public class GlobalVars extends SavedData {
    private static final String DATA_KEY = "controlblocks_globals";
    private final CompoundTag data = new CompoundTag();

    /**
     * Gets or creates the GlobalVars storage for the world.
     * Only persistent with ServerLevel (server-side); otherwise a fresh instance is returned.
     */
    public static GlobalVars get(Level level) {
        // Other levels get a new, unsaved instance on every call, so a set there is lost and a
        // later get returns "nil".
        if (level instanceof ServerLevel sl) {
            return sl.m_8895_().m_164861_(
                    GlobalVars::load,
                    GlobalVars::new,
                    DATA_KEY);
        }
        return new GlobalVars();
    }

    private static GlobalVars load(CompoundTag tag) {
        GlobalVars g = new GlobalVars();
        // Copies the saved entries into this instance's empty tag.
        g.data.m_128391_(tag);
        return g;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128391_(data);
        return tag;
    }

    /**
     * Set a global variable.
     */
    public static void set(Level level, String key, Object value) {
        GlobalVars g = get(level);
        // Only Double stays numeric. Other number types, strings and lists are stored as their
        // stringified form and come back as strings.
        if (value instanceof Double d) {
            g.data.m_128347_(key, d);
        } else if (value instanceof Boolean b) {
            g.data.m_128379_(key, b);
        } else {
            // Stringify other types (strings, lists, etc.)
            g.data.m_128359_(key, Executor.stringify(value));
        }
        // Marks the data as changed so it is saved with the world.
        g.m_77762_();
    }

    /**
     * Get a global variable.
     * Returns the value as-is (String, Double, or Boolean), or "nil" if not found.
     */
    public static Object get(Level level, String key) {
        GlobalVars g = get(level);
        if (!g.data.m_128441_(key)) {
            // The string "nil" is also what a stored "nil" string returns, so the two cases look
            // the same.
            return "nil";
        }

        // Try to restore as Double (tag type 6)
        if (g.data.m_128425_(key, 6)) {
            return g.data.m_128459_(key);
        }

        // Try to restore as Boolean (stored as byte, tag type 1)
        if (g.data.m_128425_(key, 1)) {
            return g.data.m_128471_(key);
        }

        // Default: string (handles strings, lists, etc.)
        return g.data.m_128461_(key);
    }
}
