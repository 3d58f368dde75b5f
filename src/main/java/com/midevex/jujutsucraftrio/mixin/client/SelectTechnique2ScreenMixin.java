/*
 * Adds three technique buttons to SelectTechnique2Screen once its init method finishes, stacked in
 * one column. Each button sends a RioSelectTechniqueMessage with its technique id from
 * RioConstants over the mod's channel. It then calls m_6915_ on the client's player when both that
 * player and f_96541_ exist. Before each button is added, hasButtonLabel scans the screen's
 * current Button children, so a label that is already present is not added a second time.
 */
package com.midevex.jujutsucraftrio.mixin.client;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.network.JujutsuCraftRioNetwork;
import com.midevex.jujutsucraftrio.network.RioSelectTechniqueMessage;

import net.mcreator.jujutsucraft.client.gui.SelectTechnique2Screen;
import net.mcreator.jujutsucraft.world.inventory.SelectTechnique2Menu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectTechnique2Screen.class)
public abstract class SelectTechnique2ScreenMixin extends AbstractContainerScreen<SelectTechnique2Menu> {
	protected SelectTechnique2ScreenMixin(SelectTechnique2Menu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	/**
	 * Injecting at TAIL means the screen's own widgets already exist when hasButtonLabel looks for
	 * them.
	 */
	@Inject(method = "init", at = @At("TAIL"))
	private void jcrio$addRioButtons(CallbackInfo ci) {
		if (!hasButtonLabel("朧絶")) {
			// All three buttons share x offset 335 and size 77 by 20. Their y offsets 108, 132 and
			// 156 step by 24, which leaves 4 pixels between rows.
			this.m_142416_(Button.m_253074_(Component.m_237113_("朧絶"), button -> {
				JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioSelectTechniqueMessage(RioConstants.ROZETSU_TECHNIQUE_ID));
				// The null checks skip the m_6915_ call when no client player is loaded. The
				// message has already been sent either way.
				if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
					this.f_96541_.f_91074_.m_6915_();
				}
			}).m_252987_(this.f_97735_ + 335, this.f_97736_ + 108, 77, 20).m_253136_());
		}
		if (!hasButtonLabel("\u79aa\u9662\u771f\u8863")) {
			this.m_142416_(Button.m_253074_(Component.m_237113_("\u79aa\u9662\u771f\u8863"), button -> {
				JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioSelectTechniqueMessage(RioConstants.MAI_TECHNIQUE_ID));
				if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
					this.f_96541_.f_91074_.m_6915_();
				}
			}).m_252987_(this.f_97735_ + 335, this.f_97736_ + 132, 77, 20).m_253136_());
		}
		if (!hasButtonLabel("オガミ婆")) {
			this.m_142416_(Button.m_253074_(Component.m_237113_("オガミ婆"), button -> {
				JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioSelectTechniqueMessage(RioConstants.OGAMI_TECHNIQUE_ID));
				if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
					this.f_96541_.f_91074_.m_6915_();
				}
			}).m_252987_(this.f_97735_ + 335, this.f_97736_ + 156, 77, 20).m_253136_());
		}
	}

	/**
	 * Only an exact equals match on a Button's label text counts as present. A Button whose
	 * m_6035_ is null is ignored.
	 */
	private boolean hasButtonLabel(String label) {
		return this.m_6702_().stream()
				.filter(Button.class::isInstance)
				.map(Button.class::cast)
				.anyMatch(button -> button.m_6035_() != null && label.equals(button.m_6035_().getString()));
	}
}
