package com.rensavan.feature.config

import com.rensavan.core.data.flag.FeatureFlagStateHolder

/** 邀请发起是否需要 L2，读取总开关 `invite.require_l2_initiate`。
 *
 *  默认 true = L2 才能发起；键不存在时也回落 true。*/
fun FeatureFlagStateHolder.requireL2Initiate(): Boolean =
    flags.value["invite.require_l2_initiate"] as Boolean? ?: true
