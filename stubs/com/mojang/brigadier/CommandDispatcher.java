// Stand-in for Mojang's Brigadier CommandDispatcher: the root node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> extends ArgumentBuilder<S> {
    public CommandDispatcher() { super("", null); }

    /** A literal registered again merges its children into the first. */
    public void register(ArgumentBuilder<S> command) {
        ArgumentBuilder<S> existing = child(command.name, null);
        if (existing == null) then(command);
        else existing.children.addAll(command.children);
    }

    public int execute(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = this;
        for (String word : input.split(" ")) {
            if (node != null && node.requirement.test(source)) node = node.child(word, arguments);
        }
        if (node == null || !node.requirement.test(source) || node.command == null) {
            // Throws IllegalArgumentException here, where Brigadier throws CommandSyntaxException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.command.applyAsInt(new CommandContext<>(source, arguments));
    }
}
