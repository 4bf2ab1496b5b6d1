package com.fenrorio.controlblocks.script;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Central registry for custom ControlScript API functions.
 *
 * <h3>Types</h3>
 * <ul>
 *
 * <li>{@link ScriptFunction} — returns a value, used in expressions:
 * {@code var x = foo()}</li>
 *
 * <li>{@link VoidScriptFunction} — performs a side effect, no return value:
 * {@code foo(...)}</li>
 *
 * </ul>
 *
 * <h3>Usage</h3>
 *
 * Call {@link #registerFunction} or {@link #registerVoidFunction} to add a
 * function under a name; registering the same name again replaces it.
 *
 * <h3>Example</h3>
 *
 * <pre>
 * ControlScriptAPI.registerFunction("get_sensor", (args, ctx) -> readSensor(args, ctx));
 *
 * ControlScriptAPI.registerVoidFunction("my_log", (args, ctx) -> {
 *     // side effect only
 * });
 * </pre>
 */
public class ControlScriptAPI {

    /**
     * A function that computes and returns a value.
     *
     * @param args computed argument values
     * @param ctx  execution context
     * @return the return value
     */
    @FunctionalInterface
    public interface ScriptFunction {
        Object call(List<Object> args, ScriptContext ctx) throws ControlScriptException;
    }

    /**
     * A function that performs a side effect but returns no value.
     *
     * @param args computed argument values
     * @param ctx  execution context
     */
    @FunctionalInterface
    public interface VoidScriptFunction {
        void call(List<Object> args, ScriptContext ctx) throws ControlScriptException;
    }

    // ── Internal registries ───────────────────────────────────────────────────

    static final Map<String, ScriptFunction> functions = new HashMap<>();
    /**
     * Package-private so code in the script package can read them. The two maps are separate, so
     * one name can exist as both kinds.
     */
    static final Map<String, VoidScriptFunction> voidFunctions = new HashMap<>();

    // ── Registration ──────────────────────────────────────────────────────────

    /**
     * Register a function that returns a value.
     */
    public static void registerFunction(String name, ScriptFunction fn) {
        // A later registration under the same name replaces the earlier function.
        functions.put(name, fn);
    }

    /**
     * Register a void function.
     */
    public static void registerVoidFunction(String name, VoidScriptFunction fn) {
        voidFunctions.put(name, fn);
    }

    // ── Queries ───────────────────────────────────────────────────────────────

    public static boolean hasFunction(String name) {
        // Only value-returning functions are checked. A void function with this name gives false
        // here.
        return functions.containsKey(name);
    }

    public static boolean hasVoidFunction(String name) {
        return voidFunctions.containsKey(name);
    }
}
