// Stand-in for the Forge dedicated server with this mod (and, for "token", the players' client mod).
package net.minecraft.server;

import com.cyriria.server.AuthTokenPacket;
import com.cyriria.server.ServerLoginMod;
import com.cyriria.server.ServerNetwork;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class Main {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static volatile boolean running = true;

    static {
        new ServerLoginMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
    }

    public static void main(String[] args) throws InterruptedException {
        new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> SERVER.execute(() -> run(line)));
            SERVER.execute(() -> running = false);
        }).start();
        while (running) {
            SERVER.tick();
            Thread.sleep(50);
        }
    }

    private static void run(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> SERVER.m_6846_().join(words[1]);
                case "leave" -> SERVER.m_6846_().leave(SERVER.m_6846_().byName(words[1]));
                case "token" -> ServerNetwork.CHANNEL.sendToServer(SERVER.m_6846_().byName(words[1]), new AuthTokenPacket(words.length > 2 ? words[2] : ""));
                // Lines without a slash run at level 0, unlike a real server console, which has
                // full permission.
                default -> COMMANDS.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(line.startsWith("/") ? 4 : 0));
            }
        } catch (RuntimeException exception) {
            System.out.println(exception.getMessage());
        }
    }
}
