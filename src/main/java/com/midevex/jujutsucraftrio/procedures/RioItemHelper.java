/*
 * Creates jujutsucraft items by registry id and gives them to a server player, with amounts and
 * outcomes set by RioGradeHelper.getSorcererGrade. An item that isn't registered yields the empty
 * ItemStack.f_41583_. Every giving path stops on an empty stack, so a missing item gives the
 * player nothing.
 */
package com.midevex.jujutsucraftrio.procedures;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class RioItemHelper {
	private static final ResourceLocation PISTOL_ID = new ResourceLocation("jujutsucraft:pistol");
	private static final ResourceLocation BULLET_ID = new ResourceLocation("jujutsucraft:item_bullet");
	private static final ResourceLocation SPLIT_SOUL_ID = new ResourceLocation("jujutsucraft:split_soul_katana");

	private RioItemHelper() {
	}

	public static void givePistol(ServerPlayer player) {
		giveToPlayer(player, create(PISTOL_ID, 1));
	}

	public static void giveBullets(ServerPlayer player) {
		// Stack size grows with grade, from 1 at grade 3 to 64 at special. GRADE_NONE maps to 0,
		// which sends the status message instead of an item.
		int amount = switch (RioGradeHelper.getSorcererGrade(player)) {
			case RioGradeHelper.GRADE_SPECIAL -> 64;
			case RioGradeHelper.GRADE_1 -> 20;
			case RioGradeHelper.GRADE_SEMI_1 -> 15;
			case RioGradeHelper.GRADE_2 -> 10;
			case RioGradeHelper.GRADE_SEMI_2 -> 5;
			case RioGradeHelper.GRADE_3 -> 1;
			default -> 0;
		};
		if (amount <= 0) {
			player.m_5661_(Component.m_237113_("3級呪術師から使用できます"), true);
			return;
		}
		giveToPlayer(player, create(BULLET_ID, amount));
	}

	public static void giveSplitSoulKatana(ServerPlayer player) {
		int grade = RioGradeHelper.getSorcererGrade(player);
		// Players below grade 3 get only the status message.
		if (grade < RioGradeHelper.GRADE_3) {
			player.m_5661_(Component.m_237113_("3級呪術師から使用できます"), true);
			return;
		}
		ItemStack stack = create(SPLIT_SOUL_ID, 1);
		if (stack.m_41619_()) {
			return;
		}
		// Only special grade receives the katana directly.
		if (grade >= RioGradeHelper.GRADE_SPECIAL) {
			giveToPlayer(player, stack);
			return;
		}
		// Below special grade the katana is dropped and the player is killed
		spawnItem(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack);
		player.m_6074_();
	}

	private static ItemStack create(ResourceLocation id, int count) {
		Item item = ForgeRegistries.ITEMS.getValue(id);
		if (item == null) {
			return ItemStack.f_41583_;
		}
		return new ItemStack(item, count);
	}

	private static void giveToPlayer(ServerPlayer player, ItemStack stack) {
		if (stack.m_41619_()) {
			return;
		}
		// Copying keeps the caller's stack unchanged. If m_36356_ returns false, whatever the copy
		// still holds is dropped at the player's position.
		ItemStack copy = stack.m_41777_();
		if (!player.m_36356_(copy)) {
			spawnItem(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), copy);
		}
	}

	private static void spawnItem(ServerLevel level, double x, double y, double z, ItemStack stack) {
		// The stack is copied again, so the spawned entity never shares an instance with the
		// caller's stack.
		ItemEntity itemEntity = new ItemEntity(level, x, y, z, stack.m_41777_());
		itemEntity.m_32010_(10);
		level.m_7967_(itemEntity);
	}
}
