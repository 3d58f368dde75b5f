/*
 * Holds the tuning values, slot numbers, costs, tick durations and string keys that the mod's code
 * shares, gathered in a class that cannot be instantiated so every reader sees one value.
 * Durations are counted in game ticks at Minecraft's 20 ticks per second, which is why several are
 * written as products such as 20 * 60. Every TAG_ string starts with JCRio, giving these keys a
 * shared prefix.
 */
package com.midevex.jujutsucraftrio;

public final class RioConstants {

    private RioConstants() {
    }

    /**
     * Technique IDs: OGAMI and MAI are adjacent (118 and 119), while ROZETSU is 43, so the three
     * do not form a contiguous range.
     */
    public static final int OGAMI_TECHNIQUE_ID = 118;
    public static final int MAI_TECHNIQUE_ID = 119;
    public static final int ROZETSU_TECHNIQUE_ID = 43;

    /**
     * Fixed Rozetsu slots are 30 and 31 for the hidden hands and 80 for Kankotsu Dattai. The
     * dynamic base of 81 sits right after 80, and with ROZETSU_MAX_CAPTURED_SKILLS at 8, one slot
     * per captured skill counted from 81 would run from 81 through 88.
     */
    public static final int SLOT_ROZETSU_HIDDEN_HAND_1 = 30;
    public static final int SLOT_ROZETSU_HIDDEN_HAND_2 = 31;
    public static final int SLOT_ROZETSU_KANKOTSU_DATTAI = 80;
    public static final int SLOT_ROZETSU_DYNAMIC_BASE = 81;
    public static final int ROZETSU_MAX_CAPTURED_SKILLS = 8;

    /**
     * Kankotsu costs 1,000 and a vessel costs 300, so one Kankotsu use costs more than three
     * vessels.
     */
    public static final int COST_ROZETSU_KANKOTSU_DATTAI = 1_000;
    public static final int COST_ROZETSU_VESSEL = 300;

    /**
     * Cooldowns in ticks: 200 is 10 seconds for Kankotsu and 100 is 5 seconds for a vessel. The
     * death cooldown of 20 * 60 = 1200 ticks is one minute.
     */
    public static final int ROZETSU_KANKOTSU_COOLDOWN_TICKS = 200;
    public static final int ROZETSU_VESSEL_COOLDOWN_TICKS = 100;
    public static final int ROZETSU_VESSEL_DEATH_COOLDOWN_TICKS = 20 * 60;
    /**
     * Bounds of the random vessel cooldown, 60 to 160 ticks, which is 3 to 8 seconds; keep MIN at
     * or below MAX.
     */
    public static final int ROZETSU_VESSEL_RANDOM_COOLDOWN_MIN_TICKS = 60;
    public static final int ROZETSU_VESSEL_RANDOM_COOLDOWN_MAX_TICKS = 160;

    /**
     * 20 * 60 * 3 = 3600 ticks, which is three minutes of vessel lifetime.
     */
    public static final int ROZETSU_VESSEL_LIFE_TICKS = 20 * 60 * 3;
    public static final double ROZETSU_VESSEL_HEALTH = 500.0D;

    /**
     * Each string's value is itself the key, so changing it leaves any data already stored under
     * the old string unread by lookups that use the new one.
     */
    public static final String TAG_ROZETSU_PENDING_SKILL = "JCRioRozetsuPendingSkill";
    public static final String TAG_ROZETSU_PENDING_NAME = "JCRioRozetsuPendingName";
    public static final String TAG_ROZETSU_PENDING_SOURCE = "JCRioRozetsuPendingSource";
    public static final String TAG_ROZETSU_PENDING_TICKS = "JCRioRozetsuPendingTicks";

