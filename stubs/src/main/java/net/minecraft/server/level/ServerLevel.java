// Stand-in of Minecraft 1.20.1 (ServerLevel, with Forge's join, leave and level tick events) for
// running the add-on here: entities by UUID, blocks in a map (air by default), the sounds played,
// and one tick of every entity.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<String> sounds = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity m_8791_(UUID uuid) {
        return entities.get(uuid);
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        return super.m_7967_(entity);
    }

    @Override
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /**
     * Only records name, place and pitch in sounds; Minecraft plays it, and volume, source and
     * player go unused here.
     */
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound + " at " + pos + " pitch " + pitch);
    }

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /**
     * Flags are ignored and nothing around is updated; always true, where Minecraft gives false
     * outside the build height or for an unchanged block.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    /**
     * Fixed here; Minecraft takes both heights from the dimension.
     */
    public int m_141937_() {
        return -64;
    }

    public int m_151558_() {
        return 320;
    }

    // One game tick: players with their Forge player tick events, then every other entity; each
    // entity's tick count goes up before its tick, as in the game.
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player && !player.m_213877_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                if (player.m_6084_()) {
                    player.f_19797_++;
                    player.tick();
                }
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
        }
        for (Entity entity : entities()) {
            if (!(entity instanceof ServerPlayer) && !entity.m_213877_()) {
                entity.f_19797_++;
                entity.tick();
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
    }
}
