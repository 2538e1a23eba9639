/*
 * Builds a settings screen that edits the title and subtitle text and three fade timings stored in
 * ArrivalConfig.Data. Each widget writes straight into that object, then calls
 * ArrivalConfig.save() and LodestoneArrival.reset(), so a change takes effect with no separate
 * apply step. init lays the widgets out using the size helpers, updateWidgets keeps their labels,
 * visibility and values matched to the config, and extractRenderState draws the heading and field
 * labels using the same layout numbers. The Test button shows the configured title on the HUD as a
 * preview.
 */
package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneArrival;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Lodestone Title config screen.
 *
 * Handles two things — what text to show on screen, and how the fade
 * animation behaves.
 *
 * Text fields have a cap on them so people can't paste in something
 * enormous. Three sliders handle the fade timings.
 */
public class LodestoneTitleScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by jdoe CC-BY-ND-4.0";

    private final Screen parent;

    private Button showBtn;
    private EditBox titleBox;
    private EditBox subtitleBox;
    private FadeInSlider fadeInSlider;
    private StaySlider staySlider;
    private FadeOutSlider fadeOutSlider;

    public LodestoneTitleScreen(Screen parent) {
        super(Component.literal("Title"));
        this.parent = parent;
    }

    /**
     * The form is 42% of the screen width, clamped to 170..220; a width of 480 gives 201, and a
     * width of 300 gives 126, which is raised to 170.
     */
    private int formW() { return Math.clamp((int)(this.width * 0.42), 170, 220); }

    private int formX() { return this.width / 2 - formW() / 2; }

    /**
     * The top margin is 12% of the height, but at least 30 on screens under 260 tall and at least
     * 36 otherwise; a height of 240 gives max(30, 28) = 30, and a height of 400 gives max(36, 48)
     * = 48.
     */
    private int formTop() { return Math.max(this.height < 260 ? 30 : 36, (int)(this.height * 0.12)); }

    /**
     * Rows sit at formTop plus whole multiples of this step, and extractRenderState uses the same
     * step so the labels line up with their fields.
     */
    private int formStep() { return this.height < 260 ? 22 : 26; }

    /**
     * This is the width of each bottom button; Done and Test sit on either side of the centre with
     * a 4-pixel gap between them.
     */
    private int pairW() { return Math.clamp((int)(this.width * 0.14), 70, 100); }

    /**
     * Right-aligns a label so that it ends 6 pixels to the left of the form's left edge.
     */
    private int labelX(Component label) { return formX() - 6 - this.font.width(label); }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int w  = formW();
        int x  = formX();
        int y  = formTop();
        int step = formStep();

        // The lambdas below capture this cfg reference and change its fields directly before
        // saving.
        ArrivalConfig.Data cfg = ArrivalConfig.get();

        // master on/off for the title screen text
        showBtn = Button.builder(showText(cfg.showTitle), b -> {
            // Flips the switch, saves, resets the arrival state, then refreshes so the button
            // label and the other widgets follow the new value.
            cfg.showTitle = !cfg.showTitle;
            ArrivalConfig.save();
            LodestoneArrival.reset();
            updateWidgets();
        }).bounds(x, y, w, 20).build();
        addRenderableWidget(showBtn);

        // title text field
        titleBox = new EditBox(this.font, x, y + step, w, 20, Component.literal("title"));
        // Title text is capped at 32 characters; the subtitle below is capped at 64.
        titleBox.setMaxLength(32);
        // The value is filled in before the responder is attached, so loading the stored text does
        // not trigger a save and reset.
        titleBox.setValue(cfg.title);
        // The responder runs on every edit, so each keystroke saves the config and resets the
        // arrival state.
        titleBox.setResponder(s -> { cfg.title = s; ArrivalConfig.save(); LodestoneArrival.reset(); });
        addRenderableWidget(titleBox);

        // subtitle field, %s is filled in when the subtitle is shown
        subtitleBox = new EditBox(this.font, x, y + step * 2, w, 20, Component.literal("subtitle"));
        subtitleBox.setMaxLength(64);
        subtitleBox.setValue(cfg.subtitle);
        subtitleBox.setResponder(s -> { cfg.subtitle = s; ArrivalConfig.save(); LodestoneArrival.reset(); });
        addRenderableWidget(subtitleBox);

        // fade timing sliders
        fadeInSlider  = new FadeInSlider(x, y + step * 3, w, 20, cfg.fadeIn);
        staySlider    = new StaySlider(x, y + step * 4, w, 20, cfg.stay);
        fadeOutSlider = new FadeOutSlider(x, y + step * 5, w, 20, cfg.fadeOut);
        addRenderableWidget(fadeInSlider);
        addRenderableWidget(staySlider);
        addRenderableWidget(fadeOutSlider);

        int pw = pairW();
        // Done only goes back to the parent screen; nothing is left to save because every widget
        // has already saved its own change.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> Minecraft.getInstance().gui.setScreen(parent))
                .bounds(cx - pw - 2, this.height - 28, pw, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Test"), b -> testTitle())
                .bounds(cx + 2, this.height - 28, pw, 20).build());

        // This runs last because updateWidgets uses every widget field created above.
        updateWidgets();
    }

    private void updateWidgets() {
        ArrivalConfig.Data cfg = ArrivalConfig.get();
        showBtn.setMessage(showText(cfg.showTitle));
        boolean on = cfg.showTitle;

        // When showTitle is off, the two text fields are hidden, while the sliders stay visible
        // but inactive.
        titleBox.setVisible(on);
        subtitleBox.setVisible(on);
        titleBox.active = on;
        subtitleBox.active = on;
        fadeInSlider.active = on;
        staySlider.active = on;
        fadeOutSlider.active = on;
        // sync slider values from config
        fadeInSlider.setValue(cfg.fadeIn);
        staySlider.setValue(cfg.stay);
        fadeOutSlider.setValue(cfg.fadeOut);
    }

    private Component showText(boolean on) {
        return on ? Component.literal("Show title ON") : Component.literal("Show title OFF");
    }

    private void testTitle() {
        // shows the title for real so you can see how it looks on screen
        ArrivalConfig.Data cfg = ArrivalConfig.get();
        try {
            Minecraft mc = Minecraft.getInstance();
            // Nothing is shown while the title is switched off or the HUD is not available yet.
            if (cfg.showTitle && mc.gui != null && mc.gui.hud != null) {
                // A null title falls back to "Reached", and a null subtitle falls back to "%s",
                // which then appears as "TEST".
                String t = cfg.title == null ? "Reached" : cfg.title;
                String subRaw = cfg.subtitle == null ? "%s" : cfg.subtitle;
                // Each %s is replaced with TEST; other text, a % sign too, is shown as written.
                String sub = subRaw.replace("%s", "TEST");
                mc.gui.hud.setTitle(Component.literal(t));
                mc.gui.hud.setSubtitle(Component.literal(sub));
                // The times go in as fade-in, stay and fade-out, in the same tick units the
                // sliders edit.
                mc.gui.hud.setTimes(cfg.fadeIn, cfg.stay, cfg.fadeOut);
            }
            // fire the overlay too if it's turned on in config
            if (cfg.showOverlay && mc.gui != null && mc.gui.hud != null) {
                // The overlay depends only on showOverlay, not showTitle; a null overlay becomes
                // "%s reached", which is shown as "TEST reached".
                String overRaw = cfg.overlay == null ? "%s reached" : cfg.overlay;
                String over = overRaw.replace("%s", "TEST");
                mc.gui.hud.setOverlayMessage(Component.literal(over), false);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractRenderState(g, mouseX, mouseY, delta);
        int cx = this.width / 2;

        Component title = Component.literal("Title - On screen text");
        int tw = this.font.width(title);
        // The heading is centred near the top with a shadow.
        g.text(this.font, title, cx - tw / 2, 8, 0xFFFFFFFF, true);

        // text field labels
        int step = formStep();
        int y = formTop();
        Component titleLabel = Component.literal("Title");
        Component subtitleLabel = Component.literal("Subtitle");
        // The 6-pixel offset centres the label text on the 20-pixel field; the colour dims to grey
        // while showTitle is off.
        g.text(this.font, titleLabel, labelX(titleLabel), y + step + 6, cfgOn() ? 0xFFCCCCCC : 0xFF777777, false);
        g.text(this.font, subtitleLabel, labelX(subtitleLabel), y + step * 2 + 6, cfgOn() ? 0xFFCCCCCC : 0xFF777777, false);
    }

    private boolean cfgOn() { return ArrivalConfig.get().showTitle; }

    // fade-in slider: 0 to 60 ticks
    private class FadeInSlider extends AbstractSliderButton {
        /**
         * The slider position is ticks divided by 60; 20 ticks gives 0.333, and updateMessage
         * turns that back into round(0.333 × 60) = 20.
         */
        FadeInSlider(int x, int y, int w, int h, int v) { super(x, y, w, h, Component.literal("Fade in"), v / 60.0); updateMessage(); }
        /**
         * This sets the position field directly, so applyValue does not run and nothing is saved.
         */
        void setValue(int v) { this.value = v / 60.0; updateMessage(); }
        @Override protected void updateMessage() {
            int v = (int) Math.round(value * 60.0);
            setMessage(Component.literal("Fade in " + v));
        }
        /**
         * The slider's applyValue hook saves the position rounded to whole ticks; a position of
         * 0.5 stores 30 and resets the arrival state.
         */
        @Override protected void applyValue() {
            int v = (int) Math.round(value * 60.0);
            ArrivalConfig.get().fadeIn = v;
            ArrivalConfig.save();
            LodestoneArrival.reset();
        }
    }

    // stay slider: 0 to 100 ticks
    private class StaySlider extends AbstractSliderButton {
        /**
         * Uses the same scheme over 100 ticks; 70 ticks starts the slider at 0.7.
         */
        StaySlider(int x, int y, int w, int h, int v) { super(x, y, w, h, Component.literal("Stay"), v / 100.0); updateMessage(); }
        void setValue(int v) { this.value = v / 100.0; updateMessage(); }
        @Override protected void updateMessage() {
            int v = (int) Math.round(value * 100.0);
            setMessage(Component.literal("Stay " + v));
        }
        @Override protected void applyValue() {
            int v = (int) Math.round(value * 100.0);
            ArrivalConfig.get().stay = v;
            ArrivalConfig.save();
            LodestoneArrival.reset();
        }
    }

    // fade-out slider: 0 to 60 ticks
    private class FadeOutSlider extends AbstractSliderButton {
        /**
         * Uses the same 60-tick scheme as fade-in, writing to fadeOut instead.
         */
        FadeOutSlider(int x, int y, int w, int h, int v) { super(x, y, w, h, Component.literal("Fade out"), v / 60.0); updateMessage(); }
        void setValue(int v) { this.value = v / 60.0; updateMessage(); }
        @Override protected void updateMessage() {
            int v = (int) Math.round(value * 60.0);
            setMessage(Component.literal("Fade out " + v));
        }
        @Override protected void applyValue() {
            int v = (int) Math.round(value * 60.0);
            ArrivalConfig.get().fadeOut = v;
            ArrivalConfig.save();
            LodestoneArrival.reset();
        }
    }

    /**
     * Returning false keeps the game running instead of pausing while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
