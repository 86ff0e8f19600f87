// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record ServerGamePacketListenerImpl(ServerPlayer player) {
    public void m_9942_(Component reason) {
        System.out.println(player.m_36316_().getName() + " was kicked: " + reason.getString());
        // Removes the player at once, while Minecraft removes them after the connection closes.
        player.m_20194_().m_6846_().leave(player);
    }
}
