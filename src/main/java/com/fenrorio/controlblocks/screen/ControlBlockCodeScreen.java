/*
 * A full-screen text editor for a control block's script, which it holds as a list of lines with a
 * cursor and an optional selection anchor. The mouse and key handlers move the cursor, change the
 * lines and set or drop the anchor. The render method draws only the visible window of lines, with
 * line numbers, selection, syntax colours and a caret, and moves the scroll offset to keep the
 * cursor in view. Saving joins the lines with "\n" and sends a script packet and then a mode
 * packet for blockPos to the server. If the script is over the length limit, saving instead closes
 * the screen and reports the error in chat.
 */
package com.fenrorio.controlblocks.screen;

import com.fenrorio.controlblocks.ControlBlocksMod;
import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveModePacket;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.script.ExecutionMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ControlBlockCodeScreen extends Screen {
    private final BlockPos blockPos;
    private final ExecutionMode mode;
    private final int repeatInterval;
    private final String blockName;
    /**
     * Holds one entry per line, with no line breaks in them. No edit below removes the last entry,
     * so the list is never empty and lines.get(cursorLine) has something to return.
     */
    private List<String> lines = new ArrayList<>();

    private int cursorLine = 0;
    private int cursorCol  = 0;
    /**
     * An anchor line of -1 means no anchor. Otherwise the anchor and the cursor bound the
     * selection, and the anchor may lie before or after the cursor.
     */
    private int selectLine = -1;
    private int selectCol  = -1;
    /**
     * Index of the first line drawn, so line scrollOffset appears in the top row of the editor.
     */
    private int scrollOffset = 0;
    /**
     * Set only by a left click inside the editor, so a drag that starts on a button or above the
     * editor never moves the cursor.
     */
    private boolean isDragging = false;
    /**
     * Cleared by the wheel, so render() keeps the view where it was scrolled until a click or a key.
     */
    private boolean followCursor = true;

    /**
     * Text starts at x PADDING + LINE_NUM_WIDTH = 50 and the first row at y 35. Each row is 12
     * high, so row n starts at y 35 + 12n.
     */
    private static final int PADDING    = 10;
    private static final int LINE_HEIGHT = 12;
    private static final int LINE_NUM_WIDTH = 40;
    private static final int EDITOR_Y   = 35;

    // Kolory
    private static final int COL_BACKGROUND  = 0xFF1E1E1E;
    private static final int COL_EDITOR_BG   = 0xFF252526;
    private static final int COL_LINE_NUM    = 0xFF858585;
    private static final int COL_CURSOR      = 0xFFFFFFFF;
    private static final int COL_CURRENT_LN  = 0xFF2A2A2A;
    private static final int COL_SELECTION   = 0x664488FF;

    // Syntax highlighting
    private static final int COL_DEFAULT  = 0xFFD4D4D4;
    private static final int COL_KEYWORD  = 0xFFC678DD;
    private static final int COL_FUNCTION = 0xFF61AFEF;
    private static final int COL_STRING   = 0xFF98C379;
    private static final int COL_NUMBER   = 0xFFFCA23D;
    private static final int COL_COMMENT  = 0xFF808080;

    private static final int COL_OPERATOR = 0xFF6DC8D6;

    private static final Set<String> KEYWORDS = Set.of(
            "var","if","elseif","else","end","then","true","false","while","for","function","return"
    );
    private static final Set<String> FUNCTIONS = Set.of(
            "log","run","randint","round","abs","outpower","inpower","get"
    );
    // Klucze get()
    private static final Set<String> GET_KEYS = Set.of(
            "time","weather","players","light","biome","block",
            "player.health","player.food","player.air","player.level",
            "player.x","player.y","player.z","player.name","player.gamemode"
    );
    // Operatory
    private static final String OPERATORS = "+-*/=<>!.";

    /**
     * Empty or null code gives a single empty line. "\r" is stripped, and split with limit -1
     * keeps trailing empty pieces, so "a\n" becomes ["a", ""] and the "\n" join in save() rebuilds
     * the same text. A null name is stored as "", which render shows as the default title.
     */
    public ControlBlockCodeScreen(BlockPos pos, String currentCode, ExecutionMode mode, int repeatInterval, String blockName) {
        super(Component.m_237113_("ControlScript Editor"));
        this.blockPos = pos;
        this.mode = mode;
        this.repeatInterval = repeatInterval;
        this.blockName = blockName == null ? "" : blockName;
        if (currentCode != null && !currentCode.isEmpty()) {
            String normalized = currentCode.replace("\r", "");
            for (String l : normalized.split("\n", -1)) lines.add(l);
        } else {
            lines.add("");
        }
    }

    /**
     * Places two 20 by 20 buttons at y 5, counted back from the right edge f_96543_. The first
     * calls save() and the second calls m_7379_, which save() also calls after sending.
     */
    @Override
    protected void m_7856_() {
        this.m_142416_(Button.m_253074_(Component.m_237113_("💾"), b -> save())
                .m_252987_(this.f_96543_ - 56, 5, 20, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("X"), b -> this.m_7379_())
                .m_252987_(this.f_96543_ - 30, 5, 20, 20).m_253136_());
    }

    // ------------------- MYSZ -------------------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click puts the anchor and the cursor on the same point. hasSelection treats that as
        // empty until a drag moves the cursor, and a key or typed character drops it.
        if (button == 0 && isInEditor(mouseX, mouseY)) {
            positionCursorFromMouse(mouseX, mouseY);
            selectLine = cursorLine;
            selectCol  = cursorCol;
            // Lets the drag handler move the cursor while the anchor stays where the click put it.
            isDragging = true;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the cursor follows the drag, so the range from the fixed anchor grows or shrinks
        // with the pointer.
        if (button == 0 && isDragging) {
            positionCursorFromMouse(mouseX, mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release only ends the drag. The anchor is kept, so the dragged range stays selected.
        if (button == 0) isDragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The wheel delta is truncated to int, and the offset stays within 0 and the last line.
        scrollOffset = Math.max(0, Math.min(lines.size() - 1, scrollOffset - (int) delta));
        followCursor = false;
        return true;
    }

    private boolean isInEditor(double mx, double my) {
        // No lower bound is checked. Clicks above y 35, where the title and buttons are, go on to
        // super.
        return mx >= PADDING && mx <= this.f_96543_ - PADDING && my >= EDITOR_Y;
    }

    private void positionCursorFromMouse(double mx, double my) {
        // Any click or drag makes render follow the cursor again after wheel scrolling.
        followCursor = true;
        int editorX = PADDING + LINE_NUM_WIDTH;
        int visIdx  = (int)((my - EDITOR_Y) / LINE_HEIGHT);
        int lineIdx = Math.max(0, Math.min(lines.size() - 1, visIdx + scrollOffset));
        cursorLine  = lineIdx;
        String line = lines.get(lineIdx);
        // Picks the column whose prefix width lies nearest the pointer x. Because of the strict <,
        // a tie keeps the earlier column.
        int col = 0, bestDist = Integer.MAX_VALUE;
        for (int i = 0; i <= line.length(); i++) {
            int charX = editorX + this.f_96547_.m_92895_(line.substring(0, i));
            int dist  = Math.abs((int) mx - charX);
            if (dist < bestDist) { bestDist = dist; col = i; }
        }
        cursorCol = col;
    }

    // ------------------- KLAWIATURA -------------------

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        boolean ctrl  = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT)   != 0;
        followCursor = true;
        // An anchor left on the cursor by a click is no selection: it is dropped, so an edit that
        // moves the cursor does not turn it into one.
        if (!hasSelection()) clearSelection();

        // These shortcuts are checked before the other keys. Ctrl with any other key falls
        // through, so Ctrl+Left acts like a plain Left.
        if (ctrl && keyCode == GLFW.GLFW_KEY_C) { doCopy();  return true; }
        if (ctrl && keyCode == GLFW.GLFW_KEY_X) { doCut();   return true; }
        if (ctrl && keyCode == GLFW.GLFW_KEY_V) { doPaste(); return true; }
        if (ctrl && keyCode == GLFW.GLFW_KEY_A) { doSelectAll(); return true; }

        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            // With Shift, the anchor is set at the position before the move, or kept if one
            // already exists. Without Shift it is dropped, so moving collapses the selection.
            if (!shift) clearSelection(); else startSelectionIfNeeded();
            // At column 0 the cursor wraps to the end of the previous line. On the first line it
            // stays put.
            if (cursorCol > 0) cursorCol--;
            else if (cursorLine > 0) { cursorLine--; cursorCol = lines.get(cursorLine).length(); }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            if (!shift) clearSelection(); else startSelectionIfNeeded();
            if (cursorCol < lines.get(cursorLine).length()) cursorCol++;
            else if (cursorLine < lines.size() - 1) { cursorLine++; cursorCol = 0; }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_UP) {
            if (!shift) clearSelection(); else startSelectionIfNeeded();
            // The column is clamped to the target line and no wanted column is remembered. From
            // column 10, passing a 3-character line leaves the cursor at column 3 on later long
            // lines.
            if (cursorLine > 0) { cursorLine--; cursorCol = Math.min(cursorCol, lines.get(cursorLine).length()); }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (!shift) clearSelection(); else startSelectionIfNeeded();
            if (cursorLine < lines.size() - 1) { cursorLine++; cursorCol = Math.min(cursorCol, lines.get(cursorLine).length()); }
            return true;
        }
        // Replaces any selection first, then inserts four spaces at the cursor.
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            deleteSelection();
            String line = lines.get(cursorLine);
            lines.set(cursorLine, line.substring(0, cursorCol) + "    " + line.substring(cursorCol));
            cursorCol += 4;
            return true;
        }
        // Splits the line at the cursor. "abcd" at column 2 leaves "ab" and inserts "cd" below it,
        // with the cursor at the start of "cd".
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            deleteSelection();
            String cur = lines.get(cursorLine);
            lines.set(cursorLine, cur.substring(0, cursorCol));
            cursorLine++;
            lines.add(cursorLine, cur.substring(cursorCol));
            cursorCol = 0;
            return true;
        }
        // A real selection is removed as a whole. Otherwise one character before the cursor is
        // removed.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (hasSelection()) { deleteSelection(); return true; }
            if (cursorCol > 0) {
                String line = lines.get(cursorLine);
                lines.set(cursorLine, line.substring(0, cursorCol - 1) + line.substring(cursorCol));
                cursorCol--;
            } else if (cursorLine > 0) {
                // At column 0 the line is joined onto the previous one. The column is read before
                // the join, so the cursor lands where the two parts meet.
                String cur = lines.remove(cursorLine); cursorLine--;
                cursorCol = lines.get(cursorLine).length();
                lines.set(cursorLine, lines.get(cursorLine) + cur);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DELETE) {
            if (hasSelection()) { deleteSelection(); return true; }
            String line = lines.get(cursorLine);
            if (cursorCol < line.length()) {
                lines.set(cursorLine, line.substring(0, cursorCol) + line.substring(cursorCol + 1));
            } else if (cursorLine < lines.size() - 1) {
                // At the end of a line, the next line is pulled up onto this one. On the last line
                // nothing changes.
                lines.set(cursorLine, line + lines.remove(cursorLine + 1));
            }
            return true;
        }
        // Spacja wstawiana tutaj; charTyped ją pomija
        if (keyCode == GLFW.GLFW_KEY_SPACE) {
            deleteSelection();
            String line = lines.get(cursorLine);
            lines.set(cursorLine, line.substring(0, cursorCol) + " " + line.substring(cursorCol));
            cursorCol++;
            return true;
        }
        // Keys not handled here, including Escape, go to super.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        followCursor = true;
        if (!hasSelection()) clearSelection();
        // The Space key was already inserted by the key handler, so inserting it again here would
        // double it.
        if (c == ' ') return true;
        // A typed character replaces any selection before it is inserted.
        deleteSelection();
        String line = lines.get(cursorLine);
        lines.set(cursorLine, line.substring(0, cursorCol) + c + line.substring(cursorCol));
        cursorCol++;
        return true;
    }

    // ------------------- SELEKCJA -------------------

    private boolean hasSelection() {
        // An anchor on the cursor's own position counts as no selection.
        return selectLine != -1 && (selectLine != cursorLine || selectCol != cursorCol);
    }
    private void clearSelection() { selectLine = -1; selectCol = -1; }
    /**
     * An existing anchor is kept, so repeated Shift moves extend from the same start.
     */
    private void startSelectionIfNeeded() {
        if (selectLine == -1) {
            selectLine = cursorLine; selectCol = cursorCol;
        }
    }
    /**
     * The anchor goes to the start of the text and the cursor to the end of the last line.
     */
    private void doSelectAll() {
        selectLine = 0; selectCol = 0;
        cursorLine = lines.size() - 1;
        cursorCol  = lines.get(cursorLine).length();
    }

    /** Zwraca [startLine, startCol, endLine, endCol] zawsze od początku do końca. */
    private int[] getOrderedSelection() {
        int sl = selectLine, sc = selectCol;
        int el = cursorLine, ec = cursorCol;
        // Example: anchor (2,5) and cursor (1,3) return [1,3,2,5], so callers can always slice
        // from the first pair to the second.
        if (sl > el || (sl == el && sc > ec)) {
            return new int[]{ el, ec, sl, sc };
        }
        return new int[]{ sl, sc, el, ec };
    }

    private String getSelectedText() {
        if (!hasSelection()) return "";
        int[] s = getOrderedSelection();
        int sl = s[0], sc = s[1], el = s[2], ec = s[3];
        if (sl == el) return lines.get(sl).substring(sc, ec);
        StringBuilder sb = new StringBuilder(lines.get(sl).substring(sc));
        for (int i = sl + 1; i < el; i++) sb.append("\n").append(lines.get(i));
        // Lines between the ends are taken whole. Anchor (0,2) and cursor (2,1) over
        // "abc","de","fg" give "c\nde\nf".
        sb.append("\n").append(lines.get(el), 0, ec);
        return sb.toString();
    }

    private void deleteSelection() {
        if (!hasSelection()) return;
        int[] s = getOrderedSelection();
        int sl = s[0], sc = s[1], el = s[2], ec = s[3];
        String startPart = lines.get(sl).substring(0, sc);
        String endLine   = lines.get(el);
        // An end column past the end of the line gives an empty tail.
        String endPart   = ec <= endLine.length() ? endLine.substring(ec) : "";
        // Removes from the bottom up so the indices still to be removed do not shift. Going upward
        // would skip lines.
        for (int i = el; i > sl; i--) lines.remove(i);
        lines.set(sl, startPart + endPart);
        // The cursor goes to the start of the removed range, and the anchor is dropped.
        cursorLine = sl; cursorCol = sc;
        clearSelection();
    }

    // ------------------- COPY / CUT / PASTE -------------------

    private void doCopy() {
        // Passes the selected text to m_90911_ or, with nothing selected, the whole current line
        // without a line break.
        Minecraft.m_91087_().f_91068_.m_90911_(
                hasSelection() ? getSelectedText() : lines.get(cursorLine));
    }
    private void doCut() {
        // With nothing selected, the line is passed on and then emptied but not removed, and the
        // cursor moves to column 0.
        if (!hasSelection()) {
            Minecraft.m_91087_().f_91068_.m_90911_(lines.get(cursorLine));
            lines.set(cursorLine, ""); cursorCol = 0;
        } else {
            // Copies before deleting, because deleteSelection drops the anchor and doCopy would
            // then take the current line instead.
            doCopy(); deleteSelection();
        }
    }
    private void doPaste() {
        // A null or empty result from m_90876_ leaves the text unchanged.
        String clip = Minecraft.m_91087_().f_91068_.m_90876_();
        if (clip == null || clip.isEmpty()) return;
        clip = clip.replace("\r", "");
        deleteSelection();
        // Limit -1 keeps trailing empty pieces, so text ending in "\n" leaves the cursor at the
        // start of a new line.
        String[] pasted = clip.split("\n", -1);
        if (pasted.length == 1) {
            String line = lines.get(cursorLine);
            lines.set(cursorLine, line.substring(0, cursorCol) + pasted[0] + line.substring(cursorCol));
            cursorCol += pasted[0].length();
        } else {
            // Worked example: "a\nb" pasted into "XY" at column 1 gives "Xa" and then "bY" on the
            // next line, with the cursor on that line at column 1.
            String before = lines.get(cursorLine).substring(0, cursorCol);
            String after  = lines.get(cursorLine).substring(cursorCol);
            lines.set(cursorLine, before + pasted[0]);
            // Middle pieces go in as whole lines. The last piece takes the text that was after the
            // cursor.
            for (int i = 1; i < pasted.length - 1; i++) lines.add(cursorLine + i, pasted[i]);
            int last = cursorLine + pasted.length - 1;
            lines.add(last, pasted[pasted.length - 1] + after);
            cursorLine = last; cursorCol = pasted[pasted.length - 1].length();
        }
    }

    // ------------------- SYNTAX HIGHLIGHTING -------------------

    /**
     * Rysuje jedną linię z kolorowaniem składni tokena po tokenie.
     * Renderuje każdy token osobnym drawString.
     */
    private void drawHighlightedLine(GuiGraphics graphics, String line, int x, int y) {
        int i = 0;
        int drawX = x;

        // Each branch uses at least one character, and drawX grows by each token's width, so the
        // tokens sit side by side like the plain line.
        while (i < line.length()) {
            char c = line.charAt(i);

            // Komentarz — --
            if (c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
                // This check comes before the number check, so "--5" is drawn as a comment to the
                // end of the line.
                graphics.m_280056_(this.f_96547_, line.substring(i), drawX, y, COL_COMMENT, false);
                return;
            }

            // String
            if (c == '"') {
                int end = i + 1;
                while (end < line.length() && line.charAt(end) != '"') end++;
                // The closing quote is part of the token. An unclosed string runs to the end of
                // the line.
                if (end < line.length()) end++;
                String tok = line.substring(i, end);
                graphics.m_280056_(this.f_96547_, tok, drawX, y, COL_STRING, false);
                drawX += this.f_96547_.m_92895_(tok);
                i = end;
                continue;
            }

            // Liczba
            if (Character.isDigit(c) || (c == '-' && i + 1 < line.length()
                    && Character.isDigit(line.charAt(i + 1))
                    && (i == 0 || !Character.isLetterOrDigit(line.charAt(i - 1))))) {
                // A minus is a sign only before a digit and not after a letter or digit. So "a =
                // -1" has the number "-1", while "x-1" gives x, then "-", then 1. Dots are taken
                // as well, so "1.2.3" is one token.
                int end = i;
                if (line.charAt(end) == '-') end++;
                while (end < line.length()
                        && (Character.isDigit(line.charAt(end)) || line.charAt(end) == '.')) end++;
                String tok = line.substring(i, end);
                graphics.m_280056_(this.f_96547_, tok, drawX, y, COL_NUMBER, false);
                drawX += this.f_96547_.m_92895_(tok);
                i = end;
                continue;
            }

            // Identyfikator / słowo kluczowe
            if (Character.isLetter(c) || c == '_' || c == '@') {
                // The scan also takes ':' and takes '.' only before a letter. So "player.health"
                // is one word found in GET_KEYS, while in "x." the word ends before the dot.
                int end = i;
                while (end < line.length()
                        && (Character.isLetterOrDigit(line.charAt(end))
                        || line.charAt(end) == '_'
                        || line.charAt(end) == ':'
                        || (line.charAt(end) == '.' && end + 1 < line.length()
                        && Character.isLetter(line.charAt(end + 1))))) end++;
                String word = line.substring(i, end);

                int color;
                // Keywords win over function names, and both win over get() keys. The keys are
                // drawn in the string colour.
                if (KEYWORDS.contains(word))        color = COL_KEYWORD;
                else if (FUNCTIONS.contains(word))  color = COL_FUNCTION;
                else if (GET_KEYS.contains(word))   color = COL_STRING;
                else                                color = COL_DEFAULT;

                graphics.m_280056_(this.f_96547_, word, drawX, y, color, false);
                drawX += this.f_96547_.m_92895_(word);
                i = end;
                continue;
            }

            // Operatory
            if (OPERATORS.indexOf(c) >= 0) {
                // A run of operator characters such as "<=" or "!=" is drawn as one token.
                int end = i;
                while (end < line.length() && OPERATORS.indexOf(line.charAt(end)) >= 0) end++;
                String tok = line.substring(i, end);
                graphics.m_280056_(this.f_96547_, tok, drawX, y, COL_OPERATOR, false);
                drawX += this.f_96547_.m_92895_(tok);
                i = end;
                continue;
            }

            // Inne znaki
            String tok = String.valueOf(c);
            // Any other character, including spaces and brackets, is drawn alone in the default
            // colour.
            graphics.m_280056_(this.f_96547_, tok, drawX, y, COL_DEFAULT, false);
            drawX += this.f_96547_.m_92895_(tok);
            i++;
        }
    }

    // ------------------- RENDER -------------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, COL_BACKGROUND);

        int editorX       = PADDING + LINE_NUM_WIDTH;
        int visibleLines  = (this.f_96544_ - EDITOR_Y - PADDING) / LINE_HEIGHT;

        // Unless the wheel has scrolled, the scroll offset is pulled back so the cursor line stays
        // in the visible window. With a screen height of 240, (240 - 35 - 10) / 12 gives 16
        // visible lines.
        if (followCursor && cursorLine < scrollOffset) scrollOffset = cursorLine;
        if (followCursor && cursorLine >= scrollOffset + visibleLines) scrollOffset = cursorLine - visibleLines + 1;

        String title = blockName.isEmpty() ? "ControlScript Editor" : blockName;
        graphics.m_280488_(this.f_96547_, title, PADDING, 10, 0xFFFFFF);
        graphics.m_280509_(PADDING, EDITOR_Y, this.f_96543_ - PADDING, this.f_96544_ - PADDING, COL_EDITOR_BG);

        // The ordered range is worked out once per frame, and it is null when only a bare anchor
        // exists.
        int[] sel = hasSelection() ? getOrderedSelection() : null;

        for (int i = 0; i < visibleLines; i++) {
            int lineIdx = i + scrollOffset;
            if (lineIdx >= lines.size()) break;

            int y         = EDITOR_Y + i * LINE_HEIGHT;
            String lineText = lines.get(lineIdx);

            if (lineIdx == cursorLine)
                graphics.m_280509_(PADDING, y, this.f_96543_ - PADDING, y + LINE_HEIGHT, COL_CURRENT_LN);

            if (sel != null) {
                int sl = sel[0], sc = sel[1], el = sel[2], ec = sel[3];
                if (lineIdx >= sl && lineIdx <= el) {
                    // Lines inside the range are filled across their whole text. An empty line
                    // gives selX2 equal to selX1, so no fill is drawn for it.
                    int selStartCol = Math.min(lineIdx == sl ? sc : 0, lineText.length());
                    int selEndCol   = Math.min(lineIdx == el ? ec : lineText.length(), lineText.length());
                    int selX1 = editorX + this.f_96547_.m_92895_(lineText.substring(0, selStartCol));
                    int selX2 = editorX + this.f_96547_.m_92895_(lineText.substring(0, selEndCol));
                    if (selX2 > selX1)
                        graphics.m_280509_(selX1, y, selX2, y + LINE_HEIGHT, COL_SELECTION);
                }
            }

            // Line numbers are shown from 1, while lineIdx counts from 0.
            graphics.m_280056_(this.f_96547_, String.valueOf(lineIdx + 1),
                    PADDING + 2, y + 2, COL_LINE_NUM, false);

            drawHighlightedLine(graphics, lineText, editorX, y + 2);

            if (lineIdx == cursorLine) {
                // The column is clamped to the line length before measuring the prefix for the
                // caret x.
                int cursorX = editorX + this.f_96547_.m_92895_(
                        lineText.substring(0, Math.min(cursorCol, lineText.length())));
                graphics.m_280509_(cursorX, y + 1, cursorX + 1, y + LINE_HEIGHT - 1, COL_CURSOR);
            }
        }

        // super is drawn last, so the two buttons appear over the background fill.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void save() {
        String script = String.join("\n", lines);
        // The length includes the "\n" joins: the lines "ab", "", "c" give "ab\n\nc", which has
        // length 6.
        if (script.length() > ControlBlocksMod.MAX_SCRIPT_LENGTH) {
            if (ControlBlocksMod.DO_COPY_BEFORE_CRASH) {
                // Selects the whole text and passes it on before the screen closes, so the
                // over-long script is not lost.
                doSelectAll(); // Zaznacz wszystko kod
                doCopy(); // Kopiuj
            }
            this.m_7379_(); // Zamknij edytor kodu
            if (ControlBlocksMod.DO_COPY_BEFORE_CRASH) {
                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("[ControlBlock] ℹ️ Info: Script copied."));
            }
            // Reports both the limit and the actual length through f_91074_.m_213846_.
            Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("[ControlBlocks] ❌ Error: Script Length is too big. Limit: " + ControlBlocksMod.MAX_SCRIPT_LENGTH + ", Script Length: " + script.length() + ". Please reduce your script length."));
        } else {
            // The script packet is sent before the mode packet, and both are sent only when the
            // length check passes.
            ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(blockPos, script, blockName)); // Wyślij kod do servera
            ModNetwork.CHANNEL.sendToServer(new SaveModePacket(blockPos, mode, repeatInterval));
            this.m_7379_();
        }
    }

    @Override public boolean m_7043_() { return false; }
    @Override public boolean m_6913_() { return false; }
}
