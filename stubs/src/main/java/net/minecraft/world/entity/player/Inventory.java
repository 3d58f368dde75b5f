// Stand-in of Minecraft 1.20.1 (Inventory) for running the add-on here: 36 slots; stacks of one
// item merge up to 64.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < 36; i++) {
            items.add(ItemStack.f_41583_);
        }
    }

    public boolean add(ItemStack stack) {
        for (ItemStack held : items) {
            // Stacks merge by item alone and cap at 64; the game also matches tags and uses each
            // item's own max stack size.
            if (!held.m_41619_() && held.m_41720_() == stack.m_41720_() && held.getCount() < 64) {
                int moved = Math.min(64 - held.getCount(), stack.getCount());
                held.setCount(held.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack.m_41777_());
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }

    public int count(ItemStack like) {
        return items.stream().filter(held -> !held.m_41619_() && held.m_41720_() == like.m_41720_()).mapToInt(ItemStack::getCount).sum();
    }
}
