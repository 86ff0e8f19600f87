// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public record CommandSourceStack(int permissionLevel) {
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * Prints to stdout and ignores broadcast, unlike Minecraft.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { System.out.println("[Server] " + message.get().getString()); }
}
