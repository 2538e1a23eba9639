// Stand-in (stubs/) for the game's LanguageManager: a reload builds the language from the packs'
// lang files, English first and the selected language over it.
package net.minecraft.client.resources.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String code) {
        currentCode = code;
    }

    public void setSelected(String code) {
        currentCode = code;
    }

    public void onResourceManagerReload(ResourceManager manager) {
        Map<String, String> table = new HashMap<>();
        for (String code : currentCode.equals("en_us") ? new String[] {"en_us"} : new String[] {"en_us", currentCode}) {
            for (String namespace : manager.getNamespaces()) {
                try (InputStream in = manager.open(namespace, "lang/" + code + ".json")) {
                    if (in != null) Language.loadFromJson(in, table::put);
                } catch (IOException | RuntimeException e) {
                    System.err.println("Failed to load language " + namespace + ":" + code + ": " + e);
                }
            }
        }
        // The table is always left-to-right here, while the game takes the direction from the
        // selected language.
        Language.inject(Language.of(table));
    }
}
