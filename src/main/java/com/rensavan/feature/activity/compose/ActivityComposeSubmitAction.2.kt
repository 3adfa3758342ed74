package com.rensavan.feature.activity.compose

// 发布按钮直接交给 ViewModel 提交表单
internal fun submitAction(vm: ActivityComposeViewModel): () -> Unit = vm::submit
