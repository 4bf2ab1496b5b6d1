// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which op level, and
// where its replies go (nowhere once suppressed).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final boolean silent;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, int permission, boolean silent) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.silent = silent;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public MinecraftServer m_81377_() { return level.m_7654_(); }

    /**
     * allowLogging is ignored here; Minecraft may also pass the message on to other ops when it is
     * set.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (!silent) output.accept(message.get());
    }

    /**
     * The message goes out unstyled here, while Minecraft colours failures red.
     */
    public void sendFailure(Component message) {
        if (!silent) output.accept(message);
    }

    public CommandSourceStack m_81348_(Vec3 position) { return new CommandSourceStack(output, position, level, permission, silent); }
    public CommandSourceStack m_81327_(ServerLevel level) { return new CommandSourceStack(output, position, level, permission, silent); }
    public CommandSourceStack m_81324_() { return new CommandSourceStack(output, position, level, permission, true); }
    public CommandSourceStack m_81358_(int permission) { return new CommandSourceStack(output, position, level, permission, silent); }
}
