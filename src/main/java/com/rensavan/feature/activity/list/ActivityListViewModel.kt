package com.rensavan.feature.activity.list

/** Предел подряд идущих автозагрузок для чипа «Выходные». */
const val WEEKEND_AUTO_PAGES = 3

/** Сколько видимых карточек должен набрать чип «Выходные». */
const val WEEKEND_MIN_VISIBLE = 6

/**
 * True — автозагрузку следующей страницы надо запускать: до хвоста списка осталось не больше
 * трёх карточек, следующая страница есть (`hasMore`), мы не внутри другой загрузки (`loadingMore`)
 * и не в цепочке автонаполнения (`filling`). `failed` — последняя подгрузка вернула ошибку:
 * тихо не ретраим на каждый скролл.
 */
fun shouldLoadMore(
    visibleCount: Int,
    lastVisibleIndex: Int,
    hasMore: Boolean,
    loadingMore: Boolean,
    filling: Boolean,
    failed: Boolean = false,
): Boolean =
    visibleCount > 0 &&
        lastVisibleIndex >= visibleCount - 3 &&
        hasMore && !loadingMore && !filling && !failed
