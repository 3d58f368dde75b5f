/*
 * Runs a possession-and-summon mechanic on the server and keeps all of its state in entities'
 * persistent data tags. startPossession records the possessed entity's id and the player's game
 * mode, then switches the player to spectator with the camera on that entity. The player tick
 * handler keeps that view pinned each tick and calls finishPossession when the entity is gone or
 * its life counter has run out. The living tick handler buffs mobs tagged as Toji or Mai summons,
 * scales their attack once, picks targets through isValidTarget and counts their life down by one
 * each tick. broadcastMaiTitles shows a first title to every player and leaves a delay tag that
 * the player tick handler turns into a second title.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.RioGameRules;
import com.midevex.jujutsucraftrio.procedures.RioCursePowerHelper;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RioTojiPossessionHandler {
    /**
     * Fixed modifier ids let keepBuffs find a modifier it already added instead of stacking a new
     * one each tick.
     */
    private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("9d4e96f0-4dc5-41f3-a8fd-f832e5b88471");
    private static final UUID RANGE_MODIFIER_UUID = UUID.fromString("cd777f8b-0e2e-48ef-b3df-4698bb8bf92c");

    /**
     * The previous game mode is stored by name so finishPossession can restore it. Blindness lasts
     * 40 ticks past the requested duration, and onPlayerTick tops it up, so it does not lapse
     * while the view is pinned.
     */
    public static void startPossession(ServerPlayer player, Entity possessed, int durationTicks) {
        player.getPersistentData().m_128379_(RioConstants.TAG_RIO_POSSESSING, true);
        player.getPersistentData().m_128362_(RioConstants.TAG_RIO_POSSESS_ENTITY, possessed.m_20148_());
        player.getPersistentData().m_128359_(RioConstants.TAG_RIO_PREVIOUS_GAMEMODE, player.f_8941_.m_9290_().m_46405_());
        player.m_143403_(GameType.SPECTATOR);
        player.m_9213_(possessed);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, durationTicks + 40, 0, false, false, false));
    }

    /**
     * Sends the first title to each online player and arms an 80-tick countdown plus the follow-up
     * text, which onPlayerTick sends when the countdown reaches zero. Does nothing without a
     * server.
     */
    public static void broadcastMaiTitles(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            sendTitleWithSubtitle(target, Component.m_237113_("真衣").m_130940_(ChatFormatting.RED), Component.m_237113_("【呪力もなにもかも私が持っていってあげるから】").m_130940_(ChatFormatting.RED), 10, RioConstants.MAI_FIRST_TITLE_TICKS, 10);
            target.getPersistentData().m_128405_(RioConstants.TAG_RIO_MAI_TITLE_DELAY, 80);
            target.getPersistentData().m_128359_(RioConstants.TAG_RIO_MAI_TITLE_TEXT, "【全部壊して】");
        }
    }

    /**
     * Only the END phase on server players is handled, so the countdown and the possession checks
     * run once per player tick.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        int delay = player.getPersistentData().m_128451_(RioConstants.TAG_RIO_MAI_TITLE_DELAY);
        // With a delay of 80, the value reaches 0 on the 80th tick, which sends the second title
        // and removes both tags so it fires once. A blank stored text falls back to the default
        // line.
        if (delay > 0) {
            delay--;
            player.getPersistentData().m_128405_(RioConstants.TAG_RIO_MAI_TITLE_DELAY, delay);
            if (delay == 0) {
                String followup = player.getPersistentData().m_128461_(RioConstants.TAG_RIO_MAI_TITLE_TEXT);
                sendTitleWithSubtitle(player, Component.m_237113_("真衣").m_130940_(ChatFormatting.RED), Component.m_237113_(followup.isBlank() ? "【全部壊して】" : followup).m_130940_(ChatFormatting.RED), 10, RioConstants.MAI_SECOND_TITLE_TICKS, 10);
                player.getPersistentData().m_128473_(RioConstants.TAG_RIO_MAI_TITLE_DELAY);
                player.getPersistentData().m_128473_(RioConstants.TAG_RIO_MAI_TITLE_TEXT);
            }
        }
        // Everything below applies only while the possession flag is set.
        if (!player.getPersistentData().m_128471_(RioConstants.TAG_RIO_POSSESSING)) return;

        Entity possessed = findPossessedEntity(player.f_8924_, player);
        // A missing, dead or removed entity ends possession without killing anything. A null
        // entity is passed through, and finishPossession then skips the teleport and the penalty.
        if (possessed == null || !possessed.m_6084_() || possessed.m_213877_()) {
            finishPossession(player, possessed, false);
            return;
        }
        // Re-applied each tick so the player stays in spectator with the camera on the entity for
        // the whole possession.
        if (player.f_8941_.m_9290_() != GameType.SPECTATOR) player.m_143403_(GameType.SPECTATOR);
        player.m_9213_(possessed);
        MobEffectInstance blindness = player.m_21124_(MobEffects.f_19610_);
        // Blindness is refreshed to 80 ticks whenever fewer than 40 remain, which keeps it
        // continuous.
        if (blindness == null || blindness.m_19557_() < 40) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, false, false));
        }
        // onLivingTick counts this tag down. A missing tag reads as 0, so the possession ends on
        // the first tick that sees no positive life, and the entity is killed.
        int life = possessed.getPersistentData().m_128451_(RioConstants.TAG_RIO_LIFE);
        if (life <= 0) finishPossession(player, possessed, true);
    }

    /**
     * Runs server side, only for mobs carrying a summon flag. A mob with both flags runs both
     * blocks, and the Mai block runs last.
     */
    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().m_5776_()) return;
        boolean toji = mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_TOJI);
        boolean mai = mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_MAI);
        if (!toji && !mai) return;
        mob.m_21553_(false);
        // Attack scaling happens once per mob and is guarded by its own tag.
        ensureSummonAttackScale(mob);
        if (toji) {
            keepBuffs(mob, RioConstants.TOJI_SPEED_MULTIPLIER, RioConstants.TOJI_FOLLOW_RANGE_MULTIPLIER);
            // A current target that no longer qualifies, such as the owner or another Toji summon,
            // is dropped before the periodic search.
            if (mob.m_5448_() != null && !isValidTarget(mob, mob.m_5448_(), mob.getPersistentData().m_128403_(RioConstants.TAG_RIO_OWNER) ? mob.getPersistentData().m_128342_(RioConstants.TAG_RIO_OWNER) : null)) {
                mob.m_6710_(null);
            }
            mob.getPersistentData().m_128347_("cnt_x", 11.0);
            // Every 10 ticks the nearest valid target replaces the current one. When nothing
            // qualifies, the old target stays.
            if (mob.f_19797_ % 10 == 0) {
                LivingEntity target = findNearestTarget(mob, RioConstants.TOJI_TARGET_RANGE);
                if (target != null) mob.m_6710_(target);
            }
        }
        if (mai) {
            keepBuffs(mob, RioConstants.MAI_SPEED_MULTIPLIER, RioConstants.MAI_FOLLOW_RANGE_MULTIPLIER);
            mob.getPersistentData().m_128347_("cnt_x", 11.0);
            if (mob.m_5448_() != null && !isValidTarget(mob, mob.m_5448_(), mob.getPersistentData().m_128403_(RioConstants.TAG_RIO_OWNER) ? mob.getPersistentData().m_128342_(RioConstants.TAG_RIO_OWNER) : null)) {
                mob.m_6710_(null);
            }
            if (mob.f_19797_ % 10 == 0) {
                LivingEntity target = findNearestTarget(mob, RioConstants.MAI_TARGET_RANGE);
                if (target != null) mob.m_6710_(target);
            }
        }
        // Decrements life while it is positive and stops at 0. onPlayerTick reads this value to
        // end the possession.
        int life = mob.getPersistentData().m_128451_(RioConstants.TAG_RIO_LIFE);
        if (life > 0) mob.getPersistentData().m_128405_(RioConstants.TAG_RIO_LIFE, life - 1);
    }

    /**
     * Kills the possessed entity when its player disconnects and leaves the player's possession
     * tags unchanged.
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Entity possessed = findPossessedEntity(player.f_8924_, player);
        if (possessed != null && possessed.m_6084_()) possessed.m_6074_();
    }

    /**
     * Summoned mobs drop nothing on death.
     */
    @SubscribeEvent
    public void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_TOJI) || mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_MAI)) {
            event.getDrops().clear();
        }
    }

    /**
     * Looks up the stored id in each loaded level and returns the first match. Returns null when
     * there is no server, no stored id, or the entity is not loaded.
     */
    public static Entity findPossessedEntity(MinecraftServer server, Player player) {
        if (server == null || !player.getPersistentData().m_128403_(RioConstants.TAG_RIO_POSSESS_ENTITY)) return null;
        UUID uuid = player.getPersistentData().m_128342_(RioConstants.TAG_RIO_POSSESS_ENTITY);
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * The order of steps matters. The camera returns to the player before the game mode leaves
     * spectator. The player is moved to the entity's position before it is killed, so they
     * reappear where the possessed body was. killEntity is true only when life ran out.
     */
    private static void finishPossession(ServerPlayer player, Entity possessed, boolean killEntity) {
        GameType previous = parseGameType(player.getPersistentData().m_128461_(RioConstants.TAG_RIO_PREVIOUS_GAMEMODE));
        player.m_9213_(player);
        player.m_143403_(previous);
        if (possessed != null) {
            if (possessed.m_9236_() instanceof ServerLevel level) {
                player.m_8999_(level, possessed.m_20185_(), possessed.m_20186_(), possessed.m_20189_(), player.m_146908_(), player.m_146909_());
            }
            if (killEntity && possessed.m_6084_()) possessed.m_6074_();
        }
        // The penalty reads the summon flags from the ending entity, which the object still
        // carries after being killed.
        applySummonEndPenalty(player, possessed);
        player.m_21195_(MobEffects.f_19610_);
        // Clearing these tags stops onPlayerTick from handling possession again.
        player.getPersistentData().m_128473_(RioConstants.TAG_RIO_POSSESSING);
        player.getPersistentData().m_128473_(RioConstants.TAG_RIO_POSSESS_ENTITY);
        player.getPersistentData().m_128473_(RioConstants.TAG_RIO_PREVIOUS_GAMEMODE);
    }

    /**
     * Applies only when the ending entity is a Toji or Mai summon. It sets health to 1, sets curse
     * power to 0 through RioCursePowerHelper, and adds three effects lasting
     * SUMMON_END_STUN_TICKS.
     */
    private static void applySummonEndPenalty(ServerPlayer player, Entity ending) {
        if (player == null || ending == null) return;
        if (!ending.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_TOJI) && !ending.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_MAI)) return;
        player.m_21153_(1.0F);
        RioCursePowerHelper.setCursePower(player, 0.0);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, RioConstants.SUMMON_END_STUN_TICKS, 255, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, RioConstants.SUMMON_END_STUN_TICKS, 128, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, RioConstants.SUMMON_END_STUN_TICKS, 4, false, false, true));
    }

    /**
     * Scales base attack damage and any positive "Strength" value by the summon's factor, with a
     * floor of 1.0. Toji's factor is used when the Toji flag is set, and Mai's otherwise. For
     * example, a base of 6.0 with a factor of 0.5 becomes 3.0, while 1.5 with the same factor
     * gives 0.75 and is raised to 1.0.
     */
    private static void ensureSummonAttackScale(Mob mob) {
        if (mob == null || mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_ATTACK_SCALE_APPLIED)) return;
        double multiplier = mob.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_TOJI) ? RioConstants.TOJI_ATTACK_DAMAGE_SCALE : RioConstants.MAI_ATTACK_DAMAGE_SCALE;
        AttributeInstance attack = mob.m_21051_(Attributes.f_22281_);
        if (attack != null) attack.m_22100_(Math.max(1.0, attack.m_22115_() * multiplier));
        double strength = mob.getPersistentData().m_128459_("Strength");
        if (strength > 0.0) mob.getPersistentData().m_128347_("Strength", Math.max(1.0, strength * multiplier));
        mob.getPersistentData().m_128379_(RioConstants.TAG_RIO_ATTACK_SCALE_APPLIED, true);
    }

    /**
     * MULTIPLY_TOTAL multiplies the final value by one plus the scale, so a scale of 0.5 makes
     * speed 1.5 times its total. Each modifier is added only when its id is absent, so repeated
     * calls every tick leave a single copy.
     */
    private static void keepBuffs(Mob mob, double speedScale, double rangeScale) {
        AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(SPEED_MODIFIER_UUID) == null) {
            speed.m_22125_(new AttributeModifier(SPEED_MODIFIER_UUID, "jujutsucraftrio.summon_speed", speedScale, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        AttributeInstance range = mob.m_21051_(Attributes.f_22277_);
        if (range != null && range.m_22111_(RANGE_MODIFIER_UUID) == null) {
            range.m_22125_(new AttributeModifier(RANGE_MODIFIER_UUID, "jujutsucraftrio.summon_range", rangeScale, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Searches a box reaching range blocks from the mob on each axis and returns the valid entity
     * with the smallest squared distance, or null when none qualifies.
     */
    private static LivingEntity findNearestTarget(Mob mob, double range) {
        UUID ownerUuid = mob.getPersistentData().m_128403_(RioConstants.TAG_RIO_OWNER) ? mob.getPersistentData().m_128342_(RioConstants.TAG_RIO_OWNER) : null;
        List<LivingEntity> list = mob.m_9236_().m_6443_(LivingEntity.class, new AABB(mob.m_20185_() - range, mob.m_20186_() - range, mob.m_20189_() - range, mob.m_20185_() + range, mob.m_20186_() + range, mob.m_20189_() + range), entity -> isValidTarget(mob, entity, ownerUuid));
        return list.stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
    }

    /**
     * Rejects the mob itself, dead entities, spectators and the owner. When the owner is loaded
     * and the neutralize game rule is on, RioGameRuleHandler has the final say. Toji summons are
     * never valid targets, while Mai summons can be.
     */
    private static boolean isValidTarget(Mob mob, LivingEntity target, UUID ownerUuid) {
        if (target == mob || !target.m_6084_() || target.m_5833_()) return false;
        if (ownerUuid != null && ownerUuid.equals(target.m_20148_())) return false;
        Entity ownerEntity = ownerUuid != null && mob.m_9236_() instanceof ServerLevel level ? level.m_8791_(ownerUuid) : null;
        if (ownerEntity instanceof LivingEntity owner
                && mob.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_NEUTRALIZE)
                && !RioGameRuleHandler.canSummonHitTarget(mob, target, owner)) {
            return false;
        }
        return !target.getPersistentData().m_128471_(RioConstants.TAG_RIO_SUMMONED_TOJI);
    }

    /**
     * Reverses the name stored at possession start. Null, blank or unknown names give survival.
     */
    private static GameType parseGameType(String value) {
        if (value == null || value.isBlank()) return GameType.SURVIVAL;
        return switch (value) {
            case "creative" -> GameType.CREATIVE;
            case "adventure" -> GameType.ADVENTURE;
            case "spectator" -> GameType.SPECTATOR;
            default -> GameType.SURVIVAL;
        };
    }

    /**
     * The timing packet is sent before the text so the client applies these timings to the title
     * that follows.
     */
    private static void sendTitle(ServerPlayer player, Component title, int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
    }

    /**
     * Works like sendTitle, with the subtitle packet sent after the title text.
     */
    private static void sendTitleWithSubtitle(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
    }
}
