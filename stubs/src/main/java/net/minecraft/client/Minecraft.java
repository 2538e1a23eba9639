// Stand-in (stubs/) for the game's client: it creates the options, the language, a singleplayer
// world with one player, and runs the loop (tick, then a recorded frame). The loaders start it
// through run(); the input methods below are how a run's input class plays the player.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

public class Minecraft {
    /** What a mod loader patches into the game: key registration, its resources, tick and geometry events. */
    public interface LoaderHooks {
        void registerKeyMappings(Options options);

        List<String> namespaces();

        void afterTick();

        void submitGeometry(LevelRenderState state, SubmitNodeCollector collector);
    }

    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;

    public final Path gameDirectory;
    public final LoaderHooks loaderHooks;
    public final Options options;
    public final Font font = new Font();
    public final Gui gui = new Gui(GUI_WIDTH, GUI_HEIGHT);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ResourceManager resourceManager;
    /**
     * The game holds a single ClientLevel and builds a new one on each dimension change. This stub
     * caches one level per dimension, so going back to a dimension reuses the earlier level with
     * its state.
     */
    private final Map<ResourceKey<Level>, ClientLevel> levels = new HashMap<>();
    private final Queue<InputConstants.Key> pressedKeys = new ArrayDeque<>();
    public ClientLevel level;
    public LocalPlayer player;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    public double mouseX;
    public double mouseY;

    private Minecraft(Path gameDir, LoaderHooks hooks) {
        instance = this;
        gameDirectory = gameDir;
        loaderHooks = hooks;
        options = new Options(gameDir);
        if (hooks != null) hooks.registerKeyMappings(options);
        options.load();
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        if (hooks != null) namespaces.addAll(hooks.namespaces());
        resourceManager = new ResourceManager(namespaces);
        languageManager.onResourceManagerReload(resourceManager);
        // The game starts at the title screen with no level, player or server. This stub enters a
        // singleplayer world with one player as soon as it is constructed.
        level = clientLevel(Level.OVERWORLD);
        player = new LocalPlayer(level, UUID.nameUUIDFromBytes("Player".getBytes()));
        player.setPos(0.5, 64, 0.5);
        singleplayerServer = new IntegratedServer("New World", player);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Starts the game: hooksClass (a LoaderHooks with a List constructor) is the NeoForge loader, null
     * on Fabric; inputClass (a Consumer of the step) plays the player, else 20 steps run. Then it
     * closes and prints what the last frame drew.
     */
    @SuppressWarnings("unchecked")
    public static void run(Path gameDir, String inputClass, String hooksClass, List<String> hooksArgs) throws Throwable {
        LoaderHooks hooks = hooksClass == null ? null : (LoaderHooks) construct(Class.forName(hooksClass), hooksArgs);
        Minecraft mc = new Minecraft(gameDir, hooks);
        if (inputClass == null) {
            for (int i = 0; i < 20; i++) mc.step();
        } else {
            ((Consumer<Runnable>) construct(Class.forName(inputClass))).accept(mc::step);
        }
        mc.gameRenderer.close();
        mc.printLastFrame();
    }

    private static Object construct(Class<?> type, Object... args) throws Throwable {
        Constructor<?> ctor = args.length == 0 ? type.getDeclaredConstructor() : type.getConstructor(List.class);
        ctor.setAccessible(true);
        try {
            return ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** One game tick, then one frame. */
    public void step() {
        tick();
        gameRenderer.render(this);
    }

    public void tick() {
        if (singleplayerServer != null) singleplayerServer.tick();
        if (player != null) {
            player.tick();
            level.setLoadedCentre(BlockPos.containing(player.position()));
        }
        while (!pressedKeys.isEmpty()) KeyMapping.click(pressedKeys.poll());
        if (loaderHooks != null) loaderHooks.afterTick();
    }

    private void printLastFrame() {
        System.out.println("[frame] beams: " + gameRenderer.lastCollector.geometry.size());
        for (SubmitNodeCollector.Text t : gameRenderer.lastCollector.texts) {
            System.out.println("[frame] label: " + t.text() + " #" + String.format("%06X", t.styleColor() == null ? 0xFFFFFF : t.styleColor()));
        }
        Screen screen = gui.screen();
        System.out.println("[frame] screen: " + (screen == null ? "none" : screen.getClass().getName()));
    }

    public ClientLevel clientLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, ClientLevel::new);
    }

    public void changeDimension(ResourceKey<Level> dimension) {
        if (level.dimension().equals(dimension)) return;
        level = clientLevel(dimension);
        player.setLevel(level);
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Leaves the singleplayer world for a multiplayer server (null: no server at all). */
    public void joinServer(ServerData server) {
        singleplayerServer = null;
        currentServer = server;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    // Input: a key press reaches the open screen at once and the key's mappings on the next tick.
    public void pressKey(int key) {
        Screen screen = gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(key, 0, 0));
        // The game clicks key mappings only while no screen is open. This stub queues every press
        // for the next tick even when a screen has already received it.
        pressedKeys.add(InputConstants.Type.KEYSYM.getOrCreate(key));
    }

    public void type(String text) {
        Screen screen = gui.screen();
        if (screen != null) text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    public void click(double x, double y) {
        drag(x, y, x, y);
    }

    /** Press at one point, move to another while held, release there. */
    public void drag(double x, double y, double toX, double toY) {
        Screen screen = gui.screen();
        moveMouse(x, y);
        if (screen == null) return;
        MouseButtonInfo left = new MouseButtonInfo(0, 0);
        screen.mouseClicked(new MouseButtonEvent(x, y, left), false);
        if (toX != x || toY != y) {
            moveMouse(toX, toY);
            screen.mouseDragged(new MouseButtonEvent(toX, toY, left), toX - x, toY - y);
        }
        screen.mouseReleased(new MouseButtonEvent(toX, toY, left));
    }

    public void scroll(double x, double y, double amount) {
        Screen screen = gui.screen();
        moveMouse(x, y);
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }
}
