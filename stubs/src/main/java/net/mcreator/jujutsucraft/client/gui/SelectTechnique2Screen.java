// Stand-in of the base mod for running the add-on here: the technique selection screen, with its own
// close button.
package net.mcreator.jujutsucraft.client.gui;

import net.mcreator.jujutsucraft.world.inventory.SelectTechnique2Menu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class SelectTechnique2Screen extends AbstractContainerScreen<SelectTechnique2Menu> {
    public SelectTechnique2Screen(SelectTechnique2Menu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> this.f_96541_.setScreen(null))
                .m_252987_(this.f_97735_, this.f_97736_ + 180, 77, 20).m_253136_());
    }
}
