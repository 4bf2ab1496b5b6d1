/*
 * Turns the token list from the lexer into a tree of the nested Node classes by recursive descent,
 * sharing one cursor, pos, across every method. parse() reads statements until the EOF token.
 * parseStatement picks a handler from the first token, and if, while, for and function bodies all
 * go through parseBody, which stops at end, else or elseif. Expressions have two precedence levels
 * below parseExpression: parseTerm and then parseFactor. The token list must end with an EOF
 * token, because peek and isAtEnd index tokens.get(pos) with no bounds check.
 */
package com.fenrorio.controlblocks.script;

import java.util.ArrayList;
import java.util.List;

public class Parser {

    /**
     * Marker base type with no members, so consumers of the tree must test each node's concrete
     * subclass.
     */
    public abstract static class Node {}

    public static class ProgramNode extends Node {
        public final List<Node> statements;
        public ProgramNode(List<Node> statements) { this.statements = statements; }
    }

    public static class AssignNode extends Node {
        public final String name;
        public final Node value;
        /**
         * Only parseVarDecl sets this to true; a plain `x = ...` statement from parseAssignment
         * sets it to false.
         */
        public final boolean isDeclaration; // var
        public AssignNode(String name, Node value, boolean isDeclaration) {
            this.name = name; this.value = value; this.isDeclaration = isDeclaration;
        }
    }

    public static class FuncCallNode extends Node {
        public final String name;
        public final List<Node> args;
        public FuncCallNode(String name, List<Node> args) {
            this.name = name; this.args = args;
        }
    }

    public static class RunCallNode extends Node {
        public final String rawArgs; // argument tokens joined with spaces
        /**
         * Used only for calls named run in statement position, where the arguments are kept as
         * text instead of being parsed into expressions.
         */
        public RunCallNode(String rawArgs) { this.rawArgs = rawArgs; }
    }

    public static class IfNode extends Node {
        /**
         * Branches are kept in source order: the if branch, then each elseif, then the else branch
         * if there is one.
         */
        public final List<Branch> branches;
        public static class Branch {
            /**
             * Null only for the else branch.
             */
            public final Node condition;
            public final List<Node> body;
            public Branch(Node condition, List<Node> body) { this.condition = condition; this.body = body; }
        }
        public IfNode(List<Branch> branches) { this.branches = branches; }
    }

    public static class WhileNode extends Node {
        public final Node condition;
        public final List<Node> body;
        public WhileNode(Node condition, List<Node> body) { this.condition = condition; this.body = body; }
    }

    public static class ForNode extends Node {
        public final String varName;
        /**
         * step is null when the for header has no third value.
         */
        public final Node start, stop, step;
        public final List<Node> body;
        public ForNode(String varName, Node start, Node stop, Node step, List<Node> body) {
            this.varName = varName; this.start = start; this.stop = stop; this.step = step; this.body = body;
        }
    }

    public static class FuncDefNode extends Node {
        public final String name;
        public final List<String> params;
        public final List<Node> body;
        public FuncDefNode(String name, List<String> params, List<Node> body) {
            this.name = name; this.params = params; this.body = body;
        }
    }

    public static class ReturnNode extends Node {
        /**
         * Null for a bare return.
         */
        public final Node value;
        public ReturnNode(Node value) { this.value = value; }
    }

    public static class BinaryNode extends Node {
        public final Node left, right;
        /**
         * Holds the operator token's own text, taken from the token's value by parseExpression,
         * parseTerm or parseCondition.
         */
        public final String op;
        public BinaryNode(Node left, String op, Node right) {
            this.left = left; this.op = op; this.right = right;
        }
    }

    public static class LiteralNode extends Node {
        public final Object value; // Double, String, Boolean
        public LiteralNode(Object value) { this.value = value; }
    }

    public static class VarRefNode extends Node {
        public final String name;
        public VarRefNode(String name) { this.name = name; }
    }

    private final List<Token> tokens;
    private final String source;
    /**
     * Index of the next unread token; only advance moves it, and it never moves past the EOF
     * token.
     */
    private int pos;

    public Parser(List<Token> tokens, String source) {
        this.tokens = tokens;
        this.source = source;
        this.pos = 0;
    }

