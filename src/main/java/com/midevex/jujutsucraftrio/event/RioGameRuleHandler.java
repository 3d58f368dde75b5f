/*
 * Applies server-side rules to summoned mobs, each switched by a boolean game rule from
 * RioGameRules. A mob counts as a summon if its type is in the jujutsucraft namespace and it has a
 * non-blank OWNER_UUID, the Ten Shadows tag, a listed path or a matching path fragment; its owner
 * is looked up from that UUID. The tick handler discards an aged Mahoraga, discards summons whose
 * owner is dead and drops targets that a neutralized summon must not attack. The attack handler
 * cancels the same hits, and both rely on the shared friend-or-foe test canSummonHitTarget.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioGameRules;

import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RioGameRuleHandler {
	/**
	 * Membership in this tag marks a type as a summon and is also what makes the tamed-or-untamed
	 * check apply.
	 */
	private static final TagKey<EntityType<?>> TEN_SHADOWS_TAG = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("jujutsucraft", "ten_shadows_technique"));
	/**
	 * Only the registry path is matched, because isSummonEntity has already required the
	 * jujutsucraft namespace.
	 */
	private static final Set<String> SUMMON_ENTITY_PATHS = Set.of("divine_dog_black", "divine_dog_white", "divine_dog_totality", "nue", "great_serpent", "max_elephant", "rabbit_escape", "toad", "toad_2", "piercing_ox", "round_deer", "tiger_funeral", "merged_beast_agito", "eight_handled_sword_divergent_sila_divine_general_mahoraga", "mahoraga_dog", "mahoraga_frog", "rika", "rika_2", "shikigami_rika_dhruv", "crow", "sea_serpent_mini", "garuda", "garuda_ball");

	@SubscribeEvent
	public void onEntityJoin(EntityJoinLevelEvent event) {
		Entity entity = event.getEntity();
		if (entity instanceof Mob mob && !event.getLevel().m_5776_()) {
			if (isSummonEntity(mob)) {
				mob.m_21553_(false);
			}
		}
	}

	@SubscribeEvent
	public void onLivingTick(LivingEvent.LivingTickEvent event) {
		if (event.getEntity() instanceof Mob mob && !mob.m_9236_().m_5776_()) {
			// This runs before isSummonEntity, so it needs no owner data: with the limit rule on,
			// a Mahoraga is discarded once tickCount reaches 2400, which is 120 seconds at 20
			// ticks per second.
			if (mob.m_6095_() == JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get() && mob.m_9236_().m_46469_().m_46207_(RioGameRules.MAHORAGA_SUMMON_LIMIT) && mob.f_19797_ >= 2400) {
				mob.m_146870_();
				return;
			}
			if (!isSummonEntity(mob)) {
				return;
			}
			// Mahoraga is left out here, so only the limit rule above removes it. If the owner
			// cannot be resolved, the lookup gives null, which is not a LivingEntity, and the
			// summon stays.
			if (mob.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_DESPAWN_ON_OWNER_DEATH) && !isMahoraga(mob)) {
				Entity owner = getOwnerEntity(mob);
				if (owner instanceof LivingEntity livingOwner && (!livingOwner.m_6084_() || livingOwner.m_213877_())) {
					mob.m_146870_();
					return;
				}
			}
			// The target is cleared on every tick, so the mob stops chasing a protected entity
			// instead of only having its damage cancelled.
			if (mob.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_NEUTRALIZE) && isNeutralizedPlayerSummon(mob)) {
				LivingEntity targetLiving = mob.m_5448_();
				if (targetLiving != null && isProtectedNeutralizedTarget(mob, targetLiving)) {
					mob.m_6710_(null);
				}
			}
		}
	}

	@SubscribeEvent
	public void onLivingAttack(LivingAttackEvent event) {
		LivingEntity target = event.getEntity();
		if (target.m_9236_().m_5776_()) {
			return;
		}
		if (!target.m_9236_().m_46469_().m_46207_(RioGameRules.SUMMONS_NEUTRALIZE)) {
			return;
		}
		var source = event.getSource();
		Entity direct = source.m_7640_();
		Entity trueSource = source.m_7639_();
		// Both the direct entity and the true source are checked, so the hit is cancelled whether
		// it is dealt by the summon itself or by an entity that names the summon as its source.
		if (isNeutralizedPlayerSummon(direct) && isProtectedNeutralizedTarget(direct, target)) {
			event.setCanceled(true);
			return;
		}
		if (isNeutralizedPlayerSummon(trueSource) && isProtectedNeutralizedTarget(trueSource, target)) {
			event.setCanceled(true);
		}
	}

	private static boolean isSummonEntity(Entity entity) {
		if (entity == null) {
			return false;
		}
		ResourceLocation key = EntityType.m_20613_(entity.m_6095_());
		if (key == null || !"jujutsucraft".equals(key.m_135827_())) {
			return false;
		}
		// A non-blank owner UUID is enough on its own. Without one, the type decides: for example,
		// path sea_serpent_mini matches the set, and any path containing domain matches the
		// substring test.
		if (entity.getPersistentData().m_128441_("OWNER_UUID") && !entity.getPersistentData().m_128461_("OWNER_UUID").isBlank()) {
			return true;
		}
		return entity.m_6095_().m_204039_(TEN_SHADOWS_TAG) || SUMMON_ENTITY_PATHS.contains(key.m_135815_()) || key.m_135815_().contains("domain") || key.m_135815_().contains("rozetsu") || key.m_135815_().contains("shikigami");
	}

	private static boolean isPlayerOwnedSummon(Entity entity) {
		// The owner has to resolve to a Player right now, so an owner whose UUID does not resolve
		// yields false.
		return isSummonEntity(entity) && getOwnerEntity(entity) instanceof Player;
	}

	private static boolean isNeutralizedPlayerSummon(Entity entity) {
		if (!isPlayerOwnedSummon(entity)) {
			return false;
		}
		Entity owner = getOwnerEntity(entity);
		if (owner instanceof Player playerOwner) {
			// A Ten Shadows summon whose owner has not earned the matching advancement counts as
			// untamed and is never neutralized.
			if (isUntamedTenShadows(entity, playerOwner)) {
				return false;
			}
			return isControlledByOwner(entity, playerOwner);
		}
		return false;
	}

	private static boolean isUntamedTenShadows(Entity entity, Player owner) {
		// Owners that are not ServerPlayers and paths with no mapped advancement both count as
		// tamed.
		if (entity == null || owner == null || !entity.m_6095_().m_204039_(TEN_SHADOWS_TAG)) {
			return false;
		}
		if (!(owner instanceof ServerPlayer serverPlayer)) {
			return false;
		}
		ResourceLocation advancementId = getTenShadowsAdvancementId(entity);
		if (advancementId == null) {
			return false;
		}
		return !hasAdvancement(serverPlayer, advancementId);
	}

	private static boolean isControlledByOwner(Entity entity, Player owner) {
		if (entity != null && owner != null) {
			if (entity.m_7307_(owner) || owner.m_7307_(entity)) {
				return true;
			}
			// If either side has no team, friend_num groups are used instead. A value of 0.0,
			// which is also what an absent key reads as, means no group: 3.0 and 3.0 match, but
			// 0.0 and 0.0 do not.
			if (entity.m_5647_() == null || owner.m_5647_() == null) {
				double entityFriend = entity.getPersistentData().m_128459_("friend_num");
				double ownerFriend = owner.getPersistentData().m_128459_("friend_num");
				return entityFriend != 0.0 && ownerFriend != 0.0 && Double.compare(entityFriend, ownerFriend) == 0;
			}
			return entity.m_5647_() == owner.m_5647_();
		}
		return false;
	}

	private static ResourceLocation getTenShadowsAdvancementId(Entity entity) {
		if (entity == null) {
			return null;
		}
		ResourceLocation key = EntityType.m_20613_(entity.m_6095_());
		if (key == null) {
			return null;
		}
		// Several paths share one advancement. Listed summons with no case here, such as rika or
		// crow, return null and so count as tamed.
		return switch (key.m_135815_()) {
			case "divine_dog_black", "divine_dog_white" -> new ResourceLocation("jujutsucraft", "skill_divine_dogs");
			case "divine_dog_totality" -> new ResourceLocation("jujutsucraft", "skill_divine_dog_totality");
			case "nue" -> new ResourceLocation("jujutsucraft", "skill_nue");
			case "great_serpent" -> new ResourceLocation("jujutsucraft", "skill_great_serpent");
			case "toad", "toad_2" -> new ResourceLocation("jujutsucraft", "skill_toad");
			case "max_elephant" -> new ResourceLocation("jujutsucraft", "skill_max_elephant");
			case "rabbit_escape" -> new ResourceLocation("jujutsucraft", "skill_rabbit_escape");
			case "round_deer" -> new ResourceLocation("jujutsucraft", "skill_round_deer");
			case "piercing_ox" -> new ResourceLocation("jujutsucraft", "skill_piercing_ox");
			case "tiger_funeral" -> new ResourceLocation("jujutsucraft", "skill_tiger_funeral");
			case "merged_beast_agito" -> new ResourceLocation("jujutsucraft", "skill_merged_beast_agito");
			case "eight_handled_sword_divergent_sila_divine_general_mahoraga", "mahoraga_dog", "mahoraga_frog" -> new ResourceLocation("jujutsucraft", "skill_mahoraga");
			default -> null;
		};
	}

	private static boolean hasAdvancement(ServerPlayer serverPlayer, ResourceLocation advancementId) {
		// Returning false here means isUntamedTenShadows sees no advancement, so a missing server
		// or an unknown advancement makes the summon count as untamed.
		if (serverPlayer == null || advancementId == null || serverPlayer.m_20194_() == null) {
			return false;
		}
		Advancement advancement = serverPlayer.m_20194_().m_129889_().m_136041_(advancementId);
		if (advancement == null) {
			return false;
		}
		return serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
	}

	private static Entity getOwnerEntity(Entity entity) {
		if (entity == null) {
			return null;
		}
		String ownerUuid = entity.getPersistentData().m_128461_("OWNER_UUID");
		if (ownerUuid == null || ownerUuid.isBlank()) {
			return null;
		}
		// The UUID string is resolved in the summon's own level through the mod's lookup
		// procedure.
		return GetEntityFromUUIDProcedure.execute(entity.m_9236_(), ownerUuid);
	}

	private static boolean isMahoraga(Entity entity) {
		return entity != null && entity.m_6095_() == JujutsucraftModEntities.EIGHT_HANDLED_SWORD_DIVERGENT_SILA_DIVINE_GENERAL_MAHORAGA.get();
	}

	private static boolean isProtectedNeutralizedTarget(Entity sourceEntity, LivingEntity target) {
		if (sourceEntity == null || target == null) {
			return false;
		}
		Entity owner = getOwnerEntity(sourceEntity);
		if (target instanceof Player targetPlayer) {
			// canSummonHitTarget never returns true for a Player target, so player targets are
			// always protected from neutralized summons.
			return !(owner instanceof LivingEntity livingOwner) || !canSummonHitTarget(sourceEntity, targetPlayer, livingOwner);
		}
		// Player-owned summons are always protected from one another.
		if (isPlayerOwnedSummon(target)) {
			return true;
		}
		// Any other mob is protected only if it is allied with an owner that resolved to a living
		// entity.
		return owner instanceof LivingEntity livingOwner && !canSummonHitTarget(sourceEntity, target, livingOwner);
	}

	/**
	 * Returns true only for targets that are neither players nor player-owned summons, and that
	 * are not the owner or allied with it through alliance, team or friend_num.
	 */
	public static boolean canSummonHitTarget(Entity summon, LivingEntity target, LivingEntity owner) {
		if (summon == null || target == null) {
			return false;
		}
		if (summon == target) {
			return false;
		}
		if (owner == null) {
			// A summon with no owner may hit anything except players and player-owned summons.
			return !(target instanceof Player) && !isPlayerOwnedSummon(target);
		}
		// Comparing UUID strings also catches a different object that stands for the same owner
		// entity.
		if (target == owner || target.m_20149_().equals(owner.m_20149_())) {
			return false;
		}
		if (owner.m_7307_(target) || target.m_7307_(owner)) {
			return false;
		}
		if (owner.m_5647_() != null && target.m_5647_() != null && owner.m_5647_().m_83536_(target.m_5647_())) {
			return false;
		}
		double ownerFriend = owner.getPersistentData().m_128459_("friend_num");
		double targetFriend = target.getPersistentData().m_128459_("friend_num");
		// Uses the same friend_num rule as isControlledByOwner: both values must be non-zero and
		// equal.
		if (ownerFriend != 0.0 && targetFriend != 0.0 && Double.compare(ownerFriend, targetFriend) == 0) {
			return false;
		}
		return !(target instanceof Player) && !isPlayerOwnedSummon(target);
	}
}
