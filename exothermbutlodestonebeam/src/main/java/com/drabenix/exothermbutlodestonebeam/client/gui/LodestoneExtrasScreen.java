/*
 * A non-pausing menu screen that opens one of four sub-screens (trigger, sound, title, overlay)
 * for the arrival feedback settings. Each sub-screen gets this screen as its parent, so its Done
 * button comes back here, while this screen's Done restores the parent given to the constructor.
 * The Test button previews the current ArrivalConfig values on the HUD and through the player,
 * using TEST in place of each %s.
 */
package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class LodestoneExtrasScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by jdoe CC-BY-ND-4.0";
	private final Screen parent;

	public LodestoneExtrasScreen(Screen parent) {
		super(Component.translatable("gui.exothermbutlodestonebeam.extras.title"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		int cx = this.width / 2;
		// Button width is 40% of the screen width, kept within 150..200: width 427 gives 170,
		// width 300 gives 150 and width 854 gives 200.
		int w = Math.clamp((int)(this.width * 0.40), 150, 200);
		int h = 20;
		// Short screens use tighter spacing. At height 480, startY is max(48, 76) = 76; at height
		// 200 it is max(36, 32) = 36.
		int gap = this.height < 240 ? 6 : 10;
		int startY = Math.max(this.height < 240 ? 36 : 48, (int)(this.height * 0.16));
		// The four section buttons stack downwards, with row n at startY + n * (h + gap).
		this.addRenderableWidget(Button.builder(
				Component.literal("Trigger"),
				b -> Minecraft.getInstance().gui.setScreen(new LodestoneTriggerScreen(this))
		).bounds(cx - w/2, startY, w, h).build());
		this.addRenderableWidget(Button.builder(
				Component.literal("Sound"),
				b -> Minecraft.getInstance().gui.setScreen(new LodestoneSoundScreen(this))
		).bounds(cx - w/2, startY + (h + gap), w, h).build());
		this.addRenderableWidget(Button.builder(
				Component.literal("Title"),
				b -> Minecraft.getInstance().gui.setScreen(new LodestoneTitleScreen(this))
		).bounds(cx - w/2, startY + (h + gap) * 2, w, h).build());
		this.addRenderableWidget(Button.builder(
				Component.literal("Overlay"),
				b -> Minecraft.getInstance().gui.setScreen(new LodestoneOverlayScreen(this))
		).bounds(cx - w/2, startY + (h + gap) * 3, w, h).build());
		// Done and Test share the bottom row, centred around cx with a 4 pixel gap between them.
		int pairW = Math.clamp((int)(this.width * 0.14), 70, 100);
		int doneY = this.height - 28;
		this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> Minecraft.getInstance().gui.setScreen(parent))
				.bounds(cx - pairW - 2, doneY, pairW, 20).build());
		this.addRenderableWidget(Button.builder(Component.literal("Test"), b -> testNudge())
				.bounds(cx + 2, doneY, pairW, 20).build());
	}

	/**
	 * Reads the config on each press, so edits made in the sub-screens show up at once. It does
	 * nothing when no local player exists.
	 */
	private void testNudge() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (!(player instanceof LocalPlayer p)) return;
		ArrivalConfig.Data cfg = ArrivalConfig.get();
		try {
			Minecraft mc = Minecraft.getInstance();
			// The title is shown only when showTitle is on and the HUD exists. A null title falls
			// back to Reached and a null subtitle to just TEST.
			if (cfg.showTitle && mc.gui != null && mc.gui.hud != null) {
				String t = cfg.title == null ? "Reached" : cfg.title;
				String subRaw = cfg.subtitle == null ? "%s" : cfg.subtitle;
				// Each %s is replaced with TEST. Any exception ends the whole preview silently
				// through the outer catch.
				String sub = subRaw.replace("%s", "TEST");
				mc.gui.hud.setTitle(Component.literal(t));
				mc.gui.hud.setSubtitle(Component.literal(sub));
				// The fade-in, stay and fade-out values are passed on from the config unchanged.
				mc.gui.hud.setTimes(cfg.fadeIn, cfg.stay, cfg.fadeOut);
			}
			if (cfg.showOverlay && mc.gui != null && mc.gui.hud != null) {
				// A null overlay falls back to "%s reached", which is shown as TEST reached.
				String overRaw = cfg.overlay == null ? "%s reached" : cfg.overlay;
				String over = overRaw.replace("%s", "TEST");
				mc.gui.hud.setOverlayMessage(Component.literal(over), false);
			}
			if (cfg.playSound) {
				// Unknown or malformed sound ids fall back to the orb pickup sound
				try {
					// Identifier.parse can throw on a malformed id; the inner catch turns that
					// into the fallback sound instead of ending the preview.
					Identifier id = Identifier.parse(cfg.sound);
					SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
					if (ev != null) p.playSound(ev, cfg.volume, cfg.pitch);
					else p.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
				} catch (Exception e) {
					p.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);
		int cx = this.width / 2;
		int titleW = this.font.width(this.title);
		// The title is drawn at y 8 and the grey hint at y 24, both above the smallest startY of
		// 36, so they never overlap the buttons.
		g.text(this.font, this.title, cx - titleW/2, 8, 0xFFFFFFFF, true);
		g.text(this.font, Component.literal("Pick a section"), cx - this.font.width(Component.literal("Pick a section"))/2, 24, 0xFFAAAAAA, false);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
