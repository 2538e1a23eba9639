/*
 * A screen for the action-bar overlay part of ArrivalConfig, with an on/off toggle and a text box
 * for the message. Each edit writes the shared config, saves it and calls LodestoneArrival.reset.
 * The layout helpers recompute positions from the current size, so init and the label drawing
 * agree. updateWidgets syncs the toggle text and the text box with the config and needs both
 * widgets to exist. Test previews the overlay, plus the title and sound when those are enabled.
 */
package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneArrival;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class LodestoneOverlayScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by jdoe CC-BY-ND-4.0";
	private final Screen parent;

	private EditBox overlayBox;
	private Button showBtn;

	public LodestoneOverlayScreen(Screen parent) {
		super(Component.literal("Overlay"));
		this.parent = parent;
	}

	/**
	 * Form width is 42% of the screen width, within 170..220: width 427 gives 179 and width 854
	 * gives 220.
	 */
	private int formW() { return Math.clamp((int)(this.width * 0.42), 170, 220); }
	private int formX() { return this.width/2 - formW()/2; }
	/**
	 * The first row starts at 12% of the height, but not above 30 or 36: height 480 gives 57, and
	 * height 240 gives max(30, 28) = 30.
	 */
	private int formTop() { return Math.max(this.height < 260 ? 30 : 36, (int)(this.height * 0.12)); }
	private int formStep() { return this.height < 260 ? 22 : 26; }
	private int pairW() { return Math.clamp((int)(this.width * 0.14), 70, 100); }
	/**
	 * Right-aligns a label so it ends 6 pixels left of the form column.
	 */
	private int labelX(Component label) { return formX() - 6 - this.font.width(label); }

	@Override
	protected void init() {
		int cx = this.width / 2;
		int w = formW();
		int x = formX();
		int y = formTop();
		int step = formStep();

		// The handlers below change this Data object, captured when init runs, and then save it.
		ArrivalConfig.Data cfg = ArrivalConfig.get();

		// The toggle flips showOverlay, saves, resets the arrival state and then refreshes the
		// label and the text box visibility.
		showBtn = Button.builder(
				showText(cfg.showOverlay),
				b -> { cfg.showOverlay = !cfg.showOverlay; ArrivalConfig.save(); LodestoneArrival.reset(); updateWidgets(); }
		).bounds(x, y, w, 20).build();
		addRenderableWidget(showBtn);

		overlayBox = new EditBox(this.font, x, y + step, w, 20, Component.literal("overlay"));
		// The length limit is set before setValue, so a longer saved text is cut to 64 characters
		// when loaded. The responder is attached after setValue, so filling in the saved text does
		// not trigger a save and reset.
		overlayBox.setMaxLength(64);
		overlayBox.setValue(cfg.overlay);
		// Every keystroke saves the config and resets the arrival state.
		overlayBox.setResponder(s -> { cfg.overlay = s; ArrivalConfig.save(); LodestoneArrival.reset(); });
		addRenderableWidget(overlayBox);

		int pw = pairW();
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> Minecraft.getInstance().gui.setScreen(parent))
				.bounds(cx - pw - 2, this.height - 28, pw, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Test"), b -> testOverlay())
				.bounds(cx + 2, this.height - 28, pw, 20).build());

		// Runs last because it touches both showBtn and overlayBox.
		updateWidgets();
	}

	private void updateWidgets() {
		ArrivalConfig.Data cfg = ArrivalConfig.get();
		showBtn.setMessage(showText(cfg.showOverlay));
		boolean on = cfg.showOverlay;
		// While the overlay is off, the text box is hidden and takes no input.
		overlayBox.setVisible(on);
		overlayBox.active = on;
	}

	private Component showText(boolean on) { return on ? Component.literal("Show overlay ON") : Component.literal("Show overlay OFF"); }

	/**
	 * Unlike the overlay and title steps, the sound step checks for a player. A malformed sound id
	 * throws from Identifier.parse into the outer catch, so no sound plays, but the overlay and
	 * title already set stay on screen.
	 */
	private void testOverlay() {
		ArrivalConfig.Data cfg = ArrivalConfig.get();
		try {
			Minecraft mc = Minecraft.getInstance();
			if (mc.gui != null && mc.gui.hud != null) {
				String overRaw = cfg.overlay == null ? "%s reached" : cfg.overlay;
				// With a null overlay, "%s reached" becomes TEST reached.
				String over = overRaw.replace("%s", "TEST");
				if (cfg.showOverlay) mc.gui.hud.setOverlayMessage(Component.literal(over), false);

				if (cfg.showTitle) {
					String t = cfg.title == null ? "Reached" : cfg.title;
					String subRaw = cfg.subtitle == null ? "%s" : cfg.subtitle;
					String sub = subRaw.replace("%s", "TEST");
					mc.gui.hud.setTitle(Component.literal(t));
					mc.gui.hud.setSubtitle(Component.literal(sub));
					mc.gui.hud.setTimes(cfg.fadeIn, cfg.stay, cfg.fadeOut);
				}
				if (cfg.playSound) {
					Identifier id = Identifier.parse(cfg.sound);
					SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
					LocalPlayer player = Minecraft.getInstance().player;
					if (player instanceof LocalPlayer p) {
						if (ev != null) p.playSound(ev, cfg.volume, cfg.pitch);
						else p.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);
		int cx = this.width / 2;
		Component title = Component.literal("Overlay - Action bar");
		int tw = this.font.width(title);
		g.text(this.font, title, cx - tw/2, 8, 0xFFFFFFFF, true);

		Component overlayLabel = Component.literal("Overlay");

		// The label y of formTop + formStep + 6 lines its text up with the 20-pixel text box row.
		// It turns dark grey while the overlay is off.
		g.text(this.font, overlayLabel, labelX(overlayLabel), formTop() + formStep() + 6, cfgOn() ? 0xFFCCCCCC : 0xFF777777, false);
	}

	/**
	 * Reads the config on each frame, so the label colour follows the toggle at once.
	 */
	private boolean cfgOn() { return ArrivalConfig.get().showOverlay; }

	@Override
	public boolean isPauseScreen() { return false; }
}
