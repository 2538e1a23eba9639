/*
 * Shows a browsable list of the lodestone and recovery compass targets found in the local player's
 * inventory, with per-entry beam color, favorite, visibility, teleport and respawn controls. Each
 * init call rescans the inventory into allEntries; rebuildFiltered then derives the filtered,
 * sorted view from the search text and the three cycle buttons, saves those settings, and hands
 * the first ROW_CAP entries to the nested WaypointList as rows. Rows read the screen's shared
 * state (filtered, expandedRow, editingRow and the single hexBox) for drawing and hit testing.
 * Drawing and clicking use the same offset helpers, so their hit areas line up.
 */
package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.LodestoneBiomes;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneColors;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneFavorites;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneScanner;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneUiState;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneVisibility;
import com.drabenix.exothermbutlodestonebeam.client.LodestonebeamCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class LodestoneBeamScreen extends Screen {

    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by example-author CC-BY-ND-4.0";

    /**
     * Twelve RGB colors without alpha, offered as the expanded palette; the alpha byte is ORed in
     * when a swatch is drawn, and a click stores the value as given.
     */
    private static final int[] PALETTE = {
        0xFF5555, 0xFFAA00, 0xFFFF55, 0x55FF55,
        0x40D9F2, 0x5555FF, 0xAA00AA, 0xFF55FF,
        0xFFFFFF, 0xAAAAAA, 0x555555, 0x000000,
    };
    private static final int SWATCH = 12;
    private static final int SWATCH_GAP = 3;
    /**
     * Width of the whole expanded palette strip: twelve swatches of 12 px with 3 px gaps, minus
     * the trailing gap, so 12 * 15 - 3 = 177 px.
     */
    private static final int PALETTE_WIDTH = PALETTE.length * (SWATCH + SWATCH_GAP) - SWATCH_GAP;
    private static final int HEX_WIDTH = 46;
    private static final int BAR_GAP = 4;
    /**
     * At most this many filtered entries become rows; the rest are only counted for the status
     * line.
     */
    private static final int ROW_CAP = 30;

    private static final String[] FILTER_LABELS = {"All", "Overworld", "Nether", "End"};
    /**
     * Parallel to FILTER_LABELS and compared with a dimension identifier's path; the null for
     * "All" means no dimension check.
     */
    private static final String[] FILTER_IDS = {null, "overworld", "the_nether", "the_end"};
    private static final String[] SORT_LABELS = {"Nearest", "Farthest", "Name", "Dimension"};
    private static final String[] TYPE_LABELS = {"Both", "Lodestone", "Recovery"};

    /**
     * Every entry from the last inventory scan, in the scanner's order; refilled on each init
     * call.
     */
    private final List<LodestoneScanner.Found> allEntries = new ArrayList<>();
    /**
     * The visible subset of allEntries in display order; row indices, expandedRow and editingRow
     * all index into this list.
     */
    private final List<LodestoneScanner.Found> filtered = new ArrayList<>();

    private WaypointList list;
    /**
     * Index into filtered of the row whose hex box is open, or -1 when the editor is closed.
     */
    private int editingRow = -1;
    /**
     * Index into filtered of the row whose palette is expanded, or -1 when none is.
     */
    private int expandedRow = -1;
    private EditBox hexBox;
    private EditBox searchBox;
    private String searchQuery = "";
    private int filterIndex = 0;
    private int sortIndex = 0;
    private int typeIndex = 0;
    private int hexFlashTick = 0;
    private boolean draggingScrollbar;

    /**
     * Uses weighted luminance; the weights add up to 1, so a gray such as 0x404040 gives exactly
     * 64, which is below 90 and counts as dark.
     */
    private static boolean isDark(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        float lum = 0.299f * r + 0.587f * g + 0.114f * b;
        return lum < 90f;
    }

    /**
     * A beam counts as showing only when the entry is not hidden and, if a player exists, it lies
     * in the player's current dimension; with no player it is treated as shown.
     */
    private static boolean beamShows(LodestoneScanner.Found f) {
        if (LodestoneVisibility.isHidden(f.target())) return false;
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null || player.level().dimension().equals(f.target().dimension());
    }

    /**
     * Narrow windows use nearly the full width; otherwise 86 percent clamped to 300..420, so a 400
     * px window gives 344 and a 600 px window gives 420.
     */
    private int listW() {
        if (this.width < 340) return this.width - 12;
        return Math.clamp((int) (this.width * 0.86), 300, 420);
    }

    private int listX() {
        return this.width / 2 - listW() / 2;
    }

    /**
     * Windows under 300 px tall get shorter rows and a higher list top, which also makes rows
     * compact and drop their location line.
     */
    private int rowH() {
        return this.height < 300 ? 32 : 40;
    }

    private int topY() {
        return this.height < 300 ? 46 : 54;
    }

    private int bottomY() {
        return this.height - 34;
    }

    public LodestoneBeamScreen() {
        super(Component.translatable("gui.exothermbutlodestonebeam.title"));
    }

    /**
     * Returns the width of the widest "Name: label" text a cycle button can show, plus 16 px
     * padding, so the button never resizes while cycling.
     */
    private int cycleW(String nameKey, String[] labels) {
        String prefix = Component.translatable(nameKey).getString() + ": ";
        int w = 0;
        for (String s : labels) w = Math.max(w, this.font.width(prefix + s));
        return w + 16;
    }

    @Override
    protected void init() {
        // Rebuilds the entry set on every init call, so entries reflect the inventory at the time
        // the screen was opened or laid out again.
        allEntries.clear();
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) allEntries.addAll(LodestoneScanner.scanInventory(player).values());
        // Asks LodestoneBiomes to look up each target's biome ahead of time; search and the
        // location line read the result through LodestoneBiomes.get.
        for (LodestoneScanner.Found f : allEntries) LodestoneBiomes.scout(f.target());
        // Restores the last saved sort, filter and type choices, reduced modulo the label counts
        // so they index the label arrays.
        sortIndex = LodestoneUiState.get().sortIndex % SORT_LABELS.length;
        filterIndex = LodestoneUiState.get().filterIndex % FILTER_LABELS.length;
        typeIndex = LodestoneUiState.get().typeIndex % TYPE_LABELS.length;

        // Any previous hex editing state is dropped because a new hexBox is created below.
        editingRow = -1;
        int barY = topY() - 24;
        int filterW = cycleW("gui.exothermbutlodestonebeam.filter", FILTER_LABELS);
        int typeW = cycleW("gui.exothermbutlodestonebeam.type", TYPE_LABELS);
        int sortW = cycleW("gui.exothermbutlodestonebeam.sort", SORT_LABELS);
        // The search box takes what is left of the list width after the three buttons and gaps,
        // capped so the whole bar fits in the window, but never less than 40 px.
        int searchW = Math.max(40, Math.min(listW() - filterW - typeW - sortW - 12, this.width - 8 - filterW - typeW - sortW - 12));
        int totalBar = searchW + BAR_GAP + filterW + BAR_GAP + typeW + BAR_GAP + sortW;
        // Centers the search box and the three buttons as one bar; each button's x below is barX
        // plus the widths and gaps of everything to its left.
        int barX = this.width / 2 - totalBar / 2;
        searchBox = new EditBox(this.font, barX, barY, searchW, 20,
                Component.translatable("gui.exothermbutlodestonebeam.search"));
        searchBox.setMaxLength(32);
        searchBox.setResponder(this::onSearchTyped);
        // searchQuery is a field that init does not reset, so the typed search survives a
        // re-layout; the list null check in rebuildFiltered covers calls made before the list
        // exists.
        searchBox.setValue(searchQuery);
        searchBox.setHint(Component.translatable("gui.exothermbutlodestonebeam.search.hint"));
        searchBox.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutlodestonebeam.search.tooltip")));
        addRenderableWidget(searchBox);
        setInitialFocus(searchBox);

        // Each cycle button stores its index, closes the hex editor so it is not left over a
        // reordered row, and rebuilds the filtered list.
        CycleButton<Integer> filterBtn = CycleButton
                .builder((Integer v) -> Component.literal(FILTER_LABELS[v]), filterIndex)
                .withValues(IntStream.range(0, FILTER_LABELS.length).boxed().toList())
                .create(barX + searchW + BAR_GAP, barY, filterW, 20,
                        Component.translatable("gui.exothermbutlodestonebeam.filter"),
                        (b, v) -> { filterIndex = v; closeHexEditor(); rebuildFiltered(); });
        filterBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutlodestonebeam.filter.tooltip")));
        addRenderableWidget(filterBtn);

        CycleButton<Integer> typeBtn = CycleButton
                .builder((Integer v) -> Component.literal(TYPE_LABELS[v]), typeIndex)
                .withValues(IntStream.range(0, TYPE_LABELS.length).boxed().toList())
                .create(barX + searchW + BAR_GAP + filterW + BAR_GAP, barY, typeW, 20,
                        Component.translatable("gui.exothermbutlodestonebeam.type"),
                        (b, v) -> { typeIndex = v; closeHexEditor(); rebuildFiltered(); });
        typeBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutlodestonebeam.type.tooltip")));
        addRenderableWidget(typeBtn);

        CycleButton<Integer> sortBtn = CycleButton
                .builder((Integer v) -> Component.literal(SORT_LABELS[v]), sortIndex)
                .withValues(IntStream.range(0, SORT_LABELS.length).boxed().toList())
                .create(barX + searchW + BAR_GAP + filterW + BAR_GAP + typeW + BAR_GAP, barY, sortW, 20,
                        Component.translatable("gui.exothermbutlodestonebeam.sort"),
                        (b, v) -> { sortIndex = v; closeHexEditor(); rebuildFiltered(); });
        sortBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutlodestonebeam.sort.tooltip")));
        addRenderableWidget(sortBtn);

        // One shared hex box for all rows, created hidden and parked far off-screen until
        // openHexEditor moves it onto a row.
        hexBox = new EditBox(this.font, -1000, -1000, HEX_WIDTH, 14,
                Component.translatable("gui.exothermbutlodestonebeam.hex"));
        hexBox.setMaxLength(6);
        hexBox.setResponder(this::onHexTyped);
        hexBox.setVisible(false);
        addRenderableWidget(hexBox);

        // The list's y, height and row height come from its constructor; only its x is set here.
        list = new WaypointList();
        list.setX(listX());
        addRenderableWidget(list);

        int extrasW = Math.clamp((int) (this.width * 0.30), 100, 160);
        // Opens the extras screen with this screen as its parent.
        Button extrasBtn = Button.builder(
                Component.translatable("gui.exothermbutlodestonebeam.extras"),
                b -> Minecraft.getInstance().gui.setScreen(new LodestoneExtrasScreen(this)))
                .bounds(this.width / 2 - extrasW / 2, this.height - 24, extrasW, 20)
                .build();
        extrasBtn.setTooltip(Tooltip.create(Component.translatable("gui.exothermbutlodestonebeam.extras.tooltip")));
        addRenderableWidget(extrasBtn);

        // Runs last so that the list exists and gets its rows from the restored filter, sort and
        // type settings.
        rebuildFiltered();
    }

    /**
     * A null text is treated as an empty query.
     */
    private void onSearchTyped(String t) {
        searchQuery = t == null ? "" : t;
        rebuildFiltered();
    }

    /**
     * Text that is not 3 or 6 hex digits applies nothing, so partial input while typing leaves the
     * color unchanged.
     */
    private void onHexTyped(String text) {
        // Drops every non-hex character; if more than six remain, only the first six are kept and
        // the flash counter is started.
        String cleaned = text.replaceAll("[^0-9a-fA-F]", "");
        boolean wasTruncated = false;
        if (cleaned.length() > 6) { cleaned = cleaned.substring(0, 6); wasTruncated = true; }
        // When the text had to be cleaned, the cleaned value is written back and this pass applies
        // no color.
        if (!cleaned.equals(text)) { hexBox.setValue(cleaned); if (wasTruncated) hexFlashTick = 20; return; }
        // Three-digit shorthand expands to the full six-digit form
        if (cleaned.length() == 3 && editingRow >= 0 && editingRow < filtered.size()) {
            // Three digits double each one, so "f80" becomes "ff8800" (0xFF8800). The box keeps the
            // three digits: writing six back filled it, so no more digits could be typed and
            // Backspace refilled it.
            String expanded = "" + cleaned.charAt(0) + cleaned.charAt(0)
                            + cleaned.charAt(1) + cleaned.charAt(1)
                            + cleaned.charAt(2) + cleaned.charAt(2);
            // The stored color is the expanded value, while the box keeps showing the three digits
            // that were typed.
            LodestoneColors.set(filtered.get(editingRow).target(), Integer.parseInt(expanded, 16));
            return;
        }
        // Six digits are parsed directly, for example "1A2B3C" becomes 0x1A2B3C; the bounds check
        // skips the store if editingRow no longer points into filtered.
        if (cleaned.length() == 6 && editingRow >= 0 && editingRow < filtered.size()) {
            LodestoneColors.set(filtered.get(editingRow).target(), Integer.parseInt(cleaned, 16));
            return;
        }
    }

    /**
     * Builds filtered from allEntries in three passes per entry (dimension, compass type, search
     * text), sorts it, clamps stale row indices, saves the UI state and refreshes the list rows.
     */
    private void rebuildFiltered() {
        filtered.clear();
        String fid = filterIndex == 0 ? null : FILTER_IDS[filterIndex % FILTER_IDS.length];
        // Normalizes the query: lowercase, underscores as spaces, runs of whitespace collapsed,
        // ends trimmed, so "  The_Nether " becomes "the nether".
        String q = searchQuery.trim().toLowerCase().replace("_", " ").replaceAll("\\s+", " ").trim();
        for (LodestoneScanner.Found e : allEntries) {
            if (fid != null) {
                String dim = e.target().dimension().identifier().getPath();
                if (!dim.equals(fid)) continue;
            }
            boolean recovery = isRecovery(e);
            // Type 1 keeps lodestone entries only and type 2 keeps recovery entries only; type 0
            // keeps both.
            if ((typeIndex == 1 && recovery) || (typeIndex == 2 && !recovery)) continue;
            if (!q.isEmpty()) {
                String name = e.sample().getHoverName().getString().toLowerCase().replace("_", " ").replaceAll("\\s+", " ").trim();
                String dim = e.target().dimension().identifier().getPath().toLowerCase().replace("_", " ").replaceAll("\\s+", " ").trim();
                BlockPos p = e.target().pos();
                // Coordinates join with spaces so a query such as "10 64" matches a target at 10,
                // 64, -5.
                String coords = p.getX() + " " + p.getY() + " " + p.getZ();
                String biome = LodestoneBiomes.get(e.target())
                        .map(c -> c.getString().toLowerCase().replace("_", " ").replaceAll("\\s+", " ").trim())
                        .orElse("");
                // The haystack joins name, dimension, coordinates and biome, all normalized like
                // the query, so one substring test searches every field, including across field
                // boundaries.
                String hay = name + " " + dim + " " + coords + " " + biome;
                hay = hay.replaceAll("\\s+", " ").trim();
                if (!hay.contains(q)) continue;
            }
            filtered.add(e);
        }
        // Favorites always come first and hidden entries after visible ones; only within those
        // groups does the chosen sort mode apply.
        Comparator<LodestoneScanner.Found> cmp = (a, b) -> {
            // Favorites first, hidden entries last
            boolean fa = LodestoneFavorites.isFavorite(a.target());
            boolean fb = LodestoneFavorites.isFavorite(b.target());
            if (fa != fb) return fa ? -1 : 1;
            boolean ha = LodestoneVisibility.isHidden(a.target());
            boolean hb = LodestoneVisibility.isHidden(b.target());
            if (ha != hb) return ha ? 1 : -1;
            return switch (sortIndex) {
                // Nearest: entries in the player's dimension come first, ordered by straight-line
                // distance from the player to the block center; others are ordered by dimension
                // path. Without a player all compare equal.
                case 0 -> {
                    LocalPlayer player = Minecraft.getInstance().player;
                    if (player == null) yield 0;
                    boolean da = player.level().dimension().equals(a.target().dimension());
                    boolean db = player.level().dimension().equals(b.target().dimension());
                    if (da != db) yield da ? -1 : 1;
                    if (!da) yield a.target().dimension().identifier().getPath()
                            .compareToIgnoreCase(b.target().dimension().identifier().getPath());
                    Vec3 pa = player.position();
                    Vec3 ba = new Vec3(a.target().pos().getX() + 0.5, a.target().pos().getY() + 0.5, a.target().pos().getZ() + 0.5);
                    Vec3 bb = new Vec3(b.target().pos().getX() + 0.5, b.target().pos().getY() + 0.5, b.target().pos().getZ() + 0.5);
                    yield Double.compare(pa.distanceTo(ba), pa.distanceTo(bb));
                }
                // Farthest mirrors Nearest but swaps the two distances; entries in other
                // dimensions still sort after those in the player's dimension.
                case 1 -> {
                    LocalPlayer player = Minecraft.getInstance().player;
                    if (player == null) yield 0;
                    boolean da = player.level().dimension().equals(a.target().dimension());
                    boolean db = player.level().dimension().equals(b.target().dimension());
                    if (da != db) yield da ? -1 : 1;
                    if (!da) yield a.target().dimension().identifier().getPath()
                            .compareToIgnoreCase(b.target().dimension().identifier().getPath());
                    Vec3 pa = player.position();
                    Vec3 ba = new Vec3(a.target().pos().getX() + 0.5, a.target().pos().getY() + 0.5, a.target().pos().getZ() + 0.5);
                    Vec3 bb = new Vec3(b.target().pos().getX() + 0.5, b.target().pos().getY() + 0.5, b.target().pos().getZ() + 0.5);
                    yield Double.compare(pa.distanceTo(bb), pa.distanceTo(ba));
                }
                case 2 -> a.sample().getHoverName().getString().compareToIgnoreCase(b.sample().getHoverName().getString());
                case 3 -> a.target().dimension().identifier().getPath()
                        .compareToIgnoreCase(b.target().dimension().identifier().getPath());
                default -> 0;
            };
        };
        // List.sort is stable, so entries that compare equal keep their inventory scan order.
        filtered.sort(cmp);
        // Indices that now point past the end are cleared so rows never read filtered out of
        // range.
        if (expandedRow >= filtered.size()) expandedRow = -1;
        if (editingRow >= filtered.size()) closeHexEditor();
        // Settings are saved on each rebuild, which includes each keystroke in the search box.
        LodestoneUiState.get().sortIndex = sortIndex;
        LodestoneUiState.get().filterIndex = filterIndex;
        LodestoneUiState.get().typeIndex = typeIndex;
        LodestoneUiState.save();
        // The list is null while init is still building widgets.
        if (list != null) list.refresh();
    }

    private static boolean isRecovery(LodestoneScanner.Found entry) {
        // Recovery entries are told apart by the sample item's type alone.
        return entry.sample().is(Items.RECOVERY_COMPASS);
    }

    /**
     * Returns a suffix such as " (5 blocks)": a player at (0.5, 64, 0.5) and a block at (3, 64, 4)
     * with center (3.5, 64.5, 4.5) are sqrt(9 + 0.25 + 16) = 5.02 apart, which rounds to 5. It
     * returns an empty string when there is no player or the target is elsewhere.
     */
    private String blocksAwayParen(LodestoneScanner.Found entry) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return "";
        // Distance is only meaningful in the player's own dimension
        if (!player.level().dimension().equals(entry.target().dimension())) return "";
        BlockPos pos = entry.target().pos();
        Vec3 a = player.position();
        Vec3 b = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        int d = (int) Math.round(a.distanceTo(b));
        return " (" + d + " blocks)";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Widgets and the list are drawn by the superclass first; title and status text go on top.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        // Counts down once per rendered frame after onHexTyped sets it.
        if (hexFlashTick > 0) hexFlashTick--;
        int titleWidth = this.font.width(this.title);
        graphics.text(this.font, this.title, this.width / 2 - titleWidth / 2, 10, 0xFFFFFFFF, true);

        if (filtered.isEmpty()) {
            // The plain empty message appears only with no search, filter or type restriction; the
            // sort choice does not count.
            Component empty = searchQuery.isBlank() && filterIndex == 0 && typeIndex == 0
                    ? Component.translatable("gui.exothermbutlodestonebeam.empty")
                    : Component.translatable("gui.exothermbutlodestonebeam.empty_search");
            int w = this.font.width(empty);
            graphics.text(this.font, empty, this.width / 2 - w / 2, (topY() + bottomY()) / 2, 0xFFAAAAAA, true);
        }

        // Checks every filtered entry, not only the displayed first 30, for a beam that shows here
        // and has a dark color.
        boolean anyDark = false;
        for (LodestoneScanner.Found e : filtered) {
            if (beamShows(e) && isDark(LodestonebeamCore.displayColor(e.target(), e.sample()) & 0xFFFFFF)) { anyDark = true; break; }
        }
        Component cap = filtered.size() > ROW_CAP ? Component.literal("Too many waypoints, showing first 30") : null;
        Component warn = anyDark ? Component.translatable("gui.exothermbutlodestonebeam.dark_warning") : null;
        if (cap != null || warn != null) {
            Component status = cap != null && warn != null
                    ? Component.literal(cap.getString() + " - " + warn.getString())
                    : (cap != null ? cap : warn);
            // Red when the dark warning is part of the status, orange when only the row cap
            // message is.
            int color = warn != null ? 0xFFFF5555 : 0xFFFFAA00;
            int w = this.font.width(status);
            int sy = bottomY() + 1;
            graphics.text(this.font, status, this.width / 2 - w / 2, sy, color, true);
            // The tooltip explains only the dark warning, and its hover box is the centered status
            // text, 10 px tall.
            if (warn != null && mouseX >= this.width / 2 - w / 2 && mouseX < this.width / 2 + w / 2 && mouseY >= sy && mouseY < sy + 10) {
                graphics.setComponentTooltipForNextFrame(this.font,
                        List.of(Component.translatable("gui.exothermbutlodestonebeam.dark_warning.tooltip")), mouseX, mouseY);
            }
        }
    }

    /**
     * Allowed in creative or spectator, with game master block permission, or in singleplayer when
     * the world allows commands; any exception during the check counts as not allowed.
     */
    private boolean canTeleport() {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return false;
        try {
            if (p.isCreative() || p.isSpectator()) return true;
            if (p.canUseGameMasterBlocks()) return true;
            Minecraft mc = Minecraft.getInstance();
            if (!mc.hasSingleplayerServer()) return false;
            IntegratedServer srv = mc.getSingleplayerServer();
            return srv != null && srv.getWorldData().isAllowCommands();
        } catch (Exception ignored) { return false; }
    }

    // Teleports directly on the integrated server when possible, otherwise falls back to commands
    private void teleportTo(GlobalPos target) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return;
        if (!canTeleport()) return;
        BlockPos pos = target.pos();
        String dim = target.dimension().identifier().toString();
        // Destination is the center of the block's top face, one block above the stored position.
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0, z = pos.getZ() + 0.5;
        try {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                // The server-side player is looked up by the local player's UUID; if it, the level
                // or the server is missing, the command path below runs instead.
                ServerPlayer sp = server.getPlayerList().getPlayer(p.getUUID());
                if (sp != null) {
                    ServerLevel lvl = server.getLevel(target.dimension());
                    if (lvl != null) {
                        // An empty relative set makes x, y and z absolute. The current yaw and
                        // pitch are kept. The move runs on the server's thread.
                        float yRot = p.getYRot(), xRot = p.getXRot();
                        server.execute(() -> sp.teleportTo(lvl, x, y, z, Set.of(), yRot, xRot, true));
                        // The sound plays locally as soon as the move is queued, not after it
                        // finishes.
                        playTeleportSound(p);
                        return;
                    }
                }
            }
        } catch (Exception ignored) {}
        // In the same dimension a plain tp is sent; otherwise the tp is wrapped in "execute in"
        // with the full dimension identifier.
        try {
            if (p.level().dimension().identifier().toString().equals(dim))
                p.connection.sendCommand("tp @s " + x + " " + y + " " + z);
            else
                p.connection.sendCommand("execute in " + dim + " run tp @s " + x + " " + y + " " + z);
            playTeleportSound(p);
        } catch (Exception e) {
            try {
                // Used only if sending the command threw; this moves the client-side player.
                p.teleportTo(x, y, z);
                playTeleportSound(p);
            } catch (Exception ignored) {}
        }
    }

    // Sets the respawn point directly on the integrated server when possible, otherwise falls back to commands
    private void setSpawnTo(GlobalPos target) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        if (p == null) return;
        if (!canTeleport()) return;
        BlockPos pos = target.pos();
        String dim = target.dimension().identifier().toString();
        try {
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                ServerPlayer sp = server.getPlayerList().getPlayer(p.getUUID());
                if (sp != null) {
                    // The respawn point is the block above the target, in the target's dimension,
                    // keeping the current yaw and pitch.
                    LevelData.RespawnData respawnData = LevelData.RespawnData.of(
                        target.dimension(), pos.above(), p.getYRot(), p.getXRot());
                    ServerPlayer.RespawnConfig respawnConfig = new ServerPlayer.RespawnConfig(respawnData, true);
                    server.execute(() -> sp.setRespawnPosition(respawnConfig, false));
                    playSpawnSound(p);
                    return;
                }
            }
        } catch (Exception ignored) {}
        // x is floored again, which gives back pos.getX() even for negatives: -3 + 0.5 = -2.5
        // floors to -3, so a target at (-3, 70, 8) sends "spawnpoint @s -3 71 8".
        double x = pos.getX() + 0.5, y = pos.getY() + 1.0;
        try {
            if (p.level().dimension().identifier().toString().equals(dim))
                p.connection.sendCommand("spawnpoint @s " + (int)Math.floor(x) + " " + (int)y + " " + pos.getZ());
            else
                p.connection.sendCommand("execute in " + dim + " run spawnpoint @s " + (int)Math.floor(x) + " " + (int)y + " " + pos.getZ());
            playSpawnSound(p);
        } catch (Exception e) {
            // This last attempt sends no "execute in", so it uses the player's current dimension.
            try { p.connection.sendCommand("spawnpoint @s " + pos.getX() + " " + (pos.getY() + 1) + " " + pos.getZ()); playSpawnSound(p); } catch (Exception ignored) {}
        }
    }

    /**
     * Plays the first sound whose identifier is registered, falling back to the second; an error
     * in either lookup just moves on.
     */
    private void playTeleportSound(Player p) {
        try {
            Identifier id = Identifier.parse("minecraft:entity.ender_pearl.throw");
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
            if (ev != null) { p.playSound(ev, 1.0f, 1.0f); return; }
        } catch (Exception ignored) {}
        try {
            Identifier id = Identifier.parse("minecraft:entity.enderman.teleport");
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
            if (ev != null) p.playSound(ev, 1.0f, 1.0f);
        } catch (Exception ignored) {}
    }

    /**
     * Same two-step lookup as playTeleportSound, with different sound identifiers.
     */
    private void playSpawnSound(Player p) {
        try {
            Identifier id = Identifier.parse("minecraft:ui.toast.challenge_complete");
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
            if (ev != null) { p.playSound(ev, 1.0f, 1.0f); return; }
        } catch (Exception ignored) {}
        try {
            Identifier id = Identifier.parse("minecraft:entity.player.levelup");
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
            if (ev != null) p.playSound(ev, 1.0f, 1.0f);
        } catch (Exception ignored) {}
    }

    /**
     * Turns a dimension path into a display name: the three vanilla paths have fixed names, and
     * any other path has each underscore-separated word capitalized, so "deep_dark_realm" becomes
     * "Deep Dark Realm"; empty pieces from doubled underscores are skipped.
     */
    private static String prettyDimension(String path) {
        return switch (path) {
            case "overworld" -> "Overworld";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> {
                String[] parts = path.split("_");
                StringBuilder sb = new StringBuilder();
                for (String w : parts) {
                    if (w.isEmpty()) continue;
                    if (sb.length() > 0) sb.append(' ');
                    sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                }
                yield sb.toString();
            }
        };
    }

    /**
     * Builds a line like "Overworld  10, 64, -5  -  <biome>", using the translated unknown-biome
     * text when no biome has been found.
     */
    private static String describeLocation(LodestoneScanner.Found entry) {
        BlockPos pos = entry.target().pos();
        String dimension = prettyDimension(entry.target().dimension().identifier().getPath());
        String biome = LodestoneBiomes.get(entry.target())
                .map(Component::getString)
                .orElse(Component.translatable("gui.exothermbutlodestonebeam.biome_unknown").getString());
        return dimension + "  " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "  -  " + biome;
    }

    private int rowContentX() {
        return list.getRowLeft() + 4;
    }

    /**
     * The hex label is right-aligned in the row with an 8 px margin; drawing, clicking and
     * openHexEditor all use this x so they agree.
     */
    private int hexBoxX() {
        return rowContentX() + list.getRowWidth() - 8 - HEX_WIDTH;
    }

    /**
     * editingRow is set before the text is filled in, since onHexTyped reads editingRow to find
     * the entry it changes.
     */
    private void openHexEditor(int rowIndex, int x, int y) {
        editingRow = rowIndex;
        hexBox.setPosition(x, y);
        // Pre-fills the box with the row's current display color as six uppercase hex digits,
        // dropping the alpha byte.
        hexBox.setValue(String.format("%06X", LodestonebeamCore.displayColor(filtered.get(rowIndex).target(), filtered.get(rowIndex).sample()) & 0xFFFFFF));
        hexBox.setVisible(true);
        hexBox.setFocused(true);
        setFocused(hexBox);
    }

    private void closeHexEditor() {
        // Does nothing when no row is being edited, so callers can invoke it freely.
        if (editingRow == -1) return;
        editingRow = -1;
        hexBox.setVisible(false);
        hexBox.setFocused(false);
        hexBox.setPosition(-1000, -1000);
        setFocused(null);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Every click first closes the hex editor; a click on a row's hex area then reopens it
        // through the row's own handler.
        closeHexEditor();
        // A press on the scrollbar is taken here and marks a drag, so later drag events go to
        // dragTo instead of the widgets.
        if (list != null && list.startStripDrag(click)) { draggingScrollbar = true; return true; }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        if (draggingScrollbar && list != null) { list.dragTo(click.y()); return true; }
        return super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        draggingScrollbar = false;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The hex box sits at fixed screen coordinates, so it is closed before scrolling moves its
        // row away.
        closeHexEditor();
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean isPauseScreen() { return false; }

    private class WaypointList extends ObjectSelectionList<WaypointList.Row> {

        /**
         * The list spans from topY to bottomY with rowH-tall rows and listW width; init sets its x
         * afterwards.
         */
        WaypointList() {
            super(Minecraft.getInstance(), LodestoneBeamScreen.this.listW(),
                    LodestoneBeamScreen.this.bottomY() - LodestoneBeamScreen.this.topY(),
                    LodestoneBeamScreen.this.topY(), LodestoneBeamScreen.this.rowH());
        }

        boolean validClick(MouseButtonEvent click) { return isValidClickButton(click.buttonInfo()); }

        /**
         * Starts a scrollbar drag only for a valid button when the list can scroll and the press
         * is on the scrollbar, jumping the view to the press point at once.
         */
        boolean startStripDrag(MouseButtonEvent click) {
            if (validClick(click) && scrollable() && isOverScrollbar(click.x(), click.y())) {
                dragTo(click.y());
                return true;
            }
            return false;
        }

        // Maps the mouse position on the scrollbar track to a scroll amount, centered on the thumb
        void dragTo(double mouseY) {
            // The thumb center follows the mouse: with a 200 px track and a 40 px thumb, a mouse
            // 100 px below the top gives (100 - 20) / 160 = 0.5, so half of the maximum scroll.
            int trackH = getBottom() - getY();
            int thumbH = scrollerHeight();
            // A thumb as tall as the track leaves no range to map, and returning here avoids a
            // zero or negative divisor.
            if (trackH <= thumbH) return;
            double ratio = (mouseY - getY() - thumbH / 2.0) / (trackH - thumbH);
            setScrollAmount(Math.clamp(ratio * maxScrollAmount(), 0, maxScrollAmount()));
        }

        @Override
        public int getRowWidth() { return getWidth() - 12; }

        /**
         * Replaces every row with new ones for the first ROW_CAP entries of filtered; rows keep no
         * state of their own beyond their entry.
         */
        void refresh() {
            replaceEntries(LodestoneBeamScreen.this.filtered.stream()
                    .limit(ROW_CAP).map(Row::new).toList());
        }

        private class Row extends ObjectSelectionList.Entry<Row> {
            private final LodestoneScanner.Found found;
            Row(LodestoneScanner.Found found) { this.found = found; }

            private LodestoneBeamScreen screen() { return LodestoneBeamScreen.this; }
            /**
             * Uses indexOf, so it finds the first entry in filtered equal to this row's entry, or
             * -1 once the entry has been filtered out.
             */
            private int rowIndex() { return screen().filtered.indexOf(found); }

            /**
             * Horizontal layout from the row's content x: pearl icon at 0, lodestone at 18,
             * compass at 36, star at 56, eye at 70, then the name after the eye glyph plus 2 px.
             */
            private int pearlX(int x) { return x; }
            private int lodestoneX(int x) { return x + 18; }
            private int compassX(int x) { return x + 36; }
            private int starX(int x) { return x + 56; }
            private int eyeX(int x) { return x + 70; }
            private int nameX(int x) {
                int eyeW = screen().font.width(Component.literal("x "));
                return x + 70 + eyeW + 2;
            }
            /**
             * The swatch, palette, coordinates and hex label share one 12 px strip that ends 2 px
             * above the row's bottom.
             */
            private int swatchY(int y) { return y + screen().rowH() - 14; }

            private boolean compact() { return screen().rowH() < 40; }

            @Override
            public void extractContent(GuiGraphicsExtractor g, int mouseX, int mouseY, boolean hovered, float tickDelta) {
                LodestoneBeamScreen screen = screen();
                Minecraft mc = Minecraft.getInstance();
                int x = getX() + 4, y = getY(), entryHeight = getHeight();
                // Read each frame so the tooltips follow the current game mode and permissions.
                boolean canTp = screen.canTeleport();

                // Icons are 16 px and centered vertically in the row; the two clickable icons get
                // a translucent 2 px highlight when hovered.
                int iconY = y + (entryHeight - 16) / 2;
                if (hovered && mouseX >= pearlX(x) && mouseX < pearlX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16)
                    g.fill(pearlX(x) - 2, iconY - 2, pearlX(x) + 18, iconY + 18, 0x80FFFFFF);
                g.item(new ItemStack(Items.ENDER_PEARL), pearlX(x), iconY);
                if (hovered && mouseX >= lodestoneX(x) && mouseX < lodestoneX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16)
                    g.fill(lodestoneX(x) - 2, iconY - 2, lodestoneX(x) + 18, iconY + 18, 0x80FFFFFF);
                g.item(new ItemStack(Items.LODESTONE), lodestoneX(x), iconY);
                g.item(found.sample(), compassX(x), iconY);

                boolean fav = LodestoneFavorites.isFavorite(found.target());
                String star = fav ? "\u2605 " : "\u2606 ";
                int starColor = fav ? 0xFFFFFF55 : 0xFF888888;
                g.text(screen.font, Component.literal(star), starX(x), y + 2, starColor, true);

                boolean hidden = LodestoneVisibility.isHidden(found.target());
                String eye = hidden ? "x " : "o ";
                int eyeColor = hidden ? 0xFFFF5555 : 0xFF55FF88;
                g.text(screen.font, Component.literal(eye), eyeX(x), y + 2, eyeColor, true);

                String base = found.sample().getHoverName().getString();
                String paren = screen.blocksAwayParen(found);
                boolean otherDim = false;
                LocalPlayer player = mc.player;
                if (player != null && !player.level().dimension().equals(found.target().dimension()))
                    otherDim = true;
                // Hidden rows are dimmest, rows in another dimension slightly brighter, and rows
                // in the player's dimension white.
                int nameColor = hidden ? 0xFF777777 : otherDim ? 0xFF888888 : 0xFFFFFFFF;
                String full = base + paren;
                int hexX = screen.hexBoxX();
                int available = hexX - 4 - nameX(x);
                // Truncate the name but keep the distance suffix visible
                if (screen.font.width(Component.literal(full)) > available && available > 20) {
                    String ellipsis = "...";
                    int ellW = screen.font.width(Component.literal(ellipsis));
                    int parenW = screen.font.width(Component.literal(paren));
                    int baseAvail = available - parenW - ellW;
                    String truncBase = screen.font.plainSubstrByWidth(base, Math.max(0, baseAvail));
                    full = truncBase + ellipsis + paren;
                }
                g.text(screen.font, Component.literal(full), nameX(x), y + 2, nameColor, true);
                // Compact rows have no room for a location line between the name and the swatch
                // strip.
                if (!compact()) {
                    int locColor = hidden ? 0xFF555555 : otherDim ? 0xFF666666 : 0xFFAAAAAA;
                    String loc = describeLocation(found);
                    if (hidden) loc = "[hidden] " + loc;
                    int locAvail = hexX - 4 - starX(x);
                    if (screen.font.width(Component.literal(loc)) > locAvail && locAvail > 20) {
                         String locEllipsis = "...";
                         loc = screen.font.plainSubstrByWidth(loc, Math.max(0, locAvail - screen.font.width(Component.literal(locEllipsis)))) + locEllipsis;
                    }
                    g.text(screen.font, loc, starX(x), y + 13, locColor, false);
                }
                int selected = LodestonebeamCore.displayColor(found.target(), found.sample());
                int sy = swatchY(y);
                // The expanded row draws the full palette with a white outline on the swatch equal
                // to the current color; other rows draw one outlined swatch, an arrow marker and
                // the coordinates.
                if (screen.expandedRow == rowIndex()) {
                    int sx = starX(x);
                    for (int color : PALETTE) {
                        g.fill(sx, sy, sx + SWATCH, sy + SWATCH, 0xFF000000 | color);
                        if (color == selected) g.outline(sx - 1, sy - 1, SWATCH + 2, SWATCH + 2, 0xFFFFFFFF);
                        sx += SWATCH + SWATCH_GAP;
                    }
                } else {
                    g.fill(starX(x), sy, starX(x) + SWATCH, sy + SWATCH, 0xFF000000 | selected);
                    g.outline(starX(x) - 1, sy - 1, SWATCH + 2, SWATCH + 2, 0xFFAAAAAA);
                    String marker = " \u25B8 ";
                    g.text(screen.font, Component.literal(marker), starX(x) + SWATCH + 2, sy + 2, 0xFFAAAAAA, false);
                    BlockPos coords = found.target().pos();
                    String coordText = coords.getX() + ", " + coords.getY() + ", " + coords.getZ();
                    int coordX = starX(x) + SWATCH + 2 + screen.font.width(Component.literal(marker));
                    int coordAvail = hexX - 4 - coordX;
                    // Coordinates are drawn only with more than 20 px before the hex label,
                    // shortened with "..." when they still do not fit.
                    if (coordAvail > 20) {
                        if (screen.font.width(Component.literal(coordText)) > coordAvail) {
                            coordText = screen.font.plainSubstrByWidth(coordText, Math.max(0, coordAvail - screen.font.width(Component.literal("...")))) + "...";
                        }
                        g.text(screen.font, Component.literal(coordText), coordX, sy + 2, nameColor, false);
                    }
                }

                // The row being edited skips this label because the live hex box is drawn in its
                // place.
                if (rowIndex() != screen.editingRow) {
                    g.fill(hexX, sy, hexX + HEX_WIDTH, sy + SWATCH, 0xFF1E1E1E);
                    g.outline(hexX, sy, HEX_WIDTH, SWATCH, 0xFF888888);
                    g.text(screen.font, "#" + String.format("%06X", selected & 0xFFFFFF), hexX + 3, sy + 2, 0xFFCCCCCC, false);
                }

                // Tooltip areas are tested in the same order and with the same bounds as
                // mouseClicked, so the tooltip names the action a click would take.
                if (hovered) {
                    if (mouseX >= pearlX(x) && mouseX < pearlX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16)
                        g.setComponentTooltipForNextFrame(screen.font, List.of(canTp
                                ? Component.literal("Teleport to lodestone")
                                : Component.literal("Cheats off, cannot teleport")), mouseX, mouseY);
                    else if (mouseX >= lodestoneX(x) && mouseX < lodestoneX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16)
                        g.setComponentTooltipForNextFrame(screen.font, List.of(canTp
                                ? Component.literal("Set spawn to lodestone")
                                : Component.literal("Cheats off, cannot set spawn")), mouseX, mouseY);
                    else if (mouseX >= compassX(x) && mouseX < compassX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16)
                        g.setComponentTooltipForNextFrame(screen.font,
                                List.of(Component.translatable("gui.exothermbutlodestonebeam.icon.tooltip")), mouseX, mouseY);
                    else if (mouseX >= starX(x) && mouseX < starX(x) + SWATCH + 2 && mouseY >= y + 2 && mouseY < y + 2 + 14) {
                        g.setComponentTooltipForNextFrame(screen.font,
                                List.of(Component.translatable("gui.exothermbutlodestonebeam.favorite.tooltip")), mouseX, mouseY);
                    } else if (mouseX >= eyeX(x) && mouseX < eyeX(x) + SWATCH + 2 && mouseY >= y + 2 && mouseY < y + 2 + 14) {
                        boolean h = LodestoneVisibility.isHidden(found.target());
                        Component tip = h ? Component.literal("Hidden, click to show beam") : Component.literal("Visible, click to hide beam");
                        g.setComponentTooltipForNextFrame(screen.font, List.of(tip), mouseX, mouseY);
                    }
                    else if (mouseY >= sy && mouseY < sy + SWATCH) {
                        if (screen.expandedRow == rowIndex()) {
                            int sx = starX(x);
                            for (int color : PALETTE) {
                                if (mouseX >= sx && mouseX < sx + SWATCH) {
                                    g.setComponentTooltipForNextFrame(screen.font,
                                            List.of(Component.translatable("gui.exothermbutlodestonebeam.swatch.tooltip",
                                                    String.format("#%06X", color & 0xFFFFFF))), mouseX, mouseY);
                                    // Only one palette swatch can be under the mouse, and this is
                                    // the last step of the method, so it returns at once.
                                    return;
                                }
                                sx += SWATCH + SWATCH_GAP;
                            }
                        } else if (mouseX >= starX(x) && mouseX < starX(x) + SWATCH) {
                            g.setComponentTooltipForNextFrame(screen.font,
                                    List.of(Component.translatable("gui.exothermbutlodestonebeam.swatch.tooltip",
                                            String.format("#%06X", selected & 0xFFFFFF)),
                                    Component.literal("Click to expand palette")), mouseX, mouseY);
                        } else if (mouseX >= hexX && mouseX < hexX + HEX_WIDTH) {
                            g.setComponentTooltipForNextFrame(screen.font,
                                    List.of(Component.translatable("gui.exothermbutlodestonebeam.hex.tooltip")), mouseX, mouseY);
                        }
                    }
                }
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
                // Rows ignore invalid buttons and entries that are no longer in filtered.
                if (!validClick(click)) return false;
                LodestoneBeamScreen screen = screen();
                int idx = rowIndex();
                if (idx < 0 || idx >= screen.filtered.size()) return false;
                double mouseX = click.x(), mouseY = click.y();
                int y = getY();
                int x = getX() + 4;

                int iconY = y + (screen.rowH() - 16) / 2;
                if (mouseX >= pearlX(x) && mouseX < pearlX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                    // The pearl and lodestone icons consume the click even when teleporting is not
                    // allowed, so it does nothing else.
                    if (!screen.canTeleport()) return true;
                    screen.teleportTo(found.target());
                    return true;
                }
                if (mouseX >= lodestoneX(x) && mouseX < lodestoneX(x) + 16 && mouseY >= iconY && mouseY < iconY + 16) {
                    if (!screen.canTeleport()) return true;
                    screen.setSpawnTo(found.target());
                    return true;
                }
                if (mouseX >= starX(x) && mouseX < starX(x) + SWATCH + 2 && mouseY >= y + 2 && mouseY < y + 2 + 14) {
                    // Toggling a favorite or visibility changes the sort order, so the list is
                    // rebuilt right away.
                    LodestoneFavorites.toggle(found.target());
                    screen.rebuildFiltered();
                    return true;
                }
                if (mouseX >= eyeX(x) && mouseX < eyeX(x) + SWATCH + 2 && mouseY >= y + 2 && mouseY < y + 2 + 14) {
                    LodestoneVisibility.toggle(found.target());
                    screen.rebuildFiltered();
                    return true;
                }
                int sy = swatchY(y);
                if (mouseY >= sy && mouseY < sy + SWATCH) {
                    if (screen.expandedRow == idx) {
                        int sx = starX(x);
                        for (int color : PALETTE) {
                            if (mouseX >= sx && mouseX < sx + SWATCH) {
                                // Picking a swatch stores its color and collapses the palette.
                                LodestoneColors.set(found.target(), color);
                                screen.expandedRow = -1;
                                screen.closeHexEditor();
                                return true;
                            }
                            sx += SWATCH + SWATCH_GAP;
                        }
                        // Clicking a gap inside the palette collapses it
                        if (mouseX >= starX(x) && mouseX < starX(x) + PALETTE_WIDTH) {
                            screen.expandedRow = -1;
                            return true;
                        }
                    } else if (mouseX >= starX(x) && mouseX < starX(x) + SWATCH) {
                        // Opening the palette closes any hex editor so only one color editor is
                        // active.
                        screen.expandedRow = idx;
                        screen.closeHexEditor();
                        return true;
                    }
                    int hexX = screen.hexBoxX();
                    // Reached for a collapsed row or for an expanded row clicked to the right of
                    // its palette strip.
                    if (mouseX >= hexX && mouseX < hexX + HEX_WIDTH) {
                        screen.openHexEditor(idx, hexX, sy);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Component getNarration() {
                // Narration reads only the compass's hover name, without distance or location.
                return Component.literal(found.sample().getHoverName().getString());
            }
        }
    }
}