    /**
     * Fails on the first error with a ControlScriptException and does not try to recover.
     */
    public ProgramNode parse() throws ControlScriptException {
        List<Node> statements = new ArrayList<>();
        skipNewlines();
        // A stray end, else or elseif at top level is not a statement start, so parseStatement
        // throws on it.
        while (!isAtEnd()) {
            statements.add(parseStatement());
            skipNewlines();
        }
        return new ProgramNode(statements);
    }

    /**
     * A statement must start with a keyword or with an identifier, so a bare expression such as `x
     * + 1` is rejected.
     */
    private Node parseStatement() throws ControlScriptException {
        Token t = peek();
        if (t.type == Token.Type.VAR) return parseVarDecl();
        if (t.type == Token.Type.IF) return parseIf();
        if (t.type == Token.Type.WHILE) return parseWhile();
        if (t.type == Token.Type.FOR) return parseFor();
        if (t.type == Token.Type.FUNCTION) return parseFuncDef();
        if (t.type == Token.Type.RETURN) return parseReturn();
        if (t.type == Token.Type.IDENTIFIER) {
            // Could be assignment or function call
            Token next = peekAt(1);
            // One token of lookahead splits `name = ...` from `name(...)`. Because peekAt clamps
            // to the last token, an identifier at the very end of input sees EOF here and is
            // reported as unexpected.
            if (next.type == Token.Type.ASSIGN) return parseAssignment();
            if (next.type == Token.Type.LPAREN) return parseFuncCallStatement();
            throw new ControlScriptException("unexpected token '" + t.value + "'", t.line);
        }
        throw new ControlScriptException("unexpected token '" + t.value + "'", t.line);
    }

    /**
     * A var declaration always needs an initializer, because the '=' is consumed as required.
     */
    private Node parseVarDecl() throws ControlScriptException {
        consume(Token.Type.VAR, "expected 'var'");
        Token name = consume(Token.Type.IDENTIFIER, "expected variable name after 'var'");
        consume(Token.Type.ASSIGN, "expected '='");
        Node value = parseExpression();
        return new AssignNode(name.value, value, true);
    }

    private Node parseAssignment() throws ControlScriptException {
        Token name = consume(Token.Type.IDENTIFIER, "expected variable name");
        consume(Token.Type.ASSIGN, "expected '='");
        Node value = parseExpression();
        return new AssignNode(name.value, value, false);
    }

    private Node parseFuncCallStatement() throws ControlScriptException {
        Token name = consume(Token.Type.IDENTIFIER, "expected function name");
        // The check happens before '(' is consumed, because parseRunCall consumes the '(' itself.
        if (name.value.equals("run")) return parseRunCall();
        consume(Token.Type.LPAREN, "expected '(' after " + name.value);
        List<Node> args = parseArgList();
        consume(Token.Type.RPAREN, "expected ')'");
        return new FuncCallNode(name.value, args);
    }

    /**
     * Leaves the closing ')' for the caller to consume. A trailing comma makes parseExpression
     * meet ')' and throw.
     */
    private List<Node> parseArgList() throws ControlScriptException {
        List<Node> args = new ArrayList<>();
        if (peek().type == Token.Type.RPAREN) return args;
        args.add(parseExpression());
        while (peek().type == Token.Type.COMMA) {
            advance(); args.add(parseExpression());
        }
        return args;
    }

    /**
     * Copies the raw token text up to the matching ')', counting nested parentheses. For `run(a
     * (b) c)`, depth goes 1→2→1→0 and the text becomes "a ( b ) c". Inner parentheses are kept,
     * but the final closing one is dropped.
     */
    private Node parseRunCall() throws ControlScriptException {
        consume(Token.Type.LPAREN, "expected '(' after 'run'");
        StringBuilder raw = new StringBuilder();
        int depth = 1;
        while (!isAtEnd() && depth > 0) {
            Token t = peek();
            if (t.type == Token.Type.LPAREN) { advance(); depth++; if (raw.length() > 0) raw.append(" "); raw.append("("); }
            else if (t.type == Token.Type.RPAREN) { advance(); depth--; if (depth > 0) { if (raw.length() > 0) raw.append(" "); raw.append(")"); } }
            else { advance(); if (raw.length() > 0) raw.append(" "); raw.append(t.value); }
        }
        return new RunCallNode(raw.toString().trim());
    }

