/*
 * Builds the server config spec in two sections, backend and login, and exposes each entry as a
 * static handle. Other code reads these handles with get, and the bind and unbind commands write
 * them with set. Each entry is defined between a push and a pop so it lands in its section, and
 * SPEC is built last from all of them.
 */
package com.cyriria.server;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ServerConfig {
    public static final String DEFAULT_BACKEND_URL = "https://backend.example";
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.ConfigValue<String> BACKEND_URL;
    public static final ForgeConfigSpec.ConfigValue<String> SERVER_ID;
    public static final ForgeConfigSpec.ConfigValue<String> SERVER_KEY;
    public static final ForgeConfigSpec.IntValue MERCHANT_ID;
    public static final ForgeConfigSpec.ConfigValue<String> MERCHANT_SECRET;
    public static final ForgeConfigSpec.IntValue LOGIN_TIMEOUT_SECONDS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("backend");
        BACKEND_URL = b.comment("PHP backend URL. The client obtains this URL from the server automatically.")
                .define("url", DEFAULT_BACKEND_URL);
        SERVER_ID = b.comment("A stable identifier for this Minecraft server")
                .define("serverId", "survival-1");
        SERVER_KEY = b.comment("Must match the server key configured in the PHP backend")
                .define("serverKey", "change-this-server-key");
        // Zero means no merchant is bound. createTicket treats any value below 1 as unbound and
        // returns an empty ticket, and the unbind command resets the value to 0.
        MERCHANT_ID = b.comment("Merchant number bound with /xilian bind")
                .defineInRange("merchantId", 0, 0, Integer.MAX_VALUE);
        MERCHANT_SECRET = b.comment("Merchant MD5 key entered with /xilian bind")
                .define("merchantSecret", "");
        b.pop();
        b.push("login");
        // Seconds, limited to 30 through 900. onPlayerLogin multiplies this by 1000 to get a
        // millisecond deadline.
        LOGIN_TIMEOUT_SECONDS = b.comment("How long a player may stay connected before completing login")
                .defineInRange("timeoutSeconds", 120, 30, 900);
        b.pop();
        SPEC = b.build();
    }

    private ServerConfig() {}
}
