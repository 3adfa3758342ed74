/*
 * Maps each SportType to its SportCategory, with OTHER giving null, and turns a code string into a
 * sport label by an exact, case-sensitive match on the enum name. An unmatched code such as
 * "running" returns the fallback, which defaults to the code itself.
 */
package com.rensavan.feature.match.data.model

/** 运动种类所属的分类；OTHER 不归任何类。 */
fun SportType.category(): SportCategory? = when (this) {
    SportType.RUNNING, SportType.TRAILRUNNING -> SportCategory.RUNNING_CAT
    SportType.CYCLING -> SportCategory.CYCLING_CAT
    SportType.BASKETBALL, SportType.BADMINTON, SportType.TENNIS, SportType.PINGPONG,
    SportType.FOOTBALL, SportType.VOLLEYBALL, SportType.SQUASH, SportType.BILLIARDS -> SportCategory.BALL
    SportType.HIKING, SportType.MOUNTAINEERING, SportType.RIVERTRACING -> SportCategory.OUTDOOR
    SportType.FITNESS, SportType.JUMPROPE -> SportCategory.FITNESS_CAT
    SportType.YOGA, SportType.PILATES, SportType.DANCE, SportType.TAICHI -> SportCategory.MINDBODY
    SportType.FRISBEE, SportType.FLAGFOOTBALL, SportType.PICKLEBALL, SportType.SKATEBOARD,
    SportType.CLIMBING, SportType.ARCHERY, SportType.HYROX, SportType.CROSSFIT -> SportCategory.TREND
    SportType.SWIMMING, SportType.SURFING, SportType.KAYAK, SportType.PADDLEBOARD, SportType.DIVING -> SportCategory.WATER
    SportType.SKIING, SportType.SKATING, SportType.ICEHOCKEY -> SportCategory.SNOW
    // With no else branch, a new SportType fails to compile until it is mapped here.
    SportType.OTHER -> null
}

/** 按枚举名拿中文展示名；未知码返回 fallback（默认即原码）。 */
fun sportLabelOf(code: String, fallback: String = code): String =
    SportType.entries.firstOrNull { it.name == code }?.label ?: fallback
