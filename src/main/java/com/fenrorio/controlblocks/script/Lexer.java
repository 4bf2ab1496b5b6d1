package com.fenrorio.controlblocks.script;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splits a script into tokens for the Parser. Whitespace and newlines only separate tokens, and
 * "--" starts a comment that runs to the end of the line. Numbers, strings and words follow the
 * editor's highlighter, so what it colours as one token is read as one here.
 */
public class Lexer {

    private static final Map<String, Token.Type> KEYWORDS = Map.of(
            "var", Token.Type.VAR, "if", Token.Type.IF, "then", Token.Type.THEN,
            "elseif", Token.Type.ELSEIF, "else", Token.Type.ELSE, "end", Token.Type.END,
            "while", Token.Type.WHILE, "for", Token.Type.FOR,
            "function", Token.Type.FUNCTION, "return", Token.Type.RETURN);

    private final String source;
    private int pos = 0;
    private int line = 1;

    public Lexer(String source) {
        this.source = source;
    }

    /**
     * The list always ends with exactly one EOF token, which carries the last line.
     */
    public List<Token> tokenize() throws ControlScriptException {
        List<Token> tokens = new ArrayList<>();
        while (pos < source.length()) {
            char c = source.charAt(pos);
            if (c == '\n') { line++; pos++; }
            else if (Character.isWhitespace(c)) pos++;
            else if (c == '-' && peek(1) == '-') skipComment();
            else if (c == '"') tokens.add(readString());
            // A '-' is a sign only directly before a digit and not after a letter or digit, so
            // "x-1" is a subtraction while "= -1" and "(-1" give a negative number.
            else if (Character.isDigit(c) || (c == '-' && Character.isDigit(peek(1))
                    && (pos == 0 || !Character.isLetterOrDigit(source.charAt(pos - 1))))) tokens.add(readNumber());
            else if (Character.isLetter(c) || c == '_' || c == '@') tokens.add(readWord());
            else tokens.add(readOperator(c));
        }
        tokens.add(new Token(Token.Type.EOF, "EOF", line));
        return tokens;
    }

    private char peek(int offset) {
        int i = pos + offset;
        return i < source.length() ? source.charAt(i) : '\0';
    }

    private void skipComment() {
        while (pos < source.length() && source.charAt(pos) != '\n') pos++;
    }

    /**
     * The value leaves out both quotes. A string must close on the line it opens.
     */
    private Token readString() throws ControlScriptException {
        int start = ++pos;
        while (pos < source.length() && source.charAt(pos) != '"' && source.charAt(pos) != '\n') pos++;
        if (peek(0) != '"') throw new ControlScriptException("unterminated string", line);
        return new Token(Token.Type.STRING, source.substring(start, pos++), line);
    }

    /**
     * A '.' belongs to the number only when a digit follows, so "1..2" is 1, '..', 2.
     */
    private Token readNumber() {
        int start = pos;
        if (source.charAt(pos) == '-') pos++;
        while (Character.isDigit(peek(0))) pos++;
        if (peek(0) == '.' && Character.isDigit(peek(1))) {
            pos++;
            while (Character.isDigit(peek(0))) pos++;
        }
        return new Token(Token.Type.NUMBER, source.substring(start, pos), line);
    }

    /**
     * Words go on with letters, digits, '_' and ':', and with a '.' followed by a letter, so
     * "player.health", "@p" and "minecraft:stone" are each one word.
     */
    private Token readWord() {
        int start = pos++;
        while (Character.isLetterOrDigit(peek(0)) || peek(0) == '_' || peek(0) == ':'
                || (peek(0) == '.' && Character.isLetter(peek(1)))) pos++;
        String word = source.substring(start, pos);
        if (word.equals("true") || word.equals("false")) return new Token(Token.Type.BOOLEAN, word, line);
        return new Token(KEYWORDS.getOrDefault(word, Token.Type.IDENTIFIER), word, line);
    }

    private Token readOperator(char c) throws ControlScriptException {
        String two = pos + 1 < source.length() ? source.substring(pos, pos + 2) : "";
        Token.Type type = switch (two) {
            case "==" -> Token.Type.EQ;
            case "!=" -> Token.Type.NEQ;
            case ">=" -> Token.Type.GTE;
            case "<=" -> Token.Type.LTE;
            case ".." -> Token.Type.DOTDOT;
            default -> null;
        };
        if (type != null) {
            pos += 2;
            return new Token(type, two, line);
        }
        type = switch (c) {
            case '>' -> Token.Type.GT;
            case '<' -> Token.Type.LT;
            case '=' -> Token.Type.ASSIGN;
            case '+' -> Token.Type.PLUS;
            case '-' -> Token.Type.MINUS;
            case '*' -> Token.Type.STAR;
            case '/' -> Token.Type.SLASH;
            case '(' -> Token.Type.LPAREN;
            case ')' -> Token.Type.RPAREN;
            case ',' -> Token.Type.COMMA;
            default -> null;
        };
        if (type == null) throw new ControlScriptException("unexpected character '" + c + "'", line);
        pos++;
        return new Token(type, String.valueOf(c), line);
    }
}
