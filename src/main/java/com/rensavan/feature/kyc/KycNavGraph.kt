/*
 * Maps four KYC route strings to their screens on a navigation graph, passing each screen the same
 * NavController so it can navigate onward.
 */
package com.rensavan.feature.kyc

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.rensavan.feature.kyc.identity.KycIdentityScreen
import com.rensavan.feature.kyc.netauth.NetAuthProgressScreen
import com.rensavan.feature.kyc.thirdparty.ThirdPartyKycScreen
import com.rensavan.feature.kyc.verify.KycVerifyScreen

fun NavGraphBuilder.kycNavGraph(navController: NavController) {
    composable("kyc/verify") { KycVerifyScreen(navController) }
    composable("kyc/identity") { KycIdentityScreen(navController) }
    composable("kyc/netauth") { NetAuthProgressScreen(navController) }
    // Only the face path is registered under "kyc/thirdparty", so navigation must use this full
    // route string exactly.
    composable("kyc/thirdparty/face") { ThirdPartyKycScreen(navController) }
}
