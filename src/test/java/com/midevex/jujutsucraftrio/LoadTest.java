/*
 * Starts the Host world and checks the whole load: the mod instance, the three game rules, five
 * network messages, the handler classes on the Forge event bus, the four key bindings with their
 * English names, and a jcrio$ method in each of nine base-mod classes. It ends with two behaviours
 * run through those pieces: the technique key with technique 118, and the L key.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.midevex.jujutsucraftrio.client.event.RioClientKeyHandler;
import com.midevex.jujutsucraftrio.event.RioCurtainHandler;
import com.midevex.jujutsucraftrio.event.RioGameRuleHandler;
import com.midevex.jujutsucraftrio.event.RioPlayerStateHandler;
import com.midevex.jujutsucraftrio.event.RioRabbitBoostHandler;
import com.midevex.jujutsucraftrio.event.RioRozetsuCaptureHandler;
import com.midevex.jujutsucraftrio.event.RioTojiPossessionHandler;
import com.midevex.jujutsucraftrio.network.JujutsuCraftRioNetwork;

import net.mcreator.jujutsucraft.client.gui.SelectTechnique2Screen;
import net.mcreator.jujutsucraft.procedures.AIRabbitProcedure;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.DomainExpansionCreateBarrierProcedure;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.SummonMaxElephantProcedure;
import net.mcreator.jujutsucraft.procedures.SummonNueProcedure;
import net.mcreator.jujutsucraft.procedures.SummonRabbitEscapeProcedure;
import net.minecraft.client.KeyMapping;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import standin.Host;

class LoadTest {
    @Test
    void loadsRegistersAndWeavesEverything() throws Exception {
        Host host = TestWorld.start();
        assertInstanceOf(JujutsuCraftRio.class, Host.mod);
        for (String rule : List.of(RioGameRules.MAHORAGA_RULE_NAME, RioGameRules.SUMMONS_NEUTRALIZE_RULE_NAME,
                RioGameRules.SUMMONS_DESPAWN_ON_OWNER_DEATH_RULE_NAME)) {
            assertNotNull(GameRules.byName(rule), rule);
        }
        assertEquals(5, JujutsuCraftRioNetwork.CHANNEL.messages().size());
        List<Class<?>> subscribed = MinecraftForge.EVENT_BUS.registered().stream()
                .map(target -> target instanceof Class<?> type ? type : target.getClass()).toList();
        assertTrue(subscribed.containsAll(List.of(RioTojiPossessionHandler.class, RioGameRuleHandler.class, RioRabbitBoostHandler.class,
                RioCurtainHandler.class, RioRozetsuCaptureHandler.class, RioPlayerStateHandler.class, RioClientKeyHandler.class)));

        String lang;
        // A missing resource gives a null stream, and the read then fails the test.
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/jujutsucraftrio/lang/en_us.json")) {
            lang = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // GLFW codes for letter keys equal their upper-case ASCII codes, so the four bindings
        // spell LIOP in list order.
        assertEquals("LIOP", Host.keys.stream().map(key -> String.valueOf((char) key.getKeyCode())).reduce("", String::concat));
        for (KeyMapping key : Host.keys) {
            // Both the key's name and its category must appear as quoted strings in en_us.json.
            assertTrue(lang.contains('"' + key.getName() + '"') && lang.contains('"' + key.getCategory() + '"'), key.getName());
        }

        for (Class<?> target : List.of(AIRabbitProcedure.class, CursedTechniqueOnPotionActiveTickProcedure.class,
                DomainExpansionCreateBarrierProcedure.class, DomainExpansionOnEffectActiveTickProcedure.class,
                KeyChangeTechniqueOnKeyPressedProcedure.class, SummonMaxElephantProcedure.class, SummonNueProcedure.class,
                SummonRabbitEscapeProcedure.class, SelectTechnique2Screen.class)) {
            // A declared method whose name contains jcrio$ shows that the mod's code was woven
            // into the class.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().contains("jcrio$")), target.getName());
        }
        TestWorld.vars(host.player).PlayerCurseTechnique = 118;
        // With technique 118, one key press selects slot 1.
        KeyChangeTechniqueOnKeyPressedProcedure.execute(host.level, 0, 64, 0, host.player);
        assertEquals(1.0D, TestWorld.vars(host.player).PlayerSelectCurseTechnique);

        // L here answers with the curtain multiplier at 2x.
        host.tick("L");
        assertEquals(List.of("[倍率操作] 帳倍率: 2倍"), host.received());
    }
}
