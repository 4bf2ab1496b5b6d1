package com.fenrorio.controlblocks.script;

/**
 * Exception thrown during ControlScript parsing or execution.
 * Contains a formatted error message for display in chat.
 */
public class ControlScriptException extends Exception {
    private final int line;

    public ControlScriptException(String message, int line) {
        super(message);
        this.line = line;
    }

    public int getLine() {
        return line;
    }

    /**
     * Returns a formatted error message suitable for chat display.
     * Example: "[ControlScript Error] Line 3: Variable not defined: age"
     */
    public String getFormattedMessage() {
        // A line of 0 or less means no line is known, so the "Line N:" part is left out.
        if (line > 0) {
            return "[ControlScript Error] Line " + line + ": " + getMessage();
        }
        return "[ControlScript Error] " + getMessage();
    }
}
