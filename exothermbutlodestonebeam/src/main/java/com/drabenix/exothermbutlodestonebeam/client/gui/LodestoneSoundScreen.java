/*
 * A screen for the sound cue settings: an on/off toggle, a sound picker with a search box and
 * drop-down list, and volume and pitch sliders. Each edit writes ArrivalConfig, saves it and calls
 * LodestoneArrival.reset. The drop-down is not a widget. extractRenderState draws it, and
 * mouseClicked rebuilds the same filtered list and geometry to map clicks to entries, so the two
 * must stay in step. Test plays the configured sound through the local player, or the orb pickup
 * sound if the id is not a registered sound.
 */
package com.drabenix.exothermbutlodestonebeam.client.gui;

import com.drabenix.exothermbutlodestonebeam.client.ArrivalConfig;
import com.drabenix.exothermbutlodestonebeam.client.LodestoneArrival;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class LodestoneSoundScreen extends Screen {
    private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by jdoe CC-BY-ND-4.0";
	private final Screen parent;

	private Button playBtn;
	private Button soundBtn;
	private VolumeSlider volumeSlider;
	private PitchSlider pitchSlider;
	/**
	 * Opened and closed by soundBtn, and closed by clicks that mouseClicked handles outside the
	 * search box.
	 */
	private boolean soundDropdownOpen = false;
	private EditBox soundSearchBox;
	/**
	 * Held in lowercase by the search box responder.
	 */
	private String soundFilter = "";

	/**
	 * The fixed list of choices. The first entry is listed on its own when the filter matches
	 * nothing.
	 */
	private static final String[] SOUNDS = new String[]{
			"minecraft:entity.experience_orb.pickup",
			"minecraft:block.note_block.chime",
			"minecraft:block.beacon.activate",
			"minecraft:entity.player.levelup",
			"minecraft:block.note_block.pling",
			"minecraft:ui.toast.in"
	};

	public LodestoneSoundScreen(Screen parent) {
		super(Component.literal("Sound"));
		this.parent = parent;
	}

	private int formW() { return Math.clamp((int)(this.width * 0.42), 170, 220); }
	private int formX() { return this.width/2 - formW()/2; }
	private int formTop() { return Math.max(this.height < 260 ? 30 : 36, (int)(this.height * 0.12)); }
	private int formStep() { return this.height < 260 ? 22 : 26; }
	private int pairW() { return Math.clamp((int)(this.width * 0.14), 70, 100); }
	private int labelX(Component label) { return formX() - 6 - this.font.width(label); }

	@Override
	protected void init() {
		int cx = this.width / 2;
		int w = formW();
		int x = formX();
		int y = formTop();
		int step = formStep();

		ArrivalConfig.Data cfg = ArrivalConfig.get();

		playBtn = Button.builder(playText(cfg.playSound), b -> {
			cfg.playSound = !cfg.playSound;
			ArrivalConfig.save();
			LodestoneArrival.reset();
			updateWidgets();
		}).bounds(x, y, w, 20).build();
		addRenderableWidget(playBtn);

		// Ignores clicks while sound is off. Opening the list shows and focuses the search box;
		// closing it clears the screen's focus.
		soundBtn = Button.builder(Component.literal(shortSound(cfg.sound)), b -> {
			if (!cfg.playSound) return;
			soundDropdownOpen = !soundDropdownOpen;
			soundSearchBox.setVisible(soundDropdownOpen);
			soundSearchBox.setFocused(soundDropdownOpen);
			if (soundDropdownOpen) this.setFocused(soundSearchBox); else this.setFocused(null);
		}).bounds(x, y + step, w, 20).build();
		addRenderableWidget(soundBtn);

		// With a step of 22, the search box placed at y + step + 22 sits right on the volume
		// slider's row. The list drawn below it covers the slider rows, which is why mouseClicked
		// handles clicks there before the widgets get them.
		volumeSlider = new VolumeSlider(x, y + step * 2, w, 20, cfg.volume);
		pitchSlider = new PitchSlider(x, y + step * 3, w, 20, cfg.pitch);
		addRenderableWidget(volumeSlider);
		addRenderableWidget(pitchSlider);

		// Created after soundBtn, whose handler only uses it when clicked, once init has finished.
		soundSearchBox = new EditBox(this.font, x, y + step + 22, w, 14, Component.literal("search sound"));
		soundSearchBox.setMaxLength(32);
		soundSearchBox.setHint(Component.literal("Search sounds..."));
		// A null text becomes an empty filter, which lists every sound.
		soundSearchBox.setResponder(s -> soundFilter = s == null ? "" : s.toLowerCase());
		soundSearchBox.setVisible(false);
		addRenderableWidget(soundSearchBox);

		int pw = pairW();
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> Minecraft.getInstance().gui.setScreen(parent))
				.bounds(cx - pw - 2, this.height - 28, pw, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Test"), b -> testSound())
				.bounds(cx + 2, this.height - 28, pw, 20).build());

		updateWidgets();
	}

	private void updateWidgets() {
		ArrivalConfig.Data cfg = ArrivalConfig.get();
		playBtn.setMessage(playText(cfg.playSound));
		soundBtn.setMessage(Component.literal(shortSound(cfg.sound)));
		soundBtn.active = cfg.playSound;
		volumeSlider.active = cfg.playSound;
		pitchSlider.active = cfg.playSound;
		// sync moves the slider handles without calling applyValue, so refreshing the widgets does
		// not save again.
		volumeSlider.sync(cfg.volume);
		pitchSlider.sync(cfg.pitch);
	}

	private Component playText(boolean on) { return on ? Component.literal("Play sound ON") : Component.literal("Play sound OFF"); }

	// Keeps the tail of long sound ids so they fit on the button
	private String shortSound(String s) {
		if (s == null) return "";
		// A 38-character id such as minecraft:entity.experience_orb.pickup becomes
		// ...perience_orb.pickup, which is 22 characters.
		if (s.length() > 22) return "..." + s.substring(s.length() - 19);
		return s;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
		super.extractRenderState(g, mouseX, mouseY, delta);
		int cx = this.width / 2;
		Component title = Component.literal("Sound - Audio cue");
		int tw = this.font.width(title);
		g.text(this.font, title, cx - tw/2, 8, 0xFFFFFFFF, true);

		int x = formX();
		int y = formTop();
		int step = formStep();
		int w = formW();

		ArrivalConfig.Data cfg = ArrivalConfig.get();
		Component soundLabel = Component.literal("Sound");
		Component volumeLabel = Component.literal("Volume");
		Component pitchLabel = Component.literal("Pitch");
		// The labels line up with rows 1 to 3 and turn dark grey while sound is off.
		g.text(this.font, soundLabel, labelX(soundLabel), y + step + 6, cfg.playSound ? 0xFFCCCCCC : 0xFF777777, false);
		g.text(this.font, volumeLabel, labelX(volumeLabel), y + step * 2 + 6, cfg.playSound ? 0xFFCCCCCC : 0xFF777777, false);
		g.text(this.font, pitchLabel, labelX(pitchLabel), y + step * 3 + 6, cfg.playSound ? 0xFFCCCCCC : 0xFF777777, false);

		// The warning appears for any id that fails to parse or is not registered, matching the
		// fallback in testSound.
		if (!isValidSound(cfg.sound) && cfg.playSound) {
			g.text(this.font, Component.literal("invalid, fallback to orb"), x, y + step + 22, 0xFFFF5555, false);
		}

		if (soundDropdownOpen && cfg.playSound) {
			int boxX = x;
			int boxY = y + step;
			int boxW = w;
			// The search box is moved on each frame so it follows the form after a resize.
			soundSearchBox.setPosition(boxX, boxY + 22);
			soundSearchBox.setVisible(true);
			int dropY = boxY + 22 + 16;
			List<String> filtered = new ArrayList<>();
			String f = soundFilter.trim().toLowerCase();
			for (String s : SOUNDS) {
				if (f.isEmpty() || s.toLowerCase().contains(f)) filtered.add(s);
			}
			// With no match, the first sound is listed so the list is never empty.
			if (filtered.isEmpty()) filtered.add(SOUNDS[0]);
			// Each row is 14 pixels tall, up to 6 rows (84 pixels): all 6 sounds give 84, and 2
			// matches give 28.
			int dropH = Math.min(84, filtered.size() * 14);
			g.fill(boxX, dropY, boxX + boxW, dropY + dropH, 0xFF1E1E1E);
			g.outline(boxX, dropY, boxW, dropH, 0xFF666666);
			for (int i = 0; i < filtered.size(); i++) {
				int iy = dropY + i * 14;
				// Stops drawing rows that would fall below the list's height.
				if (iy + 14 > dropY + dropH) break;
				boolean hover = mouseX >= boxX && mouseX < boxX + boxW && mouseY >= iy && mouseY < iy + 14;
				boolean selected = filtered.get(i).equals(cfg.sound);
				// The selected entry's highlight takes precedence over the hover highlight.
				if (selected) g.fill(boxX + 1, iy + 1, boxX + boxW - 1, iy + 13, 0xFF2E2E2E);
				else if (hover) g.fill(boxX + 1, iy + 1, boxX + boxW - 1, iy + 13, 0xFF3A3A3A);
				// The loop below drops characters until the text plus ... fits within boxW - 8.
				String ds = filtered.get(i);
				// Trim entries that are too wide and mark them with an ellipsis
				if (this.font.width(Component.literal(ds)) > boxW - 8) {
					while (!ds.isEmpty() && this.font.width(Component.literal(ds + "...")) > boxW - 8) ds = ds.substring(0, ds.length() - 1);
					ds = ds + "...";
				}
				g.text(this.font, Component.literal(ds), boxX + 4, iy + 3, 0xFFCCCCCC, false);
			}
			return;
		} else {
			// Hides the search box when the list is closed or sound has been turned off.
			soundSearchBox.setVisible(false);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		double mx = click.x();
		double my = click.y();
		ArrivalConfig.Data cfg = ArrivalConfig.get();

		if (soundDropdownOpen && cfg.playSound) {
			// This geometry and filtering must match extractRenderState, or clicks would land on
			// different entries than the ones drawn.
			int boxX = formX();
			int boxY = formTop() + formStep();
			int boxW = formW();
			int searchY = boxY + 22;
			int dropY = searchY + 16;
			String f = soundFilter.trim().toLowerCase();
			List<String> filtered = new ArrayList<>();
			for (String s : SOUNDS) if (f.isEmpty() || s.toLowerCase().contains(f)) filtered.add(s);
			if (filtered.isEmpty()) filtered.add(SOUNDS[0]);
			int dropH = Math.min(84, filtered.size() * 14);

			// Clicks on the search box are handled by the box itself
			if (mx >= boxX && mx < boxX + boxW && my >= searchY && my < searchY + 14) {
				return super.mouseClicked(click, doubleClick);
			}

			// A click on an entry selects that sound and closes the dropdown
			if (mx >= boxX && mx < boxX + boxW && my >= dropY && my < dropY + dropH) {
				// Row index from the offset: a click 30 pixels below dropY gives 30 / 14 = 2.14,
				// so the third entry.
				int idx = (int)((my - dropY) / 14.0);
				if (idx >= 0 && idx < filtered.size()) {
					cfg.sound = filtered.get(idx);
					ArrivalConfig.save();
					LodestoneArrival.reset();
					updateWidgets();
				}
				// The list closes even when the index is out of range, and the click is consumed.
				soundDropdownOpen = false;
				soundSearchBox.setVisible(false);
				return true;
			}

			// Any click outside the sound button closes the dropdown
			if (!(mx >= boxX && mx < boxX + boxW && my >= boxY && my < boxY + 20)) {
				// Consuming the click stops sliders under the list from reacting. A click on the
				// sound button itself falls through to super, and the button's handler toggles the
				// list closed.
				soundDropdownOpen = false;
				soundSearchBox.setVisible(false);
				return true;
			}
		}

		return super.mouseClicked(click, doubleClick);
	}

	/**
	 * Does nothing without a local player or while sound is off.
	 */
	private void testSound() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (!(player instanceof LocalPlayer p)) return;
		ArrivalConfig.Data cfg = ArrivalConfig.get();
		if (!cfg.playSound) return;
		try {
			Identifier id = Identifier.parse(cfg.sound);
			SoundEvent ev = BuiltInRegistries.SOUND_EVENT.getOptional(id).orElse(null);
			if (ev != null) p.playSound(ev, cfg.volume, cfg.pitch);
			else p.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
		} catch (Exception e) {
			p.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, cfg.volume, cfg.pitch);
		}
	}

	/**
	 * Reports false when the id fails to parse or names no registered sound event.
	 */
	private boolean isValidSound(String id) {
		try {
			Identifier ident = Identifier.parse(id);
			return BuiltInRegistries.SOUND_EVENT.getOptional(ident).isPresent();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isPauseScreen() { return false; }

	// Maps the slider range 0..1 to a volume of 0.0..1.5
	private class VolumeSlider extends AbstractSliderButton {
		VolumeSlider(int x, int y, int w, int h, double v) {
			// The stored volume is scaled into the slider range: a volume of 0.75 starts the
			// slider at 0.5.
			super(x, y, w, h, Component.literal("Volume"), v / 1.5);
			updateMessage();
		}

		void sync(double v) {
			this.value = v / 1.5;
			updateMessage();
		}

		@Override protected void updateMessage() {
			double v = this.value * 1.5;
			// The label is rounded to one decimal: a slider value of 0.35 gives 0.525, then 5.25,
			// which rounds to 5, so 0.5.
			v = Math.round(v * 10.0) / 10.0;
			this.setMessage(Component.literal("Volume " + String.format("%.1f", v)));
		}

		@Override protected void applyValue() {
			double v = this.value * 1.5;
			v = Math.round(v * 10.0) / 10.0;
			// Stores the same rounded value that the label shows, and saves on each change.
			ArrivalConfig.get().volume = (float) v;
			ArrivalConfig.save();
			LodestoneArrival.reset();
		}
	}

	// Maps the slider range 0..1 to a pitch of 0.5..2.0
	private class PitchSlider extends AbstractSliderButton {
		PitchSlider(int x, int y, int w, int h, double v) {
			// A pitch of 1.0 starts the slider at (1.0 - 0.5) / 1.5 = 0.333.
			super(x, y, w, h, Component.literal("Pitch"), (v - 0.5) / 1.5);
			updateMessage();
		}

		void sync(double v) {
			this.value = (v - 0.5) / 1.5;
			updateMessage();
		}

		@Override protected void updateMessage() {
			// Slider value 0 shows 0.5 and slider value 1 shows 2.0.
			double v = 0.5 + this.value * 1.5;
			v = Math.round(v * 10.0) / 10.0;
			this.setMessage(Component.literal("Pitch " + String.format("%.1f", v)));
		}

		@Override protected void applyValue() {
			double v = 0.5 + this.value * 1.5;
			v = Math.round(v * 10.0) / 10.0;
			// Stores the rounded pitch, then saves and resets the arrival state in the same way as
			// the volume slider.
			ArrivalConfig.get().pitch = (float) v;
			ArrivalConfig.save();
			LodestoneArrival.reset();
		}
	}
}
