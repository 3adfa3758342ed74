package com.rensavan.feature.auth.data.model

/**
 * 学生认证选校：库内预选 [Preset] 或自定义填报 [Custom]，二者互斥。
 */
sealed interface UniversityChoice {
    /** 显示用的学校名。 */
    val displayName: String

    /** 库内预选学校，带学校 id。 */
    data class Preset(val id: String, override val displayName: String) : UniversityChoice

    /** 自定义填报的学校名（无库内 id）。 */
    data class Custom(override val displayName: String) : UniversityChoice

    companion object {
        /**
         * 从 `(universityId, universityName)` 归约：id 非 null ⇒ [Preset]（无名时用空串）；
         * 否则非 blank name ⇒ [Custom]；其余 ⇒ null。
         */
        fun fromProfile(universityId: String?, universityName: String?): UniversityChoice? = when {
            // An id wins even when the name is null or blank, which gives a Preset with an empty
            // display name.
            universityId != null -> Preset(universityId, universityName ?: "")
            !universityName.isNullOrBlank() -> Custom(universityName)
            else -> null
        }
    }
}

/** 仅库内预选返回 id，自定义 / 无选校返回 null。 */
fun UniversityChoice?.universityIdOrNull(): String? = (this as? UniversityChoice.Preset)?.id

/** 仅自定义填报返回校名，库内 / 无选校返回 null。 */
fun UniversityChoice?.customNameOrNull(): String? = (this as? UniversityChoice.Custom)?.displayName

/** 自定义院校名可见字数上限。 */
const val CUSTOM_SCHOOL_NAME_MAX: Int = 40

private const val CUSTOM_SCHOOL_NAME_MIN: Int = 2

/**
 * 归一化自定义校名：每段连续空白（含制表符、换行、全角空格、U+FEFF 等 Unicode 空白）
 * 折叠为单个空格，再首尾 trim。
 */
private val SCHOOL_NAME_WHITESPACE = Regex("[\\t\\n\\u000B\\u000C\\r\\u0020\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000\\uFEFF]+")

/**
 * Inner spaces are kept as one each, so "  南  大 " becomes "南 大", which counts as 3.
 */
internal fun normalizeSchoolName(raw: String): String =
    raw.replace(SCHOOL_NAME_WHITESPACE, " ").trim()

/**
 * 可见（code point）字数，而非 `String.length`：低代理项不单独计数，补充平面码点算 1 个。
 */
internal fun schoolNameLength(normalized: String): Int {
    var count = 0
    // A surrogate pair is one high and one low char, so skipping the low one counts it once. "北京😀"
    // has length 4 but counts 3.
    normalized.forEach { c -> if (!c.isLowSurrogate()) count++ }
    return count
}

/**
 * 归一化后的校名字数在 [CUSTOM_SCHOOL_NAME_MIN] 到 [CUSTOM_SCHOOL_NAME_MAX]（含）之间才有效。
 */
fun isValidCustomSchoolName(raw: String): Boolean {
    val len = schoolNameLength(normalizeSchoolName(raw))
    // The upper bound is MAX + 1 exclusive, so lengths 2 through 40 pass and 41 fails.
    return len in CUSTOM_SCHOOL_NAME_MIN until CUSTOM_SCHOOL_NAME_MAX + 1
}