    public static final String TAG_ROZETSU_CAPTURED_COUNT = "JCRioRozetsuCapturedCount";
    public static final String TAG_ROZETSU_VESSEL = "JCRioRozetsuCustomVessel";
    public static final String TAG_ROZETSU_VESSEL_SKILL = "JCRioRozetsuVesselSkill";
    public static final String TAG_ROZETSU_VESSEL_OWNER = "JCRioRozetsuVesselOwner";
    public static final String TAG_ROZETSU_VESSEL_SLOT = "JCRioRozetsuVesselSlot";
    public static final String TAG_ROZETSU_VESSEL_LIFE = "JCRioRozetsuVesselLife";
    public static final String TAG_ROZETSU_VESSEL_COOLDOWN = "JCRioRozetsuVesselCooldown";

    public static final String TAG_ROZETSU_SELECTED_SLOT = "JCRioRozetsuSelectedSlot";
    public static final String TAG_ROZETSU_LAST_DISPLAY_SLOT = "JCRioRozetsuLastDisplaySlot";
    public static final String TAG_ROZETSU_SPECIAL_MODE = "JCRioRozetsuSpecialMode";
    public static final String TAG_ROZETSU_KANKOTSU_READY = "JCRioRozetsuKankotsuReady";
    public static final String TAG_ROZETSU_KANKOTSU_COOLDOWN = "JCRioRozetsuKankotsuCooldown";

    /**
     * SLOT_REVIVAL_DOMAIN and SLOT_CANCEL_DOMAIN repeat DOMAIN_BASE_SLOT and DOMAIN_CANCEL_SLOT
     * (20 and 21), so a change to one pair should be mirrored in the other.
     */
    public static final int SLOT_ATTACK = 0;
    public static final int SLOT_STRONG_ATTACK = 1;
    public static final int SLOT_CONTINUOUS_ATTACK = 2;
    public static final int SLOT_REVIVAL_PHYSICAL = 5;
    public static final int SLOT_REVIVAL_TECHNIQUE = 6;
    public static final int SLOT_REVIVAL_TOJI = 10;
    public static final int SLOT_REVIVAL_DOMAIN = 20;
    public static final int SLOT_CANCEL_DOMAIN = 21;

    /**
     * The construction slots reuse 5, 6 and 10 from the revival set above, so a slot number on its
     * own does not tell which set it belongs to.
     */
    public static final int SLOT_CONSTRUCTION_PISTOL = 5;
    public static final int SLOT_CONSTRUCTION_BULLET = 6;
    public static final int SLOT_CONSTRUCTION_SPLIT_SOUL = 7;
    public static final int SLOT_CONSTRUCTION_BREAK_ALL = 10;

    /**
     * Costs are paired by name with the slots above: the Toji revival in slot 10 costs 3000, while
     * the construction Break All, also in slot 10, costs 1000.
     */
    public static final int COST_REVIVAL_PHYSICAL = 120;
    public static final int COST_REVIVAL_TECHNIQUE = 150;
    public static final int COST_REVIVAL_TOJI = 3000;
    public static final int COST_REVIVAL_DOMAIN = 1200;
    public static final int COST_CONSTRUCTION_PISTOL = 600;
    public static final int COST_CONSTRUCTION_BULLET = 800;
    public static final int COST_CONSTRUCTION_SPLIT_SOUL = 800;
    public static final int COST_CONSTRUCTION_BREAK_ALL = 1000;

    /**
     * Ten Shadows data: skill numbers 12 and 15, plus display names kept as Japanese and English
     * pairs.
     */
    public static final int TEN_SHADOWS_TECHNIQUE_ID = 6;
    public static final int TEN_SHADOWS_RABBIT_SKILL = 12;
    public static final int TEN_SHADOWS_MAX_ELEPHANT_SKILL = 15;
    public static final String TEN_SHADOWS_MAX_ELEPHANT_NAME_JA = "満象";
    public static final String TEN_SHADOWS_MAX_ELEPHANT_NAME_EN = "Max Elephant";
    public static final String TEN_SHADOWS_NUE_NAME_JA = "鵺";
    public static final String TEN_SHADOWS_NUE_NAME_EN = "Nue";

