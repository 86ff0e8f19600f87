/*
 * Runs the login mod on the stub server. One stub backend serves every test, and config is reset
 * before each one. Replies are read from a player's received list, which fills in order with the
 * config packet first. Reading a reply ticks the server until the reply arrives.
 */
package com.cyriria.server;

import static com.cyriria.server.ServerConfig.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import backend.LoginBackend;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerLoginModTest {
    private static final MinecraftServer SERVER = Main.SERVER;
    private static String backend;

    @BeforeEach
    void settings() throws Exception {
        // Port 0 picks a free port. The static field keeps one backend for the whole run, and that
        // backend removes tok1 once it is used.
        if (backend == null) backend = "http://127.0.0.1:" + LoginBackend.start("0", "k1", "tok1=Alice").getAddress().getPort();
        BACKEND_URL.set(backend);
        SERVER_KEY.set("k1");
        MERCHANT_ID.set(0);
        LOGIN_TIMEOUT_SECONDS.set(120);
    }

    private static ServerPlayer player(String name) { return SERVER.m_6846_().byName(name); }

    private static BackendConfigPacket join(String name) { return (BackendConfigPacket) SERVER.m_6846_().join(name).received.get(0); }

    private static void command(String line, int level) { Main.COMMANDS.execute(line, new CommandSourceStack(level)); }

    private static void token(String name, String token) { ServerNetwork.CHANNEL.sendToServer(player(name), new AuthTokenPacket(token)); }

    private static String message(String name, int index) throws InterruptedException {
        // Waits about five seconds in ticks 10 ms apart. If the reply never comes, get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 500 && player(name).received.size() <= index; i++) {
            SERVER.tick();
            Thread.sleep(10);
        }
        return ((Component) player(name).received.get(index)).getString();
    }

    @Test
    void joinSendsBackendConfigAndPrompt() throws Exception {
        BACKEND_URL.set("https://login.example//");
        assertEquals(new BackendConfigPacket("https://login.example", "survival-1", ""), join("Steve"));
        assertEquals("请使用客户端登录模组完成 QQ、微信或手机验证码登录。剩余 120 秒。", message("Steve", 1));
        // A blank URL and this placeholder URL must both fall back to the default.
        for (String url : new String[] {" ", "HTTPS://Your-Login-Domain.example/"}) {
            BACKEND_URL.set(url);
            assertEquals(DEFAULT_BACKEND_URL, join("Url").backendUrl());
        }
    }

    @Test
    void ticketIsThePayloadSignedWithTheMerchantSecret() throws Exception {
        command("xilian bind 7 s3cret", 4);
        String[] ticket = join("Alex").ticket().split("\\.");
        assertTrue(new String(Base64.getUrlDecoder().decode(ticket[0]), UTF_8).matches("\\{\"merchant_id\":7,\"server_id\":\"survival-1\",\"player_uuid\":\""
                + player("Alex").m_20148_() + "\",\"player_name\":\"Alex\",\"iat\":\\d{10}}"));
        // The signature is the lowercase hex HMAC-SHA256 of the Base64url text itself, keyed by
        // the bound secret.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("s3cret".getBytes(UTF_8), "HmacSHA256"));
        assertEquals(HexFormat.of().formatHex(mac.doFinal(ticket[0].getBytes(UTF_8))), ticket[1]);
    }

    @Test
    void bindAndUnbindNeedAnOperatorAndAMerchantAboveZero() {
        command("xilian bind 7 s3cret", 4);
        assertThrows(IllegalArgumentException.class, () -> command("xilian bind 0 x", 4));
        // Level 0 is refused, and level 2 below is enough.
        assertThrows(IllegalArgumentException.class, () -> command("xilian unbind", 0));
        assertEquals("s3cret", MERCHANT_SECRET.get());
        command("xilian unbind", 2);
        assertEquals(0, MERCHANT_ID.get());
        assertEquals("", MERCHANT_SECRET.get());
    }

    @Test
    void loginLastsUntilLeaveAndTheSweepKicksOnlyAtTheEndOfEveryTwentiethTick() throws Exception {
        LOGIN_TIMEOUT_SECONDS.set(2);
        join("Carol");
        token("Carol", "tok1");
        // Index 0 is the config packet, 1 the prompt and 2 this reply.
        assertEquals("登录成功，欢迎 Alice。", message("Carol", 2));
        Thread.sleep(2000);
        // The 2 s timeout has passed, yet the sweep tick at a multiple of 20 must spare a
        // logged-in player.
        do SERVER.tick(); while (SERVER.m_129921_() % 20 != 0);
        assertNotNull(player("Carol"));
        SERVER.m_6846_().leave(player("Carol"));
        LOGIN_TIMEOUT_SECONDS.set(0);
        join("Carol");
        // Carol rejoins unauthenticated with timeout 0, at a count that is a multiple of 20. A
        // START event must not kick her, nor must ticks ending 1 to 19 past it. Only the 20th
        // tick's END does.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, SERVER));
        for (int i = 0; i < 19; i++) SERVER.tick();
        assertNotNull(player("Carol"));
        SERVER.tick();
        assertNull(player("Carol"));
    }

    @Test
    void blankLongRefusedAndUnsentTokensAreReported() throws Exception {
        join("Dave");
        token("Dave", " ");
        token("Dave", "t".repeat(513));
        // Both replies arrived with no tick run: index 2 for the blank token and 3 for the
        // 513-character one.
        assertEquals(4, player("Dave").received.size());
        assertEquals("登录票据无效。", message("Dave", 3));
        // This is over the 1024-character limit, so encoding throws before any handler runs.
        assertThrows(IllegalArgumentException.class, () -> token("Dave", "t".repeat(1025)));
        token("Dave", "used");
        assertEquals("登录令牌无效或已被使用。", message("Dave", 4));
        // The socket is closed when the block ends, so nothing listens on that port.
        try (ServerSocket closed = new ServerSocket(0)) {
            BACKEND_URL.set("http://127.0.0.1:" + closed.getLocalPort());
        }
        token("Dave", "tok2");
        assertEquals("无法连接登录后端。", message("Dave", 5));
    }
}
