// Stand-in for Minecraft's net.minecraft.client.Minecraft.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The game client: its level, player, open screen and task queue. */
public class Minecraft {
    private static volatile Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final File gameDirectory;
    /** GUI-scaled window size screens are laid out in (an 854x480 window at GUI scale 2). */
    public int guiWidth = 427;
    public int guiHeight = 240;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task for the client thread; safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the queued client tasks. */
    public void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Host: one client tick and frame: queued tasks, the screen's tick, then the tick and frame events. */
    public void tick() {
        runQueuedTasks();
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }

    /** Closes the open screen (calling its {@code removed}) and opens {@code next}; null only closes. */
    public void setScreen(Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(this, guiWidth, guiHeight);
        }
    }

    /** Paints the open screen over a black world into a new image of the GUI size. */
    public BufferedImage renderScreen(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(guiWidth, guiHeight, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image);
        graphics.fill(0, 0, guiWidth, guiHeight, 0xFF000000);
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0.0f);
        }
        return image;
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    /** The connection to the server, present while a player is joined. */
    public ClientPacketListener getConnection() {
        return player != null ? connection : null;
    }
}