    public static final String TAG_RABBIT_HEAVY = "JCRioRabbitHeavy";
    public static final String TAG_RABBIT_HEAVY_SPECIAL = "JCRioRabbitHeavySpecial";
    public static final String TAG_RABBIT_HEAVY_SPECIAL_APPLIED = "JCRioRabbitHeavySpecialApplied";
    public static final String TAG_RABBIT_OVERRIDE_ACTIVE = "JCRioRabbitHeavyOverrideActive";
    public static final String TAG_RABBIT_OVERRIDE_BASE_COST = "JCRioRabbitHeavyBaseCost";
    public static final String TAG_RABBIT_OVERRIDE_BASE_ORIGIN_COST = "JCRioRabbitHeavyBaseOriginCost";
    public static final String TAG_RABBIT_OVERRIDE_BASE_NAME = "JCRioRabbitHeavyBaseName";
    public static final String TAG_RABBIT_LAST_GRADE = "JCRioRabbitLastGrade";
    public static final String TAG_RABBIT_MULTIPLIER = "JCRioRabbitMultiplier";
    public static final String TAG_MAX_ELEPHANT_MULTIPLIER = "JCRioMaxElephantMultiplier";
    public static final String TAG_MAX_ELEPHANT_APPLIED = "JCRioMaxElephantApplied";
    public static final String TAG_MAX_ELEPHANT_EXTRA_REFUND = "JCRioMaxElephantExtraRefund";
    public static final String TAG_MAX_ELEPHANT_REFUND_APPLIED = "JCRioMaxElephantRefundApplied";
    public static final String TAG_MAX_ELEPHANT_BASE_HEALTH = "JCRioMaxElephantBaseHealth";
    public static final String TAG_MAX_ELEPHANT_BASE_ATTACK = "JCRioMaxElephantBaseAttack";
    public static final String TAG_MAX_ELEPHANT_BASE_STRENGTH = "JCRioMaxElephantBaseStrength";
    public static final String TAG_TEN_SHADOWS_SPECIAL_MODE = "JCRioTenShadowsSpecialMode";
    public static final String TAG_MAX_ELEPHANT_TACKLE_COOLDOWN = "JCRioMaxElephantTackleCooldown";
    public static final String TAG_MAX_ELEPHANT_TACKLE_ACTIVE = "JCRioMaxElephantTackleActive";
    public static final String TAG_NUE_MULTIPLIER = "JCRioNueMultiplier";
    public static final String TAG_NUE_CHARGE_COOLDOWN = "JCRioNueChargeCooldown";
    public static final String TAG_NUE_CHARGE_ACTIVE = "JCRioNueChargeActive";
    public static final String TAG_NUE_SPECIAL_PENDING = "JCRioNueSpecialPending";
    public static final String TAG_NUE_BASE_STRENGTH = "JCRioNueBaseStrength";
    public static final String TAG_NUE_BASE_CURSE_POWER = "JCRioNueBaseCursePower";
    public static final String TAG_DOMAIN_MULTIPLIER = "JCRioDomainMultiplier";
    public static final String TAG_DOMAIN_PENDING = "JCRioDomainPending";
    public static final String TAG_DOMAIN_PENDING_TICKS = "JCRioDomainPendingTicks";
    public static final String TAG_DOMAIN_COOLDOWN_APPLIED = "JCRioDomainCooldownApplied";
    public static final String TAG_DOMAIN_RADIUS_OVERRIDE_DEPTH = "JCRioDomainRadiusOverrideDepth";
    public static final String TAG_DOMAIN_RADIUS_OVERRIDE_ORIGINAL = "JCRioDomainRadiusOverrideOriginal";
    public static final String TAG_RABBIT_ATTACK_COOLDOWN = "JCRioRabbitAttackCooldown";
    public static final String TAG_CURTAIN_PENDING = "JCRioCurtainPending";
    public static final String TAG_CURTAIN_PENDING_TICKS = "JCRioCurtainPendingTicks";
    public static final String TAG_CURTAIN_ACTIVE = "JCRioCurtainActive";
    public static final String TAG_CURTAIN_CENTER_X = "JCRioCurtainCenterX";
    public static final String TAG_CURTAIN_CENTER_Y = "JCRioCurtainCenterY";
    public static final String TAG_CURTAIN_CENTER_Z = "JCRioCurtainCenterZ";
    public static final String TAG_CURTAIN_REGEN_SLICE = "JCRioCurtainRegenSlice";
    public static final String TAG_CURTAIN_MULTIPLIER = "JCRioCurtainMultiplier";
    public static final String TAG_CURTAIN_ACTIVE_RADIUS = "JCRioCurtainActiveRadius";
    public static final String TAG_CURTAIN_PENDING_RADIUS = "JCRioCurtainPendingRadius";

