/*
 * Polls the mod's key mappings once per client tick and turns presses into messages sent to the
 * server. Three keys send one message per reported press, while the curtain key relies on two
 * static fields kept across ticks so that a long hold sends a single toggle.
 */
package com.midevex.jujutsucraftrio.client.event;

import com.midevex.jujutsucraftrio.JujutsuCraftRio;
import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.client.RioKeyMappings;
import com.midevex.jujutsucraftrio.network.JujutsuCraftRioNetwork;
import com.midevex.jujutsucraftrio.network.RioCycleMultiplierMessage;
import com.midevex.jujutsucraftrio.network.RioToggleCurtainMessage;
import com.midevex.jujutsucraftrio.network.RioToggleRozetsuSpecialModeMessage;
import com.midevex.jujutsucraftrio.network.RioToggleTenShadowsSpecialMessage;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = JujutsuCraftRio.MODID, value = Dist.CLIENT)
public final class RioClientKeyHandler {
    /**
     * Counts consecutive ticks with the curtain key down.
     */
    private static int curtainHoldTicks;
    private static boolean curtainTriggered;

    private RioClientKeyHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both the START and END phases, so acting only on END reads the keys
        // once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }

        // Each loop repeats while the mapping returns true and sends one message per true result,
        // so a single tick can send several messages.
        while (RioKeyMappings.MULTIPLIER_CONTROL.m_90859_()) {
            JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioCycleMultiplierMessage());
        }

        while (RioKeyMappings.TEN_SHADOWS_SPECIAL.m_90859_()) {
            JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioToggleTenShadowsSpecialMessage());
        }

        while (RioKeyMappings.ROZETSU_SPECIAL_MODE.m_90859_()) {
            JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioToggleRozetsuSpecialModeMessage());
        }

        // The curtain toggles once per press, after the key has been held for 20 ticks.
        boolean curtainDown = RioKeyMappings.CURTAIN_TOGGLE.m_90857_();
        if (curtainDown) {
            ++curtainHoldTicks;
            // With a threshold of N, the message goes out on the Nth consecutive down tick, and
            // the set flag blocks any resend for the rest of the hold.
            if (!curtainTriggered && curtainHoldTicks >= RioConstants.CURTAIN_KEY_HOLD_TICKS) {
                curtainTriggered = true;
                JujutsuCraftRioNetwork.CHANNEL.sendToServer(new RioToggleCurtainMessage());
            }
        } else {
            // Releasing the key clears both fields, so the next hold must reach the full count
            // again.
            curtainHoldTicks = 0;
            curtainTriggered = false;
        }
    }
}
