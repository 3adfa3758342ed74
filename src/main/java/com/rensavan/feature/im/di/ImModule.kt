/*
 * Registers the instant-messaging dependencies with Koin. The chat and sticker remote clients both
 * take the HttpClient qualified as "sbApi". The repositories take whatever Koin resolves for their
 * unqualified get() calls. The view-model module is included, so loading this module also loads
 * imViewModelModule.
 */
package com.rensavan.feature.im.di

import com.rensavan.feature.im.api.ImRemote
import com.rensavan.feature.im.data.ActiveChatStore
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.im.draft.ChatDraftStore
import com.rensavan.feature.im.draft.DataStoreChatDraftStore
import com.rensavan.feature.im.sticker.data.StickerRemote
import com.rensavan.feature.im.sticker.data.StickerRepository

import io.ktor.client.HttpClient

import org.koin.core.qualifier.named
import org.koin.dsl.module

val imModule = module {
    single { ImRemote(get<HttpClient>(named("sbApi"))) }
    // The socketUrl argument is found by the "socketUrl" qualifier; the other three arguments are
    // found by type alone.
    single { ImRepository(get(), get(), get(), socketUrl = get(named("socketUrl"))) }
    // 当前打开的会话：角标与聊天页共享
    single { ActiveChatStore() }

    // Registered only under the ChatDraftStore interface, so callers must ask for that type.
    single<ChatDraftStore> { DataStoreChatDraftStore(get(), get()) }

    // 贴纸
    single { StickerRemote(get<HttpClient>(named("sbApi"))) }
    single { StickerRepository(get(), get()) }

    includes(imViewModelModule)
}