    /**
     * Curtain radius per stage is 40, 80, 110 and 150. The steps between stages are 40, 30 and 40,
     * so the growth is not even.
     */
    public static final int CURTAIN_RADIUS_STAGE1 = 40;
    public static final int CURTAIN_RADIUS_STAGE2 = 80;
    public static final int CURTAIN_RADIUS_STAGE3 = 110;
    public static final int CURTAIN_RADIUS_STAGE4 = 150;
    /**
     * 40 ticks is a 2-second charge.
     */
    public static final int CURTAIN_CHARGE_TICKS = 40;
    /**
     * 帳の再建で消失した部分を段階的に作り直す速度（1tickあたりのスライス数）。
     */
    public static final int CURTAIN_REGEN_SLICES_PER_TICK = 3;
    /**
     * 20 ticks is a one-second hold.
     */
    public static final int CURTAIN_KEY_HOLD_TICKS = 20;

    /**
     * Advancement ID in namespace:path form, whose namespace matches MODID.
     */
    public static final String RABBIT_HEAVY_ADVANCEMENT = "jujutsucraftrio:rabbit_escape_heavy";
    /**
     * The display name opens with a § formatting code, so the text that follows is styled when
     * shown in game.
     */
    public static final String RABBIT_HEAVY_NAME = "§l脱兎・重";

