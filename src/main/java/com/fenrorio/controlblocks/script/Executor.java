package com.fenrorio.controlblocks.script;

import com.fenrorio.controlblocks.ControlBlocksMod;
import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Executes a parsed ControlScript program.
 *
 * ── Thread-split execution ──────────────────────────────────────────────
 *
 * Execution state is a stack of {@link ExecutionFrame} objects.
 * Every nested block (if / while / for / function body) pushes its own
 * frame so that a {@link WaitSignal} can capture the call stack
 * and resume it later.
 *
 * Normal path:   execute(program)  →  runFrameStack()
 * Resume path:   resume()          →  runFrameStack()
 */
public class Executor {

    private final Level level;
    private final BlockPos pos;
    private final MinecraftServer server;
    private final ScriptContext context;
    private static final Random random = new Random();

    // ── Thread-split state ───────────────────────────────────────────────────

    /** Stack of execution frames. Frame order is LIFO (=current execution position is top). */
    private final Deque<ExecutionFrame> frameStack = new ArrayDeque<>();

    /**
     * Registry of user-defined functions (name → FuncDefNode).
     * Persists across a split boundary so resume() can call the same functions.
     */
    private final Map<String, Parser.FuncDefNode> userFunctions = new HashMap<>();

    // ── Control-flow signals ─────────────────────────────────────────────────

    private static class ReturnSignal extends RuntimeException {
        final Object value;
        ReturnSignal(Object value) {
            super(null, null, true, false);
            this.value = value;
        }
    }

    /**
     * Thrown by executeWait() when a FuncCallNode named "wait" is executed.
     * Carries everything needed to resume later:
     *   - ticks       : how many game ticks to pause
     *   - savedStack  : deep copy of the frame stack at the moment wait() was called
     *   - savedFunctions : copy of the user-function registry
     */
    public static class WaitSignal extends RuntimeException {
        final int ticks;
        final Deque<ExecutionFrame> savedStack;
        final Map<String, Parser.FuncDefNode> savedFunctions;

        WaitSignal(int ticks, Deque<ExecutionFrame> stack, Map<String, Parser.FuncDefNode> functions) {
            super(null, null, true, false);
            this.ticks = ticks;
            this.savedStack = stack;
            this.savedFunctions = functions;
        }
    }

    // ── Constructors ─────────────────────────────────────────────────────────

    /** Normal constructor. */
    public Executor(Level level, BlockPos pos, ControlBlockEntity blockEntity) {
        this.level = level;
        this.pos = pos;
        this.server = level.m_7654_();
        this.context = new ScriptContext(level, pos, server, blockEntity);
    }

    /**
     * Resume constructor — continues from a WaitSignal.
     * Injects the previously captured frame stack and function registry.
     */
    public Executor(Level level, BlockPos pos, ControlBlockEntity blockEntity,
                    Deque<ExecutionFrame> savedStack,
                    Map<String, Parser.FuncDefNode> savedFunctions) {
        this(level, pos, blockEntity);
        this.frameStack.addAll(savedStack);
        this.userFunctions.putAll(savedFunctions);
    }

    // ── Public API ───────────────────────────────────────────────────────────

    /**
     * Execute a program from the beginning.
     * May throw {@link WaitSignal} if a wait() call is encountered.
     */
    public void execute(Parser.ProgramNode program) throws ControlScriptException {
        frameStack.push(new ExecutionFrame(program.statements, currentScope()));
        runFrameStack();
    }

    /**
     * Resume a previously paused execution.
     * May throw another {@link WaitSignal} if wait() is encountered again.
     */
    public void resume() throws ControlScriptException {
        runFrameStack();
    }

    // ── Core execution loop ──────────────────────────────────────────────────

    /**
     * Drive the frame stack to completion (or until a WaitSignal is thrown).
     *
     * Each iteration:
     *   1. Peek the top frame.
     *   2. If exhausted → pop it and continue.
     *   3. Otherwise execute the next statement via executeStatement().
     *
     * When a wait() is encountered, executeStatement() throws a WaitSignal.
     * That exception propagates immediately, bypassing the loop entirely.
     */
    private void runFrameStack() throws ControlScriptException {
        while (!frameStack.isEmpty()) {
            ExecutionFrame frame = frameStack.peek();
            if (!frame.hasNext()) {
                frameStack.pop();
                continue;
            }
            Parser.Node stmt = frame.next();
            executeStatement(stmt, frame.variables);
            // If executeStatement throws WaitSignal, we unwind right out of here.
            // The frame stack stays as-is.
        }
    }

