package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.LodestoneBiomes;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneColors;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneScanner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The beam panel: one row per lodestone item in the player's inventory, showing what it's bound to
 * and offering a small palette so each one's beam can be colored. Nothing fancy - vanilla widgets
 * and a scrolling list.
 */
public class LodestoneBeamScreen extends Screen {

    // Preset beam colours offered as swatches on every row.
    private static final int[] PALETTE = {
            0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55, 0x40D9F2, 0x5555FF,
            0xAA00AA, 0xFF55FF, 0xFFFFFF, 0xAAAAAA, 0x555555, 0x000000
    };

    private static final int ROW_HEIGHT = 40;
    private static final int SWATCH = 12;
    private static final int SWATCH_GAP = 3;
    /**
     * Twelve swatches at 12 px with 3 px gaps: 12 * 15 - 3 = 177 px, with no trailing gap.
     */
    private static final int PALETTE_WIDTH = PALETTE.length * (SWATCH + SWATCH_GAP) - SWATCH_GAP;

    // Hex editor: a small box next to the palette for exact colors.
    private static final int HEX_WIDTH = 46;
    private static final int HEX_GAP = 6;

    private static final int LIST_TOP = 36;
    private static final int LIST_MARGIN = 34;

    private final List<LodestoneScanner.Found> entries = new ArrayList<>();

    private int scroll = 0; // in rows
    // Row whose hex editor is open, or -1. Only one editor is open at a time.
    private int editingRow = -1;
    private EditBox hexBox;

    public LodestoneBeamScreen() {
        super(Component.translatable("gui.exothermbutlodestonebeam.title"));
    }

    @Override
    protected void init() {
        // init also runs again on resize, so rebuild the list and reset the editor each time.
        entries.clear();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            entries.addAll(LodestoneScanner.scanInventory(player).values());
        }
        // Ask for each binding's biome so its row can show it.
        for (LodestoneScanner.Found entry : entries) {
            LodestoneBiomes.scout(entry.target());
        }

