/*
 * Declares three boolean game rules whose keys are built when the class initializes, using the
 * Japanese rule names as identifiers and m_46250_(false) as the value argument.
 */
package com.midevex.jujutsucraftrio;

import net.minecraft.world.level.GameRules;

public final class RioGameRules {

    /**
     * These strings are the identifiers passed to m_46189_, so renaming one yields a different
     * rule.
     */
    public static final String MAHORAGA_RULE_NAME = "摩虎羅の召喚制限";
    public static final String SUMMONS_NEUTRALIZE_RULE_NAME = "召喚物の無力化";
    public static final String SUMMONS_DESPAWN_ON_OWNER_DEATH_RULE_NAME = "死亡後の召喚物消失";
    public static final GameRules.Key<GameRules.BooleanValue> MAHORAGA_SUMMON_LIMIT =
            GameRules.m_46189_(MAHORAGA_RULE_NAME, GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(false));
    public static final GameRules.Key<GameRules.BooleanValue> SUMMONS_NEUTRALIZE =
            GameRules.m_46189_(SUMMONS_NEUTRALIZE_RULE_NAME, GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
    public static final GameRules.Key<GameRules.BooleanValue> SUMMONS_DESPAWN_ON_OWNER_DEATH =
            GameRules.m_46189_(SUMMONS_DESPAWN_ON_OWNER_DEATH_RULE_NAME, GameRules.Category.MOBS, GameRules.BooleanValue.m_46250_(false));

    private RioGameRules() {
    }

    /**
     * The mod constructor calls this first, so the key fields above are built before any handler
     * is registered.
     */
    public static void init() {
        // 静的初期化でGameRulesを登録する。
    }
}
