/*
 * Holds each joining player behind a login that a backend must confirm. On join the player gets a
 * deadline in PENDING and a BackendConfigPacket that carries a merchant ticket. verifyToken later
 * posts the player's token and the server credentials to the backend off the server thread. It
 * then hands the result back through m_20194_().execute to record the player in AUTHENTICATED and
 * clear the deadline. Every 20 ticks the tick handler drops expired deadlines and acts on players
 * who are still present and not authenticated. Both maps are keyed by player UUID and cleared on
 * logout.
 */
package com.cyriria.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

@Mod(ServerLoginMod.MOD_ID)
public final class ServerLoginMod {
    public static final String MOD_ID = "cyriria";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One client is shared by all requests and gives each connection 10 seconds. postJson adds a
     * 15 second overall timeout per request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    /**
     * Login deadlines in epoch milliseconds. The map is concurrent so the tick loop can remove
     * entries while it iterates the entry set, without a ConcurrentModificationException.
     */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();
    /**
     * Display names of players the backend accepted. An entry here is what spares a player at the
     * deadline check.
     */
    private static final Map<UUID, String> AUTHENTICATED = new ConcurrentHashMap<>();

    public ServerLoginMod() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ServerNetwork.register();
        MinecraftForge.EVENT_BUS.register(this);
        LOGGER.info("MC Server Login bridge enabled.");
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.m_20148_();
        // Clears any earlier acceptance for this UUID, so every rejoin starts unauthenticated.
        AUTHENTICATED.remove(id);
        // With the default 120 seconds, a join at time t expires at t + 120000 ms.
        PENDING.put(id, System.currentTimeMillis() + ServerConfig.LOGIN_TIMEOUT_SECONDS.get() * 1000L);
        // The ticket is an empty string when no merchant is bound or signing fails, and the client
        // receives it that way.
        ServerNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new BackendConfigPacket(currentBackendUrl(), ServerConfig.SERVER_ID.get(), createTicket(player)));
        player.m_213846_(Component.m_237113_("请使用客户端登录模组完成 QQ、微信或手机验证码登录。剩余 "
                + ServerConfig.LOGIN_TIMEOUT_SECONDS.get() + " 秒。"));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The command runs only when m_6761_(2) passes on the source. merchantId must be at least
        // 1, and the secret must be a single unquoted word. The new values apply to tickets
        // created after this call.
        dispatcher.register(Commands.m_82127_("xilian")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("bind")
                        .then(RequiredArgumentBuilder.<CommandSourceStack, Integer>argument("merchantId", IntegerArgumentType.integer(1))
                                .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument("secret", StringArgumentType.word())
                                        .executes(context -> {
                                            int merchantId = IntegerArgumentType.getInteger(context, "merchantId");
                                            String secret = StringArgumentType.getString(context, "secret");
                                            ServerConfig.MERCHANT_ID.set(merchantId);
                                            ServerConfig.MERCHANT_SECRET.set(secret);
                                            context.getSource().m_288197_(() -> Component.m_237113_(
                                                    "示例服务：已绑定商户 " + merchantId + "，重连玩家后生效。"), true);
                                            return 1;
                                        })))));
        // This second registration uses the same literal, and Brigadier merges it with the first,
        // so unbind sits beside bind under xilian.
        dispatcher.register(Commands.m_82127_("xilian")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("unbind").executes(context -> {
                    // Resetting to 0 and an empty secret makes createTicket return an empty ticket
                    // again.
                    ServerConfig.MERCHANT_ID.set(0);
                    ServerConfig.MERCHANT_SECRET.set("");
                    context.getSource().m_288197_(() -> Component.m_237113_("示例服务：已解除商户绑定。"), true);
                    return 1;
                })));
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().m_20148_();
        // Dropping both entries keeps the tick loop from acting on a player who has left, and
        // keeps a rejoin from inheriting old state.
        PENDING.remove(id);
        AUTHENTICATED.remove(id);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Checks run only in the END phase when m_129921_() is a multiple of 20. A deadline can
        // therefore pass by up to 20 ticks before anything acts on it.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) return;
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Long> entry : PENDING.entrySet()) {
            // A deadline equal to now counts as expired; only deadlines still in the future are
            // skipped.
            if (entry.getValue() > now) continue;
            ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
            // The entry is removed whether or not the player is found, so each expired deadline is
            // handled once.
            PENDING.remove(entry.getKey());
            if (player != null && !AUTHENTICATED.containsKey(entry.getKey())) {
                player.f_8906_.m_9942_(Component.m_237113_("登录超时，请重新进入服务器后完成登录。"));
            }
        }
    }

    public static void verifyToken(ServerPlayer player, String token) {
        // Null, blank, or longer-than-512-character tokens are rejected before any network call.
        // The player gets a message and stays pending.
        if (token == null || token.isBlank() || token.length() > 512) {
            player.m_213846_(Component.m_237113_("登录票据无效。"));
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("player_uuid", player.m_20148_().toString());
        body.addProperty("player_name", player.m_36316_().getName());
        body.addProperty("server_id", ServerConfig.SERVER_ID.get());
        body.addProperty("server_key", ServerConfig.SERVER_KEY.get());
        // A fresh ticket is signed here, so its iat is the verify time rather than the join time.
        body.addProperty("ticket", createTicket(player));
        // The blocking HTTP call runs on the default async pool so it does not hold the server
        // thread. postJson turns request failures into a JSON reply.
        CompletableFuture.supplyAsync(() -> postJson(joinUrl(currentBackendUrl(), "/api.php?action=verify_token"), body))
                .thenAccept(response -> {
                    boolean ok = false;
                    String display = "";
                    String message = "后端验证失败。";
                    try {
                        // Fields are read in order. A non-JSON body or a bad ok leaves the
                        // defaults, but an error on a later field keeps whatever ok was already
                        // set to.
                        JsonObject json = JsonParser.parseString(response).getAsJsonObject();
                        ok = json.has("ok") && json.get("ok").getAsBoolean();
                        display = json.has("display_name") ? json.get("display_name").getAsString() : "";
                        message = json.has("message") ? json.get("message").getAsString() : message;
                    } catch (Exception ignored) {}
                    // Effectively final copies, so the lambda below can capture them.
                    boolean authenticated = ok;
                    String finalDisplay = display;
                    String finalMessage = message;
                    player.m_20194_().execute(() -> {
                        // The result is dropped if f_8906_ is null or the UUID now maps to a
                        // different ServerPlayer instance. This way a reply meant for an earlier
                        // session never authenticates a rejoined one.
                        if (player.f_8906_ == null || player.m_20194_().m_6846_().m_11259_(player.m_20148_()) != player) return;
                        if (authenticated) {
                            AUTHENTICATED.put(player.m_20148_(), finalDisplay);
                            // Removing the deadline is what stops the tick loop from acting on
                            // this player.
                            PENDING.remove(player.m_20148_());
                            player.m_213846_(Component.m_237113_("登录成功，欢迎 " + finalDisplay + "。"));
                        } else {
                            // A rejected player stays in PENDING and can try again until the
                            // deadline.
                            player.m_213846_(Component.m_237113_(finalMessage));
                        }
                    });
                });
    }

    /**
     * Returns the response body whatever the HTTP status. Only a thrown exception returns the
     * fixed reply with ok false, for example a bad URI, a connect or 15 second timeout, or an
     * interruption.
     */
    private static String postJson(String url, JsonObject body) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)).build();
            return HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
        } catch (Exception exception) {
            return "{\"ok\":false,\"message\":\"无法连接登录后端。\"}";
        }
    }

    private static String normalizeUrl(String url) {
        // Strips every trailing slash, so "a//" becomes "a". Null becomes the empty string, which
        // currentBackendUrl replaces with the default.
        return url == null ? "" : url.replaceAll("/+$", "");
    }

    private static String currentBackendUrl() {
        String configured = normalizeUrl(ServerConfig.BACKEND_URL.get());
        // A blank value, or one equal to this fixed string ignoring case, falls back to
        // DEFAULT_BACKEND_URL. The comparison happens after trailing slashes are removed.
        if (configured.isBlank() || "https://your-login-domain.example".equalsIgnoreCase(configured)) {
            return ServerConfig.DEFAULT_BACKEND_URL;
        }
        return configured;
    }

    // Ticket format: base64url(JSON payload) + "." + hex HMAC-SHA256 of the encoded payload.
    private static String createTicket(ServerPlayer player) {
        // An id below 1 or a blank secret yields an empty ticket, and both callers send that empty
        // ticket as is.
        if (ServerConfig.MERCHANT_ID.get() < 1 || ServerConfig.MERCHANT_SECRET.get().isBlank()) return "";
        JsonObject payload = new JsonObject();
        payload.addProperty("merchant_id", ServerConfig.MERCHANT_ID.get());
        payload.addProperty("server_id", ServerConfig.SERVER_ID.get());
        payload.addProperty("player_uuid", player.m_20148_().toString());
        payload.addProperty("player_name", player.m_36316_().getName());
        // Issued-at time in whole epoch seconds.
        payload.addProperty("iat", System.currentTimeMillis() / 1000);
        String rawPayload = payload.toString();
        // URL-safe Base64 without padding keeps '+', '/' and '=' out of the part before the dot.
        String encoded = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(rawPayload.getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(
                    ServerConfig.MERCHANT_SECRET.get().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder signature = new StringBuilder();
            // The MAC covers the encoded text, not the raw JSON. Each of its 32 bytes becomes two
            // lowercase hex digits, giving a 64-character signature.
            for (byte value : mac.doFinal(encoded.getBytes(StandardCharsets.UTF_8))) {
                signature.append(String.format("%02x", value));
            }
            return encoded + "." + signature;
        } catch (Exception exception) {
            // A crypto failure is logged and returns the same empty ticket as an unbound merchant.
            LOGGER.error("Unable to create merchant ticket", exception);
            return "";
        }
    }

    private static String joinUrl(String base, String path) {
        // Trims trailing slashes from the base and leading slashes from the path so exactly one
        // slash joins them. For example, "a/" and "/api.php" give "a/api.php".
        return normalizeUrl(base) + "/" + path.replaceFirst("^/+", "");
    }
}
