package com.fenrorio.controlblocks.screen;

import com.fenrorio.controlblocks.network.ModNetwork;
import com.fenrorio.controlblocks.network.SaveModePacket;
import com.fenrorio.controlblocks.network.SaveScriptPacket;
import com.fenrorio.controlblocks.script.ExecutionMode;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Editor screen for the ControlBlock.
 *
 * Layout (offsets from the top of the board, board height = TOTAL_HEIGHT):
 * y=0      [💾] [X]                  [ⓘ]
 * y=26     "Control Block"  (title)
 * y=52     [Block name]
 * y=84     [ [>_] Edit Code ]
 * y=110    [Pulse] [Repeat] [Redstone]
 * y=136    Ticks: [______]
 *
 * The title label and the "Ticks:" label are drawn in render().
 */
public class ControlBlockScreen extends Screen {

    private final BlockPos blockPos;

    private EditBox nameField;
    private EditBox tickField;
    private String currentCode;
    private ExecutionMode currentMode;
    private int repeatInterval;
    private String currentName;

    // ── Layout ────────────────────────────────────────────────────────────────

    private static final int CONTENT_WIDTH = 300;

    /** Height of every full-width input / button. */
    private static final int ELEMENT_HEIGHT = 20;

    /** Vertical gap between consecutive elements. */
    private static final int GAP = 6;

    /** Small square icon buttons (X, ⓘ, 💾). */
    private static final int BUTTON_SMALL = 20;

    /** Total board height, used to center the layout vertically. */
    private static final int TOTAL_HEIGHT = 156;

    public ControlBlockScreen(BlockPos blockPos, String currentCode, ExecutionMode mode, int repeatInterval,
            String blockName) {
        super(Component.m_237113_("Control Block"));
        this.blockPos = blockPos;
        this.currentCode = currentCode;
        this.currentMode = mode;
        this.repeatInterval = repeatInterval;
        this.currentName = blockName != null ? blockName : "Untitled ControlBlock";
    }

    @Override
    protected void m_7856_() {
        // Centres the TOTAL_HEIGHT (156 px) board vertically. With a value of 256 here, y = (256 -
        // 156) / 2 = 50.
        int cx = f_96543_ / 2;
        int y = (f_96544_ - TOTAL_HEIGHT) / 2;

        // ── Header row: 💾 Save, X (left) | ⓘ (right) ────────────────────
        m_142416_(Button.m_253074_(Component.m_237113_("💾"), b -> save())
                .m_252987_(cx - CONTENT_WIDTH / 2, y, BUTTON_SMALL, ELEMENT_HEIGHT).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("X"), b -> m_7379_())
                .m_252987_(cx - CONTENT_WIDTH / 2 + BUTTON_SMALL + 4, y, BUTTON_SMALL, ELEMENT_HEIGHT).m_253136_());

        m_142416_(
                Button.m_253074_(Component.m_237113_("ⓘ"), b -> Util.m_137581_().m_137646_(
                        "https://manual-pages.example/"))
                        .m_252987_(cx + CONTENT_WIDTH / 2 - BUTTON_SMALL, y, BUTTON_SMALL, ELEMENT_HEIGHT).m_253136_());

        y += ELEMENT_HEIGHT + GAP; // GAP below header row

        // ── "Control Block" title — drawn in render(), just skip its row ──
        y += ELEMENT_HEIGHT + GAP; // GAP after title

        // ── Block name ───────────────────────────────────────────────────
        nameField = new EditBox(f_96547_, cx - CONTENT_WIDTH / 2, y,
                CONTENT_WIDTH, ELEMENT_HEIGHT, Component.m_237113_("Block Name"));
        nameField.m_94199_(64);
        nameField.m_94144_(currentName);
        m_142416_(nameField);
        // render() rebuilds these same offsets to place the "Ticks:" label, so any spacing change
        // here must also be made in tickRowY there.
        y += ELEMENT_HEIGHT + GAP * 2; // extra gap before the Edit Code button

        // ── Edit Code button ──────────────────────────────────────────────
        m_142416_(Button.m_253074_(Component.m_237113_("[>_] Edit Code"), b -> {
            // Read the name and tick fields first so the name and interval typed since the last
            // rebuild are passed to the code screen instead of the stale currentName and
            // repeatInterval.
            saveName();
            repeatInterval = parseTickField();
            Minecraft.m_91087_().m_91152_(
                    new ControlBlockCodeScreen(blockPos, currentCode, currentMode, repeatInterval, currentName));
        }).m_252987_(cx - CONTENT_WIDTH / 2, y, CONTENT_WIDTH, ELEMENT_HEIGHT).m_253136_());
        y += ELEMENT_HEIGHT + GAP;

        // ── Mode buttons ──────────────────────────────────────────────────
        int modeW = CONTENT_WIDTH / 3;