    public static final int[] PHYSICAL_SKILLS = {-95, -94, -93};
    /**
     * The list is not sorted: 1011 follows 1019 and 4200 follows 4307. A search over it must
     * therefore scan every entry rather than binary-search, and it has negative entries mixed with
     * positive ones.
     */
    public static final int[] TECHNIQUE_SKILLS = {-105, -106, -107, 105, 106, 107, 206, 207, 215, 305, 306, 307, 308, 309, 310, 405, 406, 407, 408, 409, 415, 505, 506, 507, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 617, 618, 705, 710, 715, 716, 717, 719, 805, 806, 807, 809, 810, 905, 906, 1005, 1006, 1007, 1008, 1016, 1018, 1019, 1011, 1105, 1205, 1206, 1305, 1310, 1405, 1406, 1410, 1415, 1505, 1506, 1507, 1508, 1509, 1510, 1515, 1516, 1605, 1606, 1607, 1619, 1608, 1705, 1706, 1710, 1715, 1815, 1816, 1905, 1910, 2005, 2015, 2105, 2108, 2110, 2114, 2106, 2107, 2118, 2119, 2205, 2206, 2207, 2208, 2210, 2305, 2306, 2307, 2308, 2405, 2406, 2408, 2409, 2415, 2505, 2611, 2612, 2613, 2614, 2615, 2619, 2815, 2810, 2905, 2906, 3005, 3105, 3205, 3209, 3215, 3505, 3605, 3606, 3610, 3705, 3706, 3810, 3908, 3909, 3912, 3914, 4005, 4006, 4007, 4008, 4105, 4110, 4203, 4204, 4205, 4206, 4303, 4305, 4306, 4307, 4200, 4201, 4202, 5, 55, 616, 619, 8605, 8616, 8705, 8706, 8805, 10405, 150, 10605, 10606, 10610, 10615, 154, 10805, 10806, 10815, 11005, 11306, 11315, 11316, 11405, 11406, 11415, 11605, 11706, 11815, 11805, 12115, 12205, 12306, 12310, 12405, 12610, 12615, 8106, 8306, 8406};
    /**
     * Also unsorted, with 80 to 88 placed after 126. The values 5, 105, 106 and 107 appear both
     * here and in TECHNIQUE_SKILLS, so a value found in one list can be present in the other as
     * well.
     */
    public static final int[] DOMAIN_SKILLS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36, 38, 39, 40, 41, 43, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 123, 124, 126, 80, 81, 82, 83, 84, 85, 86, 87, 88};

    public static final String TAG_RIO_SUMMONED_TOJI = "JCRioSummonedToji";
    public static final String TAG_RIO_SUMMONED_MAI = "JCRioSummonedMai";
    public static final String TAG_RIO_OWNER = "JCRioOwner";
    public static final String TAG_RIO_LIFE = "JCRioLife";
    public static final String TAG_RIO_POSSESSING = "JCRioPossessing";
    public static final String TAG_RIO_POSSESS_ENTITY = "JCRioPossessEntity";
    public static final String TAG_RIO_PREVIOUS_GAMEMODE = "JCRioPreviousGamemode";
    public static final String TAG_RIO_MAI_TITLE_DELAY = "JCRioMaiTitleDelay";
    public static final String TAG_RIO_MAI_TITLE_TEXT = "JCRioMaiTitleText";
    public static final String TAG_RIO_PRE_DEATH_CURSE_POWER_MAX = "JCRioPreDeathCursePowerMax";
    public static final String TAG_RIO_ATTACK_SCALE_APPLIED = "JCRioAttackScaleApplied";

    /**
     * Summon lifetimes are 20 * 60 * 2 = 2400 ticks (two minutes) for Toji and 1200 ticks (one
     * minute) for Mai.
     */
    public static final int TOJI_LIFE_TICKS = 20 * 60 * 2;
    public static final int MAI_LIFE_TICKS = 20 * 60;
    /**
     * Title timings: 60 ticks is 3 seconds and 40 ticks is 2 seconds.
     */
    public static final int MAI_FIRST_TITLE_TICKS = 60;
    public static final int MAI_SECOND_TITLE_TICKS = 40;

    /**
     * Mai's follow-range multiplier of 5.0 and target range of 80 exceed Toji's 4.0 and 64, while
     * both speed multipliers are 2.0.
     */
    public static final double TOJI_FOLLOW_RANGE_MULTIPLIER = 4.0D;
    public static final double TOJI_SPEED_MULTIPLIER = 2.0D;
    public static final double TOJI_TARGET_RANGE = 64.0D;
    public static final double MAI_FOLLOW_RANGE_MULTIPLIER = 5.0D;
    public static final double MAI_SPEED_MULTIPLIER = 2.0D;
    public static final double MAI_TARGET_RANGE = 80.0D;
    /**
     * 1.0D / 3.0D is computed in double, giving about 0.333; with integer operands, 1 / 3 would be
     * 0. A value of 12 multiplied by it gives 4.
     */
    public static final double TOJI_ATTACK_DAMAGE_SCALE = 1.0D / 3.0D;
    public static final double MAI_ATTACK_DAMAGE_SCALE = 1.0D / 3.0D;
    /**
     * 100 ticks is 5 seconds.
     */
    public static final int SUMMON_END_STUN_TICKS = 100;

    /**
     * The attack range of 1.85 is well inside the search range of 14.0, and the attack interval of
     * 10 ticks is half a second.
     */
    public static final double RABBIT_HEAVY_ATTACK_DAMAGE = 1.0D;
    public static final int RABBIT_BASE_SPAWN_COUNT = 2;
    public static final int RABBIT_HEAVY_BASE_COST = 400;
    public static final double RABBIT_ATTACK_RANGE = 1.85D;
    public static final double RABBIT_SEARCH_RANGE = 14.0D;
    public static final int RABBIT_ATTACK_INTERVAL = 10;
    public static final double RABBIT_CHASE_SPEED = 1.35D;
    /**
     * Factors of 2.0 and 1.5: multiplied into base values, a health of 10 becomes 20 and a speed
     * of 0.3 becomes 0.45.
     */
    public static final double RABBIT_HEAVY_SPECIAL_HEALTH_MULTIPLIER = 2.0D;
    public static final double RABBIT_HEAVY_SPECIAL_SPEED_MULTIPLIER = 1.5D;

    /**
     * Per-step increments of 0.30 for damage and 0.50 for health, so three steps add 0.90 and
     * 1.50.
     */
    public static final double MAX_ELEPHANT_DAMAGE_STEP = 0.30D;
    public static final double MAX_ELEPHANT_HEALTH_STEP = 0.50D;
    public static final int MAX_ELEPHANT_SPECIAL_SUMMON_HEIGHT = 10;
    /**
     * The 16-tick active window fits inside the 55-tick cooldown, and the hit range is 4.0.
     */
    public static final int MAX_ELEPHANT_TACKLE_COOLDOWN_TICKS = 55;
    public static final int MAX_ELEPHANT_TACKLE_ACTIVE_TICKS = 16;
    public static final double MAX_ELEPHANT_TACKLE_SPEED = 2.15D;
    public static final double MAX_ELEPHANT_TACKLE_VERTICAL = 0.18D;
    public static final double MAX_ELEPHANT_TACKLE_HIT_RANGE = 4.0D;

    /**
     * Nue charge follows the same pattern as the Max Elephant tackle: a 10-tick active window
     * inside a 35-tick cooldown, with a smaller hit range (2.4 against 4.0).
     */
    public static final double NUE_RIDE_SPEED_BASE = 1.05D;
    public static final double NUE_RIDE_SPEED_MULTIPLIER_STEP = 1.5D;
    public static final int NUE_CHARGE_COOLDOWN_TICKS = 35;
    public static final int NUE_CHARGE_ACTIVE_TICKS = 10;
    public static final double NUE_CHARGE_SPEED = 1.65D;
    public static final double NUE_CHARGE_VERTICAL = 0.08D;
    public static final double NUE_CHARGE_HIT_RANGE = 2.4D;

    /**
     * No stage-1 factor is defined here. At stage 4 the size factor is 2.0, while cost rises by
     * 1.6 and cooldown by 1.9; for example, COST_REVIVAL_DOMAIN's 1200 times 1.6 is 1920.
     */
    public static final int DOMAIN_BASE_SLOT = 20;
    public static final int DOMAIN_CANCEL_SLOT = 21;
    public static final double DOMAIN_SIZE_FACTOR_STAGE2 = 1.2D;
    public static final double DOMAIN_SIZE_FACTOR_STAGE3 = 1.4D;
    public static final double DOMAIN_SIZE_FACTOR_STAGE4 = 2.0D;
    public static final double DOMAIN_COST_FACTOR_STAGE2 = 1.2D;
    public static final double DOMAIN_COST_FACTOR_STAGE3 = 1.4D;
    public static final double DOMAIN_COST_FACTOR_STAGE4 = 1.6D;
    public static final double DOMAIN_COOLDOWN_FACTOR_STAGE2 = 1.3D;
    public static final double DOMAIN_COOLDOWN_FACTOR_STAGE3 = 1.6D;
    public static final double DOMAIN_COOLDOWN_FACTOR_STAGE4 = 1.9D;
}
