/*
 * Multiplies the cost and strength of the RABBIT_ESCAPE, NUE and MAX_ELEPHANT summons and of
 * domain expansion by a per-player factor from 1 to 4. cycleTechniqueMultiplier advances that
 * factor and stores it in the player's persistent data. Callers take a cost snapshot
 * (snapshotRabbitCost, snapshotMaxElephantCost or onSkillTriggered) before the action. The
 * matching on*Summon call, or tickDomainState, then settles the curse power charged from that
 * snapshot, and the summon calls also tag and strengthen the owner's freshly spawned creatures.
 * Each player tick rewrites the selected technique's shown cost and name to the multiplied values,
 * and each living tick keeps boosted NUE and MAX_ELEPHANT mobs at their scaled stats and drives
 * their charge and tackle moves. All state shared between these steps sits in NBT tags on the
 * player or the mob, not in fields of this class.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioConstants;
import com.midevex.jujutsucraftrio.RioGameRules;
import com.midevex.jujutsucraftrio.procedures.RioCursePowerHelper;
import com.midevex.jujutsucraftrio.procedures.RioGradeHelper;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RioRabbitBoostHandler {
    /**
     * Rabbit tags: applyRabbitBoostFlags rewrites BOOSTED_TAG and SPECIAL_TAG on every call, while
     * SPECIAL_APPLIED_TAG guards the one-time change to health and speed.
     */
    private static final String BOOSTED_TAG = "JCRioRabbitHeavy";
    private static final String SPECIAL_TAG = "JCRioRabbitHeavySpecial";
    private static final String SPECIAL_APPLIED_TAG = "JCRioRabbitHeavySpecialApplied";
    /**
     * The OVERRIDE_* tags live on the player and hold the technique's real cost, origin cost, name
     * and selection id while updateTechniqueSelectionOverride shows multiplied values in their
     * place.
     */
    private static final String OVERRIDE_ACTIVE_TAG = "JCRioRabbitHeavyOverrideActive";
    private static final String OVERRIDE_BASE_COST_TAG = "JCRioRabbitHeavyBaseCost";
    private static final String OVERRIDE_BASE_ORIGIN_COST_TAG = "JCRioRabbitHeavyBaseOriginCost";
    private static final String OVERRIDE_BASE_NAME_TAG = "JCRioRabbitHeavyBaseName";
    private static final String OVERRIDE_BASE_SELECTION_TAG = "JCRioRabbitHeavyBaseSelection";
    /**
     * The *_APPLIED_SCALE_TAG and DOMAIN_GENERATED_SCALE_TAG values record the last scale applied
     * to a mob. The next change divides by that value before multiplying by the new one.
     */
    private static final String MAX_ELEPHANT_APPLIED_SCALE_TAG = "JCRioMaxElephantAppliedScale";
    private static final String MAX_ELEPHANT_BASE_CURSE_POWER_TAG = "JCRioMaxElephantBaseCursePower";
    private static final String NUE_APPLIED_SCALE_TAG = "JCRioNueAppliedScale";
    private static final String DOMAIN_GENERATED_SCALE_TAG = "JCRioDomainGeneratedScale";
    /**
     * The snapshot tags are written just before a summon or domain cast and read once afterwards.
     * The normalize methods remove them after use, so a stale snapshot cannot be charged twice.
     */
    private static final String SNAPSHOT_RABBIT_CURSE_POWER_TAG = "JCRioSnapshotRabbitCursePower";
    private static final String SNAPSHOT_RABBIT_DESIRED_COST_TAG = "JCRioSnapshotRabbitDesiredCost";
    private static final String SNAPSHOT_RABBIT_BASE_COST_TAG = "JCRioSnapshotRabbitBaseCost";
    private static final String SNAPSHOT_ELEPHANT_CURSE_POWER_TAG = "JCRioSnapshotElephantCursePower";
    private static final String SNAPSHOT_ELEPHANT_DESIRED_COST_TAG = "JCRioSnapshotElephantDesiredCost";
    private static final String SNAPSHOT_ELEPHANT_BASE_COST_TAG = "JCRioSnapshotElephantBaseCost";
    private static final String SNAPSHOT_DOMAIN_CURSE_POWER_TAG = "JCRioSnapshotDomainCursePower";
    private static final String SNAPSHOT_DOMAIN_DESIRED_COST_TAG = "JCRioSnapshotDomainDesiredCost";
    private static final String SNAPSHOT_DOMAIN_BASE_COST_TAG = "JCRioSnapshotDomainBaseCost";

    /**
     * The snapshot must be settled before anything else, because the extra rabbits spawned below
     * must not change the amount charged.
     */
    public static void onRabbitSummon(ServerLevel world, ServerPlayer player) {
        if (world == null || player == null || !player.m_6084_()) return;
        normalizeRabbitCostAfterSummon(player);
        int multiplier = getRabbitMultiplier(player);
        // Heavy mode needs the player's m_6047_ state at the moment of summoning, plus
        // canUseHeavyRabbit. Special mode additionally needs a sorcerer grade of at least
        // GRADE_SPECIAL.
        boolean heavy = player.m_6047_() && canUseHeavyRabbit(player);
        boolean special = heavy && RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_SPECIAL;
        // For a base count N and multiplier 3, the target is 3N. Heavy mode doubles that to 6N,
        // and heavy special quadruples it to 12N.
        int targetCount = RioConstants.RABBIT_BASE_SPAWN_COUNT * multiplier;
        if (heavy) {
            targetCount *= special ? 4 : 2;
        }
        // Only the difference over the base count is spawned here. For example, 6N gives 5N extra,
        // and multiplier 1 without heavy mode gives 0 extra.
        int extra = Math.max(0, targetCount - RioConstants.RABBIT_BASE_SPAWN_COUNT);
        // The first pass flags the owner's rabbits that are already in the world. The second pass,
        // after spawning, runs over the enlarged set so every young rabbit carries the same flags.
        markRecentOwnerRabbits(world, player, heavy, special);
        if (extra > 0) {
            spawnExtraRabbits(world, player, extra, heavy, special);
            markRecentOwnerRabbits(world, player, heavy, special);
        }
    }

    public static void onMaxElephantSummon(ServerLevel world, ServerPlayer player) {
        if (world == null || player == null || !player.m_6084_()) return;
        // The cost is settled before markRecentOwnerMaxElephants reads the base cost again to work
        // out each elephant's refund.
        normalizeMaxElephantCostAfterSummon(player);
        int multiplier = getMaxElephantMultiplier(player);
        markRecentOwnerMaxElephants(world, player, Math.max(1, multiplier));
        // Only in special mode are the new elephants lifted by MAX_ELEPHANT_SPECIAL_SUMMON_HEIGHT
        // blocks.
        if (player.getPersistentData().m_128471_(RioConstants.TAG_TEN_SHADOWS_SPECIAL_MODE)) {
            elevateRecentOwnerMaxElephants(world, player, RioConstants.MAX_ELEPHANT_SPECIAL_SUMMON_HEIGHT);
        }
    }
    public static void onNueSummon(ServerLevel world, ServerPlayer player) {
        if (world == null || player == null || !player.m_6084_()) return;
        int multiplier = getNueMultiplier(player);
        boolean specialMode = player.getPersistentData().m_128471_(RioConstants.TAG_TEN_SHADOWS_SPECIAL_MODE);
        // The special-mode flag is read at summon time. Turning it on later does not affect Nues
        // that are already out.
        markRecentOwnerNues(world, player, Math.max(1, multiplier), specialMode);
    }

    /**
     * While an override is active the selection variables hold the already multiplied cost, so the
     * base has to come from the saved tag. Reading the live value would compound the multiplier: a
     * base of 100 at ×3 shows 300, and multiplying that again would give 900. The saved tag counts
     * only for the selection it was saved from. The result is never below 1.
     */
    private static double getCurrentTechniqueBaseOriginCost(ServerPlayer player,
            JujutsucraftModVariables.PlayerVariables vars) {
        if (player == null)
            return 0.0;
        if (player.getPersistentData().m_128471_(OVERRIDE_ACTIVE_TAG)
                && player.getPersistentData().m_128451_(OVERRIDE_BASE_SELECTION_TAG) == getSelectionId(vars)) {
            return Math.max(1.0, player.getPersistentData().m_128459_(OVERRIDE_BASE_ORIGIN_COST_TAG));
        }
        return Math.max(1.0,
                vars.PlayerSelectCurseTechniqueCostOrgin > 0.0 ? vars.PlayerSelectCurseTechniqueCostOrgin
                        : vars.PlayerSelectCurseTechniqueCost);
    }

    /**
     * This must run before the summon so that the curse power still holds its pre-summon value.
     * Heavy mode prices from the fixed RABBIT_HEAVY_BASE_COST instead of the technique's own cost.
     */
    public static void snapshotRabbitCost(ServerPlayer player) {
        if (player == null)
            return;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        boolean heavy = player.m_6047_() && canUseHeavyRabbit(player);
        int multiplier = getRabbitMultiplier(player);
        double baseOriginCost = heavy ? RioConstants.RABBIT_HEAVY_BASE_COST : getCurrentTechniqueBaseOriginCost(player, vars);
        // The desired charge is base times multiplier, never below 1. For example, a base of 100
        // at ×3 gives 300.
        double desiredCost = Math.max(1.0, baseOriginCost * Math.max(1, multiplier));
        player.getPersistentData().m_128347_(SNAPSHOT_RABBIT_CURSE_POWER_TAG, vars.PlayerCursePower);
        player.getPersistentData().m_128347_(SNAPSHOT_RABBIT_BASE_COST_TAG, baseOriginCost);
        player.getPersistentData().m_128347_(SNAPSHOT_RABBIT_DESIRED_COST_TAG, desiredCost);
    }

    public static void normalizeRabbitCostAfterSummon(ServerPlayer player) {
        // Without a snapshot the method does nothing, so a summon that skipped snapshotRabbitCost
        // leaves curse power as the summon itself set it.
        if (player == null || !player.getPersistentData().m_128441_(SNAPSHOT_RABBIT_CURSE_POWER_TAG))
            return;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        double beforePower = player.getPersistentData().m_128459_(SNAPSHOT_RABBIT_CURSE_POWER_TAG);
        double baseOriginCost = Math.max(0.0, player.getPersistentData().m_128459_(SNAPSHOT_RABBIT_BASE_COST_TAG));
        // The desired cost is lifted to at least the saved base cost, so a lower stored value
        // cannot charge less than the base.
        double desiredCost = Math.max(baseOriginCost,
                player.getPersistentData().m_128459_(SNAPSHOT_RABBIT_DESIRED_COST_TAG));
        // RioCursePowerHelper.setCursePowerFromSnapshot receives the pre-summon power and the
        // amount to charge, and sets the player's curse power from them.
        RioCursePowerHelper.setCursePowerFromSnapshot(player, beforePower, desiredCost);
        // All three tags are removed together so that the next summon cannot reuse this snapshot.
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_CURSE_POWER_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_BASE_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_DESIRED_COST_TAG);
    }

    /**
     * This mirrors snapshotRabbitCost without a heavy variant. The base always comes from
     * getCurrentTechniqueBaseOriginCost, so an active cost override is not multiplied twice.
     */
    public static void snapshotMaxElephantCost(ServerPlayer player) {
        if (player == null)
            return;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int multiplier = getMaxElephantMultiplier(player);
        double baseOriginCost = getCurrentTechniqueBaseOriginCost(player, vars);
        double desiredCost = Math.max(1.0, baseOriginCost * Math.max(1, multiplier));
        player.getPersistentData().m_128347_(SNAPSHOT_ELEPHANT_CURSE_POWER_TAG, vars.PlayerCursePower);
        player.getPersistentData().m_128347_(SNAPSHOT_ELEPHANT_BASE_COST_TAG, baseOriginCost);
        player.getPersistentData().m_128347_(SNAPSHOT_ELEPHANT_DESIRED_COST_TAG, desiredCost);
    }

    /**
     * This settles the elephant snapshot the same way as the rabbit one and removes its three tags
     * afterwards.
     */
    public static void normalizeMaxElephantCostAfterSummon(ServerPlayer player) {
        if (player == null || !player.getPersistentData().m_128441_(SNAPSHOT_ELEPHANT_CURSE_POWER_TAG))
            return;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        double beforePower = player.getPersistentData().m_128459_(SNAPSHOT_ELEPHANT_CURSE_POWER_TAG);
        double baseOriginCost = Math.max(0.0, player.getPersistentData().m_128459_(SNAPSHOT_ELEPHANT_BASE_COST_TAG));
        double desiredCost = Math.max(baseOriginCost,
                player.getPersistentData().m_128459_(SNAPSHOT_ELEPHANT_DESIRED_COST_TAG));
        RioCursePowerHelper.setCursePowerFromSnapshot(player, beforePower, desiredCost);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_CURSE_POWER_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_BASE_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_DESIRED_COST_TAG);
    }

    /**
     * The order of the checks decides which counter a selection advances. Rabbit is tested first
     * and domain last, and anything else, including techniques outside the summon set, advances
     * the curtain counter.
     */
    public static void cycleTechniqueMultiplier(ServerPlayer player) {
        if (player == null)
            return;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        if (isRabbitSelected(vars)) {
            // Each counter wraps from 4 back to 1. For example, 4 + 1 = 5, which becomes 1.
            int next = getRabbitMultiplier(player) + 1;
            if (next > 4)
                next = 1;
            player.getPersistentData().m_128405_(RioConstants.TAG_RABBIT_MULTIPLIER, next);
            player.m_5661_(Component.m_237113_("[倍率操作] 脱兎倍率: " + next + "倍"), false);
            // The override is refreshed at once so the shown cost and name change without waiting
            // for the next player tick.
            refreshTechniqueSelectionOverride(player);
        } else if (isNueSelected(vars)) {
            int next = getNueMultiplier(player) + 1;
            if (next > 4)
                next = 1;
            player.getPersistentData().m_128405_(RioConstants.TAG_NUE_MULTIPLIER, next);
            player.m_5661_(Component.m_237113_("[倍率操作] 鵺倍率: " + next + "倍"), false);
            refreshTechniqueSelectionOverride(player);
        } else if (isMaxElephantSelected(vars)) {
            int next = getMaxElephantMultiplier(player) + 1;
            if (next > 4)
                next = 1;
            player.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_MULTIPLIER, next);
            player.m_5661_(Component.m_237113_("[倍率操作] 満象倍率: " + next + "倍"), false);
            refreshTechniqueSelectionOverride(player);
        } else if (isDomainSelected(vars)) {
            int next = getDomainMultiplier(player) + 1;
            if (next > 4)
                next = 1;
            player.getPersistentData().m_128405_(RioConstants.TAG_DOMAIN_MULTIPLIER, next);
            player.m_5661_(Component.m_237113_("[倍率操作] 領域倍率: " + next + "倍"), false);
            refreshTechniqueSelectionOverride(player);
        } else {
            int next = getCurtainMultiplier(player) + 1;
            if (next > 4)
                next = 1;
            player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_MULTIPLIER, next);
            player.m_5661_(Component.m_237113_("[倍率操作] 帳倍率: " + next + "倍"), false);
        }
    }

    public static void toggleTenShadowsSpecialMode(ServerPlayer player) {
        if (player == null)
            return;
        // This flips the boolean tag that onMaxElephantSummon and onNueSummon read at summon time.
        boolean enabled = !player.getPersistentData().m_128471_(RioConstants.TAG_TEN_SHADOWS_SPECIAL_MODE);
        player.getPersistentData().m_128379_(RioConstants.TAG_TEN_SHADOWS_SPECIAL_MODE, enabled);
        player.m_5661_(Component.m_237113_("[十種専用キー] " + (enabled ? "on" : "off")), false);
    }

    public static void refreshTechniqueSelectionOverride(ServerPlayer player) {
        updateTechniqueSelectionOverride(player);
    }

    /**
     * Only the cost snapshots and the pending domain tags are removed here. Multiplier counters,
     * OVERRIDE_* tags and domain radius override tags stay as they are.
     */
    public static void clearTransientState(ServerPlayer player) {
        if (player == null)
            return;
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_CURSE_POWER_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_DESIRED_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_RABBIT_BASE_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_CURSE_POWER_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_DESIRED_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_ELEPHANT_BASE_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_CURSE_POWER_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_DESIRED_COST_TAG);
        player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_BASE_COST_TAG);
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING);
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING_TICKS);
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_COOLDOWN_APPLIED);
    }

    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        Entity entity = event.getEntity();
        // The checks run from cheap to costly: side, entity type, the "flag_despawn" marker and
        // the once-only refund flag come before any owner lookup.
        if (entity == null || entity.m_9236_().m_5776_())
            return;
        if (entity.m_6095_() != JujutsucraftModEntities.MAX_ELEPHANT.get())
            return;
        if (!entity.getPersistentData().m_128471_("flag_despawn"))
            return;
        if (entity.getPersistentData().m_128471_(RioConstants.TAG_MAX_ELEPHANT_REFUND_APPLIED))
            return;

        // The refund is base × (multiplier − 1), so an elephant summoned at ×1 stores 0 and leaves
        // here.
        double extraRefund = entity.getPersistentData().m_128459_(RioConstants.TAG_MAX_ELEPHANT_EXTRA_REFUND);
        if (extraRefund <= 0)
            return;
        if (!(entity.m_9236_() instanceof ServerLevel serverLevel))
            return;
        // OWNER_UUID is stored as text. A blank or malformed value ends the refund quietly instead
        // of throwing.
        String ownerUUID = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUUID == null || ownerUUID.isBlank())
            return;
        UUID ownerUuid;
        try {
            ownerUuid = UUID.fromString(ownerUUID);
        } catch (IllegalArgumentException ignored) {
            return;
        }

        // The owner is looked up only in the elephant's own level, so an owner in another
        // dimension gets no refund.
        Entity owner = serverLevel.m_8791_(ownerUuid);
        if (!(owner instanceof ServerPlayer player))
            return;

        // Give back the extra cost paid for the multiplied summon.
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        // For example, a power of 500 with a refund of 200 gives 700. The current, former and
        // change fields are all set consistently before the sync.
        double target = Math.max(0.0, vars.PlayerCursePower + extraRefund);
        vars.PlayerCursePower = target;
        vars.PlayerCursePowerChange = 0.0;
        vars.PlayerCursePowerFormer = target;
        vars.syncPlayerVariables(player);
        // The flag is set after the refund so that a later leave event for the same elephant
        // returns early.
        entity.getPersistentData().m_128379_(RioConstants.TAG_MAX_ELEPHANT_REFUND_APPLIED, true);
    }
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handlers run only in the END phase and only on the server side.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_())
            return;
        if (!(event.player instanceof ServerPlayer player))
            return;

        // The advancement is tracked before the override update, because canUseHeavyRabbit in that
        // update depends on the advancement.
        trackHeavyRabbitAdvancementUnlock(player);
        tickDomainState(player);
        updateTechniqueSelectionOverride(player);
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only Mob instances are handled, and only on the server. Each tracked type returns after
        // its own handling.
        if (!(event.getEntity() instanceof Mob mob))
            return;
        if (mob.m_9236_().m_5776_())
            return;
        if (mob.m_6095_() == JujutsucraftModEntities.MAX_ELEPHANT.get()) {
            // A mob with no multiplier tag reads 0, which clamps to 1, so applyMaxElephantBoost
            // returns at once for elephants that were never boosted.
            int multiplier = Mth.m_14045_(mob.getPersistentData().m_128451_(RioConstants.TAG_MAX_ELEPHANT_MULTIPLIER), 1, 4);
            // This runs every tick. The boost stays steady because it scales from bases saved once
            // and only writes when a value differs.
            applyMaxElephantBoost(mob, multiplier);
            tickMaxElephantTackle(mob);
            return;
        }
        if (mob.m_6095_() == JujutsucraftModEntities.NUE.get()) {
            int multiplier = Mth.m_14045_(mob.getPersistentData().m_128451_(RioConstants.TAG_NUE_MULTIPLIER), 1, 4);
            applyNueBoost(mob, multiplier);
            tickNue(mob, multiplier);
            return;
        }
    }

    /**
     * Rewrites the selected technique's cost and name while a multiplier above 1, or heavy rabbit,
     * applies. The first time it saves the real cost, origin cost and name in the OVERRIDE_* tags,
     * with the selection they belong to. When no override applies any more to that selection it
     * writes those saved values back and removes the tags; once another selection is made they are
     * dropped without being written back, and the new selection's own values are used. It
     * runs every player tick, so it only syncs to the client when a value actually differs.
     */
    private static void updateTechniqueSelectionOverride(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        boolean selectedRabbit = isRabbitSelected(vars);
        boolean selectedNue = isNueSelected(vars);
        boolean selectedElephant = isMaxElephantSelected(vars);
        boolean heavy = selectedRabbit && player.m_6047_() && canUseHeavyRabbit(player);
        int rabbitMultiplier = getRabbitMultiplier(player);
        int nueMultiplier = getNueMultiplier(player);
        int maxElephantMultiplier = getMaxElephantMultiplier(player);
        boolean selectedDomain = isDomainSelected(vars);
        int domainMultiplier = getDomainMultiplier(player);

        // The rabbit override is held off while the player's "cnt1" value is above zero. During
        // that time the saved values are written back just as when the multiplier returns to 1.
        boolean shouldOverrideRabbit = selectedRabbit && player.getPersistentData().m_128459_("cnt1") <= 0.0
                && (heavy || rabbitMultiplier > 1);
        boolean shouldOverrideNue = selectedNue && nueMultiplier > 1;
        boolean shouldOverrideMaxElephant = selectedElephant && maxElephantMultiplier > 1;
        boolean shouldOverrideDomain = selectedDomain && domainMultiplier > 1;
        boolean shouldOverride = shouldOverrideRabbit || shouldOverrideNue || shouldOverrideMaxElephant
                || shouldOverrideDomain;
        boolean hasOverride = player.getPersistentData().m_128471_(OVERRIDE_ACTIVE_TAG);
        if (hasOverride && player.getPersistentData().m_128451_(OVERRIDE_BASE_SELECTION_TAG) != getSelectionId(vars)) {
            // The other saved tags are written anew when an override starts again.
            player.getPersistentData().m_128473_(OVERRIDE_ACTIVE_TAG);
            hasOverride = false;
        }

        if (shouldOverride) {
            // Remember the original selection once so it can be restored later.
            double baseCursePower = hasOverride ? player.getPersistentData().m_128459_(OVERRIDE_BASE_COST_TAG)
                    : Math.max(1.0, vars.PlayerSelectCurseTechniqueCost);
            double baseOriginCost = hasOverride ? player.getPersistentData().m_128459_(OVERRIDE_BASE_ORIGIN_COST_TAG)
                    : Math.max(1.0,
                            vars.PlayerSelectCurseTechniqueCostOrgin > 0.0 ? vars.PlayerSelectCurseTechniqueCostOrgin
                                    : vars.PlayerSelectCurseTechniqueCost);
            String baseName = hasOverride ? player.getPersistentData().m_128461_(OVERRIDE_BASE_NAME_TAG)
                    : vars.PlayerSelectCurseTechniqueName;
            // The originals are saved only on the first overriding tick, together with the
            // selection id they belong to.
            if (!hasOverride) {
                player.getPersistentData().m_128379_(OVERRIDE_ACTIVE_TAG, true);
                player.getPersistentData().m_128347_(OVERRIDE_BASE_COST_TAG, baseCursePower);
                player.getPersistentData().m_128347_(OVERRIDE_BASE_ORIGIN_COST_TAG, baseOriginCost);
                // A null name is stored as empty text, so the restore path always has a string to
                // compare.
                player.getPersistentData().m_128359_(OVERRIDE_BASE_NAME_TAG,
                        baseName == null ? "" : baseName);
                player.getPersistentData().m_128405_(OVERRIDE_BASE_SELECTION_TAG, getSelectionId(vars));
            }

            double targetCursePower;
            double targetOriginCost;
            String targetName;
            if (selectedRabbit) {
                // In heavy mode the shown cost starts from RABBIT_HEAVY_BASE_COST even when the
                // multiplier is 1. In that case the name becomes RABBIT_HEAVY_NAME with no suffix.
                double baseDisplayCost = heavy ? RioConstants.RABBIT_HEAVY_BASE_COST : baseOriginCost;
                // For example, a base of 120 at ×2 shows a cost of 240 and a name ending in "
                // §r×2", where §r resets the formatting before the suffix.
                double finalCost = Math.max(1.0, baseDisplayCost * rabbitMultiplier);
                targetCursePower = finalCost;
                targetOriginCost = finalCost;
                // A blank saved name falls back to a fixed label for each summon type.
                String safeBaseName = (baseName == null || baseName.isBlank()) ? "脱兎" : baseName;
                targetName = heavy ? RioConstants.RABBIT_HEAVY_NAME : safeBaseName;
                if (rabbitMultiplier > 1) {
                    targetName += " §r×" + rabbitMultiplier;
                }
            } else if (selectedNue) {
                double finalCost = Math.max(1.0, baseOriginCost * nueMultiplier);
                targetCursePower = finalCost;
                targetOriginCost = finalCost;
                targetName = (baseName == null || baseName.isBlank()) ? RioConstants.TEN_SHADOWS_NUE_NAME_JA : baseName;
                if (nueMultiplier > 1) {
                    targetName += " §r×" + nueMultiplier;
                }
            } else if (selectedElephant) {
                double finalCost = Math.max(1.0, baseOriginCost * maxElephantMultiplier);
                targetCursePower = finalCost;
                targetOriginCost = finalCost;
                targetName = (baseName == null || baseName.isBlank()) ? RioConstants.TEN_SHADOWS_MAX_ELEPHANT_NAME_JA : baseName;
                if (maxElephantMultiplier > 1) {
                    targetName += " §r×" + maxElephantMultiplier;
                }
            } else {
                // The domain cost scales by the factor table for the multiplier, not by the
                // multiplier itself, unlike the three summon branches.
                double finalCost = Math.max(1.0, baseOriginCost * getDomainCostFactor(domainMultiplier));
                targetCursePower = finalCost;
                targetOriginCost = finalCost;
                targetName = (baseName == null || baseName.isBlank()) ? "領域展開" : baseName;
                if (domainMultiplier > 1) {
                    targetName += " §r×" + domainMultiplier;
                }
            }

            // The change check matters because this runs every tick. Without it, the variables
            // would be synced to the client on every tick.
            boolean changed = vars.PlayerSelectCurseTechniqueCost != targetCursePower
                    || vars.PlayerSelectCurseTechniqueCostOrgin != targetOriginCost
                    || !targetName.equals(vars.PlayerSelectCurseTechniqueName);
            if (changed) {
                vars.PlayerSelectCurseTechniqueCost = targetCursePower;
                vars.PlayerSelectCurseTechniqueCostOrgin = targetOriginCost;
                vars.PlayerSelectCurseTechniqueName = targetName;
                // OverlayCost is refilled from the "jujutsu.overlay.cost" translation whenever the
                // cost or name is replaced.
                vars.OverlayCost = Component.m_237115_("jujutsu.overlay.cost").getString();
                vars.syncPlayerVariables(player);
            }
            return;
        }

        // When no override is needed and none is held, there is nothing to restore.
        if (!hasOverride)
            return;
        // The restored values are floored at 1, matching the floor applied when they were saved.
        double fallbackCost = Math.max(1.0, player.getPersistentData().m_128459_(OVERRIDE_BASE_COST_TAG));
        double fallbackOriginCost = Math.max(1.0, player.getPersistentData().m_128459_(OVERRIDE_BASE_ORIGIN_COST_TAG));
        String fallbackName = player.getPersistentData().m_128461_(OVERRIDE_BASE_NAME_TAG);
        boolean changed = vars.PlayerSelectCurseTechniqueCost != fallbackCost
                || vars.PlayerSelectCurseTechniqueCostOrgin != fallbackOriginCost
                || !fallbackName.equals(vars.PlayerSelectCurseTechniqueName);
        if (changed) {
            vars.PlayerSelectCurseTechniqueCost = fallbackCost;
            vars.PlayerSelectCurseTechniqueCostOrgin = fallbackOriginCost;
            vars.PlayerSelectCurseTechniqueName = fallbackName;
            vars.OverlayCost = Component.m_237115_("jujutsu.overlay.cost").getString();
            vars.syncPlayerVariables(player);
        }
        // All OVERRIDE_* tags are removed after the restore, so the next override captures fresh
        // originals.
        player.getPersistentData().m_128473_(OVERRIDE_ACTIVE_TAG);
        player.getPersistentData().m_128473_(OVERRIDE_BASE_COST_TAG);
        player.getPersistentData().m_128473_(OVERRIDE_BASE_ORIGIN_COST_TAG);
        player.getPersistentData().m_128473_(OVERRIDE_BASE_NAME_TAG);
        player.getPersistentData().m_128473_(OVERRIDE_BASE_SELECTION_TAG);
    }

    private static int getCurrentTechniqueId(JujutsucraftModVariables.PlayerVariables vars) {
        // When SecondTechnique is set, the second technique id is used. The double values are
        // truncated to int.
        return vars.SecondTechnique ? (int) vars.PlayerCurseTechnique2 : (int) vars.PlayerCurseTechnique;
    }

    /**
     * The technique and its selected slot, as technique × 100 + slot.
     */
    private static int getSelectionId(JujutsucraftModVariables.PlayerVariables vars) {
        // For example, technique 6 with slot 5 gives 605. onSkillTriggered recovers the slot from
        // such a value with % 100.
        return getCurrentTechniqueId(vars) * 100 + (int) vars.PlayerSelectCurseTechnique;
    }

    private static boolean isRabbitSelected(JujutsucraftModVariables.PlayerVariables vars) {
        // Rabbit is matched by technique id and slot number alone.
        return getCurrentTechniqueId(vars) == RioConstants.TEN_SHADOWS_TECHNIQUE_ID && (int) vars.PlayerSelectCurseTechnique == RioConstants.TEN_SHADOWS_RABBIT_SKILL;
    }

    private static boolean isMaxElephantSelected(JujutsucraftModVariables.PlayerVariables vars) {
        if (getCurrentTechniqueId(vars) != RioConstants.TEN_SHADOWS_TECHNIQUE_ID)
            return false;
        // Max elephant matches by slot, or by a name containing either the JA or the EN label. A
        // null name is treated as empty.
        if ((int) vars.PlayerSelectCurseTechnique == RioConstants.TEN_SHADOWS_MAX_ELEPHANT_SKILL)
            return true;
        String selectedName = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
        return selectedName.contains(RioConstants.TEN_SHADOWS_MAX_ELEPHANT_NAME_JA) || selectedName.contains(RioConstants.TEN_SHADOWS_MAX_ELEPHANT_NAME_EN);
    }

    /**
     * Nue has no slot check, so any Ten Shadows slot whose name contains a Nue label counts.
     */
    private static boolean isNueSelected(JujutsucraftModVariables.PlayerVariables vars) {
        if (getCurrentTechniqueId(vars) != RioConstants.TEN_SHADOWS_TECHNIQUE_ID)
            return false;
        String selectedName = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
        return selectedName.contains(RioConstants.TEN_SHADOWS_NUE_NAME_JA) || selectedName.contains(RioConstants.TEN_SHADOWS_NUE_NAME_EN);
    }

    private static boolean isDomainSelected(JujutsucraftModVariables.PlayerVariables vars) {
        int selectedTechnique = (int) vars.PlayerSelectCurseTechnique;
        // The base slot counts as a domain before any name check, for any technique id.
        if (selectedTechnique == RioConstants.DOMAIN_BASE_SLOT)
            return true;
        String selectedName = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
        String lowerName = selectedName.toLowerCase(Locale.ROOT);
        // Names containing "cancel" or 解除, and the cancel slot, are excluded before the name test,
        // so a cancel entry whose name also contains 領域展開 is not treated as a domain.
        if (lowerName.contains("cancel") || selectedName.contains("解除") || selectedTechnique == RioConstants.DOMAIN_CANCEL_SLOT)
            return false;
        return selectedName.contains("領域展開") || lowerName.contains("domain expansion");
    }

    private static void trackHeavyRabbitAdvancementUnlock(ServerPlayer player) {
        int currentGrade = RioGradeHelper.getSorcererGrade(player);
        // On first sight the grade is only recorded, and the award is given if the grade is
        // already at GRADE_3 or above.
        if (!player.getPersistentData().m_128441_(RioConstants.TAG_RABBIT_LAST_GRADE)) {
            player.getPersistentData().m_128405_(RioConstants.TAG_RABBIT_LAST_GRADE, currentGrade);
            if (currentGrade >= RioGradeHelper.GRADE_3) {
                awardHeavyRabbitAdvancement(player);
            }
            return;
        }
        int lastGrade = player.getPersistentData().m_128451_(RioConstants.TAG_RABBIT_LAST_GRADE);
        // The award also runs while the grade stays high if the advancement is missing, for
        // example after it has been revoked. awardHeavyRabbitAdvancement returns early when the
        // advancement is already held.
        if (currentGrade >= RioGradeHelper.GRADE_3 && (lastGrade < RioGradeHelper.GRADE_3 || !hasHeavyRabbitAdvancement(player))) {
            awardHeavyRabbitAdvancement(player);
        }
        // The last grade is written only when it changes, to avoid an NBT write on every tick.
        if (lastGrade != currentGrade) {
            player.getPersistentData().m_128405_(RioConstants.TAG_RABBIT_LAST_GRADE, currentGrade);
        }
    }

    private static void awardHeavyRabbitAdvancement(ServerPlayer player) {
        if (hasHeavyRabbitAdvancement(player))
            return;
        // If the advancement id is not registered on the server, nothing is awarded.
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(RioConstants.RABBIT_HEAVY_ADVANCEMENT));
        if (advancement == null) {
            return;
        }
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // Every remaining criterion is completed one by one, which completes the advancement.
        for (String criteria : progress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, criteria);
        }
    }

    private static boolean canUseHeavyRabbit(ServerPlayer player) {
        // Both conditions are required: the grade at GRADE_3 or above, and the advancement already
        // held.
        return RioGradeHelper.getSorcererGrade(player) >= RioGradeHelper.GRADE_3 && hasHeavyRabbitAdvancement(player);
    }

    private static boolean hasHeavyRabbitAdvancement(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(RioConstants.RABBIT_HEAVY_ADVANCEMENT));
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    private static void spawnExtraRabbits(ServerLevel world, ServerPlayer owner, int extra, boolean heavy,
            boolean special) {
        for (int i = 0; i < extra; i++) {
            // A created entity that is not a Mob is skipped, so fewer than extra rabbits may
            // appear.
            Entity entity = JujutsucraftModEntities.RABBIT_ESCAPE.get().m_20615_(world);
            if (!(entity instanceof Mob rabbit)) {
                continue;
            }
            // The rabbits sit on a ring around the owner. With extra = 4 the base angles are 0,
            // π/2, π and 3π/2, each jittered by up to ±0.3 radians, at a distance between 1.6 and
            // 2.8 blocks.
            double angle = (Math.PI * 2.0 / Math.max(1, extra)) * i + (world.f_46441_.m_188500_() - 0.5) * 0.6;
            double dist = 1.6 + world.f_46441_.m_188500_() * 1.2;
            double x = owner.m_20185_() + Math.cos(angle) * dist;
            // Every rabbit keeps the owner's y value, so the ring is flat at the owner's height.
            double y = owner.m_20186_();
            double z = owner.m_20189_() + Math.sin(angle) * dist;
            rabbit.m_7678_(x, y, z, owner.m_146908_(), owner.m_146909_());
            // The rabbit copies the owner's UUID and "friend_num" (into both friend fields) plus
            // the "JujutsuSorcerer" and "CurseUser" flags, so it is recognised as belonging to
            // that owner.
            rabbit.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
            rabbit.getPersistentData().m_128347_("friend_num2",
                    owner.getPersistentData().m_128459_("friend_num"));
            rabbit.getPersistentData().m_128347_("friend_num",
                    owner.getPersistentData().m_128459_("friend_num"));
            rabbit.getPersistentData().m_128379_("Ambush", true);
            rabbit.getPersistentData().m_128379_("Player", true);
            rabbit.getPersistentData().m_128379_("JujutsuSorcerer",
                    owner.getPersistentData().m_128471_("JujutsuSorcerer"));
            rabbit.getPersistentData().m_128379_("CurseUser",
                    owner.getPersistentData().m_128471_("CurseUser"));
            // BaseCursePower is floor(cnt10 / 40), at least 1. For example, a cnt10 of 200 gives
            // 5, and 30 gives 0, which is raised to 1.
            rabbit.getPersistentData().m_128347_("BaseCursePower",
                    Math.max(1.0, Math.floor(owner.getPersistentData().m_128459_("cnt10") / 40.0)));
            // The flags are applied before the rabbit is added to the world, so it joins already
            // tagged.
            applyRabbitBoostFlags(rabbit, heavy, special);
            world.m_7967_(rabbit);
        }
    }

    private static void markRecentOwnerRabbits(ServerLevel world, ServerPlayer owner, boolean heavy, boolean special) {
        // The search covers the owner's box grown by 16 blocks, and only matches by owner UUID
        // with an f_19797_ of at most 10. This keeps older rabbits from being re-flagged.
        AABB box = owner.m_20191_().m_82400_(16.0);
        List<Mob> rabbits = world.m_6443_(Mob.class, box,
                entity -> entity.m_6095_() == JujutsucraftModEntities.RABBIT_ESCAPE.get()
                        && owner.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID"))
                        && entity.f_19797_ <= 10);
        for (Mob rabbit : rabbits) {
            applyRabbitBoostFlags(rabbit, heavy, special);
        }
    }

    private static void applyRabbitBoostFlags(Mob rabbit, boolean heavy, boolean special) {
        // Both flags are overwritten on each call, so a non-heavy summon clears them on any young
        // rabbit it matches.
        rabbit.getPersistentData().m_128379_(BOOSTED_TAG, heavy);
        rabbit.getPersistentData().m_128379_(SPECIAL_TAG, heavy && special);
        if (heavy && special) {
            applySpecialRabbitStats(rabbit);
        }
    }

    private static void applySpecialRabbitStats(Mob rabbit) {
        // The applied tag keeps repeated calls from multiplying health and speed again.
        if (rabbit.getPersistentData().m_128471_(SPECIAL_APPLIED_TAG)) {
            return;
        }
        AttributeInstance health = rabbit.m_21051_(Attributes.f_22276_);
        if (health != null) {
            // The base max health is multiplied (floored at 1) and current health is set to the
            // new max, so the rabbit starts at full health.
            health.m_22100_(Math.max(1.0, health.m_22115_() * RioConstants.RABBIT_HEAVY_SPECIAL_HEALTH_MULTIPLIER));
            rabbit.m_21153_((float) health.m_22115_());
        }
        AttributeInstance speed = rabbit.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            // Speed is floored at 0.01 so that a small multiplier cannot leave the rabbit unable
            // to move.
            speed.m_22100_(Math.max(0.01, speed.m_22115_() * RioConstants.RABBIT_HEAVY_SPECIAL_SPEED_MULTIPLIER));
        }
        rabbit.getPersistentData().m_128379_(SPECIAL_APPLIED_TAG, true);
    }

    private static void elevateRecentOwnerMaxElephants(ServerLevel world, ServerPlayer owner, int rise) {
        // The box is 24 blocks around the owner, and it only matches the owner's elephants with an
        // f_19797_ of at most 20.
        AABB box = owner.m_20191_().m_82400_(24.0);
        List<Mob> elephants = world.m_6443_(Mob.class, box,
                entity -> entity.m_6095_() == JujutsucraftModEntities.MAX_ELEPHANT.get()
                        && owner.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID"))
                        && entity.f_19797_ <= 20);
        for (Mob elephant : elephants) {
            // Velocity is zeroed and f_19789_ cleared before and after the raise, so the lift does
            // not carry momentum and leaves f_19789_ at zero.
            elephant.m_20256_(Vec3.f_82478_);
            elephant.m_7678_(elephant.m_20185_(), elephant.m_20186_() + rise, elephant.m_20189_(),
                    elephant.m_146908_(), elephant.m_146909_());
            elephant.f_19789_ = 0.0F;
        }
    }

    private static void tickMaxElephantTackle(Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel world)) {
            return;
        }
        if (!mob.m_6084_()) {
            return;
        }
        // A tackle has two counters, an active tick count and a cooldown, stored on the mob. Both
        // are set together when a dash starts.
        int tackleTicks = mob.getPersistentData().m_128451_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_ACTIVE);
        if (tackleTicks > 0) {
            LivingEntity target = resolveMaxElephantTarget(mob);
            // Losing the target ends the active phase at once.
            if (target == null) {
                mob.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_ACTIVE, 0);
            } else {
                mob.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_ACTIVE, tackleTicks - 1);
                // The push aims at 35% of the target's height above its feet.
                Vec3 dir = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.35, 0.0)
                        .m_82546_(mob.m_20182_());
                // Only the horizontal length normalises the push, so horizontal speed stays at
                // MAX_ELEPHANT_TACKLE_SPEED whatever the height gap. For example, dir (3, 1, 4)
                // has len 5, giving x 0.6 and z 0.8 times the speed.
                double len = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
                if (len > 0.001) {
                    Vec3 push = new Vec3(dir.f_82479_ / len * RioConstants.MAX_ELEPHANT_TACKLE_SPEED,
                            Math.max(RioConstants.MAX_ELEPHANT_TACKLE_VERTICAL, dir.f_82480_ * 0.08),
                            dir.f_82481_ / len * RioConstants.MAX_ELEPHANT_TACKLE_SPEED);
                    mob.m_20256_(push);
                    mob.f_19864_ = true;
                    mob.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
                    mob.m_146922_(mob.m_6080_());
                    mob.m_5618_(mob.m_146908_());
                }
                // Damage is dealt on every active tick, not just at the start.
                damageTackleTargets(mob);
            }
        }

        // The cooldown counts down even while a tackle is active, because both counters start on
        // the same tick.
        int cooldown = mob.getPersistentData().m_128451_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_COOLDOWN);
        if (cooldown > 0) {
            mob.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_COOLDOWN, cooldown - 1);
            return;
        }
        LivingEntity target = resolveMaxElephantTarget(mob);
        if (target == null) {
            return;
        }
        Vec3 aim = target.m_20182_().m_82546_(mob.m_20182_());
        double flatDist = Math.sqrt(aim.f_82479_ * aim.f_82479_ + aim.f_82481_ * aim.f_82481_);
        // A target directly above or below, with a flat distance under 0.001, cannot be aimed at
        // horizontally and is skipped.
        if (flatDist < 0.001) {
            return;
        }
        Vec3 dash = new Vec3(aim.f_82479_ / flatDist * RioConstants.MAX_ELEPHANT_TACKLE_SPEED, RioConstants.MAX_ELEPHANT_TACKLE_VERTICAL,
                aim.f_82481_ / flatDist * RioConstants.MAX_ELEPHANT_TACKLE_SPEED);
        mob.m_20256_(dash);
        mob.f_19864_ = true;
        mob.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        mob.m_146922_(mob.m_6080_());
        // Pitch copies the target's pitch, clamped to ±30 degrees.
        mob.m_146926_(Mth.m_14036_(target.m_146909_(), -30.0F, 30.0F));
        mob.m_21563_().m_24960_(target, 180.0F, 180.0F);
        // Damage is dealt on the starting tick too, before the active countdown begins on the next
        // tick.
        mob.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_COOLDOWN, RioConstants.MAX_ELEPHANT_TACKLE_COOLDOWN_TICKS);
        mob.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_TACKLE_ACTIVE, RioConstants.MAX_ELEPHANT_TACKLE_ACTIVE_TICKS);
        damageTackleTargets(mob);
    }

    private static LivingEntity resolveMaxElephantTarget(Mob mob) {
        // Only the mob's current target is considered. Unlike resolveNueTarget, there is no search
        // for a new one.
        LivingEntity current = mob.m_5448_();
        if (isValidMaxElephantTarget(mob, current))
            return current;
        return null;
    }

    private static boolean isValidMaxElephantTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.m_6084_()) {
            return false;
        }
        if (target == mob) {
            return false;
        }
        String ownerUUID = mob.getPersistentData().m_128461_("OWNER_UUID");
        // An empty OWNER_UUID skips the owner exclusion, so such a target is not excluded as the
        // owner.
        if (!ownerUUID.isEmpty() && ownerUUID.equals(target.m_20149_())) {
            return false;
        }
        // Players for whom m_7500_ is true are never targets, and allies reported by m_7307_ are
        // excluded last.
        if (target instanceof Player player && player.m_7500_()) {
            return false;
        }
        return !mob.m_7307_(target);
    }

    private static void damageTackleTargets(Mob mob) {
        // Damage follows the attack attribute, which applyMaxElephantBoost scales, with a floor of
        // 4.0.
        double strength = Math.max(4.0, mob.m_21133_(Attributes.f_22281_));
        AABB box = mob.m_20191_().m_82400_(RioConstants.MAX_ELEPHANT_TACKLE_HIT_RANGE);
        // Every valid living entity within MAX_ELEPHANT_TACKLE_HIT_RANGE of the elephant's box is
        // hit, not only the target.
        List<LivingEntity> victims = mob.m_9236_().m_6443_(LivingEntity.class, box,
                living -> isValidMaxElephantTarget(mob, living));
        for (LivingEntity victim : victims) {
            victim.m_6469_(mob.m_269291_().m_269333_(mob), (float) strength);
        }
    }

    private static void tickNue(Mob nue, int multiplier) {
        // Ride control runs first, so a ridden Nue is steered before any charge velocity is
        // applied this tick.
        tickNueRideControl(nue, multiplier);
        int chargeTicks = nue.getPersistentData().m_128451_(RioConstants.TAG_NUE_CHARGE_ACTIVE);
        // During a charge the Nue re-aims each tick if it has a target. It deals area damage even
        // when no target is found.
        if (chargeTicks > 0) {
            nue.getPersistentData().m_128405_(RioConstants.TAG_NUE_CHARGE_ACTIVE, chargeTicks - 1);
            LivingEntity target = resolveNueTarget(nue);
            if (target != null) {
                nue.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
                Vec3 look = nue.m_20154_();
                // The vertical speed is at least NUE_CHARGE_VERTICAL, otherwise 45% of the look
                // vector's y times nothing more.
                nue.m_20334_(look.f_82479_ * RioConstants.NUE_CHARGE_SPEED, Math.max(look.f_82480_ * 0.45, RioConstants.NUE_CHARGE_VERTICAL),
                        look.f_82481_ * RioConstants.NUE_CHARGE_SPEED);
                nue.f_19864_ = true;
            }
            damageNueChargeTargets(nue, multiplier);
        }
        int cooldown = nue.getPersistentData().m_128451_(RioConstants.TAG_NUE_CHARGE_COOLDOWN);
        if (cooldown > 0) {
            nue.getPersistentData().m_128405_(RioConstants.TAG_NUE_CHARGE_COOLDOWN, cooldown - 1);
        }
        // The cooldown read before the decrement is tested. For example, a cooldown of 1 becomes 0
        // this tick, and the pending charge starts on the next tick.
        if (nue.getPersistentData().m_128471_(RioConstants.TAG_NUE_SPECIAL_PENDING) && cooldown <= 0) {
            LivingEntity target = resolveNueTarget(nue);
            if (target != null) {
                startNueCharge(nue, target);
                // The pending flag is cleared only once a target has been found, so the charge
                // waits for one.
                nue.getPersistentData().m_128379_(RioConstants.TAG_NUE_SPECIAL_PENDING, false);
            }
        }
        double skill = nue.getPersistentData().m_128459_("skill");
        // A "skill" value of 1 or 2 counts as charging for the visual scale and the area damage,
        // as does the active counter. startNueCharge sets the skill value to 1.
        boolean chargeVisual = chargeTicks > 0 || skill == 1.0 || skill == 2.0;
        applyNueChargeScale(nue, multiplier, chargeVisual);
        if (skill == 1.0 || skill == 2.0) {
            damageNueChargeTargets(nue, multiplier);
        }
    }

    private static void tickNueRideControl(Mob nue, int multiplier) {
        // Only a Player in the m_146895_ slot steers the Nue. Otherwise the mob moves on its own.
        if (!(nue.m_146895_() instanceof Player rider)) {
            return;
        }
        // The Nue copies the rider's yaw, and pitch is damped to 65% of the rider's.
        nue.m_146922_(rider.m_146908_());
        nue.m_146926_(rider.m_146909_() * 0.65F);
        nue.m_5616_(rider.m_146908_());
        nue.m_5618_(rider.m_146908_());
        // Movement input comes from the rider's "PRESS_W" and "PRESS_SPACE" tags. With neither
        // set, only the rotation is copied.
        boolean forward = rider.getPersistentData().m_128471_("PRESS_W");
        boolean up = rider.getPersistentData().m_128471_("PRESS_SPACE");
        if (!forward && !up) {
            return;
        }
        // Speed is NUE_RIDE_SPEED_MULTIPLIER_STEP raised to (multiplier − 1). For example, ×3
        // gives the step squared, and ×1 gives 1.
        double speed = Math.pow(RioConstants.NUE_RIDE_SPEED_MULTIPLIER_STEP, Math.max(0, multiplier - 1));
        Vec3 look = rider.m_20154_();
        // The look vector's y is damped to 55% before normalising, which flattens climbs and
        // dives.
        Vec3 move = new Vec3(look.f_82479_, look.f_82480_ * 0.55, look.f_82481_);
        move = move.m_82541_().m_82490_(RioConstants.NUE_RIDE_SPEED_BASE * speed);
        // With only up held, the horizontal part is dropped and the scaled look y plus 0.35 ×
        // speed remains.
        if (!forward) {
            move = new Vec3(0.0, move.f_82480_, 0.0);
        }
        if (up) {
            move = move.m_82520_(0.0, 0.35 * speed, 0.0);
        }
        nue.m_20256_(move);
        nue.f_19864_ = true;
    }

    private static void markRecentOwnerNues(ServerLevel world, ServerPlayer owner, int multiplier, boolean specialMode) {
        AABB box = owner.m_20191_().m_82400_(24.0);
        List<Mob> nues = world.m_6443_(Mob.class, box,
                entity -> entity.m_6095_() == JujutsucraftModEntities.NUE.get()
                        && owner.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID"))
                        && entity.f_19797_ <= 20);
        // Each young Nue of the owner is boosted. In special mode it is marked pending and charges
        // at once if a target exists, otherwise tickNue starts the charge later.
        for (Mob nue : nues) {
            applyNueBoost(nue, multiplier);
            if (specialMode) {
                nue.getPersistentData().m_128379_(RioConstants.TAG_NUE_SPECIAL_PENDING, true);
                LivingEntity target = resolveNueTarget(nue);
                if (target != null) {
                    startNueCharge(nue, target);
                    nue.getPersistentData().m_128379_(RioConstants.TAG_NUE_SPECIAL_PENDING, false);
                }
            }
        }
    }

    private static void applyNueBoost(Mob nue, int multiplier) {
        // The multiplier is stored on the mob so onLivingTick can keep reapplying the same boost.
        multiplier = Mth.m_14045_(multiplier, 1, 4);
        nue.getPersistentData().m_128405_(RioConstants.TAG_NUE_MULTIPLIER, multiplier);
        // The base Strength and BaseCursePower are saved only once, so that reapplying every tick
        // scales from the originals instead of compounding.
        if (!nue.getPersistentData().m_128441_(RioConstants.TAG_NUE_BASE_STRENGTH)) {
            nue.getPersistentData().m_128347_(RioConstants.TAG_NUE_BASE_STRENGTH,
                    Math.max(0.0, nue.getPersistentData().m_128459_("Strength")));
        }
        if (!nue.getPersistentData().m_128441_(RioConstants.TAG_NUE_BASE_CURSE_POWER)) {
            nue.getPersistentData().m_128347_(RioConstants.TAG_NUE_BASE_CURSE_POWER,
                    Math.max(0.0, nue.getPersistentData().m_128459_("BaseCursePower")));
        }
        // The factor is 1 + 0.2 × (multiplier − 1). For example, ×4 gives 1.6, so a base Strength
        // of 10 becomes 16, floored at 1.
        double factor = 1.0 + Math.max(0, multiplier - 1) * 0.20;
        nue.getPersistentData().m_128347_("Strength",
                Math.max(1.0, nue.getPersistentData().m_128459_(RioConstants.TAG_NUE_BASE_STRENGTH) * factor));
        nue.getPersistentData().m_128347_("BaseCursePower",
                Math.max(1.0, nue.getPersistentData().m_128459_(RioConstants.TAG_NUE_BASE_CURSE_POWER) * factor));
    }

    private static void startNueCharge(Mob nue, LivingEntity target) {
        if (target == null)
            return;
        nue.m_6710_(target);
        // Both the cooldown and the active counters start here, and "skill" is set to 1 so that
        // tickNue shows the charge scale.
        nue.getPersistentData().m_128405_(RioConstants.TAG_NUE_CHARGE_COOLDOWN, RioConstants.NUE_CHARGE_COOLDOWN_TICKS);
        nue.getPersistentData().m_128405_(RioConstants.TAG_NUE_CHARGE_ACTIVE, RioConstants.NUE_CHARGE_ACTIVE_TICKS);
        nue.getPersistentData().m_128347_("skill", 1.0);
        nue.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        Vec3 dir = target.m_20182_().m_82546_(nue.m_20182_()).m_82541_();
        // The direction is normalised in 3D, and the vertical speed is the larger of 35% of dy and
        // NUE_CHARGE_VERTICAL.
        nue.m_20334_(dir.f_82479_ * RioConstants.NUE_CHARGE_SPEED, Math.max(dir.f_82480_ * 0.35, RioConstants.NUE_CHARGE_VERTICAL),
                dir.f_82481_ * RioConstants.NUE_CHARGE_SPEED);
        nue.f_19864_ = true;
        // The immediate hit uses the multiplier stored on the mob, clamped to 1..4.
        damageNueChargeTargets(nue, Mth.m_14045_(nue.getPersistentData().m_128451_(RioConstants.TAG_NUE_MULTIPLIER), 1, 4));
    }

    private static LivingEntity resolveNueTarget(Mob nue) {
        LivingEntity current = nue.m_5448_();
        if (isValidNueTarget(nue, current)) {
            return current;
        }
        // The search radius is the f_22277_ attribute value, or at least 18 blocks.
        double radius = Math.max(18.0, nue.m_21133_(Attributes.f_22277_));
        List<LivingEntity> candidates = nue.m_9236_().m_6443_(LivingEntity.class,
                nue.m_20191_().m_82400_(radius),
                entity -> isValidNueTarget(nue, entity));
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            // The candidate at the smallest m_20280_ value wins, and it becomes the Nue's target
            // so that later ticks keep it.
            double dist = nue.m_20280_(candidate);
            if (dist < bestDist) {
                best = candidate;
                bestDist = dist;
            }
        }
        if (best != null) {
            nue.m_6710_(best);
        }
        return best;
    }

    private static boolean isValidNueTarget(Mob nue, LivingEntity target) {
        if (target == null || !target.m_6084_() || target == nue) {
            return false;
        }
        String ownerUUID = nue.getPersistentData().m_128461_("OWNER_UUID");
        if (!ownerUUID.isEmpty() && ownerUUID.equals(target.m_20149_())) {
            return false;
        }
        if (target instanceof Player player && player.m_7500_()) {
            return false;
        }
        Entity owner = null;
        // The owner is resolved only in the Nue's server level. A malformed UUID leaves the owner
        // null.
        if (!ownerUUID.isEmpty() && nue.m_9236_() instanceof ServerLevel serverLevel) {
            try {
                owner = serverLevel.m_8791_(UUID.fromString(ownerUUID));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // The SUMMONS_NEUTRALIZE rule is consulted only when an owner was found.
        // RioGameRuleHandler.canSummonHitTarget then decides on the target.
        if (owner instanceof LivingEntity ownerLiving
                && nue.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_NEUTRALIZE)
                && !RioGameRuleHandler.canSummonHitTarget(nue, target, ownerLiving)) {
            return false;
        }
        return !nue.m_7307_(target);
    }

    private static void damageNueChargeTargets(Mob nue, int multiplier) {
        // The hit radius is NUE_CHARGE_HIT_RANGE times the range factor. For example, ×3 gives 2.4
        // times the base range.
        double radius = RioConstants.NUE_CHARGE_HIT_RANGE * getNueChargeRangeFactor(multiplier);
        AABB box = nue.m_20191_().m_82400_(radius);
        // Damage is Strength + 2, at least 3. For example, a Strength of 16 deals 18.
        float damage = (float) Math.max(3.0, nue.getPersistentData().m_128459_("Strength") + 2.0);
        List<LivingEntity> victims = nue.m_9236_().m_6443_(LivingEntity.class, box,
                living -> isValidNueTarget(nue, living));
        for (LivingEntity victim : victims) {
            victim.m_6469_(nue.m_269291_().m_269333_(nue), damage);
        }
    }

    private static void markRecentOwnerMaxElephants(ServerLevel world, ServerPlayer owner, int multiplier) {
        AABB box = owner.m_20191_().m_82400_(24.0);
        List<Mob> elephants = world.m_6443_(Mob.class, box,
                entity -> entity.m_6095_() == JujutsucraftModEntities.MAX_ELEPHANT.get()
                        && owner.m_20149_().equals(entity.getPersistentData().m_128461_("OWNER_UUID"))
                        && entity.f_19797_ <= 20);
        JujutsucraftModVariables.PlayerVariables vars = owner
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        // This runs after the cost snapshot has been settled. The base is read through the
        // override-aware helper, so it is the unmultiplied cost.
        double baseOriginCost = getCurrentTechniqueBaseOriginCost(owner, vars);
        for (Mob elephant : elephants) {
            // The refund is base × (multiplier − 1). For example, a base of 100 at ×3 stores 200,
            // which onEntityLeaveLevel returns to the owner on despawn.
            elephant.getPersistentData().m_128347_(RioConstants.TAG_MAX_ELEPHANT_EXTRA_REFUND,
                    Math.max(0.0, baseOriginCost * Math.max(0, multiplier - 1)));
            // The once-only flag is reset so that this summon's refund can be paid.
            elephant.getPersistentData().m_128379_(RioConstants.TAG_MAX_ELEPHANT_REFUND_APPLIED, false);
            applyMaxElephantBoost(elephant, multiplier);
        }
    }

    private static void applyMaxElephantBoost(Mob elephant, int multiplier) {
        multiplier = Mth.m_14045_(multiplier, 1, 4);
        // At ×1 nothing changes, and no base values are captured.
        if (multiplier <= 1) {
            return;
        }
        // For example, at ×3 the factors are 1 + 2 × MAX_ELEPHANT_DAMAGE_STEP and 1 + 2 ×
        // MAX_ELEPHANT_HEALTH_STEP.
        double damageFactor = 1.0 + (multiplier - 1) * RioConstants.MAX_ELEPHANT_DAMAGE_STEP;
        double healthFactor = 1.0 + (multiplier - 1) * RioConstants.MAX_ELEPHANT_HEALTH_STEP;
        // Base health, attack, Strength and BaseCursePower are each captured once, the first time
        // a boost applies. Later ticks scale from these values.
        if (!elephant.getPersistentData().m_128441_(RioConstants.TAG_MAX_ELEPHANT_BASE_HEALTH)) {
            AttributeInstance health = elephant.m_21051_(Attributes.f_22276_);
            elephant.getPersistentData().m_128347_(RioConstants.TAG_MAX_ELEPHANT_BASE_HEALTH,
                    health != null ? health.m_22115_() : elephant.m_21233_());
        }
        if (!elephant.getPersistentData().m_128441_(RioConstants.TAG_MAX_ELEPHANT_BASE_ATTACK)) {
            AttributeInstance attack = elephant.m_21051_(Attributes.f_22281_);
            elephant.getPersistentData().m_128347_(RioConstants.TAG_MAX_ELEPHANT_BASE_ATTACK,
                    attack != null ? attack.m_22115_() : 1.0);
        }
        if (!elephant.getPersistentData().m_128441_(RioConstants.TAG_MAX_ELEPHANT_BASE_STRENGTH)) {
            elephant.getPersistentData().m_128347_(RioConstants.TAG_MAX_ELEPHANT_BASE_STRENGTH,
                    Math.max(0.0, elephant.getPersistentData().m_128459_("Strength")));
        }
        if (!elephant.getPersistentData().m_128441_(MAX_ELEPHANT_BASE_CURSE_POWER_TAG)) {
            elephant.getPersistentData().m_128347_(MAX_ELEPHANT_BASE_CURSE_POWER_TAG,
                    Math.max(0.0, elephant.getPersistentData().m_128459_("BaseCursePower")));
        }
        elephant.getPersistentData().m_128405_(RioConstants.TAG_MAX_ELEPHANT_MULTIPLIER, multiplier);
        elephant.getPersistentData().m_128379_(RioConstants.TAG_MAX_ELEPHANT_APPLIED, true);
        // Strength has no floor here, unlike BaseCursePower, which stays at least 1.
        elephant.getPersistentData().m_128347_("Strength",
                elephant.getPersistentData().m_128459_(RioConstants.TAG_MAX_ELEPHANT_BASE_STRENGTH) * damageFactor);
        elephant.getPersistentData().m_128347_("BaseCursePower",
                Math.max(1.0, elephant.getPersistentData().m_128459_(MAX_ELEPHANT_BASE_CURSE_POWER_TAG) * damageFactor));

        AttributeInstance health = elephant.m_21051_(Attributes.f_22276_);
        if (health != null) {
            double baseHealth = Math.max(1.0, elephant.getPersistentData().m_128459_(RioConstants.TAG_MAX_ELEPHANT_BASE_HEALTH));
            double target = Math.max(1.0, baseHealth * healthFactor);
            // The max health is rewritten only when it is off by more than 0.01. Current health is
            // then set to the new max.
            if (Math.abs(health.m_22115_() - target) > 0.01) {
                health.m_22100_(target);
                if (elephant.m_21223_() > target || elephant.m_21223_() < target) {
                    elephant.m_21153_((float) target);
                }
            }
        }

        AttributeInstance attack = elephant.m_21051_(Attributes.f_22281_);
        if (attack != null) {
            double baseAttack = Math.max(1.0, elephant.getPersistentData().m_128459_(RioConstants.TAG_MAX_ELEPHANT_BASE_ATTACK));
            double target = Math.max(1.0, baseAttack * damageFactor);
            if (Math.abs(attack.m_22115_() - target) > 0.01) {
                attack.m_22100_(target);
            }
        }
        // The scale and the SCALE_CHANGE effect, with a duration of Integer.MAX_VALUE, amplifier
        // 0, and the ambient and visible flags false, are applied only on the server.
        if (!elephant.m_9236_().m_5776_()) {
            applyMaxElephantScale(elephant, multiplier);
            elephant.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.SCALE_CHANGE.get(),
                    Integer.MAX_VALUE,
                    0,
                    false,
                    false));
        }
    }

    private static void applyMaxElephantScale(Mob elephant, int multiplier) {
        // A missing tag reads 0 and counts as scale 1, matching a mob that has never been scaled.
        double previous = elephant.getPersistentData().m_128459_(MAX_ELEPHANT_APPLIED_SCALE_TAG);
        if (previous <= 0.0) {
            previous = 1.0;
        }
        // The elephant scale steps are 4, 5 and 6 for ×2, ×3 and ×4, and 1 otherwise.
        double target = switch (multiplier) {
            case 2 -> 4.0;
            case 3 -> 5.0;
            case 4 -> 6.0;
            default -> 1.0;
        };
        if (Math.abs(previous - target) < 0.001) {
            return;
        }
        // Delays are set to 0 so the change is immediate. Dividing by the previous value first
        // undoes the last change. For example, going from 4 to 5 divides by 4 and then multiplies
        // by 5.
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale delay set pehkui:height 0 @s"));
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale delay set pehkui:width 0 @s"));
        // Locale.ROOT keeps a dot as the decimal separator, so the command text parses the same on
        // any server locale.
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale divide pehkui:height %.4f @s", previous));
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale divide pehkui:width %.4f @s", previous));
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale multiply pehkui:height %.4f @s", target));
        runScaleCommand(elephant, String.format(Locale.ROOT, "scale multiply pehkui:width %.4f @s", target));
        elephant.getPersistentData().m_128347_(MAX_ELEPHANT_APPLIED_SCALE_TAG, target);
        elephant.m_6210_();
    }

    // Runs a Pehkui command as the entity itself with permission level 4.
    private static void runScaleCommand(Entity entity, String command) {
        // Nothing runs on the client side or without a server.
        if (entity == null || entity.m_9236_().m_5776_() || entity.m_20194_() == null) {
            return;
        }
        Commands commands = entity.m_20194_().m_129892_();
        // The source sits at the entity's position and rotation with the entity as executor, so @s
        // selects that entity.
        CommandSourceStack source = new CommandSourceStack(
                CommandSource.f_80164_,
                entity.m_20182_(),
                entity.m_20155_(),
                entity.m_9236_() instanceof ServerLevel serverLevel ? serverLevel : null,
                4,
                entity.m_7755_().getString(),
                entity.m_5446_(),
                entity.m_20194_(),
                entity);
        commands.m_230957_(source, command);
    }

    public static boolean tickBoostedRabbit(Mob rabbit) {
        return false;
    }
    public static void onSkillTriggered(ServerPlayer player, int skill) {
        // Only triggers whose low two digits equal DOMAIN_BASE_SLOT go further, following the
        // technique × 100 + slot encoding.
        if (player == null || (skill % 100) != RioConstants.DOMAIN_BASE_SLOT) {
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(new JujutsucraftModVariables.PlayerVariables());
        int multiplier = getDomainMultiplier(player);
        double baseOriginCost = getCurrentTechniqueBaseOriginCost(player, vars);
        double desiredCost = Math.max(1.0, baseOriginCost * getDomainCostFactor(multiplier));
        // The pending flag is set only above ×1. At ×1, tickDomainState never settles this
        // snapshot, and the tags stay until overwritten or cleared by clearTransientState.
        player.getPersistentData().m_128379_(RioConstants.TAG_DOMAIN_PENDING, multiplier > 1);
        // The window is 40 ticks, after which the cost is settled even if the domain effect never
        // appears.
        player.getPersistentData().m_128405_(RioConstants.TAG_DOMAIN_PENDING_TICKS, 40);
        player.getPersistentData().m_128347_(SNAPSHOT_DOMAIN_CURSE_POWER_TAG, vars.PlayerCursePower);
        player.getPersistentData().m_128347_(SNAPSHOT_DOMAIN_BASE_COST_TAG, baseOriginCost);
        player.getPersistentData().m_128347_(SNAPSHOT_DOMAIN_DESIRED_COST_TAG, desiredCost);
        // Removing the cooldown-applied tag resets it for this cast.
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_COOLDOWN_APPLIED);
    }

    private static void tickDomainState(ServerPlayer player) {
        if (player == null)
            return;
        // Only a domain cast above ×1 counts as active here.
        boolean domainActive = player
                .m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
                && getDomainMultiplier(player) > 1;
        if (player.getPersistentData().m_128471_(RioConstants.TAG_DOMAIN_PENDING)) {
            int ticks = Math.max(0, player.getPersistentData().m_128451_(RioConstants.TAG_DOMAIN_PENDING_TICKS) - 1);
            player.getPersistentData().m_128405_(RioConstants.TAG_DOMAIN_PENDING_TICKS, ticks);
            // The cost is settled on the first tick the domain effect is seen, or when the window
            // runs out. For example, an effect at tick 5 settles it on that tick.
            if (domainActive || ticks <= 0) {
                normalizeDomainCost(player);
            }
        }
        // Restoration runs every tick while no domain is active or pending. Each call lowers a
        // nested override depth by one until the radius is restored.
        if (!domainActive && !player.getPersistentData().m_128471_(RioConstants.TAG_DOMAIN_PENDING)) {
            restoreManagedDomainRadius(player);
            player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING_TICKS);
            player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_COOLDOWN_APPLIED);
        }
    }

    private static void normalizeDomainCost(ServerPlayer player) {
        // With a snapshot, the charge is settled and all tags are removed. Without one, only the
        // pending tags are removed.
        if (player != null && player.getPersistentData().m_128441_(SNAPSHOT_DOMAIN_CURSE_POWER_TAG)) {
            double beforePower = player.getPersistentData().m_128459_(SNAPSHOT_DOMAIN_CURSE_POWER_TAG);
            double baseOriginCost = Math.max(0.0, player.getPersistentData().m_128459_(SNAPSHOT_DOMAIN_BASE_COST_TAG));
            double desiredCost = Math.max(baseOriginCost,
                    player.getPersistentData().m_128459_(SNAPSHOT_DOMAIN_DESIRED_COST_TAG));
            RioCursePowerHelper.setCursePowerFromSnapshot(player, beforePower, desiredCost);
            player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_CURSE_POWER_TAG);
            player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_BASE_COST_TAG);
            player.getPersistentData().m_128473_(SNAPSHOT_DOMAIN_DESIRED_COST_TAG);
            player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING);
            player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING_TICKS);
            return;
        }
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING);
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_PENDING_TICKS);
    }

    private static void scaleNearbyDomainEntities(ServerPlayer player) {
        // Scaling only applies above a factor of 1. The search covers 120 blocks and uses the
        // filter in isGeneratedDomainEntity.
        double factor = getDomainSizeFactor(getDomainMultiplier(player));
        if (factor <= 1.0) {
            return;
        }
        AABB box = player.m_20191_().m_82400_(120.0);
        for (Entity entity : player.m_9236_().m_6249_(player, box,
                candidate -> isGeneratedDomainEntity(player, candidate))) {
            applyEntityScale(entity, DOMAIN_GENERATED_SCALE_TAG, factor);
        }
    }

    private static void scaleGeneratedDomainEntity(Mob mob) {
        // The three summon types are excluded, because their scales are managed elsewhere.
        if (mob.m_6095_() == JujutsucraftModEntities.NUE.get()
                || mob.m_6095_() == JujutsucraftModEntities.MAX_ELEPHANT.get()
                || mob.m_6095_() == JujutsucraftModEntities.RABBIT_ESCAPE.get()) {
            return;
        }
        // The entity type is matched by whether its lower-cased text contains "domain".
        String id = mob.m_6095_().toString().toLowerCase(Locale.ROOT);
        if (!id.contains("domain"))
            return;
        String ownerUUID = mob.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUUID.isEmpty() || !(mob.m_9236_() instanceof ServerLevel serverLevel))
            return;
        Entity owner;
        try {
            owner = serverLevel.m_8791_(UUID.fromString(ownerUUID));
        } catch (IllegalArgumentException ignored) {
            return;
        }
        // The owner must be a server player in the same level, whose domain multiplier sets the
        // factor.
        if (!(owner instanceof ServerPlayer player))
            return;
        double factor = getDomainSizeFactor(getDomainMultiplier(player));
        if (factor > 1.0) {
            applyEntityScale(mob, DOMAIN_GENERATED_SCALE_TAG, factor);
        }
    }

    private static boolean isGeneratedDomainEntity(ServerPlayer player, Entity entity) {
        if (entity == null || entity == player || !entity.m_6084_()) {
            return false;
        }
        String id = entity.m_6095_().toString().toLowerCase(Locale.ROOT);
        if (!id.contains("domain"))
            return false;
        String ownerUUID = entity.getPersistentData().m_128461_("OWNER_UUID");
        // An entity is accepted if it has no owner, belongs to this player, or lies within 80
        // blocks, compared as a squared distance of 6400.
        return ownerUUID.isEmpty() || ownerUUID.equals(player.m_20149_()) || entity.m_20280_(player) < (80.0 * 80.0);
    }

    public static void beginDomainRadiusOverride(LevelAccessor world, Entity entity) {
        // Only server players are handled. Other entities and the client side are ignored.
        if (!(entity instanceof ServerPlayer player) || world == null || player.m_9236_().m_5776_()) {
            return;
        }
        // applyManagedDomainRadius does nothing at ×1, so this hook only affects multiplied
        // domains.
        applyManagedDomainRadius(player, getDomainMultiplier(player));
    }

    public static void endDomainRadiusOverride(LevelAccessor world, Entity entity) {
        if (!(entity instanceof ServerPlayer player) || world == null || player.m_9236_().m_5776_()) {
            return;
        }
        // Each end call undoes one begin call, and only the last one restores the radius.
        restoreManagedDomainRadius(player);
    }

    private static void applyManagedDomainRadius(ServerPlayer player, int multiplier) {
        if (player == null || player.m_9236_().m_5776_() || multiplier <= 1) {
            return;
        }
        JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables.get(player.m_9236_());
        // Nested overrides keep the radius captured by the outermost one, and so does an override
        // another player still holds on the shared radius.
        int depth = player.getPersistentData().m_128451_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH);
        if (depth <= 0) {
            double savedRadius = mapVars.DomainExpansionRadius;
            // When several players hold an override, the last one found in the player list
            // supplies the saved radius.
            for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                if (other.getPersistentData().m_128451_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH) > 0) {
                    savedRadius = other.getPersistentData().m_128459_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL);
                }
            }
            player.getPersistentData().m_128347_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL, savedRadius);
        }
        player.getPersistentData().m_128405_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH, depth + 1);

        double original = player.getPersistentData().m_128459_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL);
        // For example, an original of 20 with a size factor of 1.5 gives 30, floored at 1.
        double target = Math.max(1.0, original * getDomainSizeFactor(multiplier));
        // The shared map radius is synced only when it actually changes.
        if (Math.abs(mapVars.DomainExpansionRadius - target) > 0.0001) {
            mapVars.DomainExpansionRadius = target;
            mapVars.syncData(player.m_9236_());
        }
    }

    private static void restoreManagedDomainRadius(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        int depth = player.getPersistentData().m_128451_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH);
        // Inner overrides only lower the depth. The radius is restored when the outermost one
        // ends.
        if (depth > 1) {
            player.getPersistentData().m_128405_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH, depth - 1);
            return;
        }
        double original = player.getPersistentData().m_128459_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL);
        // A missing original reads 0 and is skipped, so a call with no override open leaves the
        // radius alone and only removes the tags.
        if (original > 0.0) {
            JujutsucraftModVariables.MapVariables mapVars = JujutsucraftModVariables.MapVariables.get(player.m_9236_());
            if (Math.abs(mapVars.DomainExpansionRadius - original) > 0.0001) {
                mapVars.DomainExpansionRadius = original;
                mapVars.syncData(player.m_9236_());
            }
        }
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL);
        player.getPersistentData().m_128473_(RioConstants.TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH);
    }

    private static void applyNueChargeScale(Mob nue, int multiplier, boolean chargeVisual) {
        // Outside a charge the target scale is 1, so the Nue shrinks back once the charge ends.
        double target = chargeVisual ? getNueChargeVisualScale(multiplier) : 1.0;
        applyEntityScale(nue, NUE_APPLIED_SCALE_TAG, target);
        if (chargeVisual && !nue.m_9236_().m_5776_()) {
            // An 8-tick SCALE_CHANGE effect is renewed on each charging tick, so it lapses shortly
            // after the charge stops.
            nue.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.SCALE_CHANGE.get(),
                    8,
                    0,
                    false,
                    false));
        }
    }

    private static void applyEntityScale(Entity entity, String tag, double target) {
        // This does the same work as applyMaxElephantScale, but takes the tag as a parameter, so
        // that separate scale effects use separate records.
        double previous = entity.getPersistentData().m_128459_(tag);
        if (previous <= 0.0) {
            previous = 1.0;
        }
        // Targets within 0.001 of the recorded scale send no commands. This avoids six commands
        // per tick on unchanged mobs.
        if (Math.abs(previous - target) < 0.001) {
            return;
        }
        runScaleCommand(entity, String.format(Locale.ROOT, "scale delay set pehkui:height 0 @s"));
        runScaleCommand(entity, String.format(Locale.ROOT, "scale delay set pehkui:width 0 @s"));
        runScaleCommand(entity, String.format(Locale.ROOT, "scale divide pehkui:height %.4f @s", previous));
        runScaleCommand(entity, String.format(Locale.ROOT, "scale divide pehkui:width %.4f @s", previous));
        runScaleCommand(entity, String.format(Locale.ROOT, "scale multiply pehkui:height %.4f @s", target));
        runScaleCommand(entity, String.format(Locale.ROOT, "scale multiply pehkui:width %.4f @s", target));
        // The new scale is recorded so that the next change can divide it out. For example, going
        // from 1.5 back to 1 divides by 1.5 and multiplies by 1.
        entity.getPersistentData().m_128347_(tag, target);
        entity.m_6210_();
    }

    private static double getNueChargeRangeFactor(int multiplier) {
        // These are the charge hit-range factors for ×1 to ×4. Input is clamped, so out-of-range
        // values fall to the ends.
        return switch (Mth.m_14045_(multiplier, 1, 4)) {
            case 2 -> 1.7;
            case 3 -> 2.4;
            case 4 -> 3.2;
            default -> 1.0;
        };
    }

    private static double getNueChargeVisualScale(int multiplier) {
        // These are the visual charge scales for ×1 to ×4. ×1 leaves the Nue at normal size.
        return switch (Mth.m_14045_(multiplier, 1, 4)) {
            case 2 -> 1.5;
            case 3 -> 2.0;
            case 4 -> 2.6;
            default -> 1.0;
        };
    }

    private static double getDomainSizeFactor(int multiplier) {
        // The domain radius factors come from RioConstants stages 2 to 4. ×1 keeps the original
        // radius.
        return switch (Mth.m_14045_(multiplier, 1, 4)) {
            case 2 -> RioConstants.DOMAIN_SIZE_FACTOR_STAGE2;
            case 3 -> RioConstants.DOMAIN_SIZE_FACTOR_STAGE3;
            case 4 -> RioConstants.DOMAIN_SIZE_FACTOR_STAGE4;
            default -> 1.0;
        };
    }

    private static double getDomainCostFactor(int multiplier) {
        // The domain cost factors come from RioConstants stages 2 to 4. They are used both for the
        // charged cost and for the shown cost.
        return switch (Mth.m_14045_(multiplier, 1, 4)) {
            case 2 -> RioConstants.DOMAIN_COST_FACTOR_STAGE2;
            case 3 -> RioConstants.DOMAIN_COST_FACTOR_STAGE3;
            case 4 -> RioConstants.DOMAIN_COST_FACTOR_STAGE4;
            default -> 1.0;
        };
    }

    private static double getDomainCooldownFactor(int multiplier) {
        return switch (Mth.m_14045_(multiplier, 1, 4)) {
            case 2 -> RioConstants.DOMAIN_COOLDOWN_FACTOR_STAGE2;
            case 3 -> RioConstants.DOMAIN_COOLDOWN_FACTOR_STAGE3;
            case 4 -> RioConstants.DOMAIN_COOLDOWN_FACTOR_STAGE4;
            default -> 1.0;
        };
    }

    private static int getRabbitMultiplier(ServerPlayer player) {
        // A missing tag reads 0 and becomes 1, and the clamp keeps stored values in 1..4. For
        // example, a stored 7 reads as 4.
        int multiplier = player.getPersistentData().m_128451_(RioConstants.TAG_RABBIT_MULTIPLIER);
        if (multiplier <= 0) {
            multiplier = 1;
        }
        return Mth.m_14045_(multiplier, 1, 4);
    }

    private static int getNueMultiplier(ServerPlayer player) {
        int multiplier = player.getPersistentData().m_128451_(RioConstants.TAG_NUE_MULTIPLIER);
        if (multiplier <= 0) {
            multiplier = 1;
        }
        return Mth.m_14045_(multiplier, 1, 4);
    }

    private static int getMaxElephantMultiplier(ServerPlayer player) {
        int multiplier = player.getPersistentData().m_128451_(RioConstants.TAG_MAX_ELEPHANT_MULTIPLIER);
        if (multiplier <= 0) {
            multiplier = 1;
        }
        return Mth.m_14045_(multiplier, 1, 4);
    }

    private static int getDomainMultiplier(Entity entity) {
        // This overload accepts any entity, so the domain multiplier can be read from whatever
        // entity is passed in.
        int multiplier = entity.getPersistentData().m_128451_(RioConstants.TAG_DOMAIN_MULTIPLIER);
        if (multiplier <= 0) {
            multiplier = 1;
        }
        return Mth.m_14045_(multiplier, 1, 4);
    }

    public static int getCurtainMultiplier(ServerPlayer player) {
        // The curtain multiplier is public so it can be read from outside. In this class it is
        // only stored and cycled.
        int multiplier = player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_MULTIPLIER);
        if (multiplier <= 0) {
            multiplier = 1;
        }
        return Mth.m_14045_(multiplier, 1, 4);
    }

    private static int getDomainMultiplier(ServerPlayer player) {
        // The cast is needed: without it, overload resolution would pick this ServerPlayer method
        // again and recurse forever.
        return getDomainMultiplier((Entity) player);
    }
}
