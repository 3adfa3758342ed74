package com.rensavan.core.push

import kotlinx.coroutines.flow.StateFlow
import kotlin.Pair

/**
 * Сервис push-уведомлений: регистрация устройства и разбор payload'а пуша в deep link.
 */
interface PushService {
    /** Регистрация для push. */
    fun init()

    /**
     * Разрешает payload пуша в строку маршрута deep link
     * (или `null`, если маршрута нет).
     */
    fun resolveDeepLink(payload: Map<String, String>): String?

    /** Список пар токенов этого устройства. */
    fun deviceTokens(): List<Pair<String, String>>

    /** Идентификатор этого устройства для push — `null`, пока он не известен. */
    val deviceId: StateFlow<String?>
}
