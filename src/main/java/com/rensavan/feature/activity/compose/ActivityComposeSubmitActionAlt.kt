package com.rensavan.feature.activity.compose

// 另一处发布入口，同样直接提交表单
internal fun submitActionAlt(vm: ActivityComposeViewModel): () -> Unit = vm::submit
