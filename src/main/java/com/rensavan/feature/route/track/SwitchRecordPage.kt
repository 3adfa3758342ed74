package com.rensavan.feature.route.track

// 선택한 기록 페이지를 저장한다.
internal suspend fun switchRecordPage(prefs: RecordPagePrefs, page: RecordPage) {
    // This suspends until the chosen page has been passed to prefs.
    prefs.set(page)
}
