// Stand-in of the base mod for running the add-on here: the player variables, attached to each player as a
// capability and synced to the client's copy, and the per-level map variables.
package net.mcreator.jujutsucraft.network;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>("jujutsucraft:player_variables");

    // Called by the base mod's constructor: every player made from then on carries its variables.
    public static void init() {
        MinecraftForge.EVENT_BUS.addListener((AttachCapabilitiesEvent<?> event) -> {
            if (event.getObject() instanceof Player) {
                event.addCapability(PLAYER_VARIABLES_CAPABILITY, new PlayerVariables());
            }
        });
    }

    public static class PlayerVariables {
        public boolean SecondTechnique;
        public double PlayerCurseTechnique;
        public double PlayerCurseTechnique2;
        public double PlayerSelectCurseTechnique;
        public String PlayerSelectCurseTechniqueName = "";
        public double PlayerSelectCurseTechniqueCost;
        public double PlayerSelectCurseTechniqueCostOrgin;
        public double PlayerCursePower;
        public double PlayerCursePowerMAX;
        public double PlayerCursePowerChange;
        public double PlayerCursePowerFormer;
        public String OverlayCost = "";
        public boolean noChangeTechnique;

        // Sends the variables to the client: the local player of the same UUID gets a copy.
        public void syncPlayerVariables(Entity entity) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91074_ == null || !minecraft.f_91074_.m_20148_().equals(entity.m_20148_())) {
                return;
            }
            minecraft.f_91074_.getCapability(PLAYER_VARIABLES_CAPABILITY).ifPresent(client -> client.copyFrom(this));
        }

        private void copyFrom(PlayerVariables other) {
            SecondTechnique = other.SecondTechnique;
            PlayerCurseTechnique = other.PlayerCurseTechnique;
            PlayerCurseTechnique2 = other.PlayerCurseTechnique2;
            PlayerSelectCurseTechnique = other.PlayerSelectCurseTechnique;
            PlayerSelectCurseTechniqueName = other.PlayerSelectCurseTechniqueName;
            PlayerSelectCurseTechniqueCost = other.PlayerSelectCurseTechniqueCost;
            PlayerSelectCurseTechniqueCostOrgin = other.PlayerSelectCurseTechniqueCostOrgin;
            PlayerCursePower = other.PlayerCursePower;
            PlayerCursePowerMAX = other.PlayerCursePowerMAX;
            PlayerCursePowerChange = other.PlayerCursePowerChange;
            PlayerCursePowerFormer = other.PlayerCursePowerFormer;
            OverlayCost = other.OverlayCost;
            noChangeTechnique = other.noChangeTechnique;
        }
    }

    public static class MapVariables {
        private static final Map<LevelAccessor, MapVariables> BY_LEVEL = new WeakHashMap<>();
        public double DomainExpansionRadius = 16.0D;

        public static MapVariables get(LevelAccessor world) {
            return BY_LEVEL.computeIfAbsent(world, level -> new MapVariables());
        }

        // The game sends the map variables to the clients; the stand-in's client keeps no copy of them.
        public void syncData(LevelAccessor world) {
        }
    }
}
