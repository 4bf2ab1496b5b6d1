package com.fenrorio.controlblocks.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single frame in the execution stack.
 */
public class ExecutionFrame {
    public final List<Parser.Node> statements;
    private int index;
    public final Map<String, Object> variables;

    public ExecutionFrame(List<Parser.Node> statements, Map<String, Object> variables) {
        this.statements = statements;
        this.variables = variables;
        this.index = 0;
    }

    public boolean hasNext() {
        return index < statements.size();
    }

    public Parser.Node next() {
        // Throws if called when hasNext() is false.
        return statements.get(index++);
    }

    /**
     * The snapshot starts at index 0 over the remaining statements, so it resumes at the next
     * unexecuted one. Its variable map is separate, but list values stay shared.
     */
    public ExecutionFrame snapshot() {
        // The remaining statements are a view of this frame's list; variables are
        // copied into a new map (values themselves are shared)
        List<Parser.Node> remaining = statements.subList(index, statements.size());

        return new ExecutionFrame(remaining, new HashMap<>(variables));
    }

}
