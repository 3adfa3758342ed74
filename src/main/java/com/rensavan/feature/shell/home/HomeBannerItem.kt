/*
 * Renders the home banner carousel as a lazy-list item, reporting click and impression counts to
 * HomeBannerViewModel for slides that carry a bannerId and handing every clicked slide to the
 * page-level onBannerClick.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.rensavan.feature.shell.home.banner.BannerSlide
import com.rensavan.feature.shell.home.banner.CarouselModel
import com.rensavan.feature.shell.home.banner.HomeBannerViewModel

// 收拢 HomeScreen 内 HomeBanner business 段。
internal class HomeBannerItem(
    private val carousel: CarouselModel,
    private val bannerVm: HomeBannerViewModel,
    private val onBannerClick: (BannerSlide) -> Unit,
    private val resumed: MutableState<Boolean>,
) {
@Composable
fun LazyItemScope.Content() {
    // Both callbacks are remembered, so they keep their identity across recompositions and are
    // rebuilt only when bannerVm or onBannerClick change; resumed.value is read here, so toggling
    // it recomposes the section.
    HomeBannerSection(
        model = carousel,
        resumed = resumed.value,
        onSlideClick = remember(bannerVm, onBannerClick) {
            { slide ->
                slide.bannerId?.let { bannerVm.onClick(it) } // 点击计数（无 id 跳过）
                onBannerClick(slide)                          // 页面级路由
            }
        },
        onSlideShown = remember(bannerVm) {
            { slide -> slide.bannerId?.let { bannerVm.onImpression(it) } }
        },
        modifier = Modifier.padding(top = 4.dp),
    )
}
}