        // The selected mode shows in brackets. Each click rebuilds the screen so the labels and
        // the tick field's visibility follow the new mode.
        m_142416_(
                Button.m_253074_(Component.m_237113_(currentMode == ExecutionMode.PULSE ? "[Pulse]" : "Pulse"), b -> {
                    currentMode = ExecutionMode.PULSE;
                    m_232761_();
                }).m_252987_(cx - CONTENT_WIDTH / 2, y, modeW, ELEMENT_HEIGHT).m_253136_());

        m_142416_(
                Button.m_253074_(Component.m_237113_(currentMode == ExecutionMode.REPEAT ? "[Repeat]" : "Repeat"), b -> {
                    currentMode = ExecutionMode.REPEAT;
                    m_232761_();
                }).m_252987_(cx - CONTENT_WIDTH / 2 + modeW, y, modeW, ELEMENT_HEIGHT).m_253136_());

        m_142416_(Button
                .m_253074_(Component.m_237113_(currentMode == ExecutionMode.REDSTONE ? "[Redstone]" : "Redstone"), b -> {
                    currentMode = ExecutionMode.REDSTONE;
                    m_232761_();
                })
                .m_252987_(cx - CONTENT_WIDTH / 2 + modeW * 2, y, modeW, ELEMENT_HEIGHT).m_253136_());
        y += ELEMENT_HEIGHT + GAP;

        // ── Tick field ────────────────────────────────────────────────────
        int tickLabelW = f_96547_.m_92895_("Ticks: ") + 4;
        tickField = new EditBox(f_96547_, cx - CONTENT_WIDTH / 2 + tickLabelW, y,
                CONTENT_WIDTH - tickLabelW, ELEMENT_HEIGHT, Component.m_237113_("Ticks"));
        // The filter accepts only digits or an empty string, so parseTickField can still see ""
        // and fall back. Six digits allow up to 999999, which is clamped to 72000 later.
        tickField.m_94199_(6);
        tickField.m_94144_(String.valueOf(repeatInterval));
        tickField.m_94153_(s -> s.isEmpty() || s.matches("[0-9]+"));
        // In PULSE mode the field is hidden and inactive, and render() skips its label to match.
        // repeatInterval is kept either way.
        boolean showTick = currentMode != ExecutionMode.PULSE;
        tickField.m_94186_(showTick);
        tickField.m_94194_(showTick);
        m_142416_(tickField);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    @Override
    protected void m_232761_() {
        // Both widgets are cleared and recreated from currentName and repeatInterval, so their
        // contents must be captured first or typed text is lost.
        saveName();
        // Null before the first init() has built the field.
        if (tickField != null)
            repeatInterval = parseTickField();
        m_169413_();
        m_7856_();
    }

    private void saveName() {
        if (nameField != null)
            currentName = nameField.m_94155_();
    }

    private int parseTickField() {
        if (tickField == null)
            return repeatInterval;
        try {
            // Clamps to 1..72000, so "0" gives 1 and "100000" gives 72000. An empty field throws
            // and keeps the previous interval.
            return Math.max(1, Math.min(72_000, Integer.parseInt(tickField.m_94155_())));
        } catch (NumberFormatException e) {
            return repeatInterval;
        }
    }

    private void save() {
        saveName();
        if (tickField != null)
            repeatInterval = parseTickField();
        // The script and name go in one packet, and the mode and interval in a second. The screen
        // then closes either way.
        ModNetwork.CHANNEL.sendToServer(new SaveScriptPacket(blockPos, currentCode, currentName));
        ModNetwork.CHANNEL.sendToServer(new SaveModePacket(blockPos, currentMode, repeatInterval));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int cx = f_96543_ / 2;
        // The same origin as init(), so the drawn labels line up with the widgets.
        int y = (f_96544_ - TOTAL_HEIGHT) / 2;

        // y still points at the header row. Advance past header + GAP.
        y += ELEMENT_HEIGHT + GAP;

        // Title sits 6 px below the start of its row.
        g.m_280137_(f_96547_, "Control Block", cx, y + 6, 0xFFFFFF);

        // "Ticks:" label to the left of the tick field.
        if (currentMode != ExecutionMode.PULSE) {
            // Tick row y, matching the offsets used in init().
            int tickRowY = y
                    + (ELEMENT_HEIGHT + GAP) // title to block name
                    + (ELEMENT_HEIGHT + GAP * 2) // block name to edit code (extra gap)
                    + (ELEMENT_HEIGHT + GAP) // edit code to mode row
                    + (ELEMENT_HEIGHT + GAP); // mode row to tick row
            // y is the header top plus 26, and the four rows add 110, giving the header top plus
            // 136, the tick row. The extra 6 px centres the text on the 20 px field.
            g.m_280488_(f_96547_, "Ticks:", cx - CONTENT_WIDTH / 2, tickRowY + 6, 0xAAAAAA);
        }

        // Widgets are drawn after the background and labels.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