    /**
     * A single end closes the whole if/elseif/else chain; each condition must be followed by then.
     */
    private Node parseIf() throws ControlScriptException {
        List<IfNode.Branch> branches = new ArrayList<>();
        consume(Token.Type.IF, "expected 'if'");
        Node cond = parseCondition();
        consume(Token.Type.THEN, "expected 'then'");
        skipNewlines();
        branches.add(new IfNode.Branch(cond, parseBody()));

        // elseif branches
        while (peek().type == Token.Type.ELSEIF) {
            advance();
            Node elseifCond = parseCondition();
            consume(Token.Type.THEN, "expected 'then' after elseif");
            skipNewlines();
            branches.add(new IfNode.Branch(elseifCond, parseBody()));
        }

        // optional else
        if (peek().type == Token.Type.ELSE) {
            advance();
            skipNewlines();
            branches.add(new IfNode.Branch(null, parseBody()));
        }

        // An elseif that appears after else ends the else body through parseBody and then fails
        // here, because end is required.
        consume(Token.Type.END, "expected 'end' to close if");
        return new IfNode(branches);
    }

    /**
     * A while loop opens its body with then, just as if does.
     */
    private Node parseWhile() throws ControlScriptException {
        consume(Token.Type.WHILE, "expected 'while'");
        Node cond = parseCondition();
        consume(Token.Type.THEN, "expected 'then' after while condition");
        skipNewlines();
        List<Node> body = parseBody();
        consume(Token.Type.END, "expected 'end' to close while");
        return new WhileNode(cond, body);
    }

    /**
     * Header form: `for i = start, stop [, step] then`. For `for i = 1, 10 then`, start is 1, stop
     * is 10 and step stays null.
     */
    private Node parseFor() throws ControlScriptException {
        consume(Token.Type.FOR, "expected 'for'");
        Token varName = consume(Token.Type.IDENTIFIER, "expected variable name after 'for'");
        consume(Token.Type.ASSIGN, "expected '='");
        Node start = parseExpression();
        consume(Token.Type.COMMA, "expected ',' after start value");
        Node stop = parseExpression();
        Node step = null;
        if (peek().type == Token.Type.COMMA) {
            advance();
            step = parseExpression();
        }
        consume(Token.Type.THEN, "expected 'then' after for range");
        skipNewlines();
        List<Node> body = parseBody();
        consume(Token.Type.END, "expected 'end' to close for");
        return new ForNode(varName.value, start, stop, step, body);
    }

    /**
     * Unlike if, while and for, the body starts straight after ')' with no then. Parameters can
     * only be plain identifiers separated by commas.
     */
    private Node parseFuncDef() throws ControlScriptException {
        consume(Token.Type.FUNCTION, "expected 'function'");
        Token name = consume(Token.Type.IDENTIFIER, "expected function name");
        consume(Token.Type.LPAREN, "expected '('");
        List<String> params = new ArrayList<>();
        if (peek().type != Token.Type.RPAREN) {
            params.add(consume(Token.Type.IDENTIFIER, "expected param name").value);
            while (peek().type == Token.Type.COMMA) {
                advance();
                params.add(consume(Token.Type.IDENTIFIER, "expected param name").value);
            }
        }
        consume(Token.Type.RPAREN, "expected ')'");
        skipNewlines();
        List<Node> body = parseBody();
        consume(Token.Type.END, "expected 'end' to close function");
        return new FuncDefNode(name.value, params, body);
    }

    private Node parseReturn() throws ControlScriptException {
        consume(Token.Type.RETURN, "expected 'return'");
        // no value when the block ends right after 'return'
        Token next = peek();
        // No newline tokens exist, so a bare return must come right before one of these tokens.
        // Otherwise the next statement's first token is read as the return value; with `x = 1`
        // following, x becomes the value and '=' then fails as a statement start.
        boolean hasVal = next.type != Token.Type.END && next.type != Token.Type.ELSE && next.type != Token.Type.ELSEIF
                && next.type != Token.Type.EOF;
        Node val = hasVal ? parseExpression() : null;
        return new ReturnNode(val);
    }

    /**
     * Does not consume the terminator. If EOF arrives inside a block, the caller's consume(END,
     * ...) reports the "expected 'end'" error.
     */
    private List<Node> parseBody() throws ControlScriptException {
        List<Node> stmts = new ArrayList<>();
        while (!isAtEnd()
                && peek().type != Token.Type.END
                && peek().type != Token.Type.ELSE
                && peek().type != Token.Type.ELSEIF) {
            stmts.add(parseStatement());
            skipNewlines();
        }
        return stmts;
    }

