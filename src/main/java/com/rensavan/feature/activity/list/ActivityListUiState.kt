package com.rensavan.feature.activity.list

import com.rensavan.feature.activity.api.dto.ActivityItemDto

/**
 * Starts with loading = true and no items, so the first frame shows loading, not an empty list.
 * autoLoads applies only to the Weekend chip; loadMoreFailed stops silent retries.
 */
data class ActivityListUiState(
    val loading: Boolean = true,
    val items: List<ActivityItemDto> = emptyList(),
    val error: String? = null,
    val featureOff: Boolean = false,
    /** Активный спорт. */
    val currentSport: String? = null,
    /** Активный чип быстрого фильтра. */
    val chip: ListChip = ListChip.All,
    /** Следующая страница есть (`hasMore` прошлого фетча). Для индикатора подгрузки. */
    val hasMore: Boolean = false,
    /** Подгрузка следующей страницы в полёте (спиннер внизу списка). */
    val loadingMore: Boolean = false,
    /**
     * Сколько последовательных автозагрузок набрал чип «Выходные», пока видимых карточек
     * было меньше нужного.
     */
    val autoLoads: Int = 0,
    /**
     * Последняя подгрузка вернула ошибку — тихо не ретраим на каждый скролл (иначе бесконечный
     * цикл ошибка→скролл→та же ошибка).
     */
    val loadMoreFailed: Boolean = false,
)
