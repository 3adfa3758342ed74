/*
 * Declares the Koin view-model factories for the conversation list, the unread-message badge and
 * the chat screen. Each one is created for its ViewModel owner rather than shared app-wide. All
 * dependencies are resolved by type. As a result, singletons from imModule such as ImRepository
 * and ActiveChatStore are the same instances in every view model that takes them.
 */
package com.rensavan.feature.im.di

import androidx.lifecycle.SavedStateHandle

import com.rensavan.core.data.activityread.ActivityReadStore
import com.rensavan.core.data.chat.ChatBackgroundStore
import com.rensavan.core.data.chat.ChatMuteStore
import com.rensavan.core.data.chat.ChatPinStore
import com.rensavan.core.notify.LocalNotifier
import com.rensavan.feature.activity.data.ActivityRepository
import com.rensavan.feature.auth.data.AuthRepository
import com.rensavan.feature.im.badge.MessagesBadgeViewModel
import com.rensavan.feature.im.chat.ChatViewModel
import com.rensavan.feature.im.conversations.ConversationsViewModel
import com.rensavan.feature.im.data.ActiveChatStore
import com.rensavan.feature.im.data.ImRepository
import com.rensavan.feature.profile.data.ProfileRepository

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val imViewModelModule = module {
    viewModel { ConversationsViewModel(get<ImRepository>(), get<ActivityRepository>(), get<ActivityReadStore>(), get<ChatPinStore>(), get<ChatMuteStore>()) }
    // The badge and chat view models both receive the single ActiveChatStore, together with
    // ChatMuteStore.
    viewModel { MessagesBadgeViewModel(get<ImRepository>(), get<LocalNotifier>(), get<ChatMuteStore>(), get<ActiveChatStore>()) }
    viewModel {
        ChatViewModel(
            get<ImRepository>(),
            get<SavedStateHandle>(),
            get<AuthRepository>(),
            get<ProfileRepository>(),
            get<ChatBackgroundStore>(),
            get<ChatMuteStore>(),
            get<ActiveChatStore>(),
        )
    }
}