    /**
     * A condition is exactly one comparison between two expressions, so `if flag then` throws.
     * Comparison operators are parsed only here, so they cannot appear inside ordinary expressions
     * or assignments.
     */
    private Node parseCondition() throws ControlScriptException {
        Node left = parseExpression();
        Token op = peek();
        if (op.type == Token.Type.EQ || op.type == Token.Type.NEQ
                || op.type == Token.Type.GT || op.type == Token.Type.LT
                || op.type == Token.Type.GTE || op.type == Token.Type.LTE) {
            advance();
            Node right = parseExpression();
            return new BinaryNode(left, op.value, right);
        }
        throw new ControlScriptException("expected comparison operator", op.line);
    }

    // expression: addition/subtraction + string concat
    private Node parseExpression() throws ControlScriptException {
        Node left = parseTerm();
        while (peek().type == Token.Type.PLUS || peek().type == Token.Type.MINUS || peek().type == Token.Type.DOTDOT) {
            String op = advance().value;
            Node right = parseTerm();
            left = new BinaryNode(left, op, right);
        }
        return left;
    }

    // term: multiplication/division
    private Node parseTerm() throws ControlScriptException {
        Node left = parseFactor();
        while (peek().type == Token.Type.STAR || peek().type == Token.Type.SLASH) {
            String op = advance().value;
            Node right = parseFactor();
            left = new BinaryNode(left, op, right);
        }
        return left;
    }

    // factor: literals, variables, function calls, parenthesized expressions
    private Node parseFactor() throws ControlScriptException {
        Token t = peek();
        if (t.type == Token.Type.NUMBER) {
            advance(); return new LiteralNode(Double.parseDouble(t.value));
        }
        if (t.type == Token.Type.STRING) {
            advance(); return new LiteralNode(t.value);
        }
        if (t.type == Token.Type.BOOLEAN) {
            // Only the exact text "true" becomes Boolean true; any other BOOLEAN token text
            // becomes false.
            advance(); return new LiteralNode(t.value.equals("true"));
        }
        if (t.type == Token.Type.IDENTIFIER) {
            // In expression position run is not special-cased, so its arguments are parsed as a
            // normal argument list.
            if (peekAt(1).type == Token.Type.LPAREN) {
                return parseFuncCallExpr();
            }
            advance();
            return new VarRefNode(t.value);
        }
        if (t.type == Token.Type.LPAREN) {
            advance();
            Node inner = parseExpression();
            consume(Token.Type.RPAREN, "expected ')'");
            // Parentheses create no node of their own; grouping shows only in the shape of the
            // tree.
            return inner;
        }
        throw new ControlScriptException("unexpected '" + t.value + "' in expression", t.line);
    }

    private Node parseFuncCallExpr() throws ControlScriptException {
        Token name = consume(Token.Type.IDENTIFIER, "expected function name");
        consume(Token.Type.LPAREN, "expected '('");
        List<Node> args = parseArgList();
        consume(Token.Type.RPAREN, "expected ')'");
        return new FuncCallNode(name.value, args);
    }

    /**
     * The calls are kept at block boundaries, but statements are split only where one ends and the
     * next token cannot continue it, so `x = 1 y = 2` parses as two assignments.
     */
    private void skipNewlines() {
        // no-op: the token stream carries no newline tokens
    }

    private Token peek() { return tokens.get(pos); }
    /**
     * Offsets past the end return the last token, expected to be EOF, so lookahead never throws.
     */
    private Token peekAt(int offset) {
        int i = pos + offset;
        return i < tokens.size() ? tokens.get(i) : tokens.get(tokens.size() - 1);
    }
    /**
     * At EOF the cursor stays put, so repeated calls keep returning the EOF token.
     */
    private Token advance() { Token t = tokens.get(pos); if (!isAtEnd()) pos++; return t; }
    private boolean isAtEnd() { return tokens.get(pos).type == Token.Type.EOF; }

    private Token consume(Token.Type expected, String msg) throws ControlScriptException {
        Token t = peek();
        // The message adds the text and line of the token actually found.
        if (t.type != expected) throw new ControlScriptException(msg + " (got '" + t.value + "')", t.line);
        return advance();
    }
}
