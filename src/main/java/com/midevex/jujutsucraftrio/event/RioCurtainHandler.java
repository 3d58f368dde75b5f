/*
 * Builds and maintains a spherical barrier curtain around a point the player chose. A key press
 * either starts a timed charge, cancels a pending charge, or dismisses an active curtain. The
 * per-tick handler counts the charge down, then builds two nested shells: an outer one of barrier
 * blocks and an inner one of Blocks.f_152498_, one block smaller in radius. After that it
 * re-places a few horizontal slices of both shells every tick. All state (pending flag, countdown,
 * radius, center, active flag, regen slice) lives in the player's persistent data, so every method
 * reads and writes the same tags. Death, logout, dimension travel and a non-living tick remove the
 * blocks and reset that state.
 */
package com.midevex.jujutsucraftrio.event;

import com.midevex.jujutsucraftrio.RioConstants;

import net.mcreator.jujutsucraft.init.JujutsucraftModBlocks;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Event listener instance for the Forge bus; the block-geometry helpers are static and take the
 * level and center explicitly, so the same code both builds and removes blocks depending on the
 * place flag.
 */
public class RioCurtainHandler {
    /**
     * Prebuilt chat components, reused on every send and shown through m_5661_ with the false
     * flag, i.e. the same overlay mode each time.
     */
    private static final Component CHARGE_MESSAGE = Component.m_237113_("[帳] 展開準備").m_130940_(ChatFormatting.DARK_PURPLE);
    private static final Component CHANT_MESSAGE = Component.m_237113_("闇より出でて闇より黒く、その穢れを禊ぎ祓え").m_130940_(ChatFormatting.BLACK);
    private static final Component DISMISS_MESSAGE = Component.m_237113_("[帳] 解除").m_130940_(ChatFormatting.GRAY);
    private static final Component CANCEL_MESSAGE = Component.m_237113_("[帳] 解除しました").m_130940_(ChatFormatting.GRAY);