        // One hex box reused by every row, parked off-screen until a row opens it.
        editingRow = -1;
        hexBox = new EditBox(this.font, -1000, -1000, HEX_WIDTH, 12,
                Component.translatable("gui.exothermbutlodestonebeam.hex"));
        // Six characters, enough for RRGGBB.
        hexBox.setMaxLength(6);
        hexBox.setResponder(this::onHexTyped);
        hexBox.setVisible(false);
        this.addRenderableWidget(hexBox);
    }

    private void onHexTyped(String text) {
        // Strip non-hex characters and write the cleaned text back. The rewritten text is not
        // applied on this call.
        String cleaned = text.replaceAll("[^0-9a-fA-F]", "");
        if (!cleaned.equals(text)) {
            hexBox.setValue(cleaned);
            return;
        }
        // Only a full RRGGBB value is stored. A shorter draft, or a closed editor (-1), leaves the
        // colour unchanged.
        if (cleaned.length() != 6 || editingRow < 0 || editingRow >= entries.size()) return;
        // Six hex digits give at most 0xFFFFFF, which always fits in an int.
        LodestoneColors.set(entries.get(editingRow).target(), Integer.parseInt(cleaned, 16));
    }

    private int listBottom() {
        return this.height - LIST_MARGIN;
    }

    private int maxScroll() {
        int viewHeight = listBottom() - LIST_TOP;
        // Integer division ignores a partial row. With height 240 the view is 170 px, which fits 4
        // rows, so 10 entries give maxScroll 6.
        int visibleRows = viewHeight / ROW_HEIGHT;
        return Math.max(0, entries.size() - visibleRows);
    }

    /** Where the hex box sits, derived from the centred layout so row clicks and rendering agree. */
    private int hexBoxX() {
        // This must match renderRow's left + 22. With width 400 that is 200 - 130 + 22 = 92, so
        // the box sits at 92 + 177 + 6 = 275.
        int px = this.width / 2 - 130 + 22;
        return px + PALETTE_WIDTH + HEX_GAP;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        // Title.
        int titleWidth = this.font.width(this.title);
        graphics.text(this.font, this.title, this.width / 2 - titleWidth / 2, 14, 0xFFFFFFFF, true);

        if (entries.isEmpty()) {
            Component empty = Component.translatable("gui.exothermbutlodestonebeam.empty");
            int emptyWidth = this.font.width(empty);
            graphics.text(this.font, empty, this.width / 2 - emptyWidth / 2, this.height / 2,
                    0xFFAAAAAA, true);
            return;
        }

        // Clip the rows so they can't paint over the title or the close button when scrolling.
        graphics.enableScissor(0, LIST_TOP, this.width, this.listBottom());
        // Start scroll rows above the list top so the first visible row lands at LIST_TOP.
        int y = LIST_TOP - scroll * ROW_HEIGHT;
        for (int i = 0; i < entries.size(); i++) {
            // Skip rows entirely outside the view. The scissor trims rows that are only partly
            // visible.
            if (y + ROW_HEIGHT > LIST_TOP && y < this.listBottom()) {
                renderRow(graphics, entries.get(i), i, y);
            }
            y += ROW_HEIGHT;
        }
        graphics.disableScissor();
    }

    private void renderRow(GuiGraphicsExtractor graphics, LodestoneScanner.Found entry, int rowIndex, int y) {
        int left = this.width / 2 - 130;

        graphics.item(entry.sample(), left, y + 4);
        graphics.text(this.font, entry.sample().getHoverName(), left + 22, y + 2, 0xFFFFFFFF, true);
        graphics.text(this.font, describeLocation(entry), left + 22, y + 13, 0xFFAAAAAA, false);

        int selected = LodestoneColors.get(entry.target());
        int x = left + 22;
        int swatchY = y + 26;
        for (int color : PALETTE) {
            // Palette entries carry no alpha, so force full opacity.
            graphics.fill(x, swatchY, x + SWATCH, swatchY + SWATCH, 0xFF000000 | color);
            // Only an exact match is outlined. A typed colour that is not in the palette outlines
            // nothing.
            if (color == selected) {
                graphics.outline(x - 1, swatchY - 1, SWATCH + 2, SWATCH + 2, 0xFFFFFFFF);
            }
            x += SWATCH + SWATCH_GAP;
        }

        // The open row gets no readout, so the live box draws in its place.
        if (rowIndex != editingRow) {
            // Read-only readout so you can see the current colour; the box itself stays parked
            // off-screen until this readout is clicked.
            int hexX = hexBoxX();
            graphics.fill(hexX, swatchY, hexX + HEX_WIDTH, swatchY + SWATCH, 0xFF1E1E1E);
            graphics.outline(hexX, swatchY, HEX_WIDTH, SWATCH, 0xFF888888);
            graphics.text(this.font, "#" + String.format("%06X", selected & 0xFFFFFF),
                    hexX + 3, swatchY + 2, 0xFFCCCCCC, false);
        }
    }

    private static String describeLocation(LodestoneScanner.Found entry) {
        BlockPos pos = entry.target().pos();
        String dimension = entry.target().dimension().identifier().getPath();
        String biome = LodestoneBiomes.get(entry.target())
                .map(Component::getString)
                .orElse(Component.translatable("gui.exothermbutlodestonebeam.biome_unknown").getString());
        return dimension + "  " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "  -  " + biome;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        double mouseX = click.x();
        double mouseY = click.y();
        if (click.button() == 0 && mouseY >= LIST_TOP && mouseY < listBottom()) {
            // This is safe because mouseY >= LIST_TOP keeps the index at or above scroll.
            // Truncation picks the row under the cursor.
            int rowIndex = (int) ((mouseY - LIST_TOP) / ROW_HEIGHT) + scroll;
            if (rowIndex >= 0 && rowIndex < entries.size()) {
                int left = this.width / 2 - 130;
                int rowY = LIST_TOP + (rowIndex - scroll) * ROW_HEIGHT;
                // The +26 and the swatch offsets below must stay in step with renderRow, or clicks
                // will miss what is drawn.
                int swatchY = rowY + 26;
                if (mouseY >= swatchY && mouseY < swatchY + SWATCH) {
                    int x = left + 22;
                    for (int color : PALETTE) {
                        if (mouseX >= x && mouseX < x + SWATCH) {
                            LodestoneColors.set(entries.get(rowIndex).target(), color);
                            // Close the editor so it cannot show a value the swatch has just
                            // replaced.
                            closeHexEditor();
                            return true;
                        }
                        x += SWATCH + SWATCH_GAP;
                    }
                    // Anywhere on the readout opens the editor, pre-filled with the current colour.
                    int hexX = hexBoxX();
                    // Clicking the already open box lands here too, and its text is reset to the
                    // stored colour.
                    if (mouseX >= hexX && mouseX < hexX + HEX_WIDTH) {
                        openHexEditor(rowIndex, hexX, swatchY);
                        return true;
                    }
                }
            }
        }
        // Clicking anywhere else closes the hex editor.
        closeHexEditor();
        return super.mouseClicked(click, doubleClick);
    }

    private void openHexEditor(int rowIndex, int x, int y) {
        editingRow = rowIndex;
        hexBox.setPosition(x, y);
        hexBox.setValue(String.format("%06X", LodestoneColors.get(entries.get(rowIndex).target()) & 0xFFFFFF));
        hexBox.setVisible(true);
        hexBox.setFocused(true);
        this.setFocused(hexBox);
    }

    /** Hide the hex field, defocus it and park it off-screen again. */
    private void closeHexEditor() {
        // With no editor open, do nothing, so the focus of other widgets is left alone.
        if (editingRow == -1) return;
        editingRow = -1;
        hexBox.setVisible(false);
        hexBox.setFocused(false);
        hexBox.setPosition(-1000, -1000);
        this.setFocused(null);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The box is pinned to a row's y, so scrolling would leave it floating. Close it first.
        closeHexEditor();
        // Move one row per wheel event whatever its magnitude, kept within 0..maxScroll.
        scroll = Math.clamp(scroll - (int) Math.signum(scrollY), 0, maxScroll());
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
