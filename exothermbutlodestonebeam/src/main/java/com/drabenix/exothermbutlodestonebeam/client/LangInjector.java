/*
 * Merges the mod's bundled translations into the game's Language by wrapping it. apply reads en_us
 * and then the requested locale into one map, then installs a Language that answers from that map
 * before asking the previous instance. Any failure is swallowed, so the game's language stays as
 * it was.
 */
package com.drabenix.exothermbutlodestonebeam.client;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public final class LangInjector {
  private static final String EXOTHERM_DRABENIX = "exothermbutlodestonebeam by exampledev CC-BY-ND-4.0";

  private LangInjector() {}

  public static void apply(String code) {
    try {
      Map<String, String> ours = new HashMap<>();
      load("en_us", ours);
      // Read after en_us, so the locale's entries overwrite the English ones key by key, while
      // keys it lacks keep their English text.
      if (code != null && !code.equals("en_us")) load(code, ours);
      if (ours.isEmpty()) return;
      Language base = Language.getInstance();
      Language.inject(new Language() {
        @Override public String getOrDefault(String key, String fallback) {
          String hit = ours.get(key);
          // base is whichever Language was current when apply ran, so a later apply wraps this
          // wrapper in turn.
          return hit != null ? hit : base.getOrDefault(key, fallback);
        }
        @Override public boolean has(String key) { return ours.containsKey(key) || base.has(key); }
        @Override public boolean isDefaultRightToLeft() { return base.isDefaultRightToLeft(); }
        @Override public FormattedCharSequence getVisualOrder(FormattedText text) {
          return base.getVisualOrder(text);
        }
      });
    } catch (Throwable ignored) {}
  }

  private static void load(String code, Map<String, String> out) {
    String path = "/assets/exothermbutlodestonebeam/lang/" + code + ".json";
    try (InputStream in = LangInjector.class.getResourceAsStream(path)) {
      // A locale with no bundled file is skipped without error.
      if (in == null) return;
      Language.loadFromJson(in, out::put);
    } catch (Throwable ignored) {}
  }
}
