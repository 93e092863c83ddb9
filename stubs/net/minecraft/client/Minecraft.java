// Stand-in for Minecraft 1.21.1: the game client, with one server level and player beside it in the same
// process, and the host's part: the game loop on its own clock, the player's input and screenshots.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Minecraft {
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    // Host members: the integrated server's level and player, what was shown, the clock and the mouse.
    public final ServerLevel serverLevel = new ServerLevel();
    public final ServerPlayer serverPlayer = new ServerPlayer(serverLevel);
    public final List<Component> messages = new ArrayList<>();
    public long clock = 1_000_000;
    public double mouseX, mouseY;
    private final BufferedImage frame = new BufferedImage(GUI_WIDTH, GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);

    private Minecraft() {
        level = new ClientLevel(serverLevel);
        player = new LocalPlayer(level, serverPlayer);
    }

    public static Minecraft getInstance() { return instance; }

    /** Host: a new game with an empty world, whose clock Util.getMillis() reads from now on. */
    public static Minecraft start() {
        Minecraft mc = instance = new Minecraft();
        Util.timeSource = () -> mc.clock;
        return mc;
    }

    public SoundManager getSoundManager() { return soundManager; }

    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Host: the server opens a menu for the player; the client shows its screen. */
    public void open(AbstractContainerScreen<?> s) {
        serverPlayer.containerMenu = player.containerMenu = s.getMenu();
        setScreen(s);
    }

    /** Host: one client tick (the level follows the server's) and one frame. */
    public void tick() {
        player.experienceLevel = serverPlayer.experienceLevel;
        if (screen != null) screen.tick();
        if (screen != null) screen.render(new GuiGraphics(frame), (int) mouseX, (int) mouseY, 0f);
    }

    /** Host: runs the game loop for {@code ms} of game time, a tick each 50 ms (the last one may be shorter). */
    public void runFor(long ms) {
        for (long end = clock + ms; clock < end; ) {
            clock = Math.min(clock + 50, end);
            tick();
        }
    }

    public void saveScreenshot(Path file) throws IOException { ImageIO.write(frame, "png", file.toFile()); }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Host: a mouse click goes to the screen unless a listener cancels it. */
    public void click(double x, double y, int button) {
        moveMouse(x, y);
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, button)).isCanceled())
            screen.mouseClicked(x, y, button);
    }

    public void press(int key) { if (screen != null) screen.keyPressed(key, 0, 0); }

    public void release(int key) { if (screen != null) screen.keyReleased(key, 0, 0); }

    public void type(String text) { for (char c : text.toCharArray()) if (screen != null) screen.charTyped(c, 0); }

    /** Host: the player uses the held item on a block; the server runs the vanilla use unless a listener cancels it. */
    public void useItemOn(BlockPos pos, InteractionHand hand) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos));
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(serverPlayer, hand, pos)).isCanceled())
            serverLevel.getBlockState(pos).useItemOn(serverPlayer.getItemInHand(hand), serverLevel, serverPlayer, hand,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
