package com.fenrorio.controlblocks.script;

/**
 * One token from the Lexer: its kind, its text and the line it starts on, counted from 1.
 */
public class Token {

    public enum Type {
        VAR, IF, THEN, ELSEIF, ELSE, END, WHILE, FOR, FUNCTION, RETURN,
        IDENTIFIER, NUMBER, STRING, BOOLEAN,
        ASSIGN, EQ, NEQ, GT, LT, GTE, LTE,
        PLUS, MINUS, STAR, SLASH, DOTDOT,
        LPAREN, RPAREN, COMMA,
        EOF
    }

    public final Type type;
    public final String value;
    public final int line;

    public Token(Type type, String value, int line) {
        this.type = type; this.value = value; this.line = line;
    }
}
