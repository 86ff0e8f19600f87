// Stand-in for Minecraft's FriendlyByteBuf: strings in the order written.
package net.minecraft.network;

import java.util.ArrayDeque;

/**
 * Queues whole strings, not encoded bytes as Minecraft does.
 */
public class FriendlyByteBuf extends ArrayDeque<String> {
    public FriendlyByteBuf m_130072_(String value, int max) { add(bounded(value, max)); return this; }

    public String m_130136_(int max) { return bounded(remove(), max); }

    private static String bounded(String value, int max) {
        if (value.length() > max) throw new IllegalArgumentException("String longer than " + max);
        return value;
    }
}
