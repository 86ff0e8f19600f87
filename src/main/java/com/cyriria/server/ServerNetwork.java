/*
 * Creates the mod's single network channel and binds its two message types: config sent to the
 * client and the token packet sent to the server. The mod constructor calls register before any
 * packet is sent.
 */
package com.cyriria.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ServerNetwork {
    private static final String PROTOCOL = "1";
    /**
     * Both acceptance checks require the peer's version to equal "1" exactly, so a peer with any
     * other version is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(ServerLoginMod.MOD_ID, "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private ServerNetwork() {}

    public static void register() {
        // IDs 0 and 1 tell the messages apart on the wire, and both sides must register them the
        // same way.
        CHANNEL.messageBuilder(BackendConfigPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(BackendConfigPacket::encode).decoder(BackendConfigPacket::decode)
                .consumerMainThread(BackendConfigPacket::handle).add();
        CHANNEL.messageBuilder(AuthTokenPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(AuthTokenPacket::encode).decoder(AuthTokenPacket::decode)
                .consumerMainThread(AuthTokenPacket::handle).add();
    }
}
