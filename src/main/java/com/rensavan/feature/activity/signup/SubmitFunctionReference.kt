package com.rensavan.feature.activity.signup

/**
 * 提交报名的方法引用。
 */
internal fun submitAction(vm: ActivitySignupViewModel): () -> Unit = vm::submit
