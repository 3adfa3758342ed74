/*
 * Builds the venue-role shell: a bottom tab bar over a content box that shows one of four screens,
 * chosen by a saved string id. Tapping a tab, or the operate screen's orders and venue callbacks,
 * only changes that id, so the user stays inside this shell. All other actions leave the shell by
 * navigating the NavController to a string route built from a venue or order id. The selected id
 * is the only state the shell keeps.
 */
package com.rensavan.feature.shell.venue

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Store
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTabBar
import com.rensavan.design.component.TabItem
import com.rensavan.feature.im.conversations.ConversationsScreen
import com.rensavan.feature.venue.manage.MyVenuesScreen
import com.rensavan.feature.venue.operate.VenueHomeScreen
import com.rensavan.feature.venue.operate.orders.VenueOwnerOrdersScreen

/**
 * Venue 角色的 4 个顶级 tab: 经营 / 订单 / 消息 / 场馆.
 *
 * "订单"tab 直接承载 VenueOwnerOrdersScreen; 单击订单 navigate 到
 * venue/orders/{id} 详情.
 */
@Composable
fun VenueScaffold(
    navController: NavController,
    onSwitchToPersonal: () -> Unit,
) {
    // rememberSaveable keeps the selected tab across configuration changes and saved-state
    // restoration, and a fresh shell starts on "operate". Only this value decides which screen the
    // body shows.
    var current by rememberSaveable { mutableStateOf("operate") }

    // These ids are the only values `current` may hold, including the "venue" set by onVenueDynamic.
    // Renaming one means updating the when branches too.
    val tabs = listOf(
        TabItem("operate", "经营", Icons.Filled.Dashboard),
        TabItem("orders", "订单", Icons.Filled.Receipt),
        TabItem("messages", "消息", Icons.Filled.Forum),
        TabItem("venue", "场馆", Icons.Filled.Store),
    )

    // The padding the scaffold supplies is applied to the content box, so each screen is inset by
    // the space the scaffold reserves, such as room for the bottom bar.
    SbScreenScaffold(
        bottomBar = {
            SbTabBar(tabs = tabs, selectedId = current, onSelect = { current = it })
        },
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only the branch that matches the id is composed, and an id with no branch shows
            // nothing because the when has no else. Leaving a tab removes its screen from
            // composition, so state that screen only remembers is lost. Switching tabs pushes
            // nothing onto the back stack, unlike the route navigations.
            when (current) {
                "operate" -> VenueHomeScreen(
                    onSwitchToPersonal = onSwitchToPersonal,
                    onCourts = { vid ->
                        navController.navigate(
                            "venues/$vid/operate/courts",
                        )
                    },
                    onPricing = { vid ->
                        navController.navigate(
                            "venues/$vid/operate/pricing",
                        )
                    },
                    // 经营 Tab 跳转二级 grid 页
                    onGrid = { vid ->
                        navController.navigate(
                            "venues/$vid/operate/grid",
                        )
                    },
                    onOrders = { current = "orders" },
                    onVenueDynamic = { current = "venue" },
                    onAccountSettings = {
                        navController.navigate("venue/account-settings")
                    },
                    // 收益详情入口
                    onEarnings = {
                        navController.navigate("venue/earnings")
                    },
                )
                "orders" -> VenueOwnerOrdersScreen(
                    onOrderClick = { orderId ->
                        navController.navigate("venue/orders/$orderId")
                    },
                )
                "messages" -> ConversationsScreen(navController = navController)
                "venue" -> MyVenuesScreen(
                    navController = navController,
                    onCompose = { vid ->
                        if (vid == null) {
                            // A null venue id means there is no venue to edit, so the compose
                            // route opens instead.
                            navController.navigate("venues/compose")
                        } else {
                            // A non-null id is placed into the route, so an id of 42 navigates to
                            // "venues/42/edit".
                            navController.navigate("venues/$vid/edit")
                        }
                    },
                    // 作为 tab 内嵌时不显示返回按钮
                    showBack = false,
                )
            }
        }
    }
}
