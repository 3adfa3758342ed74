package com.rensavan.feature.activity.signup

/**
 * 重新加载身份信息的方法引用。
 */
internal fun reloadIdentityAction(vm: ActivitySignupViewModel): () -> Unit =
    vm::reloadIdentity
