// Stand-in for Brigadier's CommandDispatcher: splits the input on spaces and walks the literal and
// argument nodes from the registered roots, checking each node's requirement on the way.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S>> roots = new ArrayList<>();

    public void register(ArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S>> options = roots;
        ArgumentBuilder<S> node = null;
        for (String word : input.trim().split(" +")) {
            node = match(options, word, source);
            if (node == null) break;
            if (node.getType() != null) arguments.put(node.getName(), node.getType().parse(word));
            options = node.getChildren();
        }
        if (node == null || node.getCommand() == null)
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** A literal that names the word wins over an argument beside it. */
    private ArgumentBuilder<S> match(List<ArgumentBuilder<S>> options, String word, S source) {
        ArgumentBuilder<S> argument = null;
        for (ArgumentBuilder<S> child : options) {
            if (!child.getRequirement().test(source)) continue;
            if (child.getType() == null && child.getName().equals(word)) return child;
            if (child.getType() != null && argument == null) argument = child;
        }
        return argument;
    }
}
