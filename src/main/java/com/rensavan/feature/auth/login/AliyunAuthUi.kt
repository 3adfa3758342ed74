/*
 * Produces the look and button handling of the one-click phone-number login page. build first
 * registers a click listener on the helper, then returns the config it assembles. The listener
 * sends two SDK codes to the caller's callback. The config holds fixed colours, texts, offsets and
 * the two agreement links.
 */
package com.rensavan.feature.auth.login

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Builds the themed UI config for the Aliyun one-click login page.
 * Switching to another login method and cancelling both hand back to [build]'s `onSwitchOrCancel`.
 * Sizes and offsets are passed to the SDK as given.
 */
object AliyunAuthUi {

    /**
     * The hex strings are parsed with Color.parseColor at each use, so a malformed value throws
     * IllegalArgumentException when build runs.
     */
    private const val COLOR_CREAM = "#FEF8F3"
    private const val COLOR_CORAL = "#FF5A3C"
    private const val COLOR_MUTED = "#64748B"
    private const val COLOR_NUMBER = "#0F172A"

    fun build(activity: Activity, helper: PhoneNumberAuthHelper, onSwitchOrCancel: () -> Unit): AuthUIConfig {
        // Both codes call the same callback, so the caller cannot tell a switch from a cancel.
        // Every other code, and both remaining listener arguments, are ignored.
        helper.setUIClickListener { code, _, _ ->
            // 700001: switch to another login method; 700000: user cancelled.
            when (code) {
                "700001" -> onSwitchOrCancel()
                "700000" -> onSwitchOrCancel()
            }
        }

        // A radius of 999 is far above half the 48 button height. GradientDrawable limits the
        // radius to half the shorter side, so both ends come out fully round.
        val loginBtn = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor(COLOR_CORAL))
            cornerRadius = 999f
        }

        // The Y offsets grow 180, 220, 280, 345, 410, stacking number, slogan, button, switch link
        // and privacy text from top to bottom. Moving one may mean shifting the ones below it so
        // they do not overlap.
        return AuthUIConfig.Builder()
            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
            .setPageBackgroundDrawable(ColorDrawable(Color.parseColor(COLOR_CREAM)))
            .setStatusBarColor(Color.parseColor(COLOR_CREAM))
            .setNavColor(Color.parseColor(COLOR_CREAM))
            .setLightColor(true)
            .setNavHidden(false)
            .setLogoHidden(true)
            .setNumberColor(Color.parseColor(COLOR_NUMBER))
            .setNumberSize(28)
            .setNumFieldOffsetY(180)
            .setSloganTextColor(Color.parseColor(COLOR_MUTED))
            .setSloganOffsetY(220)
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.WHITE)
            .setLogBtnTextSize(16)
            .setLogBtnHeight(48)
            .setLogBtnBackgroundDrawable(loginBtn)
            .setLogBtnOffsetY(280)
            .setSwitchAccHidden(false)
            .setSwitchAccText("其他手机号登录")
            .setSwitchOffsetY(345)
            .setPrivacyState(false)
            .setPrivacyOffsetY(410)
            .setPrivacyTextSize(12)
            .setAppPrivacyOne("《用户协议》", "https://legal.example/agreement.html")
            .setAppPrivacyTwo("《隐私政策》", "https://legal.example/privacy.html")
            .setAppPrivacyColor(Color.parseColor(COLOR_MUTED), Color.parseColor(COLOR_CORAL))
            // No privacy confirmation dialog.
            .setPrivacyAlertIsNeedShow(false)
            .create()
    }
}
