package com.rensavan.feature.route.track

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// 데이터 화면에서 포인터 이벤트를 끝없이 기다린다.
internal val RecordDataPointerInput: PointerInputEventHandler = PointerInputEventHandler {
    // This never returns on its own. The loop ends only when the pointer-input coroutine is
    // cancelled.
    awaitPointerEventScope { while (true) awaitPointerEvent() }
}
