// Stand-in for Mojang's Brigadier StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import java.util.function.Function;

public class StringArgumentType {
    /**
     * Accepts any word, while Brigadier restricts its characters.
     */
    public static Function<String, String> word() { return word -> word; }

    public static String getString(CommandContext<?> context, String name) { return (String) context.arguments().get(name); }
}
