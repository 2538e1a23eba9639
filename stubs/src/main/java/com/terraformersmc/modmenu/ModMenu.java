// Stand-in (stubs/) for Mod Menu's mod list: its config button opens the screen from the
// "modmenu" entrypoints' factory over the current screen.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private ModMenu() {}

    public static void openConfigScreen() {
        Minecraft mc = Minecraft.getInstance();
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen screen = api.getModConfigScreenFactory().create(mc.gui.screen());
            if (screen != null) mc.gui.setScreen(screen);
        }
    }
}
