// Stand-in of Minecraft 1.20.1 (ServerPlayer) for running the add-on here: game mode, camera, the
// connection that keeps what is sent, advancements and teleport (to another level after Forge's
// travel event).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.f_8924_ = server;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        f_8906_.m_9829_(new ClientboundSystemChatPacket(message, actionBar));
    }

    /**
     * Only swaps the mode; Minecraft also fires Forge's event, tells the client and sets the
     * camera back unless spectating.
     */
    public boolean m_143403_(GameType gameType) {
        if (f_8941_.m_9290_() == gameType) {
            return false;
        }
        f_8941_.change(gameType);
        return true;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /**
     * Only stores the camera; Minecraft also sends it to the client and moves the player there.
     */
    public void m_9213_(Entity camera) {
        this.camera = camera == null ? this : camera;
    }

    public Entity getCamera() {
        return camera;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this))) {
                return;
            }
            m_9236_().removeEntity(this);
            setLevel(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }
}
