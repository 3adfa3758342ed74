/*
 * Wires this module's persistence into Koin so that one Preferences DataStore, built from the
 * Context in the graph, backs every store and controller declared below. Each definition is a lazy
 * singleton, created on the first request and then reused. The map key provider reads and writes a
 * cached key in that same DataStore.
 */
package com.rensavan.core.data.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rensavan.core.amap.AmapKeyProvider
import com.rensavan.core.amap.DefaultAmapKeyProvider
import com.rensavan.core.data.activityread.ActivityReadStore
import com.rensavan.core.data.activityread.ActivityReadStoreImpl
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.data.auth.TokenStoreImpl
import com.rensavan.core.data.chat.ChatBackgroundStore
import com.rensavan.core.data.chat.ChatBackgroundStoreImpl
import com.rensavan.core.data.chat.ChatMuteStore
import com.rensavan.core.data.chat.ChatMuteStoreImpl
import com.rensavan.core.data.chat.ChatPinStore
import com.rensavan.core.data.chat.ChatPinStoreImpl
import com.rensavan.core.data.datastore.preferencesDataStore
import com.rensavan.core.data.flag.FeatureFlagStateHolder
import com.rensavan.core.data.mode.AppModeStore
import com.rensavan.core.data.mode.AppModeStoreImpl
import com.rensavan.core.data.privacy.PrivacyConsentStore
import com.rensavan.core.data.privacy.PrivacyConsentStoreImpl
import com.rensavan.core.data.search.SearchHistoryStore
import com.rensavan.core.data.search.SearchHistoryStoreImpl
import com.rensavan.core.data.she.SheEntranceStore
import com.rensavan.core.data.she.SheEntranceStoreImpl
import com.rensavan.core.theme.ThemeController
import kotlinx.coroutines.flow.first
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Used by both the read and write lambdas below. Because every store here shares one DataStore
 * file, this name must stay distinct from any key those stores write.
 */
private val amapKeyCacheKey = stringPreferencesKey("amap_sdk_key")

/**
 * `:core:data` 模块 DI 适配。
 *
 * 提供：
 * - [DataStore]<[Preferences]>：由 [preferencesDataStore] 基于 [Context] 创建。
 * - [TokenStore]：DataStore 实现（[TokenStoreImpl]）。
 * - [AuthStateHolder]：基于 [TokenStore]。
 * - [AppModeStore]：DataStore 实现（[AppModeStoreImpl]）。
 * - [ActivityReadStore]：DataStore 实现（[ActivityReadStoreImpl]）。
 * - [ThemeController]：DataStore 实现的主题偏好。
 * - [AmapKeyProvider]：DataStore 缓存 key，外加命名为 `amapKey` 的 key。
 */
val dataModule = module {
    // A single instance is required, because Android DataStore does not allow two active instances
    // over the same file.
    single<DataStore<Preferences>> { preferencesDataStore(get<Context>()) }

    // Each bare get() here resolves by type to the shared DataStore defined above.
    single<TokenStore> { TokenStoreImpl(get()) }
    single<AppModeStore> { AppModeStoreImpl(get()) }
    single<ActivityReadStore> { ActivityReadStoreImpl(get()) }
    single<ChatPinStore> { ChatPinStoreImpl(get()) }
    single<ChatMuteStore> { ChatMuteStoreImpl(get()) }
    single<ChatBackgroundStore> { ChatBackgroundStoreImpl(get()) }
    single<PrivacyConsentStore> { PrivacyConsentStoreImpl(get()) }
    single<SearchHistoryStore> { SearchHistoryStoreImpl(get()) }
    single<SheEntranceStore> { SheEntranceStoreImpl(get()) }

    // Koin resolves TokenStore only when this is first built, so the order of declarations does
    // not matter.
    single { AuthStateHolder(tokenStore = get()) }
    single { FeatureFlagStateHolder() }
    single { ThemeController(dataStore = get()) }

    single<AmapKeyProvider> {
        val ds = get<DataStore<Preferences>>()
        // The named String must be registered in the graph. If it is not, resolving
        // AmapKeyProvider throws.
        val stubKey = get<String>(named("amapKey"))
        // readCache suspends until DataStore emits and yields null when the key is absent.
        // writeCache stores the value through an atomic edit.
        DefaultAmapKeyProvider(
            readCache = { ds.data.first()[amapKeyCacheKey] },
            writeCache = { v -> ds.edit { it[amapKeyCacheKey] = v } },
            stubKey = stubKey,
        )
    }
}
