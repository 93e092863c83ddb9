// Stand-in for Minecraft 1.21.1: a menu's slots and carried stack. One menu object serves client and server.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    /** Slots at the given (x, y) pairs, indexed in order. */
    protected AbstractContainerMenu(int... xy) {
        for (int i = 0; i < xy.length; i += 2) slots.add(new Slot(i / 2, xy[i], xy[i + 1]));
    }

    public Slot getSlot(int i) { return slots.get(i); }

    public ItemStack getCarried() { return carried; }

    public void setCarried(ItemStack stack) { carried = stack; }

    protected boolean mayPickup(int slot, Player player) { return true; }

    /** What taking a stack out of a slot does to the rest of the menu. */
    protected void onTake(int slot, Player player, ItemStack taken) {}

    /** PICKUP moves the slot's stack onto an empty cursor; QUICK_MOVE moves it into the inventory while it can. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        Slot s = getSlot(slotId);
        if (!s.hasItem() || !mayPickup(slotId, player)) return;
        if (type == ClickType.PICKUP) {
            if (!carried.isEmpty()) return;
            carried = s.getItem();
            s.set(ItemStack.EMPTY);
            onTake(slotId, player, carried);
            return;
        }
        while (s.hasItem() && mayPickup(slotId, player)) {
            ItemStack taken = s.getItem().copy();
            if (!player.getInventory().add(s.getItem())) return;
            s.set(ItemStack.EMPTY);
            onTake(slotId, player, taken);
        }
    }

    protected void shrink(int slot) { getSlot(slot).getItem().shrink(1); }

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** The client and the server share this menu: there is nothing to send. */
    public void broadcastChanges() {}
}
