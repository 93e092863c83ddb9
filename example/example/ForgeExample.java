// The host's part of one crafting-table forge, on the stand-in game: boots the mod, opens a crafting table
// holding an iron sword's recipe, clicks the result, presses SPACE at the given times (ms from the
// minigame's start) and prints what the player took and was shown.
package example;

import java.nio.file.Path;
import java.util.Arrays;

import com.example.enchantrework.client.ForgeMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.lwjgl.glfw.GLFW;

public final class ForgeExample {
    public static void main(String[] args) throws Exception {
        // Arguments are split on commas or whitespace, so "1800,2250 2700" gives [1800, 2250,
        // 2700]. Sorting lets the press loop only wait forward, and a non-number makes parseLong
        // throw.
        long[] times = args.length > 0 ? Arrays.stream(args).flatMap(a -> Arrays.stream(a.split("[,\\s]+")))
                .filter(a -> !a.isBlank()).mapToLong(Long::parseLong).sorted().toArray()
                : new long[]{1800, 2250, 2700, 3150, 3600, 4050, 4500, 4950};

        ModLoader.loadMods();
        Minecraft mc = Minecraft.start();
        CraftingMenu menu = new CraftingMenu();
        menu.getSlot(2).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(5).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(8).set(new ItemStack(Items.STICK));
        menu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        CraftingScreen crafting = new CraftingScreen(menu, mc.player.getInventory(), Component.literal("Crafting"));
        mc.open(crafting);

        Slot result = menu.getSlot(0);
        // Slot x and y are relative to the GUI's corner, so adding getGuiLeft and getGuiTop gives
        // screen coordinates, and the extra 8 aims inside the slot.
        mc.click(crafting.getGuiLeft() + result.x + 8, crafting.getGuiTop() + result.y + 8, 0);
        // Every later step assumes the minigame is showing, so the run stops here if taking the
        // result did not open it.
        if (!(mc.screen instanceof ForgeMinigameScreen)) throw new IllegalStateException("No minigame opened");
        long start = mc.clock;
        Path png = Path.of("target", "forge-minigame.png");
        boolean shot = false;
        for (long t : times) {
            // If an earlier press already ran past this time, max(0, ...) presses at once instead
            // of passing a negative duration.
            mc.runFor(Math.max(0, start + t - mc.clock));
            mc.press(GLFW.GLFW_KEY_SPACE);
            mc.runFor(20);
            mc.release(GLFW.GLFW_KEY_SPACE);
            // Takes one screenshot, after the first press that ends 2500 ms or more into the
            // minigame; with the default times that is the 2700 ms press, ending at 2720.
            if (!shot && mc.clock - start >= 2500) {
                png.getParent().toFile().mkdirs();
                mc.saveScreenshot(png);
                shot = true;
            }
        }
        // Waits in 50 ms slices, at most 400 of them, for the minigame to close back to the
        // crafting screen.
        for (int i = 0; i < 400 && mc.screen != crafting; i++) mc.runFor(50);
        // Covers runs whose presses all end before 2500 ms.
        if (!shot) mc.saveScreenshot(png);

        ItemStack sword = menu.getCarried();
        System.out.println("Presses (ms): " + Arrays.toString(times));
        System.out.println("On the cursor: " + sword);
        var lore = sword.get(DataComponents.LORE);
        if (lore != null) lore.lines().forEach(l -> System.out.println("  lore: " + l.getString()));
        CustomData data = sword.get(DataComponents.CUSTOM_DATA);
        // Prints "none" when the sword has no custom data at all.
        System.out.println("  enchantrework_forge: " + (data == null ? "none" : data.copyTag().getCompound("enchantrework_forge")));
        var event = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(sword));
        event.getModifiers().forEach(e -> System.out.println("  bonus: " + e.attribute().value().getDescriptionId() + " "
                + e.modifier().operation() + " " + e.modifier().amount() + " (" + e.slot().getSerializedName() + ")"));
        System.out.println("Messages:");
        mc.messages.forEach(m -> System.out.println("  " + m.getString()));
        System.out.println("Screenshot: " + png);
    }
}
