/*
 * Builds the top row of the home list, with a city chip showing the selected city on the left and
 * a read-only search box on the right. Neither part handles text input itself. Tapping the chip
 * only sets showCityPicker to true, leaving it to the holder of that state to show a picker.
 * Tapping the box calls onOpenSearch. Because the chip reads city.value during composition, a
 * change to the selected city recomposes this row.
 */
package com.rensavan.feature.shell.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.common.warm.WarmColors

// 收拢 HomeScreen 内 HomeLocationSearch business 段。
internal class HomeLocationSearchItem(
    private val onOpenSearch: () -> Unit,
    private val showCityPicker: MutableState<Boolean>,
    private val city: State<HomeCityUiState>,
) {
/**
 * Content needs a LazyItemScope receiver, as given inside a lazy list item block. In the outer Row
 * the unweighted chip is measured at its natural width first, and the weighted search box gets
 * whatever width remains, so a longer city name leaves a narrower search box.
 */
@Composable
fun LazyItemScope.Content() {
    // ① 城市 + 搜索这一行。
    //    · 左:定位城市 chip ——定位图钉 + 城市名 + 展开三角;点它打开城市选择器。
    //    · 右:只读搜索框——不可编辑,点一下交给 [onOpenSearch]。
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        // 城市 chip:无外层胶囊底,仍可点(切换城市)。
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                .clickable { showCityPicker.value = true }
                .padding(vertical = SbSpacingGenerated.xs),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // The pin is decorative and has no content description, so accessibility services skip
            // it and the chip is described by its name text and the expand arrow.
            Icon(
                Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(18.dp), tint = WarmColors.primary,
            )
            // 显示当前选中城市(city.selected.name),单行,超长省略。
            Text(
                text = city.value.selected.name,
                color = SbColors.Neutral.ink,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = RaceText.heavy(size = 17f, letterEm = -0.01f, lh = 1.2f),
            )
            // The arrow is the only icon in the chip with a content description, so it supplies
            // the "choose city" label for the whole clickable chip.
            Icon(
                Icons.Filled.ExpandMore, contentDescription = "选择城市",
                modifier = Modifier.size(15.dp), tint = SbColors.Neutral.ink3,
            )
        }
        // 只读搜索框:暖色卡片胶囊,占满剩余宽度;整块可点,交给 [onOpenSearch]。
        Row(
            modifier = Modifier.weight(1f).height(42.dp)
                .warmCard(14.dp)
                .clickable(onClick = onOpenSearch)
                .padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // The search icon is decorative, so the placeholder text next to it is what describes
            // the box.
            Icon(
                Icons.Filled.Search, contentDescription = null,
                modifier = Modifier.size(17.dp), tint = WarmColors.primary,
            )
            // This is fixed placeholder text, not an editable field, so it never changes. Ellipsis
            // keeps it on one line when the weighted box is narrow.
            Text(
                "搜运动 / 搭子 / 场馆", color = SbColors.Neutral.ink3, fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 1,
            )
        }
    }
}
}
