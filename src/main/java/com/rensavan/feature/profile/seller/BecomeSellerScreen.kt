/*
 * Shows a screen offering three ways to become a service provider, each a tappable card that opens
 * its own navigation route. Role data and a loading flag come from a WorkbenchViewModel, supplied
 * by Koin by default. While loading is true only a centred spinner is drawn; otherwise the intro
 * text and cards appear. Each card's optional badge is derived from the matching roles field
 * through roleBadge.
 */
package com.rensavan.feature.profile.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.workbench.WorkbenchViewModel
import org.koin.compose.viewmodel.koinViewModel

/** 成为服务者（教练/场馆/领队） */
@Composable
fun BecomeSellerScreen(navController: NavController, model: WorkbenchViewModel = koinViewModel()) {
    // Collecting both flows makes the screen recompose when roles or loading change, so the badges
    // refresh once role data arrives.
    val roles by model.roles.collectAsState(); val loading by model.loading.collectAsState()
    SbScreenScaffold(topBar = { SbTopBar("成为服务者", action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { navController.popBackStackSafely() }, "返回")) }) { pad ->
        if (loading) Box(Modifier.padding(pad).fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = SbColors.Brand.primary) } else Column(Modifier.padding(pad).fillMaxSize().padding(SbSpacingGenerated.lg), verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
            Text("开通后可在『我的工作台』管理", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
            // The three cards differ only in text, the roles field passed to roleBadge, the icon
            // and the navigation route.
            SellerOptionCard("成为私教", "教学变现，接受约课", roleBadge(roles.coach), Icons.Filled.School) { navController.navigate("coaches/apply") }
            // Unlike the other two cards, the venue card opens the "venues/mine" route rather than
            // an apply route.
            SellerOptionCard("入驻场馆", "发布场馆，接受预订", roleBadge(roles.venue), Icons.Filled.LocationOn) { navController.navigate("venues/mine") }
            SellerOptionCard("领队认证", "组织活动，认证领队", roleBadge(roles.leader), Icons.Filled.Groups) { navController.navigate("activities/leader/apply") }
        }
    }
}

/**
 * Renders one option card with the whole card as the click target; a null badge means no badge
 * text is drawn.
 */
@Composable
private fun SellerOptionCard(title: String, subtitle: String, badge: String?, icon: ImageVector, onClick: () -> Unit) {
    SbCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon carries no contentDescription, so screen readers rely on the title and
            // subtitle text.
            Icon(icon, contentDescription = null, tint = SbColors.Brand.primary, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(SbSpacingGenerated.sm))
            // weight(1f) gives the text column the remaining width, which pushes the badge and
            // arrow to the row's right edge.
            Column(Modifier.weight(1f)) { Text(title, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink); Text(subtitle, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2) }
            // A badge exactly equal to "审核中" (under review) is drawn in the muted ink3 colour; any
            // other non-null badge uses the brand colour.
            if (badge != null) Text(badge, color = if (badge == "审核中") SbColors.Neutral.ink3 else SbColors.Brand.primary, modifier = Modifier.padding(horizontal = SbSpacingGenerated.xs), style = SbTypeGenerated.labelSm)
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = SbColors.Neutral.ink3, modifier = Modifier.size(20.dp))
        }
    }
}
