/*
 * Derives the profile-setup screen's texts from form state without holding any state of its own.
 * setupMissing lists the unmet required items in a fixed order, and setupFoot and
 * setupProgressText turn that list into footer and progress text, so all three agree on what
 * counts as done. The other helpers build the nickname hint, the optional-rows summary, the invite
 * strip title and rotating nickname suggestions.
 */
package com.rensavan.feature.auth.profile

import com.rensavan.feature.auth.data.model.Gender

/** 示例昵称池。 */
val NICKNAME_POOL =
    listOf(
        "晨跑的小鹿", "周末打球王", "爱骑车的风", "游泳的鲸鱼", "夜跑小橙子",
        "羽毛球少年", "篮下的猫", "爬山的云朵", "健身打卡人", "慢跑的蜗牛",
        "瑜伽小松鼠", "踢球的阿飞", "网球小白兔", "飞盘追风者", "滑板小企鹅",
        "徒步的山雀", "乒乓小旋风", "骑行蒲公英", "跳绳小达人", "晨练的柠檬",
    )

// ── 纯函数 ────────────────────────────────

/** 校验昵称：2-16 字。 */
fun nicknameValid(nickname: String): Boolean = nickname.length >= 2 && nickname.length < 17

/** 还欠的必填项，顺序：昵称→性别→城市→学校。 */
fun setupMissing(d: ProfileSetupData): List<SetupItem> =
    buildList {
        if (!nicknameValid(d.nickname)) add(SetupItem.NICKNAME)
        if (d.gender == null) add(SetupItem.GENDER)
        if (d.city == null) add(SetupItem.CITY)
        if (d.isStudent && d.university == null) add(SetupItem.SCHOOL)
    }

/**
 * Counts only nickname, gender and city, so the result is 0 to 3 and ignores the school rule.
 */
fun setupRequiredDone(d: ProfileSetupData): Int =
    listOf(nicknameValid(d.nickname), d.gender != null, d.city != null).count { it }

fun setupProgressText(missing: List<SetupItem>): String =
    if (missing.isEmpty()) "都填好了" else "还差 ${missing.size} 项"

/** 昵称提示：1 字提示再多写一个；其余情况无提示。 */
fun nicknameHint(nickname: String): String? =
    if (nickname.length == 1) "再多写一个字（2–16 个字）" else null

fun setupFoot(d: ProfileSetupData): SetupFoot {
    val missing = setupMissing(d)
    return when (missing.size) {
        // Gender and city are non-null here because nothing is missing.
        0 ->
            SetupFoot("READY", null, "${genderLabel(d.gender)} · ${d.city} · 可以出发了")
        1 -> {
            val item = missing[0]
            SetupFoot("还差 1 项", item.label, " ${item.verb}好就能开始")
        }
        else -> SetupFoot("还差 ${missing.size} 项", missing.joinToString(" · ") { it.label }, "")
    }
}

private fun genderLabel(g: Gender?): String = if (g == Gender.MALE) "男生" else "女生"

/** 选填折叠行摘要：(左标签, 右值)，恒 2 行（在校大学生 / 邀请码）。 */
fun optionalSummary(
    d: ProfileSetupData,
    r: ReferralUi,
): List<Pair<String, String>> {
    val student = if (!d.isStudent) "否" else "是 · ${d.university?.displayName ?: "未选学校"}"
    val code =
        when {
            r.auto -> "已识别"
            r.inviteCode.isNotEmpty() -> r.inviteCode
            else -> "未填"
        }
    return listOf("在校大学生" to student, "邀请码" to code)
}

/** 邀请条主标题。 */
fun inviteStripTitle(inviter: String?): String =
    if (inviter != null) "$inviter 邀请你加入嗒搭" else "已识别邀请链接"

/** 按批次换一批昵称（步进 2 取 2 个）。 */
fun nicknameSuggestions(batch: Int): List<String> {
    val pool = NICKNAME_POOL
    // The double modulo keeps the index in range for negative batches. With 20 names, batch 3
    // gives 6 (names 6 and 7), batch -1 gives 18, and batch 10 wraps to 0.
    val i = ((batch * 2) % pool.size + pool.size) % pool.size
    return listOf(pool[i], pool[(i + 1) % pool.size])
}
