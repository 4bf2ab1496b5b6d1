/*
 * An unchecked exception used to pause a script: it carries the tick count and the remaining
 * statements, variables and functions needed to resume later.
 */
package com.fenrorio.controlblocks.script;

import java.util.List;
import java.util.Map;

public class WaitSignal extends RuntimeException {
    public final int ticks;
    public final List<Parser.Node> remainingStatements;
    public final Map<String, Object> savedVariables;
    public final Map<String, Parser.FuncDefNode> savedFunctions;

    public WaitSignal(int ticks, List<Parser.Node> remainingStatements,
                      Map<String, Object> savedVariables, Map<String, Parser.FuncDefNode> savedFunctions) {
        // Skips capturing a stack trace, which keeps each throw cheap.
        super(null, null, true, false);
        this.ticks = ticks;
        this.remainingStatements = remainingStatements;
        this.savedVariables = savedVariables;
        this.savedFunctions = savedFunctions;
    }
}
