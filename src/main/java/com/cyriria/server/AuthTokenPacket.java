package com.cyriria.server;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent by the client with the token it obtained from the backend.
 */
public record AuthTokenPacket(String token) {
    // Above 512 on both sides, so that verifyToken's own length check answers a long token.
    public static void encode(AuthTokenPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.token, 1024);
    }

    public static AuthTokenPacket decode(FriendlyByteBuf buffer) {
        return new AuthTokenPacket(buffer.m_130136_(1024));
    }

    public static void handle(AuthTokenPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerLoginMod.verifyToken(context.get().getSender(), packet.token);
        context.get().setPacketHandled(true);
    }
}