    /**
     * Entry point for the curtain key; the three checks make one key cycle through dismiss, cancel
     * and start, and their order matters because a player can never be both pending and active
     * here.
     */
    public static void onCurtainKeyPressed(ServerPlayer player) {
        // Only the server side keeps curtain state, so a null player or a client-side level does
        // nothing.
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        // An active curtain is dismissed with the message, and no new charge starts on the same
        // press.
        if (isCurtainActive(player)) {
            deactivateCurtain(player, true);
            return;
        }
        // A pending charge is dropped without placing any blocks; the stored center stays in the
        // tags but is overwritten by the next charge.
        if (isCurtainPending(player)) {
            clearCurtainPending(player);
            player.m_5661_(CANCEL_MESSAGE, false);
            return;
        }
        // Neither active nor pending, so a fresh charge begins at the player's current block
        // position.
        beginCurtainCharge(player);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick at the END phase and skips client copies, so the countdown and
        // regeneration advance exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            // A player that is no longer alive loses both the curtain and any pending charge,
            // which also covers deaths that the death listener might not see.
            if (!player.m_6084_()) {
                deactivateCurtain(player, false);
                clearCurtainPending(player);
                return;
            }
            // Charge runs before regen, so on the tick the countdown reaches zero the freshly
            // built curtain also gets its first regen pass.
            tickCurtainCharge(player);
            tickCurtainRegen(player);
        }
    }

    /**
     * Logging out removes the blocks silently, so none are left in the world with nobody tracking
     * them.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            deactivateCurtain(player, false);
            clearCurtainPending(player);
        }
    }

    @SubscribeEvent
    public void onPlayerTravelToDimension(EntityTravelToDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The curtain stands in the level the player leaves, so it is taken down there.
            deactivateCurtain(player, false);
            clearCurtainPending(player);
        }
    }

    /**
     * Death cleanup; deactivateCurtain returns at once when nothing is active, so the same cleanup
     * pair can run from several listeners without checking first.
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            deactivateCurtain(player, false);
            clearCurtainPending(player);
        }
    }

    /**
     * Records everything activation will need at the moment of the press. Later changes to the
     * multiplier or the player's position don't move or resize the curtain.
     */
    private static void beginCurtainCharge(ServerPlayer player) {
        // The radius is fixed now from the current multiplier; see getCurtainRadiusForMultiplier
        // for the clamping.
        int radius = getCurtainRadiusForMultiplier(RioRabbitBoostHandler.getCurtainMultiplier(player));
        player.getPersistentData().m_128379_(RioConstants.TAG_CURTAIN_PENDING, true);
        // The countdown starts at CURTAIN_CHARGE_TICKS and tickCurtainCharge decrements it by one
        // per tick.
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_PENDING_TICKS, RioConstants.CURTAIN_CHARGE_TICKS);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_PENDING_RADIUS, radius);
        // The center is the player's block position split into three int tags, because
        // getCurtainCenter rebuilds it from those tags on every later call.
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_CENTER_X, player.m_20183_().m_123341_());
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_CENTER_Y, player.m_20183_().m_123342_());
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_CENTER_Z, player.m_20183_().m_123343_());
        player.m_5661_(CHARGE_MESSAGE, false);
    }

    /**
     * Counts the charge down by one per tick and activates once it reaches zero. Starting from N,
     * activation happens on the (N+1)th tick after the press.
     */
    private static void tickCurtainCharge(ServerPlayer player) {
        if (!isCurtainPending(player)) {
            return;
        }
        // A missing tag reads as 0, so a pending flag without a countdown activates on the next
        // tick.
        int ticks = player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_PENDING_TICKS);
        if (ticks <= 0) {
            activateCurtain(player);
            return;
        }
        // Reapplied every tick for 5 ticks at amplifier 4, with no ambient, particle or icon
        // display, so the effect lasts only while the charge is running.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 4, false, false, false));
        // A cue every 10 countdown ticks whose pitch rises 0.003 per elapsed tick. For example, 40
        // ticks into the charge the pitch is 0.85 + 40 * 0.003 = 0.97.
        if (ticks % 10 == 0) {
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.45f, 0.85f + (RioConstants.CURTAIN_CHARGE_TICKS - ticks) * 0.003f);
        }
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_PENDING_TICKS, ticks - 1);
    }

    /**
     * Turns the pending state into an active curtain and places both shells in full at once;
     * afterwards tickCurtainRegen only refreshes them slice by slice.
     */
    private static void activateCurtain(ServerPlayer player) {
        // The pending radius is read before clearCurtainPending zeroes it; if the read came after
        // the clear, every curtain would fall back to radius 1.
        int radius = Math.max(1, player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_PENDING_RADIUS));
        clearCurtainPending(player);
        player.getPersistentData().m_128379_(RioConstants.TAG_CURTAIN_ACTIVE, true);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_ACTIVE_RADIUS, radius);
        // Regeneration starts at the bottom slice, -radius, and climbs from there.
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_REGEN_SLICE, -radius);
        BlockPos center = getCurtainCenter(player);
        // The order is outer shell, its caps and apex, then the inner shadow shell with its caps
        // and apex; both write only into positions their own update helpers accept.
        buildCurtain(player.m_284548_(), center, radius, true);
        buildCurtainCaps(player.m_284548_(), center, radius, true);
        reinforceCurtainApex(player.m_284548_(), center, radius, true);
        buildCurtainShadowShell(player.m_284548_(), center, radius, true);
        buildCurtainShadowCaps(player.m_284548_(), center, radius, true);
        reinforceCurtainShadowApex(player.m_284548_(), center, radius, true);
        player.m_284548_().m_5594_(null, center, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8f, 0.95f);
        player.m_5661_(CHANT_MESSAGE, false);
    }

    // Restores three horizontal slices per tick, cycling from bottom to top.
    private static void tickCurtainRegen(ServerPlayer player) {
        if (!isCurtainActive(player)) {
            return;
        }
        ServerLevel serverLevel = player.m_284548_();
        BlockPos center = getCurtainCenter(player);
        int radius = getActiveCurtainRadius(player);
        // The stored slice is where the previous tick stopped. With radius 3 and three slices per
        // tick, a start of -3 covers -3, -2, -1 and stores 0; from 3 it covers 3, -3, -2 and
        // stores -1.
        int yOffset = player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_REGEN_SLICE);
        for (int i = 0; i < RioConstants.CURTAIN_REGEN_SLICES_PER_TICK; i++) {
            processCurtainSlice(serverLevel, center, radius, yOffset, true);
            // The inner shell shares the outer slice index, so offsets beyond its smaller radius
            // hit processCurtainShadowSlice's negative radialSq check and place nothing.
            processCurtainShadowSlice(serverLevel, center, Math.max(2, radius - 1), yOffset, true);
            // Wraps from the top slice straight back to the bottom so the sweep runs in a
            // continuous loop.
            if (++yOffset > radius) {
                yOffset = -radius;
            }
        }
        // The caps and poles get a full refresh only every 10 player ticks, because the single
        // slices near the poles cover too little area on their own.
        if (player.f_19797_ % 10 == 0) {
            buildCurtainCaps(serverLevel, center, radius, true);
            reinforceCurtainApex(serverLevel, center, radius, true);
            buildCurtainShadowCaps(serverLevel, center, radius, true);
            reinforceCurtainShadowApex(serverLevel, center, radius, true);
        }
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_REGEN_SLICE, yOffset);
    }

    /**
     * Removes every curtain block and resets the active tags. When no curtain is active, nothing
     * happens, so callers don't need to check first.
     */
    public static void deactivateCurtain(ServerPlayer player, boolean announce) {
        if (player == null || player.m_9236_().m_5776_() || !isCurtainActive(player)) {
            return;
        }
        // Radius and center are read into locals before the tags are reset, since all three
        // removal passes depend on them.
        int radius = getActiveCurtainRadius(player);
        BlockPos center = getCurtainCenter(player);
        // Removal runs in three passes: ring bands around the outer shell, the same around the
        // inner shell, then a volume sweep that catches anything the bands missed.
        clearCurtain(player.m_284548_(), center, radius);
        clearCurtainShadow(player.m_284548_(), center, radius);
        purgeCurtainResiduals(player.m_284548_(), center, radius);
        // The center tags are left as they are; the next beginCurtainCharge overwrites them.
        player.getPersistentData().m_128379_(RioConstants.TAG_CURTAIN_ACTIVE, false);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_REGEN_SLICE, 0);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_ACTIVE_RADIUS, 0);
        if (announce) {
            player.m_5661_(DISMISS_MESSAGE, false);
        }
    }

    /**
     * Rebuilds the center from the three int tags; missing tags read as 0.
     */
    private static BlockPos getCurtainCenter(ServerPlayer player) {
        return new BlockPos(
                player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_CENTER_X),
                player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_CENTER_Y),
                player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_CENTER_Z));
    }

    /**
     * An active radius of 0 or below falls back to CURTAIN_RADIUS_STAGE4, and Math.max keeps the
     * result at least 1.
     */
    private static int getActiveCurtainRadius(ServerPlayer player) {
        int radius = player.getPersistentData().m_128451_(RioConstants.TAG_CURTAIN_ACTIVE_RADIUS);
        return Math.max(1, radius > 0 ? radius : RioConstants.CURTAIN_RADIUS_STAGE4);
    }

    /**
     * Clears only the pending tags; the active curtain and the center are untouched.
     */
    private static void clearCurtainPending(ServerPlayer player) {
        player.getPersistentData().m_128379_(RioConstants.TAG_CURTAIN_PENDING, false);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_PENDING_TICKS, 0);
        player.getPersistentData().m_128405_(RioConstants.TAG_CURTAIN_PENDING_RADIUS, 0);
    }

    private static boolean isCurtainPending(Player player) {
        return player.getPersistentData().m_128471_(RioConstants.TAG_CURTAIN_PENDING);
    }

    private static boolean isCurtainActive(Player player) {
        return player.getPersistentData().m_128471_(RioConstants.TAG_CURTAIN_ACTIVE);
    }

    /**
     * Clamps the multiplier to 1..4 before the switch, so for example 0 uses stage 1 and 7 uses
     * stage 4.
     */
    private static int getCurtainRadiusForMultiplier(int multiplier) {
        return switch (Math.max(1, Math.min(4, multiplier))) {
            case 2 -> RioConstants.CURTAIN_RADIUS_STAGE2;
            case 3 -> RioConstants.CURTAIN_RADIUS_STAGE3;
            case 4 -> RioConstants.CURTAIN_RADIUS_STAGE4;
            default -> RioConstants.CURTAIN_RADIUS_STAGE1;
        };
    }

    /**
     * Processes every horizontal slice from -radius to +radius, giving a full sphere.
     */
    private static void buildCurtain(ServerLevel level, BlockPos center, int radius, boolean place) {
        for (int yOffset = -radius; yOffset <= radius; yOffset++) {
            processCurtainSlice(level, center, radius, yOffset, place);
        }
    }

    /**
     * Places or removes one horizontal ring of the outer sphere at yOffset. The ring radius comes
     * from the sphere equation, sqrt(radius² - yOffset²).
     */
    private static void processCurtainSlice(ServerLevel level, BlockPos center, int radius, int yOffset, boolean place) {
        int y = center.m_123342_() + yOffset;
        // Slices outside the level's build height are skipped entirely.
        if (y < level.m_141937_() || y > level.m_151558_()) {
            return;
        }
        // For radius 40 and yOffset 39, radialSq = 1600 - 1521 = 79, so radial ≈ 8.89 and a
        // sampled ring is used. At yOffset 40, radial is 0 and the disk branch runs.
        double radialSq = (double) radius * radius - (double) yOffset * yOffset;
        if (radialSq < 0.0) {
            return;
        }
        double radial = Math.sqrt(radialSq);
        // Near the poles the ring is small, so fill a solid disk instead.
        if (radial <= 4.5) {
            // At radial 0, fillRadius is 1 and the threshold is 0.85² ≈ 0.72, so only the center
            // column at this height passes the test.
            int fillRadius = Math.max(1, (int) Math.ceil(radial + 0.8));
            double threshold = (radial + 0.85) * (radial + 0.85);
            for (int xRel = -fillRadius; xRel <= fillRadius; xRel++) {
                for (int zRel = -fillRadius; zRel <= fillRadius; zRel++) {
                    if (xRel * xRel + zRel * zRel <= threshold) {
                        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
                    }
                }
            }
            return;
        }
        // About 3.2 samples per block of circumference, with at least 48. For radial 30 that is
        // ceil(2π * 30 * 3.2) = 604 angles, so rounding leaves no gaps between neighbouring
        // blocks.
        int samples = Math.max(48, (int) Math.ceil(Math.PI * 2 * radial * 3.2));
        // Small rings, and the slices in the outer 28% of the height, are thickened because steep
        // walls there would otherwise leave diagonal gaps. For radius 40 the cutoff is |yOffset| >
        // 28.
        boolean thicken = radial < 12.0 || Math.abs(yOffset) > (int) (radius * 0.72);
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2 * i / samples;
            // Rounding to whole blocks means several angles land on the same position;
            // updateCurtainBlock returns early when a barrier is already there.
            int xRel = (int) Math.round(Math.cos(angle) * radial);
            int zRel = (int) Math.round(Math.sin(angle) * radial);
            placeCurtainPoint(level, center, xRel, yOffset, zRel, place, thicken);
        }
    }

    /**
     * Updates the sampled point and, when thickening, its four horizontal neighbours at the same
     * height.
     */
    private static void placeCurtainPoint(ServerLevel level, BlockPos center, int xRel, int yOffset, int zRel, boolean place, boolean thicken) {
        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
        if (!thicken) {
            return;
        }
        updateCurtainBlock(level, center.m_7918_(xRel + 1, yOffset, zRel), place);
        updateCurtainBlock(level, center.m_7918_(xRel - 1, yOffset, zRel), place);
        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel + 1), place);
        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel - 1), place);
        // The four diagonal neighbours are added only off the 45° lines, where |x| differs from
        // |z|.
        if (Math.abs(xRel) != Math.abs(zRel)) {
            updateCurtainBlock(level, center.m_7918_(xRel + 1, yOffset, zRel + 1), place);
            updateCurtainBlock(level, center.m_7918_(xRel - 1, yOffset, zRel - 1), place);
            updateCurtainBlock(level, center.m_7918_(xRel + 1, yOffset, zRel - 1), place);
            updateCurtainBlock(level, center.m_7918_(xRel - 1, yOffset, zRel + 1), place);
        }
    }

    /**
     * The inner shell's radius is one block smaller than the outer one and never less than 2;
     * deactivation and regen use the same formula to find it again.
     */
    private static void buildCurtainShadowShell(ServerLevel level, BlockPos center, int radius, boolean place) {
        int shadowRadius = Math.max(2, radius - 1);
        for (int yOffset = -shadowRadius; yOffset <= shadowRadius; yOffset++) {
            processCurtainShadowSlice(level, center, shadowRadius, yOffset, place);
        }
    }

    /**
     * Same slice logic as the outer shell but for the shadow block, with its own constants.
     */
    private static void processCurtainShadowSlice(ServerLevel level, BlockPos center, int radius, int yOffset, boolean place) {
        int y = center.m_123342_() + yOffset;
        if (y < level.m_141937_() || y > level.m_151558_()) {
            return;
        }
        double radialSq = (double) radius * radius - (double) yOffset * yOffset;
        if (radialSq < 0.0) {
            return;
        }
        double radial = Math.sqrt(radialSq);
        // The inner shell switches to a solid disk below radial 3.5, with a smaller margin (0.6
        // and 0.7) than the outer shell.
        if (radial <= 3.5) {
            int fillRadius = Math.max(1, (int) Math.ceil(radial + 0.6));
            double threshold = (radial + 0.7) * (radial + 0.7);
            for (int xRel = -fillRadius; xRel <= fillRadius; xRel++) {
                for (int zRel = -fillRadius; zRel <= fillRadius; zRel++) {
                    if (xRel * xRel + zRel * zRel <= threshold) {
                        updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
                    }
                }
            }
            return;
        }
        // At least 56 samples, about 3.4 per block of circumference; thickening here adds only the
        // four orthogonal neighbours, never diagonals.
        int samples = Math.max(56, (int) Math.ceil(Math.PI * 2 * radial * 3.4));
        boolean thicken = radial < 12.0 || Math.abs(yOffset) > (int) (radius * 0.68);
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2 * i / samples;
            int xRel = (int) Math.round(Math.cos(angle) * radial);
            int zRel = (int) Math.round(Math.sin(angle) * radial);
            updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
            if (thicken) {
                updateCurtainShadowBlock(level, center.m_7918_(xRel + 1, yOffset, zRel), place);
                updateCurtainShadowBlock(level, center.m_7918_(xRel - 1, yOffset, zRel), place);
                updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel + 1), place);
                updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel - 1), place);
            }
        }
    }

    /**
     * Fills solid disks on the top and bottom layers so the poles have no hole where the rings
     * shrink to a point.
     */
    private static void buildCurtainCaps(ServerLevel level, BlockPos center, int radius, boolean place) {
        // Depth is radius / 30 clamped to 2..4. For example, radius 40 gives 2 layers and radius
        // 100 gives 3.
        int capDepth = Math.min(4, Math.max(2, radius / 30));
        for (int layer = 0; layer < capDepth; layer++) {
            int yOffsetTop = radius - layer;
            int yOffsetBottom = -radius + layer;
            // The extra margin shrinks by 0.35 per layer: 2.6, 2.25, 1.9, 1.55.
            fillCurtainCap(level, center, radius, yOffsetTop, place, 2.6 - layer * 0.35, false);
            fillCurtainCap(level, center, radius, yOffsetBottom, place, 2.6 - layer * 0.35, false);
        }
    }

    /**
     * Inner-shell caps; they take the outer radius and derive the shadow radius themselves, which
     * is why clearCurtainShadow passes the outer radius.
     */
    private static void buildCurtainShadowCaps(ServerLevel level, BlockPos center, int radius, boolean place) {
        int shadowRadius = Math.max(2, radius - 1);
        int capDepth = Math.min(4, Math.max(2, shadowRadius / 30));
        for (int layer = 0; layer < capDepth; layer++) {
            int yOffsetTop = shadowRadius - layer;
            int yOffsetBottom = -shadowRadius + layer;
            fillCurtainCap(level, center, shadowRadius, yOffsetTop, place, 2.2 - layer * 0.3, true);
            fillCurtainCap(level, center, shadowRadius, yOffsetBottom, place, 2.2 - layer * 0.3, true);
        }
    }

    /**
     * Delegates with shadow set to false; reinforceApex always places, whatever the place
     * argument.
     */
    private static void reinforceCurtainApex(ServerLevel level, BlockPos center, int radius, boolean place) {
        reinforceApex(level, center, radius, false);
    }

    private static void reinforceCurtainShadowApex(ServerLevel level, BlockPos center, int radius, boolean place) {
        reinforceApex(level, center, Math.max(2, radius - 1), true);
    }

    /**
     * Adds solid disks near each pole on three consecutive layers and at the pole itself,
     * thickening the area that single slices cover worst.
     */
    private static void reinforceApex(ServerLevel level, BlockPos center, int radius, boolean shadow) {
        // Disk radius is radius / 12 with a minimum of 4.
        int capRadius = Math.max(4, radius / 12);
        // For radius 40: upperBase = 40 - 2 = 38, with disks of radius 4, 3, 2 at 38, 39, 40 and
        // mirrored at -38, -39, -40, then a radius 3 disk at ±40 from the last two calls.
        int upperBase = radius - Math.max(2, radius / 18);
        int lowerBase = -upperBase;
        for (int dy = 0; dy <= 2; dy++) {
            int diskRadius = Math.max(2, capRadius - dy);
            fillCurtainDisk(level, center, upperBase + dy, diskRadius, shadow);
            fillCurtainDisk(level, center, lowerBase - dy, diskRadius, shadow);
        }
        fillCurtainDisk(level, center, radius, Math.max(2, capRadius - 1), shadow);
        fillCurtainDisk(level, center, -radius, Math.max(2, capRadius - 1), shadow);
    }

    /**
     * Places a filled circle of radius diskRadius at one height, using the block type chosen by
     * the shadow flag; it never removes blocks.
     */
    private static void fillCurtainDisk(ServerLevel level, BlockPos center, int yOffset, int diskRadius, boolean shadow) {
        int y = center.m_123342_() + yOffset;
        if (y < level.m_141937_() || y > level.m_151558_()) {
            return;
        }
        int rSq = diskRadius * diskRadius;
        for (int xRel = -diskRadius; xRel <= diskRadius; xRel++) {
            for (int zRel = -diskRadius; zRel <= diskRadius; zRel++) {
                if (xRel * xRel + zRel * zRel <= rSq) {
                    if (shadow) {
                        updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel), true);
                    } else {
                        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel), true);
                    }
                }
            }
        }
    }

    /**
     * Fills a disk at yOffset whose radius is the sphere's ring radius plus extra. At the pole,
     * with radius 40 and extra 2.6, radial is 0, fillRadius is 3 and the threshold is 6.76.
     */
    private static void fillCurtainCap(ServerLevel level, BlockPos center, int radius, int yOffset, boolean place, double extra, boolean shadow) {
        int y = center.m_123342_() + yOffset;
        if (y < level.m_141937_() || y > level.m_151558_()) {
            return;
        }
        double radialSq = (double) radius * radius - (double) yOffset * yOffset;
        // At or past the pole the ring radius is taken as 0 rather than skipping the slice, so
        // caps still produce a disk there.
        double radial = radialSq <= 0.0 ? 0.0 : Math.sqrt(radialSq);
        // The square scan is at least 5×5 (fillRadius 2) even when radial plus extra is smaller.
        int fillRadius = Math.max(2, (int) Math.ceil(radial + extra));
        double threshold = (radial + extra) * (radial + extra);
        for (int xRel = -fillRadius; xRel <= fillRadius; xRel++) {
            for (int zRel = -fillRadius; zRel <= fillRadius; zRel++) {
                if (xRel * xRel + zRel * zRel <= threshold) {
                    if (shadow) {
                        updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
                    } else {
                        updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel), place);
                    }
                }
            }
        }
    }

    /**
     * Scans one slice beyond each pole, though those slices end at the negative radialSq check.
     * The caps pass then removes the pole disks that the ring bands don't reach.
     */
    private static void clearCurtain(ServerLevel level, BlockPos center, int radius) {
        for (int yOffset = -radius - 1; yOffset <= radius + 1; yOffset++) {
            clearCurtainSlice(level, center, radius, yOffset, false);
        }
        // Called with place false, so the cap geometry is reused to remove barrier blocks at the
        // same positions.
        buildCurtainCaps(level, center, radius, false);
    }

    /**
     * Inner-shell removal, using the same shadow radius formula as building and a band that is 2.8
     * blocks wide instead of 3.0.
     */
    private static void clearCurtainShadow(ServerLevel level, BlockPos center, int radius) {
        int shadowRadius = Math.max(2, radius - 1);
        for (int yOffset = -shadowRadius - 1; yOffset <= shadowRadius + 1; yOffset++) {
            clearCurtainSlice(level, center, shadowRadius, yOffset, true);
        }
        buildCurtainShadowCaps(level, center, radius, false);
    }

    // Sweeps the whole shell volume for any leftover barrier or shadow blocks.
    private static void purgeCurtainResiduals(ServerLevel level, BlockPos center, int radius) {
        // Spherical shell from radius - 10 to radius + 4. For radius 40 that is distances 30 to
        // 44, scanned over an 89-block cube, with every position in it read once.
        int outer = radius + 4;
        int inner = Math.max(0, radius - 10);
        for (int yOffset = -outer; yOffset <= outer; yOffset++) {
            int y = center.m_123342_() + yOffset;
            if (y < level.m_141937_() || y > level.m_151558_()) {
                continue;
            }
            // Layers near the poles form a band; for radius 40 that band is |yOffset| ≥ 36.
            boolean topBand = Math.abs(yOffset) >= radius - Math.max(4, radius / 16);
            for (int xRel = -outer; xRel <= outer; xRel++) {
                for (int zRel = -outer; zRel <= outer; zRel++) {
                    int distSq = xRel * xRel + yOffset * yOffset + zRel * zRel;
                    boolean inShell = distSq <= outer * outer && distSq >= inner * inner;
                    // Inside that band a vertical column of radius max(4, radius / 10) is also
                    // swept, which covers cap blocks lying inside the inner limit.
                    boolean inTopCap = topBand && xRel * xRel + zRel * zRel <= Math.max(4, radius / 10) * Math.max(4, radius / 10);
                    if (inShell || inTopCap) {
                        BlockPos pos = center.m_7918_(xRel, yOffset, zRel);
                        BlockState state = level.m_8055_(pos);
                        // Removes the barrier and the shadow block types and leaves every other
                        // block alone.
                        if (state.m_60713_(JujutsucraftModBlocks.JUJUTSU_BARRIER.get()) || state.m_60713_(Blocks.f_152498_)) {
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes blocks whose horizontal distance lies within thickness of the ring radius, so
     * slightly offset placements from rounding and thickening are also caught.
     */
    private static void clearCurtainSlice(ServerLevel level, BlockPos center, int radius, int yOffset, boolean shadow) {
        int y = center.m_123342_() + yOffset;
        if (y < level.m_141937_() || y > level.m_151558_()) {
            return;
        }
        double radialSq = (double) radius * radius - (double) yOffset * yOffset;
        if (radialSq < 0.0) {
            return;
        }
        double radial = Math.sqrt(radialSq);
        // The band is wide enough to cover the one-block thickening plus the rounding of sampled
        // points.
        double thickness = shadow ? 2.8 : 3.0;
        int searchRadius = Math.max(2, (int) Math.ceil(radial + thickness));
        // Near the poles radial - thickness goes negative; clamping it to 0 turns the band into a
        // full disk.
        double minSq = Math.max(0.0, radial - thickness);
        minSq *= minSq;
        double maxSq = (radial + thickness) * (radial + thickness);
        for (int xRel = -searchRadius; xRel <= searchRadius; xRel++) {
            for (int zRel = -searchRadius; zRel <= searchRadius; zRel++) {
                double distSq = xRel * xRel + zRel * zRel;
                // Only positions inside the annulus are passed on, and the update helper removes
                // only its own block type there.
                if (distSq < minSq || distSq > maxSq) {
                    continue;
                }
                if (shadow) {
                    updateCurtainShadowBlock(level, center.m_7918_(xRel, yOffset, zRel), false);
                } else {
                    updateCurtainBlock(level, center.m_7918_(xRel, yOffset, zRel), false);
                }
            }
        }
    }

    /**
     * The single point where outer-shell blocks are written. With place set, a position only takes
     * a barrier if it passes m_60795_ or m_247087_, or holds a non-empty fluid; without it, only
     * an existing barrier is removed.
     */
    private static void updateCurtainBlock(ServerLevel level, BlockPos pos, boolean place) {
        // The top bound is exclusive here, unlike the inclusive checks in the slice methods, so
        // the slice at exactly m_151558_ writes nothing.
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        Block barrier = JujutsucraftModBlocks.JUJUTSU_BARRIER.get();
        if (place) {
            if (state.m_60713_(barrier)) {
                return;
            }
            // Other solid blocks are left in place, so the shell can have gaps wherever terrain
            // already occupies a position.
            if (state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_()) {
                level.m_7731_(pos, barrier.m_49966_(), 3);
            }
        } else if (state.m_60713_(barrier)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Same rules as updateCurtainBlock, but for the shadow block type: it places only into
     * positions that pass the same three checks and removes only shadow blocks.
     */
    private static void updateCurtainShadowBlock(ServerLevel level, BlockPos pos, boolean place) {
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        if (place) {
            if (state.m_60713_(Blocks.f_152498_)) {
                return;
            }
            if (state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_()) {
                level.m_7731_(pos, Blocks.f_152498_.m_49966_(), 3);
            }
        } else if (state.m_60713_(Blocks.f_152498_)) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

}
