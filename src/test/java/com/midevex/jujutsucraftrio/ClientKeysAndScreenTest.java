/*
 * Drives the key bindings L, I, O and P and the technique selection screen through a Host, ticking
 * with keys held and comparing the player's received chat lines in order. A held key answers once
 * per press, P answers only after 20 held ticks, and no key answers while a screen is open. The
 * screen tests click the three choice buttons and check where init places them.
 */
package com.midevex.jujutsucraftrio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.mcreator.jujutsucraft.client.gui.SelectTechnique2Screen;
import net.mcreator.jujutsucraft.world.inventory.SelectTechnique2Menu;
import net.minecraft.client.gui.components.Button;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClientKeysAndScreenTest {
    // Keys an earlier test left held are let go first, so each press here is a new one.
    @Test
    void keysIOAndLSendOneMessageAPress() throws Exception {
        Host host = TestWorld.start();
        TestWorld.vars(host.player).PlayerCurseTechnique = 43;
        host.tick();
        host.tick(3, "I");
        host.tick();
        host.tick("I");
        host.tick(3, "O");
        host.tick(3, "L");
        assertEquals(List.of("[十種専用キー] on", "[十種専用キー] off", "[朧絶] 専用切替モード: ON", "[倍率操作] 帳倍率: 2倍"),
                host.received());
    }

    @Test
    void curtainKeySendsOnceAfterTwentyHeldTicksAndAgainOnlyAfterARelease() throws Exception {
        Host host = TestWorld.start();
        host.tick();
        host.tick(10, "P");
        host.tick();
        // The hold count restarted with the release, so the earlier 10 ticks plus these 19 stay
        // short of 20 and nothing is sent.
        host.tick(19, "P");
        assertEquals(List.of(), host.received());
        // The 20th held tick sends the charge message, and the 10 further held ticks add nothing.
        host.tick(11, "P");
        assertEquals(List.of("[帳] 展開準備"), host.received());
        host.tick();
        host.tick(20, "P");
        assertEquals(List.of("[帳] 展開準備", "[帳] 解除しました"), host.received());
    }

    @Test
    void noKeyIsHandledWhileAScreenIsOpen() throws Exception {
        Host host = TestWorld.start();
        TestWorld.vars(host.player).PlayerCurseTechnique = 43;
        host.tick();
        open(host);
        // 25 held ticks pass the 20 the curtain key needs, yet the open screen stops all four
        // keys.
        host.tick(25, "L", "I", "O", "P");
        host.minecraft.setScreen(null);
        host.tick();
        assertEquals(List.of(), host.received());
    }

    @Test
    void selectionScreenButtonsSendTheChoiceAndClose() throws Exception {
        Host host = TestWorld.start();
        CompoundTag data = host.player.getPersistentData();
        int[] ids = {43, 119, 118};
        for (int i = 0; i < 3; i++) {
            data.m_128379_("JCRioRozetsuSpecialMode", true);
            data.m_128405_("JCRioRozetsuSelectedSlot", 5);
            // Index 0 is the done button, so i + 1 clicks the three choices in order, and each
            // click closes the screen at once.
            buttons(open(host)).get(i + 1).click();
            assertNull(host.minecraft.f_91080_);
            host.tick();
            // The client's copy of the variables has it only once the server set and synced it.
            assertEquals(ids[i], TestWorld.vars(host.minecraft.f_91074_).PlayerCurseTechnique);
            // Choosing 43 turns the special mode off and resets the slot to 0, while the other two
            // choices leave both as set above.
            assertEquals(ids[i] != 43, data.m_128471_("JCRioRozetsuSpecialMode"));
            assertEquals(ids[i] == 43 ? 0 : 5, data.m_128451_("JCRioRozetsuSelectedSlot"));
        }
    }

    // The game runs init again when the window is resized; the buttons follow the new place, once each.
    @Test
    void selectionScreenHoldsTheThreeButtonsAtTheirPlacesOnceAfterInitRunsAgain() throws Exception {
        Host host = TestWorld.start();
        SelectTechnique2Screen screen = open(host);
        host.minecraft.resizeDisplay(500, 300);
        List<Button> buttons = buttons(screen);
        assertEquals(List.of("gui.done", "朧絶", "禪院真衣", "オガミ婆"), buttons.stream().map(button -> button.m_6035_().getString()).toList());
        for (int i = 1; i < 4; i++) {
            Button button = buttons.get(i);
            // With a 500 by 300 window, x is 162 + 335 = 497 and y is 67 + 84 + 24i, giving 175,
            // 199 and 223, each button 77 by 20.
            assertEquals(List.of((500 - 176) / 2 + 335, (300 - 166) / 2 + 84 + 24 * i, 77, 20), List.of(button.x, button.y, button.width, button.height));
        }
    }

    private static SelectTechnique2Screen open(Host host) {
        SelectTechnique2Screen screen = new SelectTechnique2Screen(new SelectTechnique2Menu(), host.minecraft.f_91074_.getInventory(),
                Component.m_237113_("select"));
        host.minecraft.setScreen(screen);
        return screen;
    }

    private static List<Button> buttons(SelectTechnique2Screen screen) {
        return screen.m_6702_().stream().map(Button.class::cast).toList();
    }
}
