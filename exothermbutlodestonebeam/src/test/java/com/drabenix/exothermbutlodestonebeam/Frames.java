package com.drabenix.exothermbutlodestonebeam;

import static com.drabenix.exothermbutlodestonebeam.Scene.mc;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.drabenix.exothermbutlodestonebeam.client.gui.LodestoneBeamScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;

/** Finders over the last recorded frame, and input at the places it drew things. */
final class Frames {
  private Frames() {}

  static List<Drawn> drawn() {
    return mc().gameRenderer.lastGui.drawn;
  }

  static Drawn find(Predicate<Drawn> p, String what) {
    return drawn().stream().filter(p).findFirst().orElseThrow(
        () -> new AssertionError("no " + what + " in the frame:\n" + mc().gameRenderer.lastGui.dump()));
  }

  /** The first text drawn that starts with s. */
  static Drawn text(String s) {
    return find(d -> d.kind().equals("text") && d.text().startsWith(s), "text " + s);
  }

  static boolean shows(String s) {
    return drawn().stream().anyMatch(d -> d.kind().equals("text") && d.text().contains(s));
  }

  static Predicate<Drawn> is(String text) {
    return d -> text.equals(d.text());
  }

  static Predicate<Drawn> fill(int rgb) {
    return d -> d.kind().equals("fill") && d.color() == (0xFF000000 | rgb);
  }

  /** On the row whose name starts with name: the first record matching p at or below the name's line. */
  static Drawn onRow(String name, Predicate<Drawn> p) {
    int y = text(name).y();
    return drawn().stream().filter(d -> d.y() >= y && p.test(d)).min(Comparator.comparingInt(Drawn::y))
        .orElseThrow(() -> new AssertionError("nothing on the row " + name + ":\n" + mc().gameRenderer.lastGui.dump()));
  }

  /** The list's row names top to bottom: on each star's line, the text drawn furthest right. */
  static List<String> rows() {
    List<Drawn> texts = mc().gameRenderer.lastGui.texts();
    return texts.stream().filter(d -> d.text().equals("\u2606 ") || d.text().equals("\u2605 "))
        .map(star -> texts.stream().filter(t -> t.y() == star.y()).max(Comparator.comparingInt(Drawn::x)).get().text())
        .toList();
  }

  /** The widget under a drawn text: the first fill holding the text's centre. */
  static Drawn box(Drawn t) {
    double x = t.x() + t.w() / 2.0, y = t.y() + t.h() / 2.0;
    return find(d -> d.kind().equals("fill") && x >= d.x() && x < d.x() + d.w() && y >= d.y() && y < d.y() + d.h(),
        "widget under " + t.text());
  }

  /** Clicks the centre of what was drawn, then steps so the last frame shows the result. */
  static void click(Drawn d, Runnable step) {
    mc().click(d.x() + d.w() / 2.0, d.y() + d.h() / 2.0);
    step.run();
  }

  static void click(String text, Runnable step) {
    click(text(text), step);
  }

  /** Clicks the slider whose label starts with label at its left (0) or right (1) end. */
  static void slide(String label, int end, Runnable step) {
    Drawn b = box(text(label));
    mc().click(b.x() + end * (b.w() - 1), b.y() + b.h() / 2.0);
    step.run();
  }

  static void erase(int n) {
    for (int i = 0; i < n; i++) mc().pressKey(259);
  }

  static void typeIn(String s, Runnable step) {
    mc().type(s);
    step.run();
  }

  /** Opens the list as the player does, with the key. */
  static void openList(Runnable step) {
    mc().pressKey('L');
    step.run();
    assertInstanceOf(LodestoneBeamScreen.class, mc().gui.screen());
  }

  static String configFile(String name) {
    try {
      return Files.readString(mc().gameDirectory.resolve(Path.of("config", "exotherm", name)));
    } catch (Exception e) {
      throw new AssertionError(name, e);
    }
  }
}