    /**
     * Return the variable scope of the currently executing (topmost) frame,
     * or a fresh empty map if the stack is empty.
     */
    private Map<String, Object> currentScope() {
        return frameStack.isEmpty() ? new HashMap<>() : frameStack.peek().variables;
    }

    // ── Statement execution ──────────────────────────────────────────────────

    private void executeStatement(Parser.Node node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node instanceof Parser.AssignNode)           executeAssign((Parser.AssignNode) node, scope);
        else if (node instanceof Parser.FuncCallNode) {
            Parser.FuncCallNode fc = (Parser.FuncCallNode) node;
            if (fc.name.equals("wait"))                  executeWait(fc, scope);
            else                                         executeFuncCallStatement(fc, scope);
        }
        else if (node instanceof Parser.RunCallNode)     executeRun((Parser.RunCallNode) node, scope);
        else if (node instanceof Parser.IfNode)          executeIf((Parser.IfNode) node, scope);
        else if (node instanceof Parser.WhileNode)       executeWhile((Parser.WhileNode) node, scope);
        else if (node instanceof Parser.ForNode)         executeFor((Parser.ForNode) node, scope);
        else if (node instanceof Parser.FuncDefNode) {
            Parser.FuncDefNode fd = (Parser.FuncDefNode) node;
            userFunctions.put(fd.name, fd);
        }
        else if (node instanceof Parser.ReturnNode) {
            throw new ReturnSignal(((Parser.ReturnNode) node).value != null
                ? evalExpression(((Parser.ReturnNode) node).value, scope) : null);
        }
        else throw new ControlScriptException("Unknown statement type: " + node.getClass().getSimpleName(), 0);
    }

    /**
     * wait(ticks) — pauses block execution for the given number of game ticks.
     *
     * This is the heart of the thread-split system:
     *   1. Evaluates the tick argument.
     *   2. Deep-snapshots the frame stack (every ExecutionFrame is cloned).
     *   3. Throws WaitSignal, which immediately unwinds execution.
     *
     * Minimum: 1 tick (wait(0) or wait(-1) both clamp to 1).
     */
    private void executeWait(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node.args.isEmpty())
            throw new ControlScriptException("wait() requires a tick count argument", 0);

        int ticks = (int) toNumber(evalExpression(node.args.get(0), scope), "wait ticks");
        if (ticks < 1) ticks = 1;

        // Deep-snapshot the full frame stack so execution can resume later. Frames that share one
        // variable map (if and loop bodies run on their enclosing scope) share one copy, so what
        // is assigned after the resume is seen by the frames below.
        Deque<ExecutionFrame> snapshot = new ArrayDeque<>();
        Map<Map<String, Object>, Map<String, Object>> copies = new IdentityHashMap<>();
        for (ExecutionFrame frame : frameStack) {
            ExecutionFrame snap = frame.snapshot();
            snapshot.addLast(new ExecutionFrame(snap.statements, copies.computeIfAbsent(frame.variables, v -> snap.variables)));
        }

        throw new WaitSignal(ticks, snapshot, new HashMap<>(userFunctions));
    }

    private void executeAssign(Parser.AssignNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (!node.isDeclaration && !scope.containsKey(node.name))
            throw new ControlScriptException("Variable '" + node.name + "' used before declaration", 0);
        scope.put(node.name, evalExpression(node.value, scope));
    }

    private void executeFuncCallStatement(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (userFunctions.containsKey(node.name)) { callUserFunction(node, scope, false); return; }
        if (ControlScriptAPI.hasVoidFunction(node.name)) {
            List<Object> args = evalArgs(node.args, scope);
            ControlScriptAPI.voidFunctions.get(node.name).call(args, context);
            return;
        }
        execBuiltinVoid(node, scope);
    }

    private void execBuiltinVoid(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        // outpower() evaluates its own arguments, so each is evaluated once.
        if (node.name.equals("outpower")) { execOutpower(node, scope); return; }
        List<Object> args = evalArgs(node.args, scope);
        switch (node.name) {
            case "log":       execLog(args); break;
            case "broadcast": execBroadcast(args); break;
            case "setglobal": execSetGlobal(args); break;
            default: throw new ControlScriptException("Unknown function: " + node.name + "()", 0);
        }
    }

    // ── Expression evaluation ────────────────────────────────────────────────

    private Object evalFuncCallExpr(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (userFunctions.containsKey(node.name))
            return callUserFunction(node, scope, true);
        if (ControlScriptAPI.hasFunction(node.name)) {
            List<Object> args = evalArgs(node.args, scope);
            return ControlScriptAPI.functions.get(node.name).call(args, context);
        }
        return evalBuiltin(node, scope);
    }

    private Object evalBuiltin(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        // get() resolves its own arguments: a bare word such as time is a key, not a variable.
        if (node.name.equals("get")) return evalGet(node, scope);
        // inpower() evaluates its own arguments, so each is evaluated once.
        if (node.name.equals("inpower")) return evalInpower(node, scope);
        List<Object> args = evalArgs(node.args, scope);
        switch (node.name) {
            case "randint":    return evalRandint(args);
            case "round":      return evalRound(args);
            case "abs":        return evalAbs(args);
            case "getglobal":  return evalGetGlobal(args);
            default: throw new ControlScriptException("Unknown function: " + node.name + "()", 0);
        }
    }

    /**
     * Call a user-defined function.
     *
     * The function body runs in its own ExecutionFrame with an isolated variable scope.
     * It is pushed onto the frame stack so that if the body contains a wait() call,
     * the function's frame (and the frames below it) are captured in the snapshot.
     *
     * After the body completes, the frame is popped and the return value is extracted
     * from the ReturnSignal (or null if the body finishes without a return statement).
     */
    private Object callUserFunction(Parser.FuncCallNode call,
            Map<String, Object> callerScope, boolean expectReturn) throws ControlScriptException {
        Parser.FuncDefNode def = userFunctions.get(call.name);
        if (call.args.size() != def.params.size())
            throw new ControlScriptException("Function '" + call.name + "' expects "
                + def.params.size() + " arg(s), got " + call.args.size(), 0);

        List<Object> argValues = evalArgs(call.args, callerScope);
        Map<String, Object> funcScope = new HashMap<>();
        for (int i = 0; i < def.params.size(); i++) funcScope.put(def.params.get(i), argValues.get(i));

        // The body runs in its own frame on top of the stack. If wait() is called inside,
        // this frame is what gets snapshotted; runBody pops it however the body ends.
        Object returnValue = null;
        try {
            runBody(new ExecutionFrame(def.body, funcScope), null);
        } catch (ReturnSignal sig) {
            returnValue = sig.value;
        }
        // WaitSignal propagates naturally — no catch here.

        return returnValue;
    }

    // ── Control flow ─────────────────────────────────────────────────────────

    private void executeIf(Parser.IfNode node, Map<String, Object> scope)
            throws ControlScriptException {
        for (Parser.IfNode.Branch branch : node.branches) {
            if (branch.condition == null || isTruthy(evalExpression(branch.condition, scope))) {
                // The body runs in place on the enclosing scope, so its assignments stay and a
                // return inside it leaves the function at once.
                runBody(new ExecutionFrame(branch.body, scope), null);
                return;
            }
        }
    }

    /**
     * while — repeats its body while the condition is truthy.
     *
     * If a wait() is called inside the body frame, the WaitSignal propagates immediately
     * and the snapshot includes the body frame, and under it the while itself, so the loop goes
     * on from its condition once the rest of the body has run.
     */
    private void executeWhile(Parser.WhileNode node, Map<String, Object> scope)
            throws ControlScriptException {
        int iterations = 0;
        while (isTruthy(evalExpression(node.condition, scope))) {
            if (++iterations > ControlBlocksMod.MAX_ITERATIONS)
                throw new ControlScriptException("while loop exceeded "
                    + ControlBlocksMod.MAX_ITERATIONS + " iterations", 0);
            // The body runs on the enclosing scope, so its assignments stay.
            runBody(new ExecutionFrame(node.body, scope), new ExecutionFrame(List.of(node), scope));
        }
    }

    /**
     * for — numeric range loop.
     *
     * Each iteration pushes a fresh ExecutionFrame for the body.
     */
    private void executeFor(Parser.ForNode node, Map<String, Object> scope)
            throws ControlScriptException {
        double start = toNumber(evalExpression(node.start, scope), "for start");
        double stop  = toNumber(evalExpression(node.stop,  scope), "for stop");
        double step  = node.step != null ? toNumber(evalExpression(node.step, scope), "for step") : 1.0;
        if (step == 0) throw new ControlScriptException("for loop step cannot be zero", 0);
        int iterations = 0;
        // The body runs on the enclosing scope, so its assignments stay. The loop variable is
        // scoped to the loop: an outer variable of that name gets its value back afterwards.
        boolean shadows = scope.containsKey(node.varName);
        Object outer = scope.get(node.varName);
        for (double i = start; step > 0 ? i <= stop : i >= stop; i += step) {
            if (++iterations > ControlBlocksMod.MAX_ITERATIONS)
                throw new ControlScriptException("for loop exceeded "
                    + ControlBlocksMod.MAX_ITERATIONS + " iterations", 0);
            scope.put(node.varName, i);
            // After a wait() in the body, the loop goes on from the next value.
            List<Parser.Node> rest = new ArrayList<>(List.of(new Parser.ForNode(node.varName, new Parser.LiteralNode(i + step),
                    new Parser.LiteralNode(stop), new Parser.LiteralNode(step), node.body)));
            if (shadows) rest.add(new Parser.AssignNode(node.varName, new Parser.LiteralNode(outer), true));
            runBody(new ExecutionFrame(node.body, scope), new ExecutionFrame(rest, scope));
        }
        if (shadows) scope.put(node.varName, outer); else scope.remove(node.varName);
    }

    /**
     * Runs a body frame to its end on top of the stack, so a wait() inside it is captured in the
     * snapshot. A loop puts a resume frame under it, which is not run here: in the snapshot it
     * holds what goes on with the loop. Both frames are popped however the body ends.
     */
    private void runBody(ExecutionFrame bodyFrame, ExecutionFrame resumeFrame) throws ControlScriptException {
        if (resumeFrame != null) frameStack.push(resumeFrame);
        frameStack.push(bodyFrame);
        try {
            while (bodyFrame.hasNext()) executeStatement(bodyFrame.next(), bodyFrame.variables);
        } finally {
            if (!frameStack.isEmpty() && frameStack.peek() == bodyFrame) frameStack.pop();
            if (!frameStack.isEmpty() && frameStack.peek() == resumeFrame) frameStack.pop();
        }
    }

    // ── Built-ins ────────────────────────────────────────────────────────────

    private void execLog(List<Object> args) throws ControlScriptException {
        if (args.isEmpty()) throw new ControlScriptException("log() requires one argument", 0);
        if (server != null)
            server.m_6846_().m_240416_(Component.m_237113_(stringify(args.get(0))), false);
    }

    private void execOutpower(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node.args.isEmpty()) throw new ControlScriptException("outpower() requires at least a power level", 0);
        int power = (int) toNumber(evalExpression(node.args.get(0), scope), "outpower level");
        power = Math.max(0, Math.min(15, power));
        if (node.args.size() >= 4) {
            int x = (int) toNumber(evalExpression(node.args.get(1), scope), "x");
            int y = (int) toNumber(evalExpression(node.args.get(2), scope), "y");
            int z = (int) toNumber(evalExpression(node.args.get(3), scope), "z");
            int ticks = node.args.size() >= 5 ? (int) toNumber(evalExpression(node.args.get(4), scope), "ticks") : -1;
            setBlockPower(new BlockPos(x, y, z), power, ticks);
        } else {
            int ticks = node.args.size() >= 2 ? (int) toNumber(evalExpression(node.args.get(1), scope), "ticks") : -1;
            setBlockPower(pos, power, ticks);
        }
    }

    private void setBlockPower(BlockPos target, int power, int ticks) {
        BlockEntity be = level.m_7702_(target);
        if (!(be instanceof ControlBlockEntity cbe)) return;
        cbe.setPowerOutput(power, ticks);
        level.m_46672_(target, level.m_8055_(target).m_60734_());
    }

    private void execBroadcast(List<Object> args) throws ControlScriptException {
        if (args.size() < 2) throw new ControlScriptException("broadcast() requires channel and value", 0);
        ControlBlockEntity.setBroadcast(stringify(args.get(0)), args.get(1));
    }

    private void execSetGlobal(List<Object> args) throws ControlScriptException {
        if (args.size() < 2) throw new ControlScriptException("setglobal() requires name and value", 0);
        GlobalVars.set(level, stringify(args.get(0)), args.get(1));
    }

    private Object evalRandint(List<Object> args) throws ControlScriptException {
        if (args.size() < 2) throw new ControlScriptException("randint() requires two arguments", 0);
        int min = (int) toNumber(args.get(0), "randint min");
        int max = (int) toNumber(args.get(1), "randint max");
        if (min > max) throw new ControlScriptException("randint() min cannot be greater than max", 0);
        return (double) (random.nextInt(max - min + 1) + min);
    }

    private Object evalRound(List<Object> args) throws ControlScriptException {
        if (args.isEmpty()) throw new ControlScriptException("round() requires one argument", 0);
        return (double) Math.round(toNumber(args.get(0), "round"));
    }

    private Object evalAbs(List<Object> args) throws ControlScriptException {
        if (args.isEmpty()) throw new ControlScriptException("abs() requires one argument", 0);
        return Math.abs(toNumber(args.get(0), "abs"));
    }

    private Object evalInpower(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node.args.isEmpty()) return (double) level.m_277086_(pos);
        Object first = evalExpression(node.args.get(0), scope);
        if (first instanceof String) {
            Direction dir = parseDirection((String) first);
            return (double) level.m_277185_(pos.m_121945_(dir), dir);
        }
        if (node.args.size() < 3) throw new ControlScriptException("inpower() with coordinates needs x, y, z", 0);
        int x = (int) toNumber(first, "x");
        int y = (int) toNumber(evalExpression(node.args.get(1), scope), "y");
        int z = (int) toNumber(evalExpression(node.args.get(2), scope), "z");
        BlockPos target = new BlockPos(x, y, z);
        if (node.args.size() >= 4) {
            Direction face = parseDirection(stringify(evalExpression(node.args.get(3), scope)));
            return (double) level.m_277185_(target.m_121945_(face), face);
        }
        return (double) level.m_277086_(target);
    }

    private Object evalGetGlobal(List<Object> args) throws ControlScriptException {
        if (args.isEmpty()) throw new ControlScriptException("getglobal() requires a name argument", 0);
        return GlobalVars.get(level, stringify(args.get(0)));
    }

    // ── Environment queries ──────────────────────────────────────────────────

    private Object evalGet(Parser.FuncCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node.args.isEmpty()) throw new ControlScriptException("get() requires a key argument", 0);
        String key = resolveKey(node.args.get(0), scope);
        switch (key) {
            case "time":
                return (double) (level.m_46468_() % 24000L);
            case "weather":
                return level instanceof ServerLevel sl
                    ? (sl.m_46470_() ? "thunder" : sl.m_46471_() ? "rain" : "clear") : "clear";
            case "players":
                return (double) (server != null ? server.m_6846_().m_11309_() : 0);
            case "light":
                return (double) level.m_45517_(LightLayer.BLOCK, pos);
            case "biome": {
                BlockPos target = node.args.size() >= 4 ? coordsFromArgs(node, 1, scope) : pos;
                Holder<Biome> biome = level.m_204166_(target);
                return biome.m_203543_()
                    .map(k -> k.m_135782_().toString()).orElse("unknown");
            }
            case "block":
                if (node.args.size() < 4) throw new ControlScriptException("get(block) requires x, y, z", 0);
                return level.m_8055_(coordsFromArgs(node, 1, scope))
                    .m_60734_().m_204297_().m_205785_().m_135782_().toString();
            case "listen": {
                if (node.args.size() < 2) throw new ControlScriptException("get(listen) requires a channel argument", 0);
                Object val = ControlBlockEntity.getBroadcast(stringify(evalExpression(node.args.get(1), scope)));
                return val != null ? val : "nil";
            }
            default:
                if (key.startsWith("player.")) return evalGetPlayer(node, key, scope);
                throw new ControlScriptException("get() unknown key: \"" + key + "\"", 0);
        }
    }

    private Object evalGetPlayer(Parser.FuncCallNode node, String key, Map<String, Object> scope)
            throws ControlScriptException {
        if (node.args.size() < 2) throw new ControlScriptException("get(" + key + ") requires a player target", 0);
        ServerPlayer player = resolvePlayer(node.args.get(1), scope);
        if (player == null) return "nil";
        switch (key) {
            case "player.health":   return (double) player.m_21223_();
            case "player.food":     return (double) player.m_36324_().m_38702_();
            case "player.air":      return (double) player.m_20146_();
            case "player.level":    return (double) player.f_36078_;
            case "player.x":        return player.m_20185_();
            case "player.y":        return player.m_20186_();
            case "player.z":        return player.m_20189_();
            case "player.name":     return player.m_7755_().getString();
            case "player.gamemode":
                return switch (player.f_8941_.m_9290_()) {
                    case SURVIVAL  -> "survival";
                    case CREATIVE  -> "creative";
                    case ADVENTURE -> "adventure";
                    case SPECTATOR -> "spectator";
                };
            default: throw new ControlScriptException("get() unknown player key: \"" + key + "\"", 0);
        }
    }

    private void executeRun(Parser.RunCallNode node, Map<String, Object> scope)
            throws ControlScriptException {
        if (server == null) return;
        StringBuilder sb = new StringBuilder();
        String[] words = node.rawArgs.split(" ");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) sb.append(" ");
            sb.append(scope.containsKey(words[i]) ? stringify(scope.get(words[i])) : words[i]);
        }
        try {
            server.m_129892_().m_230957_(createCommandSource(), "/" + sb);
        } catch (Exception e) {
            throw new ControlScriptException("run() failed: " + e.getMessage(), 0);
        }
    }

    // ── Expression tree evaluator ────────────────────────────────────────────

    private Object evalExpression(Parser.Node node, Map<String, Object> scope)
            throws ControlScriptException {
        if (node instanceof Parser.LiteralNode) return ((Parser.LiteralNode) node).value;
        if (node instanceof Parser.VarRefNode) {
            Parser.VarRefNode ref = (Parser.VarRefNode) node;
            if (!scope.containsKey(ref.name)) throw new ControlScriptException("Undefined variable: " + ref.name, 0);
            return scope.get(ref.name);
        }
        if (node instanceof Parser.BinaryNode)  return evalBinary((Parser.BinaryNode) node, scope);
        if (node instanceof Parser.FuncCallNode) return evalFuncCallExpr((Parser.FuncCallNode) node, scope);
        throw new ControlScriptException("Cannot evaluate node: " + node.getClass().getSimpleName(), 0);
    }

    private Object evalBinary(Parser.BinaryNode node, Map<String, Object> scope)
            throws ControlScriptException {
        Object left  = evalExpression(node.left,  scope);
        Object right = evalExpression(node.right, scope);
        String op = node.op;
        if (op.equals("..")) return stringify(left) + stringify(right);
        if (op.equals("+") || op.equals("-") || op.equals("*") || op.equals("/")) {
            double lv = toNumber(left,  "Left side of '"  + op + "'");
            double rv = toNumber(right, "Right side of '" + op + "'");
            switch (op) {
                case "+": return lv + rv;
                case "-": return lv - rv;
                case "*": return lv * rv;
                case "/":
                    if (rv == 0) throw new ControlScriptException("Division by zero", 0);
                    return lv / rv;
                default: throw new ControlScriptException("Unknown operator: " + op, 0);
            }
        }
        if (op.equals("==") || op.equals("!=") || op.equals(">") || op.equals("<") ||
            op.equals(">=") || op.equals("<=")) {
            if (op.equals("==")) return objectsEqual(left, right);
            if (op.equals("!=")) return !objectsEqual(left, right);
            double lv = toNumber(left,  "Left side of '"  + op + "'");
            double rv = toNumber(right, "Right side of '" + op + "'");
            switch (op) {
                case ">":  return lv > rv;
                case "<":  return lv < rv;
                case ">=": return lv >= rv;
                case "<=": return lv <= rv;
                default: throw new ControlScriptException("Unknown comparison: " + op, 0);
            }
        }
        throw new ControlScriptException("Unknown operator: " + op, 0);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private String resolveKey(Parser.Node keyNode, Map<String, Object> scope)
            throws ControlScriptException {
        if (keyNode instanceof Parser.VarRefNode) {
            String maybeVar = ((Parser.VarRefNode) keyNode).name;
            return scope.containsKey(maybeVar) ? stringify(scope.get(maybeVar)) : maybeVar;
        }
        return stringify(evalExpression(keyNode, scope));
    }

    private List<Object> evalArgs(List<Parser.Node> argNodes, Map<String, Object> scope)
            throws ControlScriptException {
        List<Object> result = new ArrayList<>(argNodes.size());
        for (Parser.Node arg : argNodes) result.add(evalExpression(arg, scope));
        return result;
    }

    private BlockPos coordsFromArgs(Parser.FuncCallNode node, int start, Map<String, Object> scope)
            throws ControlScriptException {
        int x = (int) toNumber(evalExpression(node.args.get(start),     scope), "x");
        int y = (int) toNumber(evalExpression(node.args.get(start + 1), scope), "y");
        int z = (int) toNumber(evalExpression(node.args.get(start + 2), scope), "z");
        return new BlockPos(x, y, z);
    }

    private ServerPlayer resolvePlayer(Parser.Node targetNode, Map<String, Object> scope)
            throws ControlScriptException {
        if (server == null || !(level instanceof ServerLevel sl)) return null;
        String target = resolveKey(targetNode, scope);
        switch (target) {
            case "@p":
            case "@s":
                var found = sl.m_45924_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), Double.MAX_VALUE, false);
                return found instanceof ServerPlayer ? (ServerPlayer) found : null;
            case "@r": {
                List<ServerPlayer> players = server.m_6846_().m_11314_();
                return players.isEmpty() ? null : players.get(random.nextInt(players.size()));
            }
            default:
                return server.m_6846_().m_11255_(target);
        }
    }

    private Direction parseDirection(String s) throws ControlScriptException {
        switch (s.toLowerCase()) {
            case "north": return Direction.NORTH;
            case "south": return Direction.SOUTH;
            case "east":  return Direction.EAST;
            case "west":  return Direction.WEST;
            case "up":    return Direction.UP;
            case "down":  return Direction.DOWN;
            default: throw new ControlScriptException("Unknown direction: \"" + s + "\" \u2014 use north/south/east/west/up/down", 0);
        }
    }

    private boolean isTruthy(Object value) {
        if (value == null) return false;
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Double) return ((Double) value) != 0.0;
        if (value instanceof String) return !((String) value).isEmpty();
        return true;
    }

    private boolean objectsEqual(Object a, Object b) {
        if (a == null && b == null) return true;
        if (a == null) return false;
        if (a instanceof Double && b instanceof Double) return ((Double) a).equals(b);
        return a.equals(b);
    }

    /** Convert an arbitrary script value to a double, or throw with a descriptive message. */
    public static double toNumber(Object value, String context) throws ControlScriptException {
        if (value instanceof Double) return (Double) value;
        if (value instanceof String) {
            try { return Double.parseDouble((String) value); } catch (NumberFormatException ignored) {}
        }
        throw new ControlScriptException(context + " must be a number (got: " + stringify(value) + ")", 0);
    }

    /** Convert an arbitrary script value to display string. */
    public static String stringify(Object value) {
        if (value == null) return "nil";
        if (value instanceof Double) {
            Double d = (Double) value;
            if (d == Math.floor(d) && !Double.isInfinite(d)) return String.valueOf(d.longValue());
            return String.valueOf(d);
        }
        return String.valueOf(value);
    }

    public static double argNumber(List<Object> args, int index, String funcName)
            throws ControlScriptException {
        if (index >= args.size()) throw new ControlScriptException(funcName + "() missing argument " + (index + 1), 0);
        return toNumber(args.get(index), funcName + " arg " + (index + 1));
    }

    public static String argString(List<Object> args, int index, String funcName)
            throws ControlScriptException {
        if (index >= args.size()) throw new ControlScriptException(funcName + "() missing argument " + (index + 1), 0);
        return stringify(args.get(index));
    }

    private CommandSourceStack createCommandSource() {
        return server.m_129893_()
            .m_81348_(pos.m_252807_())
            .m_81327_((ServerLevel) level)
            .m_81324_()
            .m_81358_(4);
    }
}
