/*
 * Defines four client-only key mappings and hands them to Forge's key registration event on the
 * mod bus, so players can rebind them and the tick handler can poll these same static instances.
 */
package com.midevex.jujutsucraftrio.client;

import com.midevex.jujutsucraftrio.JujutsuCraftRio;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = JujutsuCraftRio.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RioKeyMappings {
    /**
     * Each mapping pairs a translation key with a default keyboard key (L, I, O and P in order),
     * and all four share one category key so they are listed together.
     */
    public static final KeyMapping MULTIPLIER_CONTROL = new KeyMapping(
            "key.jujutsucraftrio.multiplier_control", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_L, "key.categories.jujutsucraftrio");
    public static final KeyMapping TEN_SHADOWS_SPECIAL = new KeyMapping(
            "key.jujutsucraftrio.ten_shadows_special", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, "key.categories.jujutsucraftrio");
    public static final KeyMapping ROZETSU_SPECIAL_MODE = new KeyMapping(
            "key.jujutsucraftrio.rozetsu_special_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, "key.categories.jujutsucraftrio");
    public static final KeyMapping CURTAIN_TOGGLE = new KeyMapping(
            "key.jujutsucraftrio.curtain_toggle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_P, "key.categories.jujutsucraftrio");

    /**
     * The private constructor keeps the class a holder of static mappings only.
     */
    private RioKeyMappings() {
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(MULTIPLIER_CONTROL);
        event.register(TEN_SHADOWS_SPECIAL);
        event.register(ROZETSU_SPECIAL_MODE);
        event.register(CURTAIN_TOGGLE);
    }
}
