/*
 * Sends the backend URL, server id and signed ticket from server to client as three strings. Each
 * string has its own limit of 512, 128 and 2048. encode and decode must keep the same field order
 * and the same limits. handle only marks the packet handled.
 */
package com.cyriria.server;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record BackendConfigPacket(String backendUrl, String serverId, String ticket) {
    public static void encode(BackendConfigPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.backendUrl, 512);
        buffer.m_130072_(packet.serverId, 128);
        buffer.m_130072_(packet.ticket, 2048);
    }

    public static BackendConfigPacket decode(FriendlyByteBuf buffer) {
        return new BackendConfigPacket(buffer.m_130136_(512), buffer.m_130136_(128), buffer.m_130136_(2048));
    }

    public static void handle(BackendConfigPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().setPacketHandled(true);
    }
}
