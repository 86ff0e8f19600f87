// Stand-in for Minecraft's ServerPlayer: what reaches the client is kept and printed.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final List<Object> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) { super(profile); this.server = server; }

    public void m_213846_(Component message) { receive(message); }

    public MinecraftServer m_20194_() { return server; }

    public void receive(Object message) {
        // Kept in received and printed, not sent over a connection as in Minecraft.
        received.add(message);
        System.out.println("[" + m_36316_().getName() + "] " + (message instanceof Component text ? text.getString() : "<- " + message));
    }
}
