/*
 * Reads and writes the curse-power fields of the jujutsucraft player-variables capability. Every
 * writer sets PlayerCursePowerChange to 0, makes PlayerCursePowerFormer equal the current power,
 * then calls syncPlayerVariables. Writers do nothing when the capability is absent.
 */
package com.midevex.jujutsucraftrio.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;

public final class RioCursePowerHelper {
	private RioCursePowerHelper() {
	}

	/**
	 * Both getters return 0.0 when the capability is absent.
	 */
	public static double getCursePower(ServerPlayer player) {
		return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(vars -> vars.PlayerCursePower)
				.orElse(0.0);
	}

	public static double getCursePowerMax(ServerPlayer player) {
		return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY)
				.map(vars -> vars.PlayerCursePowerMAX)
				.orElse(0.0);
	}

	public static void normalizeCursePowerSync(ServerPlayer player) {
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			vars.PlayerCursePowerChange = 0.0;
			vars.PlayerCursePowerFormer = vars.PlayerCursePower;
			vars.syncPlayerVariables(player);
		});
	}

	/**
	 * Negative values are clamped to 0.
	 */
	public static void setCursePower(ServerPlayer player, double value) {
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			double target = Math.max(0.0, value);
			vars.PlayerCursePower = target;
			vars.PlayerCursePowerChange = 0.0;
			vars.PlayerCursePowerFormer = target;
			vars.syncPlayerVariables(player);
		});
	}

	/**
	 * A non-positive amount returns true at once, without reading or syncing the capability. An
	 * absent capability returns false.
	 */
	public static boolean consumeCursePower(ServerPlayer player, double amount) {
		if (amount <= 0.0) {
			return true;
		}
		return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).map(vars -> {
			// The 0.0001 tolerance lets a balance that is short only by rounding pass. For
			// example, power 99.99995 against cost 100 is allowed, and the max clamps the result
			// to 0.
			if (vars.PlayerCursePower + 0.0001 < amount) {
				return false;
			}
			double target = Math.max(0.0, vars.PlayerCursePower - amount);
			vars.PlayerCursePower = target;
			vars.PlayerCursePowerChange = 0.0;
			vars.PlayerCursePowerFormer = target;
			vars.syncPlayerVariables(player);
			return true;
		}).orElse(false);
	}

	/**
	 * Charges against a power value read earlier rather than the current one. For example, before
	 * 500 with cost 200 sets power to 300, and a negative cost counts as 0.
	 */
	public static void setCursePowerFromSnapshot(ServerPlayer player, double before, double desiredCost) {
		setCursePower(player, Math.max(0.0, before - Math.max(0.0, desiredCost)));
	}

	/**
	 * Only the maximum changes. Current power is left as it is, even if it now exceeds the new
	 * maximum.
	 */
	public static void restoreCursePowerMax(ServerPlayer player, double value) {
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			vars.PlayerCursePowerMAX = Math.max(0.0, value);
			vars.PlayerCursePowerChange = 0.0;
			vars.PlayerCursePowerFormer = vars.PlayerCursePower;
			vars.syncPlayerVariables(player);
		});
	}
}
