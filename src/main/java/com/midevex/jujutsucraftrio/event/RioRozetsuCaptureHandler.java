/*
 * Records a cursed technique that damages a server player, binds it into one of a fixed number of
 * captured slots, and later summons a vessel mob that casts it. A hit stores a pending skill, name
 * and source UUID in the player's persistent data with a countdown. activateKankotsu arms a ready
 * flag, and attacking that same source spends curse power and copies the pending entry into a
 * slot. useCapturedVessel spawns, dismisses or deletes a slot's vessel, and each player tick
 * counts down timers and drives every live vessel. Player and vessel share state only through
 * persistent-data keys: per-slot skill, name and active-vessel UUID on the player, and owner,
 * skill, slot, life and cast cooldown on the vessel.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.RioGameRules;
import com.midevex.jujutsucraftrio.procedures.RioCursePowerHelper;
import com.midevex.jujutsucraftrio.procedures.RioRozetsuTechniqueProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RioRozetsuCaptureHandler {
    /**
     * Lifetime of a pending record. capturePending sets it, and onPlayerTick takes one off per
     * end-phase tick, so a recorded technique is dropped 600 ticks after the last capturable hit.
     */
    private static final int PENDING_CAPTURE_TICKS = 600;

    /**
     * Despite its name, this is only used as the largest distance at which a vessel casts its
     * captured skill in tickVessel.
     */
    private static final double VESSEL_SEARCH_RANGE = 32.0D;
    /**
     * Radius of the box searched by findFocusedCaptureTarget, and the furthest eye-to-eye distance
     * accepted inside it.
     */
    private static final double DIRECT_CAPTURE_RANGE = 16.0D;
    /**
     * Minimum dot product of the unit look vector and the unit direction to a candidate, so a
     * candidate must lie within about 56.6 degrees of where the player looks.
     */
    private static final double DIRECT_CAPTURE_MIN_DOT = 0.55D;

    /**
     * Old selection numbers, kept as doubles because they are compared with the capability's
     * double selection field. The tag migration casts them to int.
     */
    private static final double LEGACY_SLOT_ROZETSU_KANKOTSU_DATTAI = 32.0D;
    private static final double LEGACY_SLOT_ROZETSU_DYNAMIC_BASE = 33.0D;

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Recording happens on any server player that is hurt, whatever technique that player has
        // selected.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // resolveTechniqueSource prefers the living attacker, then a projectile's living owner,
        // then a living immediate entity, and gives null when none of these exist.
        Entity techniqueSource = resolveTechniqueSource(event.getSource().m_7639_(), event.getSource().m_7640_());
        if (!(techniqueSource instanceof LivingEntity source)) {
            return;
        }

        // The immediate entity is checked before the attacker, so a skill tagged on a projectile
        // or technique entity wins over what the attacker currently has selected.
        int incomingSkill = determineIncomingSkill(techniqueSource, event.getSource().m_7640_());
        if (!isCapturableSkill(incomingSkill)) {
            return;
        }

        // Each new capturable hit overwrites the previous pending record and restarts its 600-tick
        // timer.
        capturePending(player, source, incomingSkill);
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        // Only attacks made while the capture slot is selected can bind a pending technique.
        if (!isKankotsuSelected(player)) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        // The ready flag is set only by activateKankotsu. clearPending and the paths below clear
        // it, so expiry of the pending record also disarms the capture.
        if (!tag.m_128471_(RioConstants.TAG_ROZETSU_KANKOTSU_READY)) {
            return;
        }

        int pendingSkill = tag.m_128451_(RioConstants.TAG_ROZETSU_PENDING_SKILL);
        // A ready flag left over without a pending skill is cleared here, so later attacks stop
        // reaching this point.
        if (pendingSkill <= 0) {
            tag.m_128379_(RioConstants.TAG_ROZETSU_KANKOTSU_READY, false);
            return;
        }

        String pendingSource = tag.m_128461_(RioConstants.TAG_ROZETSU_PENDING_SOURCE);
        // The target must be the very entity whose hit was recorded, matched by UUID string. On a
        // mismatch only a message is sent, so the capture stays armed for the next attack.
        if (pendingSource == null || pendingSource.isBlank() || !target.m_20149_().equals(pendingSource)) {
            player.m_5661_(Component.m_237113_("[奸骨奪胎] 記録した相手を攻撃してください"), false);
            return;
        }

        // Curse power is charged only after the target matches. If the charge fails, the ready
        // flag and the pending record are both kept.
        if (!consumeCursePower(player, RioConstants.COST_ROZETSU_KANKOTSU_DATTAI)) {
            player.m_5661_(Component.m_237113_("[奸骨奪胎] 呪力が足りません"), false);
            refreshSelection(player, RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI);
            return;
        }

        // Disarming before storing means a full slot list still uses up this armed attempt.
        // Resetting the cooldown makes it run from the successful hit rather than from arming.
        tag.m_128379_(RioConstants.TAG_ROZETSU_KANKOTSU_READY, false);
        tag.m_128405_(RioConstants.TAG_ROZETSU_KANKOTSU_COOLDOWN, RioConstants.ROZETSU_KANKOTSU_COOLDOWN_TICKS);
        // The boolean result is not used. When every slot is full, the pending record is left
        // untouched and only the full-slots message appears.
        storePendingToCapturedSlot(player);
        refreshSelection(player, RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Running only in the END phase and only for server players makes every countdown below
        // advance exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Legacy selection numbers are rewritten before ensureRozetsuDisplay reads them, so old
        // numbers never get checked against the current slot layout.
        migrateLegacySpecialSlots(player);

        CompoundTag tag = player.getPersistentData();
        ensureRozetsuDisplay(player);
        tickKankotsuCooldown(tag);

        int pendingTicks = tag.m_128451_(RioConstants.TAG_ROZETSU_PENDING_TICKS);
        // The record is cleared only on the step from 1 to 0. For example, 600 reaches 0 on the
        // 600th tick, and then skill, name, source and the ready flag are all wiped.
        if (pendingTicks > 0) {
            tag.m_128405_(RioConstants.TAG_ROZETSU_PENDING_TICKS, pendingTicks - 1);
            if (pendingTicks - 1 <= 0) {
                clearPending(tag);
            }
        }

        // Each captured slot can own at most one vessel, tracked by the UUID string stored under
        // its active-vessel key.
        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            String uuid = tag.m_128461_(activeVesselKey(slot));
            if (uuid == null || uuid.isBlank()) {
                continue;
            }

            Entity entity = GetEntityFromUUIDProcedure.execute(player.m_9236_(), uuid);
            if (!(entity instanceof LivingEntity vessel) || !vessel.m_6084_() || !vessel.getPersistentData().m_128471_(RioConstants.TAG_ROZETSU_VESSEL)) {
                // The stored UUID is cleared only when the lookup finds a dead entity. Nothing found
                // (an unloaded vessel) or a living entity without the vessel flag keeps its entry
                // but is not ticked.
                if (entity != null && !entity.m_6084_()) {
                    tag.m_128359_(activeVesselKey(slot), "");
                }
                continue;
            }

            // Vessels are driven only from their owner's player tick, so a vessel whose owner is
            // not ticking is not ticked here at all.
            tickVessel(vessel);
        }
    }

    /**
     * Re-runs the technique procedure for the selected slot when the displayed slot is out of
     * date. It returns early unless the active technique (the second one when SecondTechnique is
     * set) is the Rozetsu technique.
     */
    private static void ensureRozetsuDisplay(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int activeTechnique = vars.SecondTechnique ? (int) vars.PlayerCurseTechnique2 : (int) vars.PlayerCurseTechnique;
        if (activeTechnique != RioConstants.ROZETSU_TECHNIQUE_ID) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        // A stored selected slot takes priority over the capability's selection value.
        int slot = tag.m_128441_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
                ? tag.m_128451_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
                : (int) vars.PlayerSelectCurseTechnique;

        // Slots 0 to 2 never trigger a re-display.
        if (slot < 3) {
            return;
        }

        int lastDisplayedSlot = tag.m_128451_(RioConstants.TAG_ROZETSU_LAST_DISPLAY_SLOT);
        // Re-display applies only to the fixed slots 3 to 7, the capture and hidden-hand slots,
        // the two domain slots, and every slot at or above the dynamic base.
        boolean dynamicSlot = slot == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI
                || slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_1
                || slot == RioConstants.SLOT_ROZETSU_HIDDEN_HAND_2
                || slot == 3
                || slot == 4
                || slot == 5
                || slot == 6
                || slot == 7
                || slot == RioConstants.DOMAIN_BASE_SLOT
                || slot == RioConstants.DOMAIN_CANCEL_SLOT
                || slot >= RioConstants.SLOT_ROZETSU_DYNAMIC_BASE;
        // The procedure is skipped only when the capability already shows this slot and it was
        // last displayed. For example, stored 5, capability 5 and last 4 runs the procedure once,
        // and the next tick skips it.
        if (!dynamicSlot || ((int) vars.PlayerSelectCurseTechnique == slot && lastDisplayedSlot == slot)) {
            return;
        }

        RioRozetsuTechniqueProcedure.execute(player, slot);
        tag.m_128405_(RioConstants.TAG_ROZETSU_LAST_DISPLAY_SLOT, slot);
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Any entity carrying the vessel flag triggers cleanup, with killed set to true so a
        // player owner gets the longer death cooldown.
        LivingEntity entity = event.getEntity();
        if (!entity.getPersistentData().m_128471_(RioConstants.TAG_ROZETSU_VESSEL)) {
            return;
        }
        cleanupCapturedVessel(entity, true);
    }

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
    }

    /**
     * A slot counts as filled whenever its stored skill is positive. The same test is used by the
     * count and list methods below.
     */
    public static boolean hasCapturedSkills(Player player) {
        CompoundTag tag = player.getPersistentData();
        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            if (tag.m_128451_(capturedSkillKey(slot)) > 0) {
                return true;
            }
        }
        return false;
    }

    public static int getCapturedSkillCount(Player player) {
        int count = 0;
        CompoundTag tag = player.getPersistentData();
        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            if (tag.m_128451_(capturedSkillKey(slot)) > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns selection slot numbers (dynamic base plus index) in ascending order, not the raw
     * indices.
     */
    public static List<Integer> getActiveCapturedSlots(Player player) {
        List<Integer> slots = new ArrayList<>();
        CompoundTag tag = player.getPersistentData();
        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            if (tag.m_128451_(capturedSkillKey(slot)) > 0) {
                slots.add(RioConstants.SLOT_ROZETSU_DYNAMIC_BASE + slot);
            }
        }
        return slots;
    }

    /**
     * Turns a selection slot back into a captured index. It returns a generic label for an
     * out-of-range slot, a default suffix for a blank stored name, and otherwise the prefix
     * followed by the stored name.
     */
    public static String getCapturedSlotName(Player player, int selectedSlot) {
        int capturedIndex = selectedSlot - RioConstants.SLOT_ROZETSU_DYNAMIC_BASE;
        if (capturedIndex < 0 || capturedIndex >= RioConstants.ROZETSU_MAX_CAPTURED_SKILLS) {
            return "器";
        }
        String storedName = player.getPersistentData().m_128461_(capturedNameKey(capturedIndex));
        if (storedName == null || storedName.isBlank()) {
            return "器・術式";
        }
        return "器・" + storedName;
    }

    /**
     * Always returns true, so the caller treats the slot as handled even when nothing is armed. It
     * is refused during cooldown and when nothing is pending; otherwise it arms the ready flag and
     * starts the cooldown.
     */
    public static boolean activateKankotsu(ServerPlayer player, int slot) {
        // Player variables are synced before any branch, so every outcome, including a refusal,
        // pushes the current capability state.
        syncPlayerVariables(player);
        CompoundTag tag = player.getPersistentData();
        int cooldown = tag.m_128451_(RioConstants.TAG_ROZETSU_KANKOTSU_COOLDOWN);
        if (cooldown > 0) {
            player.m_5661_(Component.m_237113_("[奸骨奪胎] クールタイム中です"), false);
            refreshSelection(player, slot);
            return true;
        }

        int pendingSkill = tag.m_128451_(RioConstants.TAG_ROZETSU_PENDING_SKILL);
        if (pendingSkill <= 0) {
            // Clears any stale ready flag before telling the player a technique hit must be
            // recorded first.
            tag.m_128379_(RioConstants.TAG_ROZETSU_KANKOTSU_READY, false);
            player.m_5661_(Component.m_237113_("[奸骨奪胎] 先に相手の術式ダメージを受けて記録してください"), false);
            refreshSelection(player, slot);
            return true;
        }

        tag.m_128379_(RioConstants.TAG_ROZETSU_KANKOTSU_READY, true);
        tag.m_128405_(RioConstants.TAG_ROZETSU_KANKOTSU_COOLDOWN, RioConstants.ROZETSU_KANKOTSU_COOLDOWN_TICKS);
        player.m_5661_(Component.m_237113_("[奸骨奪胎] 記録した相手を攻撃してください"), false);
        refreshSelection(player, slot);
        return true;
    }

    /**
     * Returns false when nothing is pending or every slot is full. Otherwise it clears the pending
     * record, syncs and announces the slot.
     */
    private static boolean storePendingToCapturedSlot(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        int skill = tag.m_128451_(RioConstants.TAG_ROZETSU_PENDING_SKILL);
        if (skill <= 0) {
            return false;
        }

        // A slot already holding the same skill only gets its name refreshed
        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            // Example: slots holding 206, 0 and 207 with 207 pending only rename slot 2. With 215
            // pending, the second loop fills slot 1, the first empty one.
            if (tag.m_128451_(capturedSkillKey(slot)) == skill) {
                tag.m_128359_(capturedNameKey(slot), tag.m_128461_(RioConstants.TAG_ROZETSU_PENDING_NAME));
                clearPending(tag);
                syncPlayerVariables(player);
                player.m_5661_(Component.m_237113_("[奸骨奪胎] " + getCapturedSlotName(player, RioConstants.SLOT_ROZETSU_DYNAMIC_BASE + slot) + " を更新"), false);
                return true;
            }
        }

        for (int slot = 0; slot < RioConstants.ROZETSU_MAX_CAPTURED_SKILLS; slot++) {
            if (tag.m_128451_(capturedSkillKey(slot)) <= 0) {
                tag.m_128405_(capturedSkillKey(slot), skill);
                tag.m_128359_(capturedNameKey(slot), tag.m_128461_(RioConstants.TAG_ROZETSU_PENDING_NAME));
                clearPending(tag);
                syncPlayerVariables(player);
                player.m_5661_(Component.m_237113_("[奸骨奪胎] " + getCapturedSlotName(player, RioConstants.SLOT_ROZETSU_DYNAMIC_BASE + slot) + " を獲得"), false);
                return true;
            }
        }

        player.m_5661_(Component.m_237113_("[奸骨奪胎] 器の枠がいっぱいです"), false);
        return false;
    }

    /**
     * Always returns true. The checks run in a fixed order: index range, empty slot, sneak delete,
     * dismissing a live vessel, combat cooldown, curse power, level type, then spawning.
     */
    public static boolean useCapturedVessel(ServerPlayer player, int selectedSlot) {
        int capturedIndex = selectedSlot - RioConstants.SLOT_ROZETSU_DYNAMIC_BASE;
        // A selection outside the dynamic range is ignored without a refresh.
        if (capturedIndex < 0 || capturedIndex >= RioConstants.ROZETSU_MAX_CAPTURED_SKILLS) {
            return true;
        }

        CompoundTag tag = player.getPersistentData();
        int skill = tag.m_128451_(capturedSkillKey(capturedIndex));
        if (skill <= 0) {
            refreshSelection(player, selectedSlot);
            return true;
        }

        // The stored UUID may be blank or refer to an unloaded or dead entity, so each use below
        // requires a living LivingEntity.
        Entity existing = GetEntityFromUUIDProcedure.execute(player.m_9236_(), tag.m_128461_(activeVesselKey(capturedIndex)));
        // Sneaking deletes the captured slot entirely
        if (player.m_6047_()) {
            String slotName = getCapturedSlotName(player, selectedSlot);
            // Killed is false, so deleting never adds the death cooldown. The live vessel is
            // removed before the slot keys are wiped.
            if (existing instanceof LivingEntity vessel && vessel.m_6084_()) {
                cleanupCapturedVessel(vessel, false);
                vessel.m_146870_();
            }
            clearCapturedSlot(player, capturedIndex);
            player.m_5661_(Component.m_237113_("[器] " + slotName + " を削除"), false);
            refreshSelection(player, RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI);
            return true;
        }

        // Dismissing a live vessel comes before the cooldown and cost checks, so a summoned vessel
        // can always be recalled.
        if (existing instanceof LivingEntity vessel && vessel.m_6084_()) {
            cleanupCapturedVessel(vessel, false);
            vessel.m_146870_();
            player.m_5661_(Component.m_237113_("[器] " + getCapturedSlotName(player, selectedSlot) + " を解除"), false);
            refreshSelection(player, selectedSlot);
            return true;
        }

        // The same combat cooldown effect is applied on a successful summon and when a vessel is
        // killed.
        if (hasCombatCooldown(player)) {
            player.m_5661_(Component.m_237113_("[器] クールタイム中です"), false);
            refreshSelection(player, selectedSlot);
            return true;
        }

        if (!consumeCursePower(player, RioConstants.COST_ROZETSU_VESSEL)) {
            player.m_5661_(Component.m_237113_("[器] 呪力が足りません"), false);
            refreshSelection(player, selectedSlot);
            return true;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) {
            refreshSelection(player, selectedSlot);
            return true;
        }

        // The entity type's factory may return null, which is handled before any setup.
        Mob vessel = (Mob) JujutsucraftModEntities.ROZETSU_SHIKIGAMI_VESSEL.get().m_20615_(level);
        if (vessel == null) {
            refreshSelection(player, selectedSlot);
            return true;
        }

        // The vessel is placed at the player's coordinates and rotation, made persistent, and
        // named with the slot label.
        vessel.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        vessel.m_21530_();
        vessel.m_21553_(false);
        vessel.m_6593_(Component.m_237113_(getCapturedSlotName(player, selectedSlot)));
        vessel.m_20340_(true);

        CompoundTag vesselTag = vessel.getPersistentData();
        // The vessel flag is what onPlayerTick and onLivingDeath check. The owner UUID and slot
        // index are what getOwner and cleanupCapturedVessel read back.
        vesselTag.m_128379_(RioConstants.TAG_ROZETSU_VESSEL, true);
        vesselTag.m_128362_(RioConstants.TAG_ROZETSU_VESSEL_OWNER, player.m_20148_());
        vesselTag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_SKILL, skill);
        vesselTag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_SLOT, capturedIndex);
        vesselTag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_LIFE, RioConstants.ROZETSU_VESSEL_LIFE_TICKS);
        vesselTag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_COOLDOWN, randomVesselCooldown(vessel));
        vesselTag.m_128359_("OWNER_UUID", player.m_20149_());

        // Attribute overrides are applied only when the vessel actually has the attribute.
        // tickVessel restores them if they are lowered later.
        if (vessel.m_21051_(Attributes.f_22276_) != null) {
            vessel.m_21051_(Attributes.f_22276_).m_22100_(RioConstants.ROZETSU_VESSEL_HEALTH);
        }
        if (vessel.m_21051_(Attributes.f_22284_) != null) {
            vessel.m_21051_(Attributes.f_22284_).m_22100_(20.0D);
        }

        vessel.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 1, false, false, false));
        // Health is set to 500, the same cap that tickVessel clamps to after restoring max health.
        vessel.m_21153_(500.0F);

        level.m_7967_(vessel);
        // Saving the new UUID under the slot key is what lets the player tick find and drive this
        // vessel.
        tag.m_128359_(activeVesselKey(capturedIndex), vessel.m_20149_());
        applyCombatCooldown(player, RioConstants.ROZETSU_VESSEL_COOLDOWN_TICKS);
        syncPlayerVariables(player);
        player.m_5661_(Component.m_237113_("[器] " + getCapturedSlotName(player, selectedSlot) + " を顕現"), false);
        refreshSelection(player, selectedSlot);
        return true;
    }

    /**
     * Counts life down by one per owner tick. When life reaches zero, the vessel is cleaned up
     * without the death cooldown and discarded.
     */
    private static void tickVessel(LivingEntity vessel) {
        CompoundTag tag = vessel.getPersistentData();
        int life = tag.m_128451_(RioConstants.TAG_ROZETSU_VESSEL_LIFE) - 1;
        tag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_LIFE, life);
        if (life <= 0) {
            cleanupCapturedVessel(vessel, false);
            vessel.m_146870_();
            return;
        }

        // Restores max health and the second attribute whenever something has lowered them, and
        // clamps current health to 500.
        if (vessel.m_21051_(Attributes.f_22276_) != null && vessel.m_21051_(Attributes.f_22276_).m_22115_() < RioConstants.ROZETSU_VESSEL_HEALTH) {
            vessel.m_21051_(Attributes.f_22276_).m_22100_(RioConstants.ROZETSU_VESSEL_HEALTH);
            vessel.m_21153_(Math.min(vessel.m_21223_(), 500.0F));
        }
        if (vessel.m_21051_(Attributes.f_22284_) != null && vessel.m_21051_(Attributes.f_22284_).m_22115_() < 20.0D) {
            vessel.m_21051_(Attributes.f_22284_).m_22100_(20.0D);
        }
        // The 40-tick effect is re-applied on every tick, so it never runs out while the vessel is
        // being ticked.
        vessel.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 1, false, false, false));

        LivingEntity owner = getOwner(vessel);
        // If the owner is missing, not loaded as a living entity, or dead, the vessel is removed
        // instead of acting on its own.
        if (owner == null || !owner.m_6084_()) {
            cleanupCapturedVessel(vessel, false);
            vessel.m_146870_();
            return;
        }

        // A vessel that is not a Mob keeps its life countdown and attribute upkeep but does no
        // targeting or casting.
        if (!(vessel instanceof Mob mob)) {
            return;
        }

        LivingEntity combatTarget = resolveCombatTarget(owner, mob);
        if (!isValidTarget(owner, combatTarget)) {
            // With no valid target, the vessel's target is cleared and its navigation is stopped.
            mob.m_6710_(null);
            mob.m_21573_().m_26573_();
            return;
        }

        mob.m_6710_(combatTarget);
        // Chases at speed factor 1.15 and turns to face the target by up to 30 degrees per call on
        // each axis.
        mob.m_21573_().m_5624_(combatTarget, 1.15D);
        mob.m_21563_().m_24960_(combatTarget, 30.0F, 30.0F);

        // The cast cooldown is floored at zero. If the target is beyond 32 blocks, it stays at
        // zero and the cast happens on the first tick the target is in range.
        int cooldown = tag.m_128451_(RioConstants.TAG_ROZETSU_VESSEL_COOLDOWN) - 1;
        tag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_COOLDOWN, Math.max(0, cooldown));
        // The captured skill is cast by setting "skill" and applying the cursed technique effect
        if (Math.max(0, cooldown) <= 0 && vessel.m_20270_(combatTarget) <= VESSEL_SEARCH_RANGE) {
            int skill = tag.m_128451_(RioConstants.TAG_ROZETSU_VESSEL_SKILL);
            vessel.getPersistentData().m_128347_("skill", skill);
            vessel.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 20, 0, false, false, false));
            tag.m_128405_(RioConstants.TAG_ROZETSU_VESSEL_COOLDOWN, randomVesselCooldown(vessel));
        }
    }

    /**
     * Target priority: the vessel's current target, then the owner's target if the owner is a Mob,
     * then the owner's two recorded recent combat entities, then the vessel's last attacker. Each
     * one must pass isValidTarget.
     */
    private static LivingEntity resolveCombatTarget(LivingEntity owner, Mob vessel) {
        LivingEntity target = vessel.m_5448_();
        if (isValidTarget(owner, target)) {
            return target;
        }

        LivingEntity ownerTarget = owner instanceof Mob ownerMob ? ownerMob.m_5448_() : null;
        if (isValidTarget(owner, ownerTarget)) {
            return ownerTarget;
        }

        if (isValidTarget(owner, owner.m_21214_())) {
            return owner.m_21214_();
        }
        if (isValidTarget(owner, owner.m_21188_())) {
            return owner.m_21188_();
        }
        if (isValidTarget(owner, vessel.m_21188_())) {
            return vessel.m_21188_();
        }
        return null;
    }

    private static boolean isValidTarget(LivingEntity owner, LivingEntity target) {
        // Excludes null, dead and the owner itself. The UUID comparison also rejects a different
        // entity object that stands for the same owner.
        if (target == null || !target.m_6084_() || target == owner || target.m_20149_().equals(owner.m_20149_())) {
            return false;
        }
        // When the summons-neutralize game rule is on, the decision is passed to
        // RioGameRuleHandler with the owner as both the summon's owner and the reference entity.
        if (owner.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_NEUTRALIZE)
                && !RioGameRuleHandler.canSummonHitTarget(owner, target, owner)) {
            return false;
        }
        // Entities on allied teams are never targeted. The check is skipped if either side has no
        // team.
        if (owner.m_5647_() != null && target.m_5647_() != null && owner.m_5647_().m_83536_(target.m_5647_())) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the owner tag is missing or when the UUID lookup does not give a living
     * entity.
     */
    private static LivingEntity getOwner(LivingEntity vessel) {
        CompoundTag tag = vessel.getPersistentData();
        if (!tag.m_128403_(RioConstants.TAG_ROZETSU_VESSEL_OWNER)) {
            return null;
        }
        UUID ownerId = tag.m_128342_(RioConstants.TAG_ROZETSU_VESSEL_OWNER);
        Entity owner = GetEntityFromUUIDProcedure.execute(vessel.m_9236_(), ownerId.toString());
        return owner instanceof LivingEntity livingOwner ? livingOwner : null;
    }

    /**
     * Only clears the owner's active-vessel entry for the vessel's slot and, if killed, applies
     * the death cooldown. Removing the vessel entity is left to the caller.
     */
    private static void cleanupCapturedVessel(LivingEntity vessel, boolean killed) {
        LivingEntity owner = getOwner(vessel);
        CompoundTag tag = vessel.getPersistentData();
        int capturedIndex = tag.m_128451_(RioConstants.TAG_ROZETSU_VESSEL_SLOT);
        if (owner != null) {
            owner.getPersistentData().m_128359_(activeVesselKey(capturedIndex), "");
            if (killed && owner instanceof ServerPlayer player) {
                applyCombatCooldown(player, RioConstants.ROZETSU_VESSEL_DEATH_COOLDOWN_TICKS);
            }
        }
    }

    /**
     * Wipes the skill, name and vessel UUID of one slot, then syncs. A live vessel must already
     * have been removed by the caller.
     */
    private static void clearCapturedSlot(ServerPlayer player, int capturedIndex) {
        if (capturedIndex < 0 || capturedIndex >= RioConstants.ROZETSU_MAX_CAPTURED_SKILLS) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        tag.m_128405_(capturedSkillKey(capturedIndex), 0);
        tag.m_128359_(capturedNameKey(capturedIndex), "");
        tag.m_128359_(activeVesselKey(capturedIndex), "");
        syncPlayerVariables(player);
    }

    private static boolean hasCombatCooldown(ServerPlayer player) {
        return player.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
    }

    private static void applyCombatCooldown(ServerPlayer player, int durationTicks) {
        player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get(), durationTicks, 0, false, false, false));
    }

    private static void syncPlayerVariables(ServerPlayer player) {
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .ifPresent(capability -> capability.syncPlayerVariables(player));
    }

    /**
     * Returns whether RioCursePowerHelper was able to charge the amount. Every caller here stops
     * and shows a message when it could not.
     */
    private static boolean consumeCursePower(ServerPlayer player, double amount) {
        return RioCursePowerHelper.consumeCursePower(player, amount);
    }

    private static void tickKankotsuCooldown(CompoundTag tag) {
        int cooldown = tag.m_128451_(RioConstants.TAG_ROZETSU_KANKOTSU_COOLDOWN);
        // Counts down to zero and no further, so a cooldown is over once it reads 0.
        if (cooldown > 0) {
            tag.m_128405_(RioConstants.TAG_ROZETSU_KANKOTSU_COOLDOWN, cooldown - 1);
        }
    }

    /**
     * Writes both the selected and the last-displayed slot before running the procedure, so
     * ensureRozetsuDisplay does not re-run it once the capability selection matches this slot.
     */
    private static void refreshSelection(ServerPlayer player, int slot) {
        player.getPersistentData().m_128405_(RioConstants.TAG_ROZETSU_SELECTED_SLOT, slot);
        player.getPersistentData().m_128405_(RioConstants.TAG_ROZETSU_LAST_DISPLAY_SLOT, slot);
        RioRozetsuTechniqueProcedure.execute(player, slot);
    }

    private static Entity resolveTechniqueSource(Entity attacker, Entity immediateSource) {
        if (attacker instanceof LivingEntity) {
            return attacker;
        }
        // A projectile counts only through its living owner.
        if (immediateSource instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            return owner;
        }
        if (immediateSource instanceof LivingEntity livingEntity) {
            return livingEntity;
        }
        return null;
    }

    private static void capturePending(ServerPlayer player, LivingEntity source, int skill) {
        // The name comes from the source's selected technique name or display name, and the source
        // UUID is what onAttackEntity later matches.
        capturePending(player, skill, determineTechniqueName(source, skill), source.m_20149_());
    }

    private static void capturePending(ServerPlayer player, int skill, String techniqueName, String sourceUuid) {
        CompoundTag tag = player.getPersistentData();
        tag.m_128405_(RioConstants.TAG_ROZETSU_PENDING_SKILL, skill);
        // A blank or null name is stored as a default label, and a null source UUID is stored as
        // an empty string, so later reads never find null.
        tag.m_128359_(RioConstants.TAG_ROZETSU_PENDING_NAME, techniqueName == null || techniqueName.isBlank() ? "術式" : techniqueName);
        tag.m_128359_(RioConstants.TAG_ROZETSU_PENDING_SOURCE, sourceUuid == null ? "" : sourceUuid);
        tag.m_128405_(RioConstants.TAG_ROZETSU_PENDING_TICKS, PENDING_CAPTURE_TICKS);
        player.m_5661_(Component.m_237113_("[奸骨奪胎] 術式を記録: " + tag.m_128461_(RioConstants.TAG_ROZETSU_PENDING_NAME)), false);
    }

    private static void clearPending(CompoundTag tag) {
        tag.m_128405_(RioConstants.TAG_ROZETSU_PENDING_SKILL, 0);
        tag.m_128359_(RioConstants.TAG_ROZETSU_PENDING_NAME, "");
        tag.m_128359_(RioConstants.TAG_ROZETSU_PENDING_SOURCE, "");
        tag.m_128405_(RioConstants.TAG_ROZETSU_PENDING_TICKS, 0);
        // Also disarms the ready flag, so both expiry and a completed capture cancel an armed
        // capture.
        tag.m_128379_(RioConstants.TAG_ROZETSU_KANKOTSU_READY, false);
    }

    /**
     * Records the skill of the entity the player is looking at, or of one it recently fought,
     * without having to take damage from it.
     */
    private static boolean tryCaptureFocusedTarget(ServerPlayer player) {
        LivingEntity target = findFocusedCaptureTarget(player);
        if (!isValidTarget(player, target)) {
            return false;
        }

        int skill = determineCapturableSkill(target);
        if (!isCapturableSkill(skill)) {
            return false;
        }

        capturePending(player, skill, determineTechniqueName(target, skill), target.m_20149_());
        return true;
    }

    private static LivingEntity findFocusedCaptureTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestDistance = DIRECT_CAPTURE_RANGE + 1.0D;
        // The search box is the player's bounding box grown by 16 in every direction. The distance
        // test inside the loop then applies the true radius.
        AABB area = player.m_20191_().m_82400_(DIRECT_CAPTURE_RANGE);

        // Nearest valid entity within range that lies roughly in the look direction
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class, area, entity -> isValidTarget(player, entity))) {
            Vec3 targetEye = candidate.m_146892_();
            Vec3 toTarget = targetEye.m_82546_(eye);
            double distance = toTarget.m_82553_();
            // Near-zero distances are skipped because normalizing a zero-length vector would give
            // no usable direction.
            if (distance > DIRECT_CAPTURE_RANGE || distance <= 0.0001D) {
                continue;
            }

            Vec3 direction = toTarget.m_82541_();
            double dot = look.m_82526_(direction);
            // The nearest candidate within the cone wins, not the most centered one. For example,
            // one at 10 blocks with dot 0.8 beats one at 12 blocks with dot 0.99.
            if (dot < DIRECT_CAPTURE_MIN_DOT || distance >= bestDistance) {
                continue;
            }

            bestDistance = distance;
            best = candidate;
        }

        if (best != null) {
            return best;
        }

        // If nothing lies in the cone, the player's own recorded recent combat entities are the
        // fallback.
        if (isValidTarget(player, player.m_21214_())) {
            return player.m_21214_();
        }
        if (isValidTarget(player, player.m_21188_())) {
            return player.m_21188_();
        }
        return null;
    }

    private static boolean isKankotsuSelected(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        int selectedSlot = tag.m_128441_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
                ? tag.m_128451_(RioConstants.TAG_ROZETSU_SELECTED_SLOT)
                : (int) player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                        .orElse(new JujutsucraftModVariables.PlayerVariables()).PlayerSelectCurseTechnique;
        return selectedSlot == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI;
    }

    /**
     * Tries each source in turn and keeps the first result isCapturableSkill accepts: immediate
     * skill tag, immediate type name, attacker tag, attacker type name, attacker's full lookup,
     * projectile owner's full lookup. Returns 0 when none qualify.
     */
    private static int determineIncomingSkill(Entity sourceEntity, Entity immediateSource) {
        int fromImmediate = getEntitySkill(immediateSource);
        if (isCapturableSkill(fromImmediate)) {
            return fromImmediate;
        }

        int inferredFromImmediate = inferSkillFromEntityType(immediateSource);
        if (isCapturableSkill(inferredFromImmediate)) {
            return inferredFromImmediate;
        }

        int fromSource = getEntitySkill(sourceEntity);
        if (isCapturableSkill(fromSource)) {
            return fromSource;
        }

        int inferredFromSource = inferSkillFromEntityType(sourceEntity);
        if (isCapturableSkill(inferredFromSource)) {
            return inferredFromSource;
        }

        if (sourceEntity instanceof LivingEntity living) {
            int fallback = determineCapturableSkill(living);
            if (isCapturableSkill(fallback)) {
                return fallback;
            }
        }

        if (immediateSource instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity owner) {
            int fallback = determineCapturableSkill(owner);
            if (isCapturableSkill(fallback)) {
                return fallback;
            }
        }

        return 0;
    }

    private static int getEntitySkill(Entity entity) {
        if (entity == null) {
            return 0;
        }
        // The skill is stored as a double under "skill" and rounded to an int. A missing key reads
        // as 0, which is rejected as not capturable.
        return (int) Math.round(entity.getPersistentData().m_128459_("skill"));
    }

    private static int determineCapturableSkill(LivingEntity target) {
        int skill = (int) Math.round(target.getPersistentData().m_128459_("skill"));
        if (isCapturableSkill(skill)) {
            return skill;
        }

        if (target instanceof Player player) {
            JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            int techniqueId = vars.SecondTechnique ? (int) vars.PlayerCurseTechnique2 : (int) vars.PlayerCurseTechnique;
            int selectedSlot = (int) vars.PlayerSelectCurseTechnique;
            // Example: technique 2 with slot 6 selected gives 206.
            int runtimeSkill = techniqueId * 100 + selectedSlot;
            if (isCapturableSkill(runtimeSkill)) {
                return runtimeSkill;
            }

            // If the runtime number is not capturable, the selected technique's name is tried,
            // with the technique ID given as a hint.
            int mapped = mapKnownTechniqueNameToSkill(vars.PlayerSelectCurseTechniqueName, techniqueId);
            if (isCapturableSkill(mapped)) {
                return mapped;
            }

            return inferSkillFromEntityType(target);
        }

        return inferSkillFromEntityType(target);
    }

    private static String determineTechniqueName(LivingEntity source, int skill) {
        if (source instanceof Player player) {
            JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .orElse(new JujutsucraftModVariables.PlayerVariables());
            String selectedName = vars.PlayerSelectCurseTechniqueName;
            // A blank selected name or the placeholder "-----" falls through to the entity's name
            // component.
            if (selectedName != null && !selectedName.isBlank() && !"-----".equals(selectedName)) {
                return selectedName;
            }
        }

        return source.m_5446_().getString();
    }

    private static int mapKnownTechniqueNameToSkill(String name, int techniqueIdHint) {
        if (name == null || name.isBlank()) {
            return 0;
        }

        // Strips the bold and reset formatting codes and spaces, then lowercases, before the
        // substring tests.
        String normalized = name.replace("§l", "").replace("§r", "").replace(" ", "").toLowerCase(Locale.ROOT);
        if (normalized.contains("術式順転青") || normalized.endsWith("青")) {
            return 206;
        }
        if (normalized.contains("術式反転赤") || normalized.endsWith("赤")) {
            return 207;
        }
        if (normalized.contains("虚式紫") || normalized.endsWith("紫")) {
            return 215;
        }
        if (normalized.contains("無量空処")) {
            return 220;
        }

        // Tries local numbers in the listed order and returns the first one isCapturableSkill
        // accepts. For example, hint 3 tries 305 first, then 306, and so on.
        if (techniqueIdHint > 0) {
            int[] candidates = {5, 6, 7, 8, 10, 15, 16, 18, 19};
            for (int local : candidates) {
                int possible = techniqueIdHint * 100 + local;
                if (isCapturableSkill(possible)) {
                    return possible;
                }
            }
        }

        return 0;
    }

    private static int inferSkillFromEntityType(Entity entity) {
        if (entity == null) {
            return 0;
        }

        // Matches substrings of the entity type's string form in a fixed order, so a key
        // containing both "blue" and "red" gives 206.
        String key = entity.m_6095_().toString().toLowerCase(Locale.ROOT);
        if (key.contains("blue")) {
            return 206;
        }
        if (key.contains("red")) {
            return 207;
        }
        if (key.contains("purple")) {
            return 215;
        }
        if (key.contains("unlimited_void") || key.contains("muryokushyo") || key.contains("void")) {
            return 220;
        }

        return 0;
    }

    // Skills are encoded as techniqueId * 100 + local skill number
    private static boolean isCapturableSkill(int skill) {
        // Zero or negative values are never capturable, which is also how the 0 results from the
        // lookup methods are rejected.
        if (skill <= 0) {
            return false;
        }

        int technique = skill / 100;
        int localSkill = skill % 100;
        // For the Rozetsu technique itself, the capture slot and every dynamic slot are rejected,
        // so captured skills cannot be recaptured.
        if (technique == RioConstants.ROZETSU_TECHNIQUE_ID) {
            if (localSkill == RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI || localSkill >= RioConstants.SLOT_ROZETSU_DYNAMIC_BASE) {
                return false;
            }
        }

        // Local numbers 0 to 2 and the two domain slots are rejected. For example, 201 fails
        // because its local number is 1.
        return localSkill > 2 && localSkill != RioConstants.DOMAIN_CANCEL_SLOT && localSkill != RioConstants.DOMAIN_BASE_SLOT;
    }

    private static int randomVesselCooldown(LivingEntity vessel) {
        int min = RioConstants.ROZETSU_VESSEL_RANDOM_COOLDOWN_MIN_TICKS;
        int max = RioConstants.ROZETSU_VESSEL_RANDOM_COOLDOWN_MAX_TICKS;
        if (max <= min) {
            return min;
        }
        // The bound is max - min + 1, so both ends can occur: with min 40 and max 80, results run
        // from 40 to 80.
        return min + vessel.m_217043_().m_188503_(max - min + 1);
    }

    // Moves selections from the old slot numbers (32, 33..40) to the current ones (80, 81..88)
    private static void migrateLegacySpecialSlots(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        migrateLegacyTagSlot(tag, RioConstants.TAG_ROZETSU_SELECTED_SLOT);
        migrateLegacyTagSlot(tag, RioConstants.TAG_ROZETSU_LAST_DISPLAY_SLOT);

        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
            // A tolerance is used because the selection is a double. Syncing happens only when a
            // value actually changed.
            if (Math.abs(vars.PlayerSelectCurseTechnique - LEGACY_SLOT_ROZETSU_KANKOTSU_DATTAI) < 0.0001D) {
                vars.PlayerSelectCurseTechnique = RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI;
                vars.syncPlayerVariables(player);
                return;
            }

            if (vars.PlayerSelectCurseTechnique >= LEGACY_SLOT_ROZETSU_DYNAMIC_BASE && vars.PlayerSelectCurseTechnique < LEGACY_SLOT_ROZETSU_DYNAMIC_BASE + RioConstants.ROZETSU_MAX_CAPTURED_SKILLS) {
                // The offset from the old base is kept. For example, an old selection of 35
                // becomes SLOT_ROZETSU_DYNAMIC_BASE + 2.
                vars.PlayerSelectCurseTechnique = RioConstants.SLOT_ROZETSU_DYNAMIC_BASE + (vars.PlayerSelectCurseTechnique - LEGACY_SLOT_ROZETSU_DYNAMIC_BASE);
                vars.syncPlayerVariables(player);
            }
        });
    }

    private static void migrateLegacyTagSlot(CompoundTag tag, String key) {
        // An absent key is left absent, so ensureRozetsuDisplay still falls back to the capability
        // selection.
        if (!tag.m_128441_(key)) {
            return;
        }

        int slot = tag.m_128451_(key);
        // Values outside the two legacy ranges are left unchanged.
        if (slot == (int) LEGACY_SLOT_ROZETSU_KANKOTSU_DATTAI) {
            tag.m_128405_(key, RioConstants.SLOT_ROZETSU_KANKOTSU_DATTAI);
        } else if (slot >= (int) LEGACY_SLOT_ROZETSU_DYNAMIC_BASE && slot < (int) LEGACY_SLOT_ROZETSU_DYNAMIC_BASE + RioConstants.ROZETSU_MAX_CAPTURED_SKILLS) {
            tag.m_128405_(key, RioConstants.SLOT_ROZETSU_DYNAMIC_BASE + (slot - (int) LEGACY_SLOT_ROZETSU_DYNAMIC_BASE));
        }
    }

    /**
     * These per-index key formats are read by every slot loop and are stored in saved player data,
     * so changing them would leave existing captures unreadable.
     */
    private static String capturedSkillKey(int slot) {
        return "JCRioRozetsuCapturedSkill" + slot;
    }

    private static String capturedNameKey(int slot) {
        return "JCRioRozetsuCapturedName" + slot;
    }

    private static String activeVesselKey(int slot) {
        return "JCRioRozetsuActiveVessel" + slot;
    }
}
