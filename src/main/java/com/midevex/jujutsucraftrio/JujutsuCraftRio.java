/*
 * Bootstraps the mod: the constructor, run once by Forge when it loads the @Mod class, forces the
 * game-rule keys to initialize, registers networking on the mod event bus, and then attaches six
 * handler instances to the global Forge event bus.
 */
package com.midevex.jujutsucraftrio;

import com.mojang.logging.LogUtils;
import com.midevex.jujutsucraftrio.event.RioCurtainHandler;
import com.midevex.jujutsucraftrio.event.RioGameRuleHandler;
import com.midevex.jujutsucraftrio.event.RioPlayerStateHandler;
import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;
import com.midevex.jujutsucraftrio.event.RioRozetsuCaptureHandler;
import com.midevex.jujutsucraftrio.event.RioTojiPossessionHandler;
import com.midevex.jujutsucraftrio.network.JujutsuCraftRioNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(JujutsuCraftRio.MODID)
public class JujutsuCraftRio {

    public static final String MODID = "jujutsucraftrio";

    public static final Logger LOGGER = LogUtils.getLogger();

    public JujutsuCraftRio() {
        // Runs first so that RioGameRules' static keys exist before any handler constructed below
        // could read them.
        RioGameRules.init();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Networking goes on the mod-lifecycle bus, not MinecraftForge.EVENT_BUS, which carries
        // the in-game events the handlers below receive.
        JujutsuCraftRioNetwork.register(modBus);

        MinecraftForge.EVENT_BUS.register(new RioTojiPossessionHandler());
        MinecraftForge.EVENT_BUS.register(new RioGameRuleHandler());
        MinecraftForge.EVENT_BUS.register(new RioRabbitBoostHandler());
        MinecraftForge.EVENT_BUS.register(new RioCurtainHandler());
        MinecraftForge.EVENT_BUS.register(new RioRozetsuCaptureHandler());
        MinecraftForge.EVENT_BUS.register(new RioPlayerStateHandler());
    }
}
