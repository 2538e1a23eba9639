package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneArrival;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Lodestone Trigger config screen.
 *
 * Controls when the nudge fires: an Enabled toggle and a Distance
 * slider, with a "+" button to type in a distance by hand.
 */
public class LodestoneTriggerScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by jdoe CC-BY-ND-4.0";

    private final Screen parent;
    private Button enabledBtn;
    private Button plusBtn;
    private EditBox distanceBox;
    private DistanceSlider distanceSlider;

    public LodestoneTriggerScreen(Screen parent) {
        super(Component.literal("Trigger"));
        this.parent = parent;
    }

    /**
     * Each of the two columns is 20% of the width, held between 90 and 110 pixels.
     */
    private int colW() { return Math.clamp((int)(this.width * 0.20), 90, 110); }

    private int formTop() { return Math.max(this.height < 260 ? 30 : 36, (int)(this.height * 0.12)); }

    private int pairW() { return Math.clamp((int)(this.width * 0.14), 70, 100); }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int y = formTop();
        int bw = colW();
        int bh = 20;
        int gap = 10;
        // The columns sit either side of the centre with a 10-pixel gap. A 480-wide screen gives
        // bw 96, leftX 139 and rightX 245.
        int leftX = cx - bw - gap / 2;
        int rightX = cx + gap / 2;

        ArrivalConfig.Data cfg = ArrivalConfig.get();

        // enabled: master switch for the nudge
        enabledBtn = Button.builder(enabledText(cfg.enabled), b -> {
            cfg.enabled = !cfg.enabled;
            ArrivalConfig.save();
            LodestoneArrival.reset();
            updateButtons();
        }).bounds(leftX, y, bw, bh).build();

        // distance slider — how many blocks away before the nudge fires
        distanceSlider = new DistanceSlider(rightX, y, bw - 20, bh, cfg.distance);

        // manual-distance field replaces the slider while typing a number
        // pressing enter or the + button confirms and snaps back to slider mode
        distanceBox = new EditBox(this.font, rightX, y, bw - 20, 20, Component.literal("distance"));
        // Seven digits allow 1000000, the largest distance that applyManualDistance keeps.
        distanceBox.setMaxLength(7);
        // accepts digits only, up to 7 of them
        distanceBox.setResponder(s -> {
            // This strips anything but digits. The setValue call fires this responder again, which
            // then finds nothing to strip and stops.
            String cleaned = s.replaceAll("[^0-9]", "");
            if (!cleaned.equals(s)) distanceBox.setValue(cleaned);
        });
        distanceBox.setVisible(false);

        // plus (+) button: flips the row from "click to drag" into "type a number" mode
        plusBtn = Button.builder(Component.literal("+"), b -> {
            // The button is ignored while the nudge is disabled.
            if (!ArrivalConfig.get().enabled) return;
            // If the box is already visible, this press is the one that confirms.
            if (distanceBox.isVisible()) {
                applyManualDistance();
            } else {
                // The box is prefilled with the stored distance, which may be above the slider's
                // 32.
                distanceBox.setValue(String.valueOf(ArrivalConfig.get().distance));
                distanceBox.setVisible(true);
                distanceBox.setFocused(true);
                // Focus is given to the box both directly and as the screen's focused child, so
                // typing lands there.
                setFocused(distanceBox);
                distanceSlider.visible = false;
                plusBtn.setMessage(Component.literal("OK"));
            }
        }).bounds(rightX + bw - 16, y, 16, bh).build();

        addRenderableWidget(enabledBtn);
        addRenderableWidget(distanceSlider);
        addRenderableWidget(plusBtn);
        addRenderableWidget(distanceBox);

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> {
            // lock in any typed number before leaving
            if (distanceBox.isVisible()) applyManualDistance();
            Minecraft.getInstance().gui.setScreen(parent);
        }).bounds(cx - pairW() - 2, this.height - 28, pairW(), 20).build());
        addRenderableWidget(Button.builder(Component.literal("Test"), b -> {
            // This closes edit mode and stores the typed value before testing, the same way Done
            // does.
            if (distanceBox.isVisible()) applyManualDistance();
            testNudge();
        }).bounds(cx + 2, this.height - 28, pairW(), 20).build());

        updateButtons();
    }

    /**
     * Syncs all button/widget states from the config.
     * Called after any change so the display is always up to date.
     */
    private void updateButtons() {
        ArrivalConfig.Data cfg = ArrivalConfig.get();
        enabledBtn.setMessage(enabledText(cfg.enabled));

        boolean on = cfg.enabled;
        // whether the manual number field is currently open
        boolean isEditing = distanceBox != null && distanceBox.isVisible();

        // if someone switched enabled off while typing a number, cancel out of edit mode
        if (!on && isEditing) {
            distanceBox.setVisible(false);
            distanceBox.setFocused(false);
            setFocused(null);
            distanceSlider.visible = true;
            plusBtn.setMessage(Component.literal("+"));
            isEditing = false;
        }

        // The slider is hidden while the box is open, and inactive whenever the nudge is off.
        distanceSlider.active = on && !isEditing;
        distanceSlider.visible = !isEditing;
        plusBtn.active = on;
        if (!isEditing) {
            plusBtn.setMessage(Component.literal("+"));
            // Resyncing is skipped while editing. A stored distance over 32 pins the knob at the
            // right end.
            distanceSlider.sync(cfg.distance);
        }
        // The box stays inactive while the nudge is disabled, and is kept hidden unless editing.
        if (distanceBox != null) { distanceBox.active = on; if (!isEditing) distanceBox.setVisible(false); }
    }

    private void applyManualDistance() {
        if (distanceBox == null) return;
        // Empty or unparsable text leaves the stored distance unchanged, but the field still
        // closes below.
        String s = distanceBox.getValue().trim();
        try {
            int v = Integer.parseInt(s);
            // The value is clamped to 1 through 1000000, so typing 0 stores 1 and 9999999 stores
            // 1000000.
            if (v < 1) v = 1;
            if (v > 1000000) v = 1000000;
            ArrivalConfig.get().distance = v;
            ArrivalConfig.save();
            LodestoneArrival.reset();
        } catch (NumberFormatException ignored) {}
        // These steps run whether or not the number parsed.
        distanceBox.setVisible(false);
        distanceBox.setFocused(false);
        setFocused(null);
        distanceSlider.visible = true;
        plusBtn.setMessage(Component.literal("+"));
        updateButtons();
    }

    // if the distance box is open when you hit Enter, saves and closes
    @Override public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Enter and keypad Enter. Returning true stops the screen from also handling them.
        if (distanceBox.isVisible() && distanceBox.isFocused() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            applyManualDistance(); return true;
        }
        // On Escape the typed text is dropped and the config keeps its old distance.
        if (distanceBox.isVisible() && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape while the number field is open -> just close the field, don't close the whole screen
            distanceBox.setVisible(false);
            distanceBox.setFocused(false);
            setFocused(null);
            distanceSlider.visible = true;
            plusBtn.setMessage(Component.literal("+"));
            updateButtons();
            return true;
        }
        return super.keyPressed(event);
    }

    private Component enabledText(boolean on) {
        return on ? Component.literal("Enabled ON") : Component.literal("Enabled OFF");
    }

    /**
     * Fires the title, overlay, and sound as configured, with "TEST"
     * filled in for %s.
     */
    private void testNudge() {
        // grab the local player, nothing happens without one
        LocalPlayer player = Minecraft.getInstance().player;
        // The instanceof test is also false for null, so nothing fires without a player.
        if (player instanceof LocalPlayer lp) {
            ArrivalConfig.Data cfg = ArrivalConfig.get();
            try {
                Minecraft mc = Minecraft.getInstance();
                // title/subtitle
                if (cfg.showTitle && mc.gui != null && mc.gui.hud != null) {
                    String t = cfg.title == null ? "Reached" : cfg.title;
                    String subRaw = cfg.subtitle == null ? "%s" : cfg.subtitle;
                    String sub = subRaw.replace("%s", "TEST");
                    mc.gui.hud.setTitle(Component.literal(t));
                    mc.gui.hud.setSubtitle(Component.literal(sub));
                    mc.gui.hud.setTimes(cfg.fadeIn, cfg.stay, cfg.fadeOut);
                }
                // fire the overlay too if it's turned on in config
                if (cfg.showOverlay && mc.gui != null && mc.gui.hud != null) {
                    String overRaw = cfg.overlay == null ? "%s reached" : cfg.overlay;
                    String over = overRaw.replace("%s", "TEST");
                    mc.gui.hud.setOverlayMessage(Component.literal(over), false);
                }
                if (cfg.playSound) {
                    try {
                        // A malformed id throws here and lands in the catch, which plays the same
                        // fallback sound.
                        Identifier id = Identifier.parse(cfg.sound);
                        SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
                        // if the sound id is invalid or not registered, fall back to the vanilla exp orb pickup so it always has a sound
                        if (ev != null) lp.playSound(ev, cfg.volume, cfg.pitch);
                        else lp.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
                    } catch (Exception ignored) {
                        lp.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        int cx = this.width / 2;

        Component title = Component.literal("Trigger - When nudge fires");
        int titleWidth = this.font.width(title);
        g.text(this.font, title, cx - titleWidth / 2, 8, 0xFFFFFFFF, true);

        // The info text sits 26 pixels below the top row, just under the 20-pixel controls.
        int infoY = formTop() + 26;
        g.text(this.font, Component.literal("Enabled and Distance are the master switch"),
                cx - this.font.width(Component.literal("Enabled and Distance are the master switch")) / 2, infoY, 0xFFAAAAAA, false);
        if (!ArrivalConfig.get().enabled) {
            g.text(this.font, Component.literal("Enable to use distance"),
                    cx - this.font.width(Component.literal("Enable to use distance")) / 2, infoY + 12, 0xFF777777, false);
        }
    }

    // grabs the next value after cur in the opts array, wraps around at the end
    private int nextInt(int cur, int[] opts) {
        for (int i = 0; i < opts.length; i++) if (opts[i] == cur) return opts[(i+1) % opts.length];
        return opts[0];
    }

    public boolean isPauseScreen() { return false; }

    private class DistanceSlider extends AbstractSliderButton {
        /**
         * This maps 1 to 32 onto 0 to 1, clamped. A distance of 16 starts at 15/31, about 0.48,
         * and anything over 32 sits at the right end.
         */
        DistanceSlider(int x, int y, int w, int h, int v) {
            super(x, y, w, h, Component.literal("Distance"), clamp01((v - 1) / 31.0)); updateMessage();
        }
        void sync(int v) { this.value = clamp01((v - 1) / 31.0); updateMessage(); }
        @Override protected void updateMessage() {
            // The label reads the config rather than the knob when the stored distance is over 32.
            // Once a drag stores 32 or less, the label follows the knob again.
            int cfgDist = ArrivalConfig.get().distance;
            int v;
            // if the stored distance is above 32, show the stored value
            if (cfgDist > 32) v = cfgDist;
            else {
                // slider itself only covers 1 to 32 to keep it responsive
                v = 1 + (int) Math.round(value * 31.0);
            }
            setMessage(Component.literal("Distance " + v + " blocks"));
        }
        @Override protected void applyValue() {
            // slider range is 1 to 32, larger values come from the manual field
            int v = 1 + (int) Math.round(value * 31.0);
            ArrivalConfig.get().distance = v;
            ArrivalConfig.save();
            LodestoneArrival.reset();
        }
    }
    private static double clamp01(double d) { if (d < 0) return 0; if (d > 1) return 1; return d; }

}
