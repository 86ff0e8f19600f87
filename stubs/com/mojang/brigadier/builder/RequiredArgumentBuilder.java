// Stand-in for Mojang's Brigadier RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

import java.util.function.Function;

public class RequiredArgumentBuilder {
    /**
     * Takes a parsing function, not Brigadier's ArgumentType.
     */
    public static <S, T> ArgumentBuilder<S> argument(String name, Function<String, T> type) { return new ArgumentBuilder<>(name, type); }
}
