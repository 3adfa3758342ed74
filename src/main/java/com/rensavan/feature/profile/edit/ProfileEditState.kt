/*
 * Immutable snapshot of the profile edit form, replaced through copy on each change, with a
 * derived flag that enables saving.
 */
package com.rensavan.feature.profile.edit

import com.rensavan.feature.auth.data.model.UniversityChoice

/** 个人资料编辑页状态；性别只读展示，不可编辑。
 *  学生身份：[isStudent] 是否学生；开启后 [university] 必填。 */
data class ProfileEditState(
    val nickname: String = "",
    val city: String? = null,
    val genderLabel: String? = null,
    val coverUrl: String? = null,
    val coverUploading: Boolean = false,
    val isStudent: Boolean = false,
    val university: UniversityChoice? = null,
    // 学生字段是否已加载（false 时保存不动学生身份，防误写为非学生）
    val studentFieldsLoaded: Boolean = false,
    val loading: Boolean = true,
    val saving: Boolean = false,
) {
    /**
     * Recomputed on each read: a 1-character nickname, no city, a save in flight, or a student
     * with no school each gives false.
     */
    val canSave get() = nickname.length in 2..16 && city != null && !saving &&
        (!isStudent || university != null)
}
