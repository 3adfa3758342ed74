/*
 * Registers the Koin view-model factories for the profile feature, so each screen's view model is
 * built with its repositories and helpers looked up by type through get(). Each viewModel block
 * runs only when a screen asks for that view model, so a dependency type that no loaded module
 * binds fails at that moment rather than at startup. The avatar editor is the exception: it
 * receives functions wrapping the uploader and the repository rather than the objects themselves.
 */
package com.rensavan.feature.profile.di

import com.rensavan.feature.profile.avatar.edit.AvatarEditViewModel
import com.rensavan.feature.profile.blocklist.BlockListViewModel
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.edit.ProfileEditViewModel
import com.rensavan.feature.profile.myprofile.MyProfileViewModel
import com.rensavan.feature.profile.orders.MyOrdersViewModel
import com.rensavan.feature.profile.preview.ProfilePreviewViewModel
import com.rensavan.feature.profile.profileview.ProfileViewViewModel
import com.rensavan.feature.profile.records.compose.PostComposerViewModel
import com.rensavan.feature.profile.records.session.SessionEnrichViewModel
import com.rensavan.feature.profile.records.wall.RecordWallViewModel
import com.rensavan.feature.profile.settings.ProfileSettingsViewModel
import com.rensavan.feature.profile.sportpref.SportPrefEditViewModel
import com.rensavan.feature.profile.workbench.WorkbenchViewModel
import com.rensavan.feature.upload.OssUploader
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val profileViewModelModule = module {
    viewModel {
        MyProfileViewModel(
            repo = get(),
            applicationRepository = get(),
            matchRepository = get(),
            authRepository = get(),
        )
    }
    viewModel {
        // 头像两步上传:先把图片字节传到 OSS,再用返回的 key 更新头像。
        val uploader = get<OssUploader>()
        // Both objects are resolved once per factory run and captured by the two lambdas, so
        // AvatarEditViewModel depends only on function types. The upload is always sent as jpg
        // with image/jpeg content and the AVATAR biz tag, whatever bytes are passed.
        val repository = get<ProfileRepository>()
        AvatarEditViewModel(
            upload = { bytes ->
                uploader.upload(
                    bytes = bytes,
                    ext = "jpg",
                    biz = "AVATAR",
                    contentType = "image/jpeg",
                )
            },
            saveAvatar = { ossKey -> repository.updateAvatar(ossKey) },
        )
    }
    viewModel {
        ProfileEditViewModel(
            profileRepository = get(),
            authRepository = get(),
            cityLocator = get(),
        )
    }
    viewModel {
        // savedStateHandle = get() takes the SavedStateHandle that Koin scopes to the requesting
        // screen, so this view model reads that screen's saved state. The three guest parameters
        // must also be bound, even for callers that are not guests.
        ProfileViewViewModel(
            repo = get(),
            sportRecordRepo = get(),
            coachRepo = get(),
            authRepository = get(),
            flagHolder = get(),
            savedStateHandle = get(),
            // 游客守卫依赖
            guestRemote = get(),
            guestAuthStateHolder = get(),
            guestFeatureGate = get(),
        )
    }
    viewModel {
        ProfilePreviewViewModel(
            profileRepo = get(),
            sportRecordRepo = get(),
            coachRepo = get(),
            authRepo = get(),
        )
    }
    viewModel {
        BlockListViewModel(repo = get())
    }
    viewModel {
        SportPrefEditViewModel(repo = get())
    }
    viewModel {
        RecordWallViewModel(repo = get())
    }
    viewModel {
        PostComposerViewModel(repo = get(), coachRepo = get())
    }
    viewModel {
        // This also reads the requesting screen's SavedStateHandle, in the same way as
        // ProfileViewViewModel.
        SessionEnrichViewModel(
            repo = get(),
            savedStateHandle = get(),
        )
    }
    viewModel {
        ProfileSettingsViewModel(authRepository = get())
    }
    viewModel {
        // Nothing is resolved here, because this constructor takes no arguments.
        MyOrdersViewModel()
    }
    viewModel {
        WorkbenchViewModel(
            coachRepo = get(),
            activityRepo = get(),
            venueRepo = get(),
            venueOperateRepo = get(),
        )
    }
}
